/*
 * Wizard page MODIFY_CONNECTION_PANEL: shows the saved connection's name; with the current
 * password (when one is set) its name and password can be changed. Empty new password fields
 * keep the current password.
 */
package ixletia;

import java.awt.GridLayout;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class BTpanel4Desc extends WizardPanelDescriptor {

    JTextField jTname = new JTextField();
    JPasswordField jPold = new JPasswordField();
    JPasswordField jPpassword = new JPasswordField();
    JPasswordField jPrepeat = new JPasswordField();
    JLabel jLkomunikat = new JLabel(" ");

    public BTpanel4Desc() {
        // Its next id is null, so this is a last page, and Finish runs zakoncz.
        super(new JPanel(new GridLayout(5, 2)), "CONNECTION_CHOOSE_PANEL", null);
        panel.add(new JLabel("Connection name"));
        panel.add(jTname);
        panel.add(new JLabel("Current password"));
        panel.add(jPold);
        panel.add(new JLabel("New password"));
        panel.add(jPpassword);
        panel.add(new JLabel("Repeat new password"));
        panel.add(jPrepeat);
        panel.add(jLkomunikat);
    }

    @Override
    public void aboutToDisplayPanel() {
        jTname.setText(ustawienia().get("dename", ""));
        jPold.setEnabled(ustawienia().get("depas", "").length() > 0);
    }

    @Override
    public boolean zakoncz() {
        Preferences prefs = ustawienia();
        String depas = prefs.get("depas", "");
        String haslo = new String(jPpassword.getPassword());
        if (prefs.get("deaddr", "").length() < 2) {
            jLkomunikat.setText("No connection is saved yet");
            return false;
        }
        // The current password is checked by hashing what was typed and comparing the result with
        // the saved hash; when no hash is saved the check is skipped.
        if (depas.length() > 0 && !BlueWatch11.zaszyfrujCiag(new String(jPold.getPassword())).equals(depas)) {
            jLkomunikat.setText("The current password is wrong");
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
        prefs.put("dename", jTname.getText().trim());
        // Empty new password fields leave depas as it is, so a saved password cannot be cleared
        // here; that is done on RESET_PASSWORD_PAGE.
        if (haslo.length() > 0) {
            prefs.put("depas", BlueWatch11.zaszyfrujCiag(haslo));
        }
        return true;
    }
}
