/*
 * Wizard page START_PAGE: a short welcome.
 */
package ixletia;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * No back id, so Back is disabled here; the next id is not null, so Next leads to
 * CONNECTION_CHOOSE_PANEL and Finish stays disabled.
 */
public class BTpanel1Desc extends WizardPanelDescriptor {

    public BTpanel1Desc() {
        super(new JPanel(), null, "CONNECTION_CHOOSE_PANEL");
        panel.add(new JLabel("<html>Welcome to the BT Watcher connection wizard.<br>"
                + "It sets up the phone that BT Watcher watches.<br>Click Next to go on.</html>"));
    }
}
