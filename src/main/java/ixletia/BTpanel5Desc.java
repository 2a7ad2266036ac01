/*
 * Wizard page RESET_PASSWORD_PAGE: after the user confirms, the connection has no password.
 */
package ixletia;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class BTpanel5Desc extends WizardPanelDescriptor {

    public BTpanel5Desc() {
        super(new JPanel(), "CONNECTION_CHOOSE_PANEL", null);
        panel.add(new JLabel("<html>Finish removes the password of the connection,<br>"
                + "so pausing and closing BT Watcher will not ask for it.</html>"));
    }

    @Override
    public boolean zakoncz() {
        // Cancel or closing the dialog returns something other than OK_OPTION, so zakoncz returns
        // false and the wizard stays open on this page.
        int i = JOptionPane.showConfirmDialog(panel, "Reset the connection password?",
                "Reset password", JOptionPane.OK_CANCEL_OPTION);
        if (i != JOptionPane.OK_OPTION) {
            return false;
        }
        // An empty depas is what BTpanel4Desc and the wizard's other pages read as no password
        // set.
        ustawienia().put("depas", "");
        return true;
    }
}
