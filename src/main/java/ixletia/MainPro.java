/*
 * Starts the same five-panel connection wizard as Main, differing only in the window title; it
 * applies the system look and feel, registers the descriptors under the same keys and opens on
 * START_PAGE.
 */
package ixletia;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class MainPro {

    public static void main(String[] args)
    {

        // The icon is resolved relative to Main's class, which lies in the same package as this
        // one.
        Image ikonawizarda = new ImageIcon(Main.class.getResource("btwizard.png")).getImage();




 try {
     UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
} catch (Exception e) {
 System.out.println("cannot find valid uimanager class");
}

        Wizard wizard=new Wizard();

        wizard.getFrame().setTitle("BT Watcher Pro connection wizard");
        wizard.getFrame().setIconImage(ikonawizarda);
        wizard.getFrame().setLocationByPlatform(true);


         WizardPanelDescriptor desc1 = new BTpanel1Desc();
        wizard.registerWizardPanel("START_PAGE", desc1);


        WizardPanelDescriptor desc2 = new BTpanel2Desc();
        wizard.registerWizardPanel("CONNECTION_CHOOSE_PANEL", desc2);
        
        WizardPanelDescriptor desc3 = new BTpanel3Desc();
        wizard.registerWizardPanel("CREATE_CONNECTION_PANEL", desc3);

        WizardPanelDescriptor desc4 = new BTpanel4Desc();
        wizard.registerWizardPanel("MODIFY_CONNECTION_PANEL", desc4);

        WizardPanelDescriptor desc5 = new BTpanel5Desc();
        wizard.registerWizardPanel("RESET_PASSWORD_PAGE", desc5);

        
        wizard.setCurrentPanel("START_PAGE");



        wizard.showWizard();

    }



}
