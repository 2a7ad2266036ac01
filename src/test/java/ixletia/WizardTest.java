/*
 * Drives the connection wizard end to end through its Swing UI. Each test starts the application
 * with Main.main, finds the wizard frame by its title and clicks through to one page. It then
 * checks the labels that page shows and the values written to the Preferences returned by
 * Stanowisko.ustawienia. The fields okno and telefon are shared between helpers and tests, and
 * koniec releases them after each test.
 */
package ixletia;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static ixletia.Stanowisko.czekaj;
import static ixletia.Stanowisko.kliknij;
import static ixletia.Stanowisko.przycisk;
import static ixletia.Stanowisko.znajdz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WizardTest {

    Stanowisko.Telefon telefon;
    JFrame okno;

    /**
     * Runs after every test, failed ones included; telefon is set only by utworz, so tests that
     * call only otworz leave it null.
     */
    @After
    public void koniec() {
        Stanowisko.zamknijOkna();
        if (telefon != null) {
            telefon.zakoncz();
        }
    }

    /** Starts the wizard as a user does and goes to the page chosen on the second one. */
    void otworz(String wybor) throws Exception {
        Main.main(new String[0]);
        // The condition scans all windows for a showing JFrame with the wizard's title and stores
        // it in okno, so later clicks have a frame to search.
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JFrame && w.isShowing() && "BT Watcher connection wizard".equals(((JFrame) w).getTitle())) {
                        okno = (JFrame) w;
                    }
                }
                return okno != null;
            }
        }, 10000);
        // The first Next leaves the opening page, the label wybor picks an option on the second
        // page, and the last Next opens that option's page.
        kliknij(przycisk(okno, "Next >"));
        kliknij(przycisk(okno, wybor));
        kliknij(przycisk(okno, "Next >"));
    }

    /** Searches, picks the stand-in phone and fills the name and the two password fields. */
    void utworz(final String nazwa, final String haslo, final String powtorzone) throws Exception {
        telefon = new Stanowisko.Telefon();
        otworz("Create a new connection");
        kliknij(przycisk(okno, "Search"));
        final JComboBox lista = znajdz(okno, JComboBox.class).get(0);
        // The condition holds once Search is enabled again and the combo's model has become a
        // FindBTDev, so the list is read only after the search has filled it.
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                return przycisk(okno, "Search").isEnabled() && lista.getModel() instanceof FindBTDev;
            }
        }, 60000);
        // invokeAndWait makes the changes on the event thread and blocks until they are done, so
        // Finish is clicked only after the selection and text are set.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int i = 0; i < lista.getItemCount(); i++) {
                    // If no item has telefon.adres, the selection is left unchanged.
                    if (((BTUrzadzenie) lista.getItemAt(i)).getAddress().equals(telefon.adres)) {
                        lista.setSelectedIndex(i);
                    }
                }
                // On this page the showing fields are, in order, the name, the password and the
                // repeated password.
                List<JTextField> pola = pola();
                pola.get(0).setText(nazwa);
                pola.get(1).setText(haslo);
                pola.get(2).setText(powtorzone);
            }
        });
        kliknij(przycisk(okno, "Finish"));
    }

    @Test
    public void createSavesTheChosenPhoneNameAndPassword() throws Exception {
        Preferences prefs = Stanowisko.ustawienia();
        utworz("Work phone", "tajne", "tajne");
        assertTrue(!okno.isDisplayable());
        assertEquals(telefon.adres, prefs.get("deaddr", ""));
        assertEquals("Work phone", prefs.get("dename", ""));
        // The stored password is compared with the output of zaszyfrujCiag, not with the plain
        // text.
        assertEquals(BlueWatch11.zaszyfrujCiag("tajne"), prefs.get("depas", ""));
    }

    @Test
    public void differingPasswordsKeepThePageOpen() throws Exception {
        Preferences prefs = Stanowisko.ustawienia();
        utworz("Work phone", "tajne", "inne");
        assertTrue(okno.isShowing());
        assertTrue(tekstStrony().contains("The passwords differ"));
        assertEquals("", prefs.get("deaddr", ""));
    }

    @Test
    public void modifyNeedsTheCurrentPassword() throws Exception {
        Preferences prefs = Stanowisko.ustawienia("deaddr", "0B1000000000", "dename", "Phone",
                "depas", BlueWatch11.zaszyfrujCiag("tajne"));
        otworz("Modify the existing connection");
        // On this page field 0 holds the name, field 1 the current password, and fields 2 and 3
        // the new password twice.
        List<JTextField> pola = pola();
        assertEquals("Phone", pola.get(0).getText());
        pola.get(0).setText("New name");
        pola.get(1).setText("zle");
        kliknij(przycisk(okno, "Finish"));
        assertTrue(tekstStrony().contains("The current password is wrong"));
        assertEquals("Phone", prefs.get("dename", ""));
        pola.get(1).setText("tajne");
        pola.get(2).setText("nowe");
        pola.get(3).setText("nowe");
        kliknij(przycisk(okno, "Finish"));
        assertEquals("New name", prefs.get("dename", ""));
        assertEquals(BlueWatch11.zaszyfrujCiag("nowe"), prefs.get("depas", ""));
    }

    @Test
    public void resetRemovesThePasswordAfterConfirming() throws Exception {
        Preferences prefs = Stanowisko.ustawienia("deaddr", "0B1000000000", "depas", BlueWatch11.zaszyfrujCiag("tajne"));
        otworz("Reset the connection password");
        // invokeLater returns at once, so this thread can go on to answer the confirmation with OK
        // while the click is handled on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                przycisk(okno, "Finish").doClick();
            }
        });
        Stanowisko.odpowiedz("OK", null);
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                return !okno.isDisplayable();
            }
        }, 5000);
        // The default "." differs from "", so this passes only if depas is stored as an empty
        // string, not if the key is absent.
        assertEquals("", prefs.get("depas", "."));
    }

    /** The text and password fields of the page shown. */
    List<JTextField> pola() {
        List<JTextField> pola = znajdz(okno, JTextField.class);
        // Walking backwards keeps the indexes of unvisited fields valid while fields are removed.
        for (int i = pola.size() - 1; i >= 0; i--) {
            if (!pola.get(i).isShowing()) {
                pola.remove(i);
            }
        }
        return pola;
    }

    /**
     * Labels of pages not shown are skipped, so contains checks only the current page; texts are
     * joined with no separator.
     */
    String tekstStrony() {
        String s = "";
        for (JLabel l : znajdz(okno, JLabel.class)) {
            s += l.isShowing() ? l.getText() : "";
        }
        return s;
    }

    @Test
    public void lockWindowOpensFromItsOwnMain() throws Exception {
        // The condition becomes true once any showing window is an OknoBlokujace.
        OknoBlokujace.main(new String[0]);
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w instanceof OknoBlokujace && w.isShowing()) {
                        return true;
                    }
                }
                return false;
            }
        }, 10000);
    }
}
