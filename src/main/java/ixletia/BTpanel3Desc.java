/*
 * Wizard page CREATE_CONNECTION_PANEL: Search lists the Bluetooth devices around (FindBTDev is
 * the combo box's model), and Finish saves the chosen device's address, the connection's name and
 * its password hash as BlueWatch11 reads them.
 */
package ixletia;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class BTpanel3Desc extends WizardPanelDescriptor {

    JButton jBsearch = new JButton("Search");
    JComboBox jCdevices = new JComboBox();
    JTextField jTname = new JTextField();
    JPasswordField jPpassword = new JPasswordField();
    JPasswordField jPrepeat = new JPasswordField();
    JLabel jLkomunikat = new JLabel(" ");
    /**
     * Null until a search has finished; zakoncz refuses to finish while it is null or empty.
     */
    FindBTDev fbt;

    public BTpanel3Desc() {
        // The null next id makes this a last page: Next is disabled, and Finish is enabled and
        // calls zakoncz.
        super(new JPanel(new GridLayout(6, 2)), "CONNECTION_CHOOSE_PANEL", null);
        panel.add(jBsearch);
        panel.add(jCdevices);
        panel.add(new JLabel("Connection name"));
        panel.add(jTname);
        panel.add(new JLabel("Password (may be empty)"));
        panel.add(jPpassword);
        panel.add(new JLabel("Repeat password"));
        panel.add(jPrepeat);
        panel.add(jLkomunikat);
        jBsearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                szukaj();
            }
        });
    }

    /** Runs the inquiry off the event thread and then shows what it found. */
    void szukaj() {
        // Disabled until the search ends, so a second inquiry cannot start while one is running.
        jBsearch.setEnabled(false);
        jLkomunikat.setText("Searching...");
        new Thread("wizard search") {
            public void run() {
                // findDevices runs on its own thread so the window stays responsive; the result is
                // handed to the event thread with invokeLater, because Swing components must only
                // be changed there.
                final FindBTDev znalezione = new FindBTDev();
                znalezione.findDevices();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Assigned on the event thread, the same thread on which zakoncz reads it
                        // when Finish is clicked.
                        fbt = znalezione;
                        jCdevices.setModel(fbt);
                        jLkomunikat.setText("Found " + fbt.getSize() + " devices");
                        jBsearch.setEnabled(true);
                    }
                });
            }
        }.start();
    }

    @Override
    public boolean zakoncz() {
        String haslo = new String(jPpassword.getPassword());
        if (fbt == null || fbt.getSize() == 0) {
            jLkomunikat.setText("Search and choose your phone");
            return false;
        }
        if (jTname.getText().trim().length() == 0) {
            jLkomunikat.setText("Enter the connection name");
            return false;
        }
        if (!haslo.equals(new String(jPrepeat.getPassword()))) {
            jLkomunikat.setText("The passwords differ");
            return false;
        }
        Preferences prefs = ustawienia();
        // The address is taken from the device selected in the combo box, whose model is fbt.
        prefs.put("deaddr", ((BTUrzadzenie) fbt.getSelectedItem()).getAddress());
        prefs.put("dename", jTname.getText().trim());
        // An empty password is stored as an empty string, which the other pages read as no
        // password; otherwise the hash from BlueWatch11.zaszyfrujCiag is stored, the one
        // BTpanel4Desc compares against.
        prefs.put("depas", haslo.length() == 0 ? "" : BlueWatch11.zaszyfrujCiag(haslo));
        return true;
    }
}
