/*
 * End-to-end tests of BlueWatch11 against a phone process on the BlueCove emulator stack. Each
 * test first stores a connection with uruchom, because the watcher reads the /ixletia preferences
 * when it is constructed, and only then creates BlueWatch11. It then moves the phone away or back,
 * answers the program's dialogs with odpowiedz and waits for a status with stan. The test thread
 * and the watcher's threads share bw and the phone. koniec undoes each test's effects: it stops
 * the search, removes the tray icon, closes every window, kills the phone and restores the sound
 * device's line count.
 */
package ixletia;

import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static ixletia.Stanowisko.czekaj;
import static ixletia.Stanowisko.odpowiedz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BlueWatch11Test {

    /**
     * Milliseconds in one day, used by zainstalowany to move the install time back by whole days.
     */
    static final long DZIEN = 86400000L;
    Stanowisko.Telefon telefon;
    /**
     * Volatile because zainstalowany assigns it on another thread while stan and the other pollers
     * read it from the test thread.
     */
    volatile BlueWatch11 bw;

    @After
    public void koniec() {
        if (bw != null) {
            bw.fbt.przerwijSzukanie();
            SystemTray.getSystemTray().remove(bw.tray);
        }
        Stanowisko.zamknijOkna();
        telefon.zakoncz();
        Glosnik.linie = Glosnik.LINIE;
    }

    /** Saves a connection to the stand-in phone as the wizard does, and these settings. */
    void uruchom(String... kv) throws Exception {
        telefon = new Stanowisko.Telefon();
        // The six wizard entries go first and the extra pairs after them; ustawienia stores the
        // pairs in order, so a later key wins. For example, the soft-lock test passes "depas" with
        // a hash, which overrides the empty "depas" here.
        String[] wszystkie = new String[kv.length + 6];
        System.arraycopy(new String[] {"deaddr", telefon.adres, "dename", "Phone", "depas", ""}, 0, wszystkie, 0, 6);
        System.arraycopy(kv, 0, wszystkie, 6, kv.length);
        Stanowisko.ustawienia(wszystkie);
    }

    void stan(final int status) throws Exception {
        // Polls every 100 ms for up to 40 s; the bw null check covers tests where the constructor
        // is still running on another thread.
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                return bw != null && bw.status == status;
            }
        }, 40000);
    }

    void ikona(String plik) {
        // Toolkit.getImage caches images by file name, so assertSame holds only if the tray is
        // showing the image loaded from this file.
        assertSame(Toolkit.getDefaultToolkit().getImage(plik), bw.tray.getImage());
    }

    /** Runs a tray menu action off the test thread, since it may wait on a dialog. */
    Thread menu(final java.awt.MenuItem m) {
        // Invokes the item's first action listener directly with a null event; join lets the
        // caller wait for the action after its dialogs have been answered.
        Thread t = new Thread() {
            public void run() {
                m.getActionListeners()[0].actionPerformed(null);
            }
        };
        t.start();
        return t;
    }

    @Test
    public void watchingGoesOkWarningLostAndBack() throws Exception {
        // Deleted first so the log read at the end holds only this run's entries.
        File log = new File("btwatcher.log");
        log.delete();
        uruchom("dewar", "3", "delock", "6");
        bw = new BlueWatch11();
        stan(bw.SLEDZENIE_WLACZONE_OK);
        ikona("bluewatch_ok.png");
        assertEquals("Watching Phone", bw.tray.getToolTip());
        telefon.odejdz();
        stan(bw.SLEDZENIE_WLACZONE_WARNING);
        ikona("bluewatch_wa.png");
        assertEquals("Lost connection to Phone", bw.tray.getToolTip());
        // With dewar 3 and delock 6 the watcher goes from OK to WARNING and then to LOSTED after
        // the phone leaves.
        stan(bw.SLEDZENIE_WLACZONE_LOSTED);
        ikona("bluewatch_lo.png");
        // Each sound gives its line back to the device; a busy device only skips the sound.
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                return Glosnik.otwarte.get() == 0;
            }
        }, 5000);
        // With linie at 0 every attempt to open a line throws, so the sound for the returning
        // phone cannot play; the watcher must still reach OK.
        Glosnik.linie = 0;
        telefon.wroc();
        stan(bw.SLEDZENIE_WLACZONE_OK);
        String wpisy = new String(Files.readAllBytes(log.toPath()));
        assertTrue(wpisy.contains(" Warning time exceeded: Phone"));
        assertTrue(wpisy.contains(" Losted connection: Phone"));
        // The last "Connection established" entry must come after the warning, so the return is
        // logged as well as the first connection.
        assertTrue(wpisy.lastIndexOf(" Connection established: Phone") > wpisy.indexOf(" Warning time exceeded"));
    }

    @Test
    public void warningTimeZeroSkipsOnlyTheWarning() throws Exception {
        uruchom("dewar", "0", "delock", "6");
        bw = new BlueWatch11();
        stan(bw.SLEDZENIE_WLACZONE_OK);
        telefon.odejdz();
        // Up to 400 checks at 100 ms, about 40 s, and at every check before LOSTED the status must
        // still be OK; with dewar 0 the WARNING state never appears.
        for (int i = 0; bw.status != bw.SLEDZENIE_WLACZONE_LOSTED; i++) {
            assertTrue(i < 400);
            assertEquals(bw.SLEDZENIE_WLACZONE_OK, bw.status);
            Thread.sleep(100);
        }
        telefon.wroc();
        stan(bw.SLEDZENIE_WLACZONE_OK);
    }

    @Test
    public void softLockCoversTheScreenUntilPasswordOrReturn() throws Exception {
        uruchom("dewar", "3", "delock", "6", "slocking", "true", "depas", BlueWatch11.zaszyfrujCiag("tajne"));
        bw = new BlueWatch11();
        stan(bw.SLEDZENIE_WLACZONE_OK);
        telefon.odejdz();
        stan(bw.SLEDZENIE_WLACZONE_LOSTED);
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                return bw.oknoBlokujace != null && bw.oknoBlokujace.isShowing();
            }
        }, 10000);
        final OknoBlokujace okno = bw.oknoBlokujace;
        // czyOdblokowac runs on the event thread and opens a dialog, so it is queued with
        // invokeLater and the test thread stays free to answer that dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                okno.czyOdblokowac();
            }
        });
        odpowiedz("Ok", "zle");
        // After the wrong password the lock window must still be showing half a second later.
        Thread.sleep(500);
        assertTrue(okno.isShowing());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                okno.czyOdblokowac();
            }
        });
        odpowiedz("Ok", "tajne");
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                return !okno.isShowing();
            }
        }, 5000);
        telefon.wroc();
        stan(bw.SLEDZENIE_WLACZONE_OK);
        // Once the phone is back, the watcher has no lock window left.
        assertEquals(null, bw.oknoBlokujace);
    }

    @Test
    public void pauseResumeAndExitAskForThePassword() throws Exception {
        uruchom("depas", BlueWatch11.zaszyfrujCiag("tajne"));
        bw = new BlueWatch11();
        stan(bw.SLEDZENIE_WLACZONE_OK);
        Thread t = menu(bw.jMwatch);
        // A wrong password is followed by a message that is closed with OK, and watching goes on.
        odpowiedz("Ok", "zle");
        odpowiedz("OK", null);
        t.join(10000);
        assertTrue(bw.sledzi);
        t = menu(bw.jMwatch);
        // The right password pauses watching: the status is SLEDZENIE_WYLACZONE, the icon changes
        // and the menu item reads Start.
        odpowiedz("Ok", "tajne");
        t.join(10000);
        assertFalse(bw.sledzi);
        assertEquals(bw.SLEDZENIE_WYLACZONE, bw.status);
        ikona("bluewatch_st.png");
        assertEquals("Start", bw.jMwatch.getLabel());
        // Resuming asks for no password; no dialog is answered here.
        menu(bw.jMwatch).join(10000);
        stan(bw.SLEDZENIE_WLACZONE_OK);
        t = menu(bw.jMexit);
        // A wrong password at Exit leaves the program running and still watching.
        odpowiedz("Ok", "zle");
        odpowiedz("OK", null);
        t.join(20000);
        assertTrue(bw.sledzi);
    }

    @Test
    public void customCommandRunsAfterItsTime() throws Exception {
        // Resolved to an absolute path so that the touch command creates the file whatever the
        // working directory of the command is.
        File plik = new File("../target/ccmd-ran").getCanonicalFile();
        plik.delete();
        // ctime 6 lies between dewar 3 and delock 30, so the command should run while the watcher
        // is in WARNING and before the phone counts as lost.
        uruchom("dewar", "3", "delock", "30", "ctime", "6", "ccmd", "touch " + plik);
        bw = new BlueWatch11();
        stan(bw.SLEDZENIE_WLACZONE_OK);
        // Seven seconds with the phone present is longer than ctime, so the file must not exist
        // yet; the time counts only while the phone is away.
        Thread.sleep(7000);
        assertFalse(plik.exists());
        telefon.odejdz();
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                return plik.exists();
            }
        }, 15000);
        assertEquals(bw.SLEDZENIE_WLACZONE_WARNING, bw.status);
        telefon.wroc();
        stan(bw.SLEDZENIE_WLACZONE_OK);
    }

    /** Install time this many days ago, for this version. */
    void zainstalowany(int dni) throws Exception {
        // uruchom clears the node, so the install time has to be stored after it; the first-time
        // key is set to "0".
        uruchom("firsttime 1.4.3", "0");
        java.util.prefs.Preferences.userNodeForPackage(BlueWatch11.class)
                .putLong("instal 1.4.3", System.currentTimeMillis() - dni * DZIEN);
        // The constructor shows the trial dialogs and waits for them, so it runs on its own thread
        // while the test thread answers them.
        new Thread() {
            public void run() {
                bw = new BlueWatch11();
            }
        }.start();
    }

    @Test
    public void startProgramWithinTheTrialStartsWatching() throws Exception {
        // Twenty days after install the first dialog offers a registration key as well as Start
        // program.
        zainstalowany(20);
        List<String> przyciski = odpowiedz("Start program", null);
        assertTrue(przyciski.contains("Enter Registration Key"));
        stan(BlueWatch11Test.OK);
        assertTrue(bw.sledzi);
        // Only what the wizard saves: with the phone in range the watcher stays OK between probes.
        for (int i = 0; i < 60; i++, Thread.sleep(100)) {
            assertEquals(BlueWatch11Test.OK, bw.status);
        }
    }

    @Test
    public void expiredTrialShowsTheThreeButtonNag() throws Exception {
        // After 35 days a second dialog follows Start program, and it has exactly three buttons.
        zainstalowany(35);
        odpowiedz("Start program", null);
        List<String> przyciski = odpowiedz("Start BT Watcher", null);
        assertEquals(3, przyciski.size());
        assertTrue(przyciski.contains("Register BT Watcher"));
        stan(BlueWatch11Test.OK);
    }

    /**
     * Status value the trial tests wait for and check.
     */
    static final int OK = 0;

    @Test
    public void optionsWindowSavesWhatTheWatcherReads() throws Exception {
        uruchom("delock", "10");
        bw = new BlueWatch11();
        stan(bw.SLEDZENIE_WLACZONE_OK);
        // The title bar's close button closes only the options window.
        final BTWatchProOptions12 zamykane = otworzOpcje();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                zamykane.dispatchEvent(new WindowEvent(zamykane, WindowEvent.WINDOW_CLOSING));
            }
        });
        assertFalse(zamykane.isDisplayable());
        BTWatchProOptions12 okno = otworzOpcje();
        // The field is private, so reflection is used; it shows the stored delock value "10".
        java.lang.reflect.Field pole = BTWatchProOptions12.class.getDeclaredField("jTextField2");
        pole.setAccessible(true);
        assertEquals("10", ((JTextField) pole.get(okno)).getText());
        ((JTextField) pole.get(okno)).setText("50");
        Stanowisko.kliknij(Stanowisko.przycisk(okno, "OK"));
        assertEquals("50", java.util.prefs.Preferences.userNodeForPackage(BlueWatch11.class).get("delock", ""));
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                // The watcher converts the saved seconds to milliseconds: "50" becomes 50000, and
                // it picks up the change within 10 s without a restart.
                return bw.podajMaxLostTime() == 50000;
            }
        }, 10000);
        stan(bw.SLEDZENIE_WLACZONE_OK);
        assertTrue(bw.sledzi);
    }

    BTWatchProOptions12 otworzOpcje() throws Exception {
        // The window is opened on the event thread; the test thread then polls up to 10 s until it
        // is showing.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bw.otworzOpcje();
            }
        });
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                return opcje() != null;
            }
        }, 10000);
        return opcje();
    }

    static BTWatchProOptions12 opcje() {
        // Returns the first showing options window, or null when none is showing.
        for (Window w : Window.getWindows()) {
            if (w instanceof BTWatchProOptions12 && w.isShowing()) {
                return (BTWatchProOptions12) w;
            }
        }
        return null;
    }
}
