/*
 * The connection wizard's window: one page at a time in a card layout, with Back, Next, Finish
 * and Cancel buttons. Pages are WizardPanelDescriptors registered under string ids.
 */
package ixletia;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Page ids serve both as keys in panele and as card names in strony, and navigation goes only by
 * these ids.
 */
public class Wizard {

    JFrame frame;
    CardLayout karty = new CardLayout();
    JPanel strony = new JPanel(karty);
    /**
     * A page must be registered here before setCurrentPanel is called with its id, or biezacy
     * becomes null.
     */
    HashMap<String, WizardPanelDescriptor> panele = new HashMap<String, WizardPanelDescriptor>();
    /**
     * Null until the first setCurrentPanel; every button listener reads it, so a page has to be
     * set before the buttons are used.
     */
    WizardPanelDescriptor biezacy;
    JButton jBback = new JButton("< Back");
    JButton jBnext = new JButton("Next >");
    JButton jBfinish = new JButton("Finish");
    JButton jBcancel = new JButton("Cancel");

    public Wizard() {
        frame = new JFrame();
        // Closing the window through the title bar disposes it the same way Cancel does, without
        // calling zakoncz.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JPanel przyciski = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        przyciski.add(jBback);
        przyciski.add(jBnext);
        przyciski.add(jBfinish);
        przyciski.add(jBcancel);
        frame.getContentPane().add(strony, BorderLayout.CENTER);
        frame.getContentPane().add(przyciski, BorderLayout.SOUTH);
        jBback.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCurrentPanel(biezacy.getBackPanelDescriptor());
            }
        });
        jBnext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCurrentPanel(biezacy.getNextPanelDescriptor());
            }
        });
        jBfinish.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The frame closes only when the page accepts; on false the page has already
                // written its message and the wizard stays open.
                if (biezacy.zakoncz()) {
                    frame.dispose();
                }
            }
        });
        jBcancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.dispose();
            }
        });
    }

    public JFrame getFrame() {
        return frame;
    }

    public void registerWizardPanel(String id, WizardPanelDescriptor d) {
        panele.put(id, d);
        // The panel is added as a card under the same id, which CardLayout.show uses to bring it
        // to the front.
        strony.add(d.getPanel(), id);
    }

    public void setCurrentPanel(String id) {
        // aboutToDisplayPanel runs before the card is shown, so the page can fill its fields
        // before it becomes visible.
        biezacy = panele.get(id);
        biezacy.aboutToDisplayPanel();
        karty.show(strony, id);
        // The buttons follow from the ids. For example, BTpanel3Desc has back
        // CONNECTION_CHOOSE_PANEL and next null, so Back and Finish are enabled and Next is
        // disabled.
        jBback.setEnabled(biezacy.getBackPanelDescriptor() != null);
        jBnext.setEnabled(biezacy.getNextPanelDescriptor() != null);
        jBfinish.setEnabled(biezacy.getNextPanelDescriptor() == null);
    }

    public void showWizard() {
        // pack sizes the frame to the preferred size of the card layout, which is the largest of
        // the registered pages, so pages should be registered before this call.
        frame.pack();
        frame.setVisible(true);
    }
}
