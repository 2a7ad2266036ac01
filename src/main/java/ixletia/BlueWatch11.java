/*
 * Runs a tray application that watches one Bluetooth device through FindBTDev and reacts when it
 * has not been seen for set times: first a warning, then a screen lock, then optionally a shutdown
 * or a custom command. The constructor reads install date, registration and help, then reads
 * settings from Java Preferences, builds the tray menu, and then either launches an external
 * wizard or starts watching. A background thread polls FindBTDev's last-seen time every 300 ms and
 * moves the shared status field between OK, warning and lost, and each state change updates the
 * icon, balloon, sound and log file. Menu and tray clicks pause or resume watching behind an
 * optional password, which is stored as a SHA-1 digit string. A registration key is hashed the
 * same way and checked against a fixed list, and unregistered use past set day counts brings up
 * dialogs that can end the process.
 */
package ixletia;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

/**
 * Holds all program state as instance fields, shared between the AWT event thread (menu and tray
 * listeners) and the polling thread started in wlaczSledzenie.
 */
public class BlueWatch11 {
    String nazwa_programu = "BT Watcher";
    String wersja_programu = " 1.4.3";
    static final String niezarejestrowany = " UNREGISTERED ";
    String kod_aktywacji;
    long data_instalacji;
    /**
     * Appears only in the diagnostic print in czy_wyekspirowal; the expiry decision itself uses
     * legalneDniBezAktywacji.
     */
    long czas_bez_aktywacji = 1339200000L;
    /**
     * Whole days of unregistered use after which czy_wyekspirowal returns true, so that with 30,
     * day 31 counts as expired.
     */
    int legalneDniBezAktywacji = 30;
    /**
     * init_programu opens the registration dialog only when more whole days than this have passed
     * since the install date.
     */
    int ileDniBezPrzypominania = 10;
    boolean zarejestr = false;
    HelpBroker hb;
    HelpSet hs;
    /**
     * Codes kept in status; the polling thread compares against them so that each transition's
     * side effects (icon, balloon, sound, log) run once per change.
     */
    public final int SLEDZENIE_WLACZONE_OK = 0;
    public final int SLEDZENIE_WLACZONE_WARNING = 1;
    public final int SLEDZENIE_WLACZONE_LOSTED = 10;
    public final int SLEDZENIE_WYLACZONE = 100;
    public final int WLASNIE_URUCHOMIONY = -1;
    String katalogProgramu;
    TrayIcon tray;
    /* obiekty*/
    FindBTDev fbt;
    /**
     * otwieranie potwierdzenia odblokowywania systemu
     */
    OknoBlokujace oknoBlokujace;
    /* Czesc powiazana z jedynym urzadzeniem jest trzymana tutaj*/
    String adresUrzadzenia;
    String nazwaPolaczenia;
    String hasloPolaczenia;
    String adresPolaczenia;
    String[] adresy;
    String[] polaczenia;
    /**
     * Milliseconds without a sighting before the lost state and the lock; odczytajUstawienia
     * replaces it with the stored seconds times 1000, or 10000 if the value cannot be parsed.
     */
    long maxLostTime = 50000;
    /**
     * Milliseconds without a sighting before the warning state; replaced in odczytajUstawienia,
     * 5000 if unparsable (the options window's default). A value of 0 turns the warning off, and a
     * sighting then counts as recent up to maxLostTime.
     */
    long warningLostTime = 20000;
    /**
     * Starting in the lost state means the first fresh sighting passes the "status != OK" test and
     * fires ustawIkoneOk.
     */
    int status = SLEDZENIE_WLACZONE_LOSTED;
    /**
     * True while watching is on; the polling thread reads it on each pass and the pause handlers
     * switch on it.
     */
    boolean sledzi;
    boolean logoj = true;
    /**
     * Number of wrong passwords so far; bledneHaslo increments it after use, so each failure waits
     * 4 s longer than the one before.
     */
    int ktory_blad = 0;
    /**
     * Re-entry guard: set while a tray or menu handler may show a password dialog, so a second
     * click does not start a second toggle.
     */
    boolean widacOknoZZapytaniem = false;
    /**
     * menu systrayu
     */
    PopupMenu menu;
    MenuItem jMexit;
    MenuItem jMreload;
    MenuItem jMwatch;
    MenuItem jMoptions;
    MenuItem jMconnection;
    MenuItem jMhelp;
    MenuItem jMlockScreen;
    MenuItem jMbuy;
    MenuItem jMregister;
    MenuItem jMunregistered;
    MenuItem jMnazwa;
    MenuItem jMupdates;
    /* kody aktywacji*/
    String nhygvtfc;
    String enrufdu;
    String poemzwwsd;
    String densoewki;
    String jduremzw;
    String cnewofswa;
    String kfewi;
    String ofwqe3fd;
    String oewncsew;
    String zalsdewi;
    String pewfijwe;
    String xmwaiwdqw;
    String ewfuwec;
    String mfuwefw;
    String dwqijds;
    String cjweiws;
    String jcduawidh;
    String ljduwd;
    String tyrugfswe;
    String jaiwudhq;
    String dqwwqdwe;
    String rjgiueauhr;
    String jdwqudq;
    String nmcsief;
    String kawdiqw;
    /**
     * zmienne dla custom command
     */
    long maxShTime = 0;
    long maxCustTime = 0;
    String customcmd = "";
    /**
     * One-shot flags: set when the custom command or shutdown fires, and cleared by ustawIkoneOk,
     * so each fires at most once per absence of the device.
     */
    boolean uruchomioneCustom = false;
    boolean wlaczoneZamykanie = false;
    // dzwieki i inne opcje
    boolean showBaloons = true;
    /**
     * This initial value is overwritten in odczytajUstawienia, where a missing "playsound" setting
     * reads as "." and therefore turns sound on.
     */
    boolean playSound = false;
    String soundOKfile = "ok.wav";
    String soundWarningfile = "war.wav";
    String soundLostfile = "lost.wav";
    String soundStartfile = "start.wav";
    String soundStopfile = "stop.wav";
    /**
     * Raw stored strings; odczytajUstawienia sets the booleans szyfruj and autoryzuj from them,
     * and those are passed to FindBTDev.
     */
    String szyfrujPolaczenia = "false";
    String autoryzujPolaczenia = "false";
    //connection encoder parameters
    boolean autoryzuj = false;
    boolean szyfruj = false;
    boolean miekkieLokowanie = false;
    boolean sp = true;
    boolean au = false;
    /**
     * Passed to FindBTDev; when true, ustawIkoneOk does not save the connection address under
     * "btaddr".
     */
    boolean connectionless = false;

    /**
     * Order matters: init_programu sets zarejestr before zaluzTray reads it, and settings are read
     * before the tray exists, so handlers see configured values.
     */
    BlueWatch11() {
        init_programu();
        fbt = new FindBTDev();
        odczytajUstawienia();
        fbt.ustawCzyConnectionnless(connectionless);
        zaluzTray();
        // A missing "deaddr" setting reads as "." (length 1), so fewer than 2 characters means no
        // device is configured; the wizard is launched and this process exits with 1000.
        if (adresUrzadzenia.length() < 2) {
            wlaczWizarda();
            System.exit(1000);
        } else {
            // Without a local Bluetooth adapter nothing can be watched, so the user is told and
            // the process exits with 1.
            if (fbt.widzeLokalneUrzedzenie() == false) {
                nieWidzeBluetooth();
                System.exit(1);
            }
            if (sledzi) {
                wlaczSledzenie();
            } else {
                System.out.println("Konstruktor: sledzi==false");
                ustawIkoneStopped();
            }

        }
    }

    /**
     *  czyta parametr o nazwie co z bazy danych
     *
     */
    protected String wczytaj_domyslne_ustawienia(String co) {
        // Reads a string from the per-user preferences node for this package and returns "." when
        // the key is absent; callers rely on "." failing numeric parsing and never equalling
        // "true" or "false".
        Preferences prefs = Preferences.userNodeForPackage(
                BlueWatch11.class);
        return prefs.get(co, ".");
    }

    /**
     * zapisuje parametr o wartosci wartosc w bazie.
     *
     */
    void zapamietaj_domyslne_ustawienia(String co, String wartosc) {
        Preferences prefs = Preferences.userNodeForPackage(
                BlueWatch11.class);
        prefs.put(co, wartosc);
    }

    // ta sama co powyzej, dla wartosci long
    void zapamietaj_domyslne_ustawienia(String co, long wartosc) {
        Preferences prefs = Preferences.userNodeForPackage(
                BlueWatch11.class);
        prefs.putLong(co, wartosc);
    }

    public long podajMaxLostTime() {
        return maxLostTime;
    }

    public long podajShTime() {
        return maxShTime;
    }

    public long podajCustTime() {
        return maxCustTime;
    }

    public long podajWarningLostTime() {
        return warningLostTime;
    }

    /**
     * Called by the polling thread just before uruchomCustom; setting the flag first keeps the 300
     * ms loop from launching the command again during the same absence.
     */
    public void ustawCustomUruchomione() {
        uruchomioneCustom = true;
        if (logoj == true) {
            logEvent("Custom command started (" + customcmd + ")");
        }
    }

    public void ustawWlaczoneZamykanie() {
        wlaczoneZamykanie = true;
    }

    public void dzwiekOK() {
        File soundFile = new File(soundOKfile);
        graj(soundFile);
    }

    public void dzwiekWarning() {
        File soundFile = new File(soundWarningfile);
        graj(soundFile);
    }

    public void dzwiekLost() {
        File soundFile = new File(soundLostfile);
        graj(soundFile);
    }

    public void dzwiekStart() {
        File soundFile = new File(soundStartfile);
        graj(soundFile);
    }

    public void dzwiekStop() {
        File soundFile = new File(soundStopfile);
        graj(soundFile);
    }

    /**
     * Uses the lost sound file; there is no separate sound for the custom command.
     */
    public void dzwiekCustomCommand() {
        File soundFile = new File(soundLostfile);
        graj(soundFile);
    }

    /**
     * Plays a sound file synchronously on the calling thread and returns only after the line
     * drains. When called from the polling thread, the next 300 ms check waits until the sound
     * finishes.
     */
    public void graj(File f) {
        try {
            AudioInputStream audioInputStream = null;
            try {
                // A missing or unreadable file makes getAudioInputStream throw; the stream stays
                // null and the method returns without sound.
                audioInputStream = AudioSystem.getAudioInputStream(f);
            } catch (Exception e) {
                System.out.println("nie udalo sie zagrac, brak plikow ");
            }
            if (audioInputStream == null) {
                return;
            }
            AudioFormat audioFormat = audioInputStream.getFormat();
            SourceDataLine line = null;
            DataLine.Info info =
                    new DataLine.Info(SourceDataLine.class,
                    audioFormat);
            try {
                line = (SourceDataLine) AudioSystem.getLine(info);
                line.open(audioFormat);
            } catch (LineUnavailableException e) {
                e.printStackTrace();
                // A busy output line skips only the sound.
                audioInputStream.close();
                return;
            } catch (IllegalArgumentException e) {
                // No output line plays this format (a machine without a sound device): like a
                // missing file, the method returns without sound.
                System.out.println("nie udalo sie zagrac, brak linii ");
                audioInputStream.close();
                return;
            }
            line.start();
            int numRead = 0;
            // Reads in chunks the size of the line's own buffer; read returns -1 at end of stream,
            // which ends the outer loop.
            byte[] buf = new byte[line.getBufferSize()];
            while ((numRead = audioInputStream.read(buf, 0, buf.length)) >= 0) {
                int offset = 0;
                // SourceDataLine.write may accept fewer bytes than asked, so the offset loop keeps
                // writing until the whole chunk has been consumed.
                while (offset < numRead) {
                    offset += line.write(buf, offset, numRead - offset);
                }
            }
            // drain blocks until the queued audio has played; without it stop could cut off the
            // end of the sound.
            line.drain();
            line.stop();
            line.close();
            audioInputStream.close();
        } catch (IOException e) {
            System.out.println("nie udalo sie zagrac ");
        }
    }

    /**
     *  funkcja pokazuje dymek przy ikonie w trayu
     *  z napisem w naglowku i tekstem w srodku
     */
    private void pokazDymek(String caption, String tekst, TrayIcon.MessageType messageType) {
        if (czy_zarejestrowany() == false) {
            caption = caption + " (UNREGISTERED)";
        }
        tray.displayMessage(caption, tekst, messageType);
    }

    /**
     * Setting status first is what keeps the polling thread's warning condition from firing again
     * on the next pass.
     */
    public void ustawIkoneWarning() {
        status = SLEDZENIE_WLACZONE_WARNING;
        Image icon = Toolkit.getDefaultToolkit().getImage("bluewatch_wa.png");
        tray.setImage(icon);
        tray.setToolTip("Lost connection to " + nazwaPolaczenia);
        if (showBaloons == true) {
            pokazDymek("BT Watcher warning!", "Connection with " + nazwaPolaczenia + " losted", TrayIcon.MessageType.WARNING);
        }
        if (playSound == true) {
            dzwiekWarning();
        }
        if (logoj == true) {
            logEvent(" Warning time exceeded: " + nazwaPolaczenia);
        }
        System.out.println("Ustawian ikone WARNING. parametry:" + nazwaPolaczenia + "warning: " + podajWarningLostTime() + "lock: " + podajMaxLostTime());
    }

    /**
     * Entered when the device is seen again. Clearing the shutdown and custom-command flags rearms
     * them for the next absence.
     */
    public void ustawIkoneOk() {
        status = SLEDZENIE_WLACZONE_OK;
        Image icon = Toolkit.getDefaultToolkit().getImage("bluewatch_ok.png");
        tray.setImage(icon);
        tray.setToolTip("Watching " + nazwaPolaczenia);
        if (showBaloons == true) {
            pokazDymek("BT Watcher activated", "Watching " + nazwaPolaczenia, TrayIcon.MessageType.INFO);
        }
        if (playSound == true) {
            dzwiekOK();
        }
        if (logoj == true) {
            logEvent(" Connection established: " + nazwaPolaczenia);
        }
        uruchomioneCustom = false;
        wlaczoneZamykanie = false;
        System.out.println("Ustawian ikone OK");
        // Saves the address FindBTDev connected through, so that the next odczytajUstawienia call
        // passes it back via ustawAdresPolaczenia.
        if (connectionless == false) {
            zapamietaj_domyslne_ustawienia("btaddr", fbt.podajAdresPolaczenia());
        }

    }

    /**
     * Sets the lost state; wlaczSledzenie also calls it right after starting, so watching always
     * begins in the lost state until a sighting arrives.
     */
    public void ustawIkoneLosted() {
        status = SLEDZENIE_WLACZONE_LOSTED;
        Image icon = Toolkit.getDefaultToolkit().getImage("bluewatch_lo.png");
        tray.setImage(icon);
        tray.setToolTip("Watching " + nazwaPolaczenia);
        if (showBaloons == true) {
            pokazDymek("BT Watcher", "Searching for " + nazwaPolaczenia, TrayIcon.MessageType.ERROR);
        }
        if (playSound == true) {
            dzwiekLost();
        }
        if (logoj == true) {
            logEvent(" Losted connection: " + nazwaPolaczenia);
        }
        System.out.println("Ustawian ikone LOSTED ");
    }

//jesli oczywiscie nie sledzi
    public void ustawIkoneStopped() {
        status = SLEDZENIE_WYLACZONE;
        Image icon = Toolkit.getDefaultToolkit().getImage("bluewatch_st.png");
        tray.setImage(icon);
        tray.setToolTip("Watching for " + nazwaPolaczenia + " paused.");
        jMwatch.setLabel("Start");
        if (showBaloons == true) {
            pokazDymek(" BT Watcher Paused", "Click here to activate BT Watcher", TrayIcon.MessageType.INFO);
        }
        if (playSound == true) {
            dzwiekStop();
        }
        if (logoj == true) {
            logEvent(" Paused: " + nazwaPolaczenia);
        }
        System.out.println("Ustawian ikone STOPPED ");
    }

    /**
     * Loads every setting from preferences into fields. Time values are stored in seconds, so "50"
     * for "delock" gives maxLostTime 50000 ms, while a missing key (".") throws and the default is
     * used.
     */
    public void odczytajUstawienia() {
//pobierz nazwe,adres,haslo polaczenia i status czy sledzi.
        adresUrzadzenia = wczytaj_domyslne_ustawienia("deaddr");
        nazwaPolaczenia = wczytaj_domyslne_ustawienia("dename");
        hasloPolaczenia = wczytaj_domyslne_ustawienia("depas");
        adresPolaczenia = wczytaj_domyslne_ustawienia("btaddr");
        String mlost = wczytaj_domyslne_ustawienia("delock");
        String mwar = wczytaj_domyslne_ustawienia("dewar");
        try {
            maxLostTime = new Integer(mlost) * 1000;
        } catch (Exception e) {
            maxLostTime = 10000;
        }
        try {
            warningLostTime = new Integer(mwar) * 1000;
        } catch (Exception e) {
            // Longer than FindBTDev's 2.1 s between probes, so a phone in range stays OK.
            warningLostTime = 5000;
        }
        // Only this flag uses equalsIgnoreCase; the others use matches with a literal pattern,
        // which behaves like a case-sensitive equals, so "TRUE" switches on connectionless but not
        // encryption.
        String sl = wczytaj_domyslne_ustawienia("deconnless");
        if (sl.equalsIgnoreCase("true")) {
            connectionless = true;
        } else {
            connectionless = false;
        }

        // Any value other than exactly "false", including a missing key, leaves watching on; the
        // same rule applies below to balloons and sound.
        sl = wczytaj_domyslne_ustawienia("dewatch");
        if (sl.matches("false")) {
            sledzi = false;
        } else {
            sledzi = true;
        }
        // Encryption and authorization are the reverse case: they are on only for exactly "true",
        // so a missing key turns them off.
        szyfrujPolaczenia = wczytaj_domyslne_ustawienia("encryptconnection");
        if (szyfrujPolaczenia.matches("true")) {
            szyfruj = true;
        } else {
            szyfruj = false;
        }
        autoryzujPolaczenia = wczytaj_domyslne_ustawienia("authorizeconnection");
        if (autoryzujPolaczenia.matches("true")) {
            autoryzuj = true;
        } else {
            autoryzuj = false;
        }
        System.out.println("OdczytajPolaczenia:" + szyfrujPolaczenia + "  " + autoryzujPolaczenia);
        String baloons = wczytaj_domyslne_ustawienia("baloons");
        if (baloons.matches("false")) {
            showBaloons = false;
        } else {
            showBaloons = true;
        }
        String sound = wczytaj_domyslne_ustawienia("playsound");
        if (sound.matches("false")) {
            playSound = false;
        } else {
            playSound = true;
        }

        // Shutdown and custom-command delays fall back to 0, which the polling thread treats as
        // disabled.
        String shutdown = wczytaj_domyslne_ustawienia("shdown");
        try {
            maxShTime = new Integer(shutdown) * 1000;
        } catch (Exception e) {
            maxShTime = 0;
        }
        String customtime = wczytaj_domyslne_ustawienia("ctime");
        try {
            maxCustTime = new Integer(customtime) * 1000;
        } catch (Exception e) {
            maxCustTime = 0;
        }
        // A missing key leaves customcmd as ".", which uruchomCustom would pass to exec if a
        // custom delay is set.
        customcmd = wczytaj_domyslne_ustawienia("ccmd");
        String miekielokowanie = wczytaj_domyslne_ustawienia("slocking");
        if (miekielokowanie.matches("true")) {
            miekkieLokowanie = true;
        } else {
            miekkieLokowanie = false;
        }
        System.out.println("MIEKE LOKOWANIE:" + miekkieLokowanie);

    }

    /**
     * Configures FindBTDev with the device and connection address, starts its scanning, and then
     * starts a polling thread that runs for as long as fbt.czySzuka() is true. wylaczSledzenie
     * ends it through przerwijSzukanie.
     */
    public void wlaczSledzenie() {
// otworz nowy watek, ktory co chwile sprawdza kiedy ostatnio widziano urzadzenie
        fbt.ustawSledzonyAdres(adresUrzadzenia);
        fbt.ustawAdresPolaczenia(adresPolaczenia, autoryzuj, szyfruj);
        fbt.wlaczSledzenie();
        // Polling thread; its fields keep the last sighting time (kiedy), the sighting time at
        // start (razWidziany) and whether a new sighting has happened since.
        Thread t = new Thread("BlueWatch Sledzenie") {
            long kiedy = 0;
            long razWidziany = 0;
            long teraz;
            boolean juzWidzial = false;

            @Override
            public void run() {

                // juzWidzial becomes true only once the last-seen time moves away from this
                // starting value, so warning, lock, shutdown and custom command wait until the
                // device has been seen during this run.
                razWidziany = fbt.podajKiedyWidziany();
                while (fbt.czySzuka()) {

                    kiedy = fbt.podajKiedyWidziany();
                    if (razWidziany != kiedy) {
                        juzWidzial = true;
                    }

                    // The 300 ms sleep sets the polling rate; the timing conditions below compare
                    // against wall-clock time after the sleep.
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                    }
                    teraz = System.currentTimeMillis();
                    if (sledzi == false) {
                        ustawIkoneLosted();
                    } else {
                        //jesli urzadzenie widziano w czasie krotszym niz warningTime (maxLostTime, gdy warning wylaczony)
                        if (teraz - kiedy < (podajWarningLostTime() > 0 ? podajWarningLostTime() : podajMaxLostTime()) && status != SLEDZENIE_WLACZONE_OK && juzWidzial == true) {
                            ustawIkoneOk();
                            odblokujEkran();
                        }

                        //jesli minal warningTime, a nie ma jeszcze stanu warning ani losted
                        if (teraz - kiedy > podajWarningLostTime() && status != SLEDZENIE_WLACZONE_LOSTED && status != SLEDZENIE_WLACZONE_WARNING && podajWarningLostTime() > 0 && juzWidzial == true) {
                            ustawIkoneWarning();

                        }

                        //jesli odczekano maxLostTime to blokuj
                        if (teraz - kiedy > podajMaxLostTime() && status != SLEDZENIE_WLACZONE_LOSTED && podajMaxLostTime() > 0) {
                            ustawIkoneLosted();
                            if (juzWidzial == true) {
                                zablokujEkran();
                            }

                        }

                        // Shutdown and custom command use their own delays, measured from the same
                        // last sighting. Each is guarded by its one-shot flag, so a delay of 60000
                        // fires once, 60 s into an absence.
                        if (podajShTime() > 1 && teraz - kiedy > podajShTime() && wlaczoneZamykanie == false && juzWidzial == true) {
                            ustawWlaczoneZamykanie();
                            zamknijSystem();
                        }
                        if (podajCustTime() > 1 && teraz - kiedy > podajCustTime() && uruchomioneCustom == false && juzWidzial == true) {
                            ustawCustomUruchomione();
                            uruchomCustom();
                        }
                    }
                }
            }
        };
        // sledzi is set before the thread starts, so while the start's lost sound plays the thread
        // does not read watching as off.
        sledzi = true;
        t.start();
        ustawIkoneLosted();
        jMwatch.setLabel("Pause");
    }

    /**
     * Shows the wrong-password dialog after a delay of 4 s times the previous failure count: 0 ms
     * the first time, 4000 ms the second, 8000 ms the third. The counter is never reset while the
     * process runs.
     */
    public void bledneHaslo() {
        try {
            Thread.sleep(1000 * ktory_blad++ * 4);
        } catch (Exception e) {
        }
        JOptionPane mustbuy = new JOptionPane();
        JOptionPane.showMessageDialog(mustbuy, "Sorry, your password is incorrect ",
                "Incorrect password",
                JOptionPane.ERROR_MESSAGE);

    }

    public void nieWidzeBluetooth() {
        JOptionPane jop = new JOptionPane();
        JOptionPane.showMessageDialog(jop, "Cannot find bluetooth device.",
                "BT Watcher: Bluetooth not found!",
                JOptionPane.ERROR_MESSAGE);

    }

    /**
     * Returns true when watching was already off, or when no password is stored or the typed one
     * matches; in that case scanning stops and the state becomes stopped. A wrong password leaves
     * watching on and returns false.
     */
    public boolean wylaczSledzenie() {
        System.out.println("Wylaczam Sledzenie.");
//jesli sledzi to wylacz sledzenie
        if (sledzi == true) {
            // The stored password is a hash digit string used as a regex pattern; since it
            // contains only digits, the match acts as string equality.
            if (hasloPolaczenia.matches("") || sprawdzHaslo()) {
                fbt.przerwijSzukanie();
                try {
                    // Gives the polling thread, which sleeps 300 ms per pass, time to notice that
                    // scanning stopped before the icon is set to stopped.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
                ustawIkoneStopped();
                sledzi = false;
                return true;
            }
            bledneHaslo();
            return false;
        }
        return true;
    }

    public boolean czySledzi() {
        return (fbt.czySzuka());
    }

    /**
     * The options window gets this object so it can read and change settings; it opens only if no
     * password is set or the right one is typed.
     */
    public void otworzOpcje() {

        if (sprawdzHasloBezPotwierdzania() == false) {
            bledneHaslo();
        } else {
            BTWatchProOptions12 wwf = new BTWatchProOptions12(this);
            wwf.setVisible(true);
            System.out.println("koncze opcje");
        }
    }

    /**
     * Builds the tray popup menu and the tray icon and wires every action to the methods of this
     * class. Registration items are added only when zarejestr is false, which is why init_programu
     * must run first.
     */
    public void zaluzTray() {
        menu = new PopupMenu();
        menu.setFont(new Font("MS Sans Serif", Font.PLAIN, 11));

        jMnazwa = new MenuItem(nazwa_programu + " " + wersja_programu);
        jMnazwa.setFont(new Font("MS Sans Serif", Font.BOLD, 11));
        menu.add(jMnazwa);

        jMnazwa.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                otworz_homepage();
            }
        });

        jMupdates = new MenuItem("Check For Updates");
        menu.add(jMupdates);
        jMupdates.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                sprawdzUaktualnienia();
            }
        });

        menu.addSeparator();
        if (zarejestr == false) {
            jMunregistered = new MenuItem("UNREGISTERED");
            menu.add(jMunregistered);

            jMunregistered.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    otworzBuy();
                }
            });
        }


        if (zarejestr == false) {
            jMbuy = new MenuItem("Obtain Registration Key");
            menu.add(jMbuy);

            jMbuy.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    otworzBuy();
                }
            });

            jMregister = new MenuItem("Register BT Watcher");
            menu.add(jMregister);

            jMregister.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    rejestracja();
                }
            });

            menu.addSeparator();
        }


        jMhelp = new MenuItem("Help");
        // hb is non-null only if initHelpa loaded the help set; otherwise the Help item is added
        // with no listener and does nothing.
        if (hb != null) {
            jMhelp.addActionListener(new CSH.DisplayHelpFromSource(hb));
        }
        menu.add(jMhelp);

        menu.addSeparator();

        jMconnection = new MenuItem("Connection");
        jMconnection.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                wlaczWizarda();
            }
        });
        menu.add(jMconnection);


        jMoptions = new MenuItem("Options");
        menu.add(jMoptions);
        jMoptions.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                otworzOpcje();
            }
        });


        menu.addSeparator();


        jMlockScreen = new MenuItem("Lock screen");
        jMlockScreen.setFont(new Font("MS Sans Serif", Font.BOLD, 11));


        menu.add(jMlockScreen);
        jMlockScreen.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                zablokujEkran();
            }
        });

        jMwatch = new MenuItem("Pause");
        jMwatch.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
//jesli nie ma juz, nie widac okna
                if (widacOknoZZapytaniem == false) {
                    if (sledzi == true) {

                        widacOknoZZapytaniem = true;
                        wylaczSledzenie();
                        widacOknoZZapytaniem = false;
                    } else {
                        widacOknoZZapytaniem = true;
                        wlaczSledzenie();
                        widacOknoZZapytaniem = false;
                    }
                }
                widacOknoZZapytaniem = false;
            }
        });
        menu.add(jMwatch);


        jMexit = new MenuItem("Exit");
        jMexit.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                zakonczProgram();
            }
        });
        menu.add(jMexit);


        // The icon starts in the lost image, matching the initial status value.
        Image icon = Toolkit.getDefaultToolkit().getImage("bluewatch_lo.png");
        tray = new TrayIcon(icon,
                "BT Watcher is working", menu);

        // Left click only: in any watching state it asks to stop (with a password if set), and in
        // the stopped state it starts watching again.
        tray.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                System.out.println("Akcja na trayu");
//jesli to lewy klawisz
                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                //jesli nie ma juz, nie widac okna
                if (widacOknoZZapytaniem == false) {
                    widacOknoZZapytaniem = true;
                    if (status == SLEDZENIE_WLACZONE_OK) {
//jesli sledzi to wylacz
                        wylaczSledzenie();
                        widacOknoZZapytaniem = false;
                        return;
                    }
                    if (status == SLEDZENIE_WLACZONE_WARNING) {
//jesli sledzi to wylacz
                        wylaczSledzenie();
                        widacOknoZZapytaniem = false;
                        return;
                    }
                    if (status == SLEDZENIE_WLACZONE_LOSTED) {
//jesli sledzi to wylacz
                        wylaczSledzenie();
                        widacOknoZZapytaniem = false;
                        return;
                    }
                    if (status == SLEDZENIE_WYLACZONE) {
//jesli nie sledzi to wlacz
                        czyWlaczycSledzenie();
                        widacOknoZZapytaniem = false;
                        return;
                    }
                    widacOknoZZapytaniem = false;
                }
                widacOknoZZapytaniem = false;
            }
        });
        // Tray action events toggle in the same way as clicks, except that the OK state is not
        // handled here, so they do nothing while the device is present.
        tray.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
//jesli nie ma juz, nie widac okna
                if (widacOknoZZapytaniem == false) {
                    widacOknoZZapytaniem = true;
                    if (status == SLEDZENIE_WLACZONE_WARNING) {
//jesli sledzi to wylacz
                        wylaczSledzenie();
                        widacOknoZZapytaniem = false;
                        return;
                    }
                    if (status == SLEDZENIE_WLACZONE_LOSTED) {
//jesli sledzi to wylacz
                        wylaczSledzenie();
                        widacOknoZZapytaniem = false;
                        return;
                    }
                    if (status == SLEDZENIE_WYLACZONE) {
//jesli nie sledzi to wlacz
                        czyWlaczycSledzenie();
                        widacOknoZZapytaniem = false;
                        return;
                    }

                }
                widacOknoZZapytaniem = false;
            }
        });

        // If the tray refuses the icon, the AWTException is only printed and construction carries
        // on.
        try {
            SystemTray.getSystemTray().add(tray);
        } catch (AWTException e) {
            System.err.println(e);
        }

    }

    public void sprawdzStatusObiektu() {

    }

//	wywolanie wlaczsledzenie przez trayicon
    public void czyWlaczycSledzenie() {
        if (sledzi == false) {
            wlaczSledzenie();
        }
        widacOknoZZapytaniem = false;
    }

    /**
     * Asks for confirmation; OK returns true and any other choice, including closing the dialog,
     * returns false.
     */
    public boolean czyWylaczycSledzenie() {
        JOptionPane c = new JOptionPane();
        int i = JOptionPane.showConfirmDialog(c,
                "Deactivate BT Watcher ? ", "Pause BT Watcher",
                JOptionPane.OK_CANCEL_OPTION);
        if (i == JOptionPane.OK_OPTION) {
            widacOknoZZapytaniem = false;
            return true;
        } else {
            widacOknoZZapytaniem = false;
            return false;
        }
    }

    /**
     * Hashes the typed text and compares it with the stored hash. Cancel yields "", and the hash
     * of "" is compared in the same way.
     */
    public boolean sprawdzHaslo() {
        String ha = zapytajOHaslo();
        if (zaszyfrujCiag(ha).matches(hasloPolaczenia)) {
            return true;
        }
        return false;
    }

    /**
     * Same check as sprawdzHaslo, but with no password stored it returns true without showing a
     * prompt.
     */
    public boolean sprawdzHasloBezPotwierdzania() {
        if (hasloPolaczenia.matches("")) {
            return true;
        }
        String ha = zapytajOHaslo();
        if (zaszyfrujCiag(ha).matches(hasloPolaczenia)) {
            return true;
        }
        return false;
    }

    /**
     * Shows a password field in an option dialog; result 0 is the "Ok" button, and any other
     * result (Cancel or closing) returns "".
     */
    public String zapytajOHaslo() {
        final Object[] message = new Object[2]; // message with the password field
        message[0] = "Enter deactivation password";
        message[1] = new JPasswordField("");
        String[] options = { "Ok", "Cancel" };
        int result = JOptionPane.showOptionDialog(new JPanel(), message, "Password", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
        JPasswordField jp = (JPasswordField) (message[1]);
        if (result == 0) {
            return new String(jp.getPassword());
        }
        return "";

    }

    // tablica bajtow na stringa
    private static String hasztostring(byte[] ba) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0;
                i < ba.length;
                i++) {
            byte b = ba[i];
            sb.append(0xff & b);
        }
        return sb.toString();
    }

    /**
     * SHA-1 over the string's bytes in the platform default charset, rendered by hasztostring;
     * used both for stored passwords and for registration keys.
     */
    public static String zaszyfrujCiag(String s) {
        MessageDigest md;
        md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException nsae) {
            System.out.println("dostalem NoSuchAlgorithmException ");
        }
        byte[] b = md.digest(s.getBytes());
        return hasztostring(b);
    }

    /**
     * Exits only when wylaczSledzenie succeeds, so a wrong password keeps the program running.
     */
    public void zakonczProgram() {
        if (wylaczSledzenie()) {
            System.exit(0);
        }
    }

    /**
     * Reloads settings and restarts watching only if stopping succeeded, then resets the "reload"
     * preference to "false".
     */
    public void zrestartuj() {
        if (wylaczSledzenie()) {
            odczytajUstawienia();
            wlaczSledzenie();
            zapamietaj_domyslne_ustawienia("reload", "false");
        }
    }

    /**
     * Opens the local help index through the Windows shell START command, with spaces in the
     * program directory written as %20 so the file URL stays in one piece.
     */
    public void otworzHelp() {
        String jaki_system = System.getProperty("os.name");
        String m = "cmd.exe";
        if (jaki_system.toLowerCase().matches("windows2000")) {
            m = "cmd.exe";
        }
        if (jaki_system.toLowerCase().matches("windows nt")) {
            m = "cmd.exe";
        }
        if (jaki_system.toLowerCase().matches("Windows XP")) {
            m = "cmd.exe";
        }
        if (jaki_system.toLowerCase().matches("windows 98")) {
            m = "command.exe";
        }

        m = m + " /C ";
        m = m + " cmd.exe /c START file:///" + katalogProgramu.replaceAll(" ", "%20") + "/help/index.html ";
        try {
            Runtime.getRuntime().exec(m);
        } catch (Exception e) {
            System.out.println("Cannot_open_help");
        }
    }

    /**
     * Runs btwizard.exe from the working directory, quoted to allow spaces. When a device is
     * already configured, this instance then tries to quit (possibly asking for the password) so
     * the wizard can take over.
     */
    public void wlaczWizarda() {
        String kp = System.getProperty("user.dir");
        String uruchomprogram = "\"" + kp + "\\btwizard.exe" + "\" ";
        System.out.println(uruchomprogram);
        try {
            Runtime.getRuntime().exec(uruchomprogram);
            if (adresUrzadzenia.length() > 2) {
                zakonczProgram();
            }
        } catch (Exception e) {
            System.out.println("Cannot_run_wizard");
        }
    }

    /**
     * Hard mode locks the Windows session through LockWorkStation. Soft mode shows an
     * OknoBlokujace window, created on first use and reused until odblokujEkran disposes of it.
     */
    public void zablokujEkran() {
        if (miekkieLokowanie == false) {
            try {
                Runtime.getRuntime().exec("rundll32.exe user32.dll,LockWorkStation");
            } catch (IOException e) {
                System.out.println("Cannot lock screen");
            }
            if (logoj == true) {
                logEvent(" Screen locked. Losted connection with " + nazwaPolaczenia);
            }
        } else {
            if (logoj == true) {
                logEvent("Soft locked. Losted connection with " + nazwaPolaczenia);
            }
            if (oknoBlokujace == null) {
                oknoBlokujace = new OknoBlokujace(this);
            }
            oknoBlokujace.pokazOkno();
        }
    }

    /**
     * Called on every transition to OK; it closes and drops a soft-lock window if one exists, and
     * it writes the log line even when there was none.
     */
    public void odblokujEkran() {
        if (oknoBlokujace != null) {
            oknoBlokujace.ukryjOkno();
            oknoBlokujace.dispose();
            oknoBlokujace = null;
        }
        if (logoj == true) {
            logEvent("Soft unlocked. Losted connection with " + nazwaPolaczenia);
        }
    }

    /**
     * Starts a Windows shutdown with a one-second delay; the log entry is written after the
     * command is launched.
     */
    public void zamknijSystem() {
        try {
            Runtime.getRuntime().exec("shutdown -s -t 01");
        } catch (IOException e) {
            System.out.println("Cannot shutdown");
        }
        if (logoj == true) {
            logEvent(" Shutdown initiated: " + nazwaPolaczenia);
        }
    }

    /**
     * Runtime.exec splits the command string on whitespace and runs it without a shell, so shell
     * syntax in customcmd is not interpreted.
     */
    private void uruchomCustom() {
        try {
            Runtime.getRuntime().exec(customcmd);
        } catch (IOException e) {
            System.out.println("Cannot_run_custom_command");
        }
        if (logoj == true) {
            logEvent("Executed custom command: " + customcmd);
        }
    }

    /**
     * Opens the update page in the default browser through the shell START command; the os.name
     * checks only choose the shell program.
     */
    public void sprawdzUaktualnienia() {
        String jaki_system = System.getProperty("os.name");
        String m = "cmd.exe";
        if (jaki_system.toLowerCase().matches("windows2000")) {
            m = "cmd.exe";
        }
        if (jaki_system.toLowerCase().matches("windows nt")) {
            m = "cmd.exe";
        }
        if (jaki_system.toLowerCase().matches("Windows XP")) {
            m = "cmd.exe";
        }
        if (jaki_system.toLowerCase().matches("windows 98")) {
            m = "command.exe";
        }

        m = m + " /C ";
        m = m + " START http://product.example/upd142.html";
        try {
            Runtime.getRuntime().exec(m);
        } catch (IOException e) {
            System.out.println("Cannot_open_upd142_page");
        }
    }

    /**
     * Same shell START mechanism as sprawdzUaktualnienia, opening the purchase page.
     */
    public void otworzBuy() {
        String jaki_system = System.getProperty("os.name");
        String m = "cmd.exe";
        if (jaki_system.toLowerCase().matches("windows2000")) {
            m = "cmd.exe";
        }
        if (jaki_system.toLowerCase().matches("windows nt")) {
            m = "cmd.exe";
        }
        if (jaki_system.toLowerCase().matches("Windows XP")) {
            m = "cmd.exe";
        }
        if (jaki_system.toLowerCase().matches("windows 98")) {
            m = "command.exe";
        }

        m = m + " /C ";
        m = m + " START http://product.example/buy.htm";
        try {
            Runtime.getRuntime().exec(m);
        } catch (IOException e) {
            System.out.println("Cannot_open_buy_page");
        }
    }

    /**
     * Same mechanism as above, opening the home page.
     */
    public void otworz_homepage() {
        String jaki_system = System.getProperty("os.name");
        String m = "cmd.exe";
        if (jaki_system.toLowerCase().matches("windows2000")) {
            m = "cmd.exe";
        }
        if (jaki_system.toLowerCase().matches("windows nt")) {
            m = "cmd.exe";
        }
        if (jaki_system.toLowerCase().matches("Windows XP")) {
            m = "cmd.exe";
        }
        if (jaki_system.toLowerCase().matches("windows 98")) {
            m = "command.exe";
        }

        m = m + " /C ";
        m = m + " START http://product.example";
        try {
            Runtime.getRuntime().exec(m);
        } catch (IOException e) {
            System.out.println("Cannot_open_buy_page");
        }
    }

    /**
     * Nag dialog whose start button moves among three positions by day count: r = days % 3, so on
     * day 31 r = 1 and only the second button starts the program. Any other choice, including
     * closing the dialog, opens the purchase page and shows the dialog again, and the only exit
     * returns false.
     */
    private boolean pokazOknoZ3Przyciskami(String s) {
        int r = ileDniJuzDziala() % 3;
        System.out.println("Dziala juz " + ileDniJuzDziala() + "r=" + r);
        ImageIcon ikonawarning = new ImageIcon(Main.class.getResource("bluewatch_warning.png"));
        Object[] options = { "Register BT Watcher", "Register BT Watcher", "Register BT Watcher" };
        while (true) {
            options[r] = "Start BT Watcher";
            int corobic = JOptionPane.showOptionDialog(null, "You are using BT Watcher for " + ileDniJuzDziala() + " days Do you want to register program now?\nIf you want to register now, click on \" Register BT Watcher\" \nIf you want to start BT Watcher click on \"Start BT Watcher\" button", "BT Watcher", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, ikonawarning, options, options[0]);
            if (corobic == r) {
                return false;
            }
            otworzBuy();
        }
    }

    /**
     * True once more whole days than legalneDniBezAktywacji have passed since install; the
     * time-left figure is only printed.
     */
    boolean czy_wyekspirowal() {
        long data_dzisiejsza = System.currentTimeMillis();
        System.out.println("pozostalo_czasu: " + (data_dzisiejsza - data_instalacji - czas_bez_aktywacji) + "data_inst:_" + data_instalacji + "bez_aktywacji:_" + czas_bez_aktywacji + "data_disiejsza:_" + data_dzisiejsza);
        if (ileDniJuzDziala() > legalneDniBezAktywacji) {
            return true;
        } else {
            return false;
        }
    }

    // porownuje skrot SHA-1 kodu aktywacji ze znanymi skrotami, 0 oznacza poprawny kod
    int sprawdz_kod() {
        MessageDigest md;
        md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException nsae) {
            System.out.println("dostalem NoSuchAlgorithmException ");
        }
        // kod_aktywacji is "AA" when no key was saved, and whatever was typed after a registration
        // attempt.
        byte[] b = md.digest(kod_aktywacji.getBytes());

        nhygvtfc = hasztostring(b);
        if (nhygvtfc.matches("1962441351331465622720810449059110436247121158184")) {
            return 0;
        }

        enrufdu = hasztostring(b);
        if (enrufdu.matches("1672085177115572172517611925511268520915565113212")) {
            return 0;
        }

        poemzwwsd = hasztostring(b);
        if (poemzwwsd.matches("4959191422491817714724724153917965201246192126151")) {
            return 0;
        }

        densoewki = hasztostring(b);
        if (densoewki.matches("2371452218687128762482317664164184115103729623012030")) {
            return 0;
        }

        jduremzw = hasztostring(b);
        if (jduremzw.matches("1755185717514533281729473359761352423373218130")) {
            return 0;
        }

        cnewofswa = hasztostring(b);
        if (cnewofswa.matches("53226781341522314248100220423237174541207820461131")) {
            return 0;
        }

        kfewi = hasztostring(b);
        if (kfewi.matches("2192520974144180711221132051731451891871789925317811131")) {
            return 0;
        }

        ofwqe3fd = hasztostring(b);
        if (kfewi.matches("207815316798223168113100332355812911610591168150195235")) {
            return 0;
        }

        oewncsew = hasztostring(b);
        if (kfewi.matches("35198243397424815107212192178113859716923361931211")) {
            return 0;
        }

        zalsdewi = hasztostring(b);
        if (kfewi.matches("51582219611121218963745641651851528023561489594")) {
            return 0;
        }

        pewfijwe = hasztostring(b);
        if (pewfijwe.matches("2461813111912712714224911317291059029232371141284136")) {
            return 0;
        }

        xmwaiwdqw = hasztostring(b);
        if (xmwaiwdqw.matches("24312225118225602279024324591833181322011705265")) {
            return 0;
        }

        ewfuwec = hasztostring(b);
        if (ewfuwec.matches("36205235163163151821218823873422062531502352051058885")) {
            return 0;
        }

        mfuwefw = hasztostring(b);
        if (mfuwefw.matches("24110122218322910388971252462261241442614776161644379")) {
            return 0;
        }

        dwqijds = hasztostring(b);
        if (dwqijds.matches("81247225119019710619924522716317117170192150229019637")) {
            return 0;
        }

        cjweiws = hasztostring(b);
        if (cjweiws.matches("24617018610621419449172212318963199202772365013233128")) {
            return 0;
        }

        jcduawidh = hasztostring(b);
        if (jcduawidh.matches("14019912611721065218196252157842536824723296164107231")) {
            return 0;
        }

        ljduwd = hasztostring(b);
        if (ljduwd.matches("2176419495152241034024110430982011222411825220129212")) {
            return 0;
        }

        tyrugfswe = hasztostring(b);
        if (tyrugfswe.matches("174224122465101755216618061135518943206186107247")) {
            return 0;
        }

        jaiwudhq = hasztostring(b);
        if (jaiwudhq.matches("192124163281301201152061401331171013897922106101154")) {
            return 0;
        }

        dqwwqdwe = hasztostring(b);
        if (dqwwqdwe.matches("17021014917254234185261231481008025017143195216180192170")) {
            return 0;
        }

        rjgiueauhr = hasztostring(b);
        if (rjgiueauhr.matches("17056132525422024827194189146271941461771414796")) {
            return 0;
        }

        jdwqudq = hasztostring(b);
        if (jdwqudq.matches("138869219018715310621130208201321041312422817540232222")) {
            return 0;
        }

        nmcsief = hasztostring(b);
        if (nmcsief.matches("221144226238189160105791755147246719915011295133145246")) {
            return 0;
        }

        kawdiqw = hasztostring(b);
        if (kawdiqw.matches("164220188991559720017415617311010721133824515718432")) {
            return 0;
        }
        return 1;
    }

    /**
     * True when the current key's hash is on the known list.
     */
    boolean czy_zarejestrowany() {
        if (sprawdz_kod() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The product is computed in int, so results are correct only up to 24 days (2,073,600,000
     * ms); the 15-day call gives 1,296,000,000.
     */
    int zmienDniWMilisekundy(int ile) {
        return (ile * 86400000);
    }

    /**
     * Integer division truncates to whole days, so 129,600,000 ms (36 hours) gives 1.
     */
    int zmienMilisekundyWDni(long ile) {
        return (int) (ile / 86400000);
    }

    /**
     * Whole days between the stored install time and now; 36 hours after install this returns 1.
     */
    int ileDniJuzDziala() {
        long dataDzisiejsza = System.currentTimeMillis();
        long dataIns = data_instalacji;
        long ileDniDziala = ((dataDzisiejsza - dataIns) / 86400000);
        return (int) ileDniDziala;
    }

    /**
     * Returns true for a valid key, for "Start program" within the allowed days, or for "Start
     * program" after the nag dialog. It returns false after "Buy now", after closing the dialog,
     * or after five wrong keys, and init_programu then exits.
     */
    private boolean rejestracja() {
        if (sprawdz_kod() == 0) {
            return true;
        }
        boolean nie_zautoryzowany = false;
        int i = 0;
        long data_dzisiejsza = System.currentTimeMillis();
        // Can be negative after the allowed period; 35 days of use shows -5 days remaining.
        int ile_dni_zostalo = legalneDniBezAktywacji - ileDniJuzDziala();
        do {
            nie_zautoryzowany = false;
            String koda = "";
            int corobic = 0;

            ImageIcon ikonawarning = new ImageIcon(Main.class.getResource("bluewatch_warning.png"));
            if (sprawdz_kod() != 0) {
                Object[] options = { "Enter Registration Key", "Buy now full version", "Start program" };
                corobic = JOptionPane.showOptionDialog(null, "You can use BT Watcher for " + ile_dni_zostalo + " days more without registration.\nDo you want to register program now?", "BT Watcher", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, ikonawarning, options, options[0]);
                // Opening the purchase page leaves nie_zautoryzowany false, so the loop ends and
                // the method returns false.
                if (corobic == 1) {
                    otworzBuy();
                }
                if (corobic == 2) {
                    if (czy_wyekspirowal() == false) {
                        System.out.println("jeszcze nie wyekspirowal");
                        return true;
                    }
                    pokazOknoZ3Przyciskami(" ");
                    nie_zautoryzowany = true;
                    return true;

                }

                if (corobic == 0) {
                    koda = JOptionPane.showInputDialog("Enter registration key", "");
                    // Canceling the key dialog returns null; the previous key is kept and checked
                    // again, and that counts as one more failed attempt.
                    if (koda != null) {
                        kod_aktywacji = koda;
                    }
                    if (sprawdz_kod() == 0) {
                        JOptionPane.showMessageDialog(null,
                                "Your key passed verification test. Program is now registered.\n You should restart program to enable all features ",
                                "Program registered",
                                JOptionPane.INFORMATION_MESSAGE);
                        // Only a verified key is saved, under "kodakt", where init_programu's load
                        // reads it on the next start.
                        zapamietaj_domyslne_ustawienia("kodakt", kod_aktywacji);
                        return true;
                    } else {
                        nie_zautoryzowany = true;
                        JOptionPane.showMessageDialog(null, "Sorry your registration key is incorrect",
                                "Sorry your key is incorrect",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
            i++;
        } while (nie_zautoryzowany == true && i < 5);
        return false;
    }

    /**
     * Loads the key and install date. Keys carry the version string, so a new version counts as a
     * first run and stores a new install time. If a later run finds no install time, it stores one
     * backdated by 15 days. Each value is read back after it is stored so the field matches what
     * was saved.
     */
    void wczytaj_domyslne_ustawienia() {
        Preferences prefs = Preferences.userNodeForPackage(
                BlueWatch11.class);
        katalogProgramu = System.getProperty("user.dir");
        String firsttime = prefs.get("firsttime" + wersja_programu, "1");
        if (firsttime.matches("0")) {
            kod_aktywacji = prefs.get("kodakt", "AA");
            data_instalacji = prefs.getLong("instal" + wersja_programu, 0);
            if (data_instalacji == 0) {
                zapamietaj_domyslne_ustawienia("instal" + wersja_programu, System.currentTimeMillis() - zmienDniWMilisekundy(15));
                data_instalacji = prefs.getLong("instal" + wersja_programu, 0);
            }

        } else {
            kod_aktywacji = prefs.get("kodakt", "AA");
            zapamietaj_domyslne_ustawienia("firsttime" + wersja_programu, "0");
            zapamietaj_domyslne_ustawienia("instal" + wersja_programu, System.currentTimeMillis());
            data_instalacji = prefs.getLong("instal" + wersja_programu, 0);
        }


    }

    /**
     * Builds a file URL to the help set under the program directory. On any failure hb stays null,
     * which leaves the Help menu item inert; the error dialog appears only when the URL cannot be
     * formed.
     */
    protected void initHelpa() {
        String adresHelpa = "file:///" + katalogProgramu + "\\help\\BTWatcher.hs";
        URL hsURL = null;
        try {
            hsURL = new URL(adresHelpa);
        } catch (Exception e) {
            System.out.println("MALFORMEND URL " + adresHelpa + " URL: " + hsURL);
        }
        if (hsURL == null) {
            JOptionPane.showMessageDialog(null, "Help not found", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        try {
            hs = new HelpSet(null, hsURL);
        } catch (Exception ee) {
            System.out.println("HelpSet not found: " + adresHelpa + " URL: " + hsURL);
            return;
        }
        hb = hs.createHelpBroker();
    }

    /**
     * Appends one timestamped line to btwatcher.log in the working directory and ignores write
     * errors. The fields are not padded, so 5 March 09:07:03 is written as "-3-5 9:7:3" after the
     * year.
     */
    public void logEvent(String tresc) {
        Calendar cal =
                new GregorianCalendar();
        String data =
                cal.get(Calendar.YEAR) + "-" +
                (cal.get(Calendar.MONTH) + 1) + "-" +
                cal.get(Calendar.DATE) + " " +
                cal.get(Calendar.HOUR_OF_DAY) + ":" +
                cal.get(Calendar.MINUTE) + ":" +
                cal.get(Calendar.SECOND);
        try {
            BufferedWriter out = new BufferedWriter(new FileWriter("btwatcher.log", true));
            out.write(data + " " + tresc + "\n");
            out.close();
        } catch (IOException e) {
        }
    }

    /**
     * Must run before zaluzTray, since zarejestr decides which menu items exist. After more than
     * ileDniBezPrzypominania days, a false result from rejestracja exits the process with 0.
     */
    protected void init_programu() {
        katalogProgramu = System.getProperty("user.dir");
        wczytaj_domyslne_ustawienia();
        if (czy_zarejestrowany() == true) {
            System.out.println("zarejestrowany: true");
            zarejestr = true;
        }
        if (ileDniJuzDziala() > ileDniBezPrzypominania && rejestracja() == false) {
            System.exit(0);
        }
        initHelpa();
    }

    /**
     * Sets the system look and feel before any dialog appears; the constructor does all the work,
     * and the tray icon and AWT threads keep the process alive after main returns.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("cannot find valid uimanager class");

        }
        new BlueWatch11();
    }
}
