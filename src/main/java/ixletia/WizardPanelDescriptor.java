/*
 * One page of the connection wizard: its panel and the ids of the pages that Next and Back lead
 * to. A page with no next id is the last one, where Finish calls zakoncz and closes the wizard
 * only when it returns true. Pages save the connection to the preferences node that BlueWatch11
 * reads at start.
 */
package ixletia;

import java.util.prefs.Preferences;

import javax.swing.JPanel;

public class WizardPanelDescriptor {

    JPanel panel;
    String poprzedni;
    String nastepny;

    public WizardPanelDescriptor(JPanel panel, String poprzedni, String nastepny) {
        this.panel = panel;
        this.poprzedni = poprzedni;
        this.nastepny = nastepny;
    }

    public JPanel getPanel() {
        return panel;
    }

    public String getNextPanelDescriptor() {
        return nastepny;
    }

    public String getBackPanelDescriptor() {
        return poprzedni;
    }

    /** Called each time the page is shown. */
    public void aboutToDisplayPanel() {
    }

    /** Called by Finish on the last page; false keeps the wizard open. */
    public boolean zakoncz() {
        return true;
    }

    static Preferences ustawienia() {
        return Preferences.userNodeForPackage(BlueWatch11.class);
    }
}
