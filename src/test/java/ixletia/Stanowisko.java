/*
 * Test rig: the emulator's device manager and the stand-in phone as separate processes (as the
 * README starts them), a fresh /ixletia preferences node, answers to the program's dialogs, and
 * waiting for a condition.
 */
package ixletia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import static org.junit.Assert.fail;

/**
 * Helpers shared by the tests: child JVMs on the BlueCove emulator stack, the phone process,
 * preferences setup, polling, and finding and clicking buttons in Swing windows.
 */
class Stanowisko {

    /**
     * The class path that surefire passes to the tests, or this JVM's own class path, so the child
     * JVMs load the same classes.
     */
    static final String CP = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    static Process emuServer;

    static Process java(String klasa) throws Exception {
        // Each child JVM uses the emulator stack with its RMI registry on localhost; stderr is
        // merged into stdout so a single reader sees all output.
        ProcessBuilder pb = new ProcessBuilder("java", "-Dbluecove.stack=emulator",
                "-Dbluecove.emu.rmiRegistryHost=localhost", "-cp", CP, klasa);
        pb.redirectErrorStream(true);
        return pb.start();
    }

    static synchronized void emulator() throws Exception {
        // Synchronized and at most one start per JVM; if something already accepts connections on
        // localhost:8090, that server is reused and none is started.
        if (emuServer != null || otwarty()) {
            return;
        }
        emuServer = java("com.intel.bluetooth.emu.EmuServer");
        // The server lives until this JVM exits, when the hook kills it; it is shared by every
        // phone the tests start.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                emuServer.destroy();
            }
        });
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                return otwarty();
            }
        }, 20000);
    }

    static boolean otwarty() {
        // Counts as up when a TCP connection to localhost:8090 succeeds; any failure means not up
        // yet.
        try {
            new Socket("localhost", 8090).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The stand-in phone, driven through its standard input. */
    static class Telefon {
        Process p;
        String adres;
        /**
         * Filled by the reader thread and drained by czekajNa, so each output line is consumed
         * only once.
         */
        LinkedBlockingQueue<String> linie = new LinkedBlockingQueue<String>();
        /**
         * Only the reader thread increments it; it is volatile so the test threads see the new
         * count.
         */
        volatile int sondy;

        Telefon() throws Exception {
            emulator();
            p = java("standin.StandInPhone");
            // Reads the phone's output until the stream closes, which happens when the process
            // ends; read errors just end the thread.
            new Thread() {
                public void run() {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        for (String l; (l = in.readLine()) != null;) {
                            if (l.startsWith("Probe: zufi")) {
                                sondy++;
                            }
                            linie.add(l);
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();
            // Blocks until the phone prints a line starting with "Phone " and takes the address
            // from its second space-separated word.
            adres = czekajNa("Phone ").split(" ")[1];
        }

        String czekajNa(String poczatek) throws Exception {
            // Each poll waits up to 30 s for the next line; lines with other prefixes are
            // discarded, and a 30 s silence fails the test.
            for (String l; (l = linie.poll(30, TimeUnit.SECONDS)) != null;) {
                if (l.startsWith(poczatek)) {
                    return l;
                }
            }
            fail("the phone did not print " + poczatek);
            return null;
        }

        void przelacz(String oczekiwane) throws Exception {
            OutputStream os = p.getOutputStream();
            // Each newline switches the phone between present and away; the caller then waits for
            // the line the phone prints for its new state.
            os.write('\n');
            os.flush();
            czekajNa(oczekiwane);
        }

        void odejdz() throws Exception {
            przelacz("Phone walked away");
        }

        void wroc() throws Exception {
            // On return the phone prints a line with the same "Phone " prefix as at start.
            przelacz("Phone ");
        }

        void zakoncz() {
            p.destroy();
        }
    }

    /** Clears the /ixletia node and stores the given key, value pairs. */
    static Preferences ustawienia(String... kv) throws Exception {
        // The same node BlueWatch11 and the wizard use; clear removes keys left by earlier tests,
        // and flush writes the new values to the backing store.
        Preferences prefs = Preferences.userNodeForPackage(BlueWatch11.class);
        prefs.clear();
        // Arguments must come in key, value pairs; an odd count throws on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            prefs.put(kv[i], kv[i + 1]);
        }
        prefs.flush();
        return prefs;
    }

    static void czekaj(Callable<Boolean> warunek, long ms) throws Exception {
        // Polls every 100 ms until the condition is true and fails once the deadline has passed;
        // an exception thrown by the condition ends the wait.
        long koniec = System.currentTimeMillis() + ms;
        while (!warunek.call()) {
            if (System.currentTimeMillis() > koniec) {
                fail("condition not met in " + ms + " ms");
            }
            Thread.sleep(100);
        }
    }

    static <T extends Component> List<T> znajdz(Container c, Class<T> typ) {
        // Depth-first over all nested containers, parents before their children.
        List<T> wynik = new ArrayList<T>();
        for (Component k : c.getComponents()) {
            if (typ.isInstance(k)) {
                wynik.add(typ.cast(k));
            }
            if (k instanceof Container) {
                wynik.addAll(znajdz((Container) k, typ));
            }
        }
        return wynik;
    }

    static AbstractButton przycisk(Container c, String tekst) {
        // Matches the button's trimmed text and returns the first match in depth-first order, or
        // null.
        for (AbstractButton b : znajdz(c, AbstractButton.class)) {
            if (tekst.equals(b.getText().trim())) {
                return b;
            }
        }
        return null;
    }

    static void kliknij(final AbstractButton b) throws Exception {
        // invokeAndWait returns only after the click and its listeners have run on the event
        // thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /**
     * Waits for a shown dialog with the given button, types the text (if any) into its field and
     * presses the button; returns the texts of all the dialog's buttons.
     */
    static List<String> odpowiedz(final String przycisk, final String tekst) throws Exception {
        // Each poll scans every showing JDialog for the button. When it is found, the text goes
        // into the dialog's first text component, all button texts are collected and the button is
        // clicked. The wait gives up after 30 s.
        final List<String> przyciski = new ArrayList<String>();
        czekaj(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (Window w : Window.getWindows()) {
                    AbstractButton b = w instanceof JDialog && w.isShowing() ? przycisk((JDialog) w, przycisk) : null;
                    if (b != null) {
                        if (tekst != null) {
                            znajdz((JDialog) w, JTextComponent.class).get(0).setText(tekst);
                        }
                        for (AbstractButton k : znajdz((JDialog) w, AbstractButton.class)) {
                            przyciski.add(k.getText());
                        }
                        kliknij(b);
                        return true;
                    }
                }
                return false;
            }
        }, 30000);
        return przyciski;
    }

    static void zamknijOkna() {
        // Disposes every window this JVM has created, hidden ones as well, so no dialog remains
        // for the next test.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }
}
