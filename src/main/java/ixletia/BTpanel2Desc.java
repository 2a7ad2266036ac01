/*
 * Wizard page CONNECTION_CHOOSE_PANEL: create a new connection, modify the saved one or reset its
 * password; Next goes to the chosen page.
 */
package ixletia;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class BTpanel2Desc extends WizardPanelDescriptor {

    JRadioButton jRcreate = new JRadioButton("Create a new connection", true);
    JRadioButton jRmodify = new JRadioButton("Modify the existing connection");
    JRadioButton jRreset = new JRadioButton("Reset the connection password");

    public BTpanel2Desc() {
        // The fixed next id is not null, so Wizard enables Next and disables Finish on this page;
        // the actual target comes from the override below.
        super(new JPanel(new GridLayout(3, 1)), "START_PAGE", "CREATE_CONNECTION_PANEL");
        // In a group of radio buttons one choice stays selected; jRcreate is selected at start.
        ButtonGroup grupa = new ButtonGroup();
        grupa.add(jRcreate);
        grupa.add(jRmodify);
        grupa.add(jRreset);
        panel.add(jRcreate);
        panel.add(jRmodify);
        panel.add(jRreset);
    }

    @Override
    public String getNextPanelDescriptor() {
        if (jRmodify.isSelected()) {
            return "MODIFY_CONNECTION_PANEL";
        }
        if (jRreset.isSelected()) {
            return "RESET_PASSWORD_PAGE";
        }
        return "CREATE_CONNECTION_PANEL";
    }
}
