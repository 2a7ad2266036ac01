/*
 * Shows and edits the watcher's options in a two-tab Swing frame whose values are stored with
 * java.util.prefs. Each constructor first builds the JavaHelp broker, then the widgets (the Help
 * button needs that broker), then loads every stored key into a String field and its widget. The
 * String fields hold "true"/"false" or decimal text and mirror the widgets: some are updated by
 * checkbox and text-field handlers while the user edits, and zapisz_ustawienia copies the rest
 * from the widgets before writing every key back. OK and Apply save and then, when a
 * BlueWatch11 was given, make it reread the settings; Cancel only closes the frame.
 */
package ixletia;

import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class BTWatchProOptions12 extends javax.swing.JFrame {
    
    /**
     * Initial values only. wczytaj_ustawienia overwrites most of these fields from the preferences
     * before the frame is shown, so these literals rarely reach storage.
     */
    private String  minWarningTime = "2";
    private String  maxLostTime = "10";
    /**
     * The form has no control for autostart. Its value comes from the "destart" key and is saved
     * back by zapisz_ustawienia.
     */
    private String  autostart = "true";
    private String  autowatch = "true";
    private String  connectionless = "false";
    private String  baloons = "true";
    private String  shutdown = "0";
    private String  customtime ="0";
    private String customcmd=" ";
    /**
     * epassword and askpass are never loaded or edited here, so zapisz_ustawienia always stores
     * their initial values, "true" and "false".
     */
    private String  epassword = "true";
    private String askpass = "false";
    private String playSound="false";
    private String slocking="false";
    /**
     * Null when the no-argument constructor is used (as main does); reloadUstawien then does
     * nothing.
     */
    private BlueWatch11 bw;
    
    /**
     * Kept in step with the authenticate and encrypt checkboxes only when loading and saving, not
     * by their change handlers.
     */
    private String szyfrujPolaczenia = "false";
    private String autoryzujPolaczenia = "false";
    /**
     * Set by initHelpa to the working directory; the help set is looked up under it.
     */
    private String katalogProgramu="";
    
    Image ikonaopcji;
    
    /**
     * Stays null when the help set cannot be found. It is passed to the Help button's listener in
     * initComponents.
     */
    HelpBroker hb;
    HelpSet hs;
    private javax.swing.JButton jBhelp;
    private javax.swing.JButton jBselectCustom;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JCheckBox jCBactivateAtStartup;
    private javax.swing.JCheckBox jCBconnectionless;
    private javax.swing.JCheckBox jCShowBaloons;
    private javax.swing.JCheckBox jCauthenticateConnection;
    private javax.swing.JCheckBox jCencryptConnection;
    private javax.swing.JCheckBox jCplaySound;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLsecurity;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JTextField jTcustCmd;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JTextField jTextField2;
    private javax.swing.JTabbedPane jTtab1;
    private javax.swing.JTextField jTwhenCustom;
    private javax.swing.JTextField jTwhenShutdown;
    
    /**
     * The order matters: initComponents hands hb to the Help button, so initHelpa must run first,
     * and wczytaj_ustawienia fills widgets that initComponents creates.
     */
    public BTWatchProOptions12(BlueWatch11 b) {
        bw = b;
        initHelpa();
        initComponents();        
        wczytaj_ustawienia();
        
    }
    public BTWatchProOptions12() {
        initHelpa();
        initComponents();
        wczytaj_ustawienia();
       
    }
    
    
    
    public void uruchomHelp(){
        
        
    }
    /**
     * Builds a file URL from the working directory plus a help\BTWatcher.hs suffix and opens it as
     * a JavaHelp HelpSet. Any failure returns early and leaves hs and hb null.
     */
    protected void initHelpa() {
        katalogProgramu = System.getProperty("user.dir");
        String adresHelpa="file:///"+katalogProgramu+"\\help\\BTWatcher.hs";
        URL hsURL = null;
        try { hsURL = new URL( adresHelpa ); } 
        catch (Exception e) { System.out.println("MALFORMEND URL " + adresHelpa + " URL: " + hsURL); }
        // The dialog appears only when the URL could not be built. When the HelpSet cannot be
        // loaded, the next block prints a line and returns without a dialog.
        if (hsURL == null ) { JOptionPane.showMessageDialog( null, "Help not found", "Error", JOptionPane.ERROR_MESSAGE ); return; }
        try { hs = new HelpSet( null , hsURL ); } catch ( Exception ee ) {
            System.out.println("HelpSet not found: " + adresHelpa + " URL: " + hsURL);
            return;
        }
        hb = hs.createHelpBroker();
    }
    void zapamietaj_domyslne_ustawienia (String co, String wartosc) {
        // Every read and write goes to the user preferences node of this package, /ixletia, the
        // same node that BlueWatch11 reads, so all three helpers share that one node.
        Preferences prefs = Preferences.userNodeForPackage( BTWatchProOptions12.class );
        prefs.put(co, wartosc);
    }
    
    protected String wczytaj_domyslne_ustawienia (String co) {
        Preferences prefs = Preferences.userNodeForPackage( BTWatchProOptions12.class );
        // A missing key yields ".". The callers rely on it: "." fails integer parsing and matches
        // neither "true" nor "false".
        return (prefs.get(co,"."));
    }
    
    protected String wczytaj_domyslne_ustawienia (String co, String domyslna) {
        Preferences prefs = Preferences.userNodeForPackage( BTWatchProOptions12.class );
        return (prefs.get(co,domyslna));
    }
    /**
     * Loads each key, applies a fallback to values it cannot use, and sets the matching widget.
     * Call it only once per frame, since every call adds another listener to jBselectCustom.
     */
    public void wczytaj_ustawienia() {
        jBselectCustom.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(java.awt.event.ActionEvent evt) {jBselectCustomActionPerformed(evt);} });
        
       
               
        minWarningTime = wczytaj_domyslne_ustawienia("dewar");
        maxLostTime = wczytaj_domyslne_ustawienia("delock");
        // Parsing only tests the text. For example, a missing "dewar" reads as ".", throws, and
        // becomes "5"; a missing "delock" becomes "15".
        try {
            Integer.parseInt(minWarningTime);
        }
        catch (NumberFormatException e){
            minWarningTime = "5";
        }
        try {
            Integer.parseInt(maxLostTime);
        }
        catch (NumberFormatException e){
            maxLostTime = "15";
        }
        jTextField1.setText(minWarningTime);
        jTextField2.setText(maxLostTime);
        autostart = wczytaj_domyslne_ustawienia("destart");
        // String.matches needs the whole string to match, so only the exact text "false" is turned
        // into "true". Any other stored value, including ".", is kept and saved back as it is.
        if (autostart.matches("false")) autostart = "true";
        autowatch = wczytaj_domyslne_ustawienia("dewatch");
        // Only an exact "false" clears the checkbox. A missing key (".") leaves the program set to
        // activate at startup.
        if (autowatch.matches("false")) {
            jCBactivateAtStartup.setSelected(false);
        } else {
            jCBactivateAtStartup.setSelected(true);
        }
        connectionless = wczytaj_domyslne_ustawienia("deconnless");
        // Normalises the value so that anything but a case-insensitive "true" becomes "false".
        if (!connectionless.equalsIgnoreCase("true")) {
            connectionless = "false";
        }
        if (connectionless.equalsIgnoreCase("true")) {
            jCBconnectionless.setSelected(true);
            // In connectionless mode both security boxes start disabled. Later toggling of
            // connectionless only re-enables authenticate; encrypt follows the authenticate box's
            // own handler.
            jCauthenticateConnection.setEnabled(false);
            jCencryptConnection.setEnabled(false);
        } else {
            jCBconnectionless.setSelected(false);
        }
        baloons = wczytaj_domyslne_ustawienia("baloons","true");
        if (baloons.matches("true")) {
            jCShowBaloons.setSelected(true);
        } else {
            jCShowBaloons.setSelected(false);
        }
        // The "#" default means a missing key turns sound on, because only an exact "false" clears
        // the box.
        playSound = wczytaj_domyslne_ustawienia("playsound","#");
        if (playSound.matches("false")) {
            jCplaySound.setSelected(false);
        } else {
            jCplaySound.setSelected(true);
        }
        autoryzujPolaczenia = wczytaj_domyslne_ustawienia("authorizeconnection","false");
        if (autoryzujPolaczenia.matches("false")) {
            jCauthenticateConnection.setSelected(false);
        } else {
            jCauthenticateConnection.setSelected(true);
        }
        
        
        szyfrujPolaczenia = wczytaj_domyslne_ustawienia("encryptconnection","false");
        if (szyfrujPolaczenia.matches("false")) {
            jCencryptConnection.setSelected(false);
        } else {
            jCencryptConnection.setSelected(true);
        }
        // Encryption can only be chosen while authentication is selected. This mirrors
        // jCauthenticateConnectionStateChanged for the loaded state, which may not fire when the
        // box's value does not change.
        if (!jCauthenticateConnection.isSelected()) jCencryptConnection.setEnabled(false);
        // The form has no control for slocking. It is read here, and read again below with the
        // same default, then written back unchanged, so a missing key is stored as ".".
        slocking = wczytaj_domyslne_ustawienia("slocking",".");
        shutdown = wczytaj_domyslne_ustawienia("shdown","0");
        jTwhenShutdown.setText(shutdown);
         customtime = wczytaj_domyslne_ustawienia("ctime","0");
        jTwhenCustom.setText(customtime);
        // A missing custom command loads as an empty string.
        customcmd = wczytaj_domyslne_ustawienia("ccmd","");
        jTcustCmd.setText(customcmd);
        
        slocking = wczytaj_domyslne_ustawienia("slocking",".");
        
    }
    /**
     * Copies the widget states into the fields, then writes all fifteen keys. shutdown,
     * customtime, baloons and playSound are not read from the widgets here; they hold whatever
     * their handlers last stored.
     */
    public void zapisz_ustawienia() {
        minWarningTime = jTextField1.getText();
        
        maxLostTime = jTextField2.getText();
        customcmd = jTcustCmd.getText();
        
        // The text has to parse as an integer. A negative value is replaced by "10": "-3" is
        // stored as "10", while "0" and "25" are kept. minWarningTime is saved with no such check.
        int i= new Integer(maxLostTime).intValue();
        if (i!=0)
            if (i<1) maxLostTime="10";
        if (jCauthenticateConnection.isSelected()) {
            autoryzujPolaczenia = "true";
        } else {
            autoryzujPolaczenia = "false";
        }
        if (jCencryptConnection.isSelected()) {
            szyfrujPolaczenia = "true";
        } else {
            szyfrujPolaczenia = "false";
        }
        if (jCBconnectionless.isSelected()) {
            connectionless = "true";
        } else {
            connectionless = "false";
        }
        if (jCBactivateAtStartup.isSelected()) {
            autowatch = "true";
        } else {
            autowatch = "false";
        }
        
        zapamietaj_domyslne_ustawienia("dewar", minWarningTime);
        zapamietaj_domyslne_ustawienia("delock", maxLostTime);
        zapamietaj_domyslne_ustawienia("destart", autostart);
        zapamietaj_domyslne_ustawienia("deconnless", connectionless);
        zapamietaj_domyslne_ustawienia("baloons", baloons);
        zapamietaj_domyslne_ustawienia("shdown", shutdown);
        zapamietaj_domyslne_ustawienia("ctime", customtime);
        zapamietaj_domyslne_ustawienia("ccmd",customcmd);
        zapamietaj_domyslne_ustawienia("askpass", askpass);
        zapamietaj_domyslne_ustawienia("epassword", epassword);
        zapamietaj_domyslne_ustawienia("playsound", playSound);
        zapamietaj_domyslne_ustawienia("encryptconnection", szyfrujPolaczenia);
        zapamietaj_domyslne_ustawienia("authorizeconnection", autoryzujPolaczenia);
        zapamietaj_domyslne_ustawienia("slocking",slocking);
        zapamietaj_domyslne_ustawienia("dewatch",autowatch);
        
    }
    
    /**
     * Opens a file chooser in the working directory. Only when a file is approved does it replace
     * customcmd and the command field; if the user cancels, both stay as they were.
     */
    private void wybierzKomende () {
        JFileChooser wyborPliku = new JFileChooser();
        wyborPliku.setFileSelectionMode( JFileChooser.FILES_ONLY );
        wyborPliku.setCurrentDirectory(new File("."));
        int czy_wybrany = wyborPliku.showOpenDialog(null);
        if (czy_wybrany==JFileChooser.APPROVE_OPTION) {
            // Joins the chooser's current directory and the chosen file's name with a backslash.
            // For example, directory C:\tools and file run.bat give C:\tools\run.bat.
            customcmd=wyborPliku.getCurrentDirectory() + "\\" + wyborPliku.getSelectedFile().getName();
            jTcustCmd.setText(customcmd);
        }
        
    }
    /**
     * On a thread of its own, so the window does not freeze: calls wylaczSledzenie, waits 450 ms,
     * then calls odczytajUstawienia and wlaczSledzenie on bw, in that order, so the reread happens
     * between the two calls. An interrupted sleep is ignored and the calls go on.
     */
    private void reloadUstawien() {
        if (bw!=null) {
            new Thread("BT Watcher reload") {
                public void run() {
                    bw.wylaczSledzenie();
                    try {
                        Thread.sleep(450);
                    }
                    catch (Exception e) {}
                    bw.odczytajUstawienia();
                    bw.wlaczSledzenie();
                }
            }.start();
        }
    }
    
    
    /**
     * Hides and disposes only this frame, as closing it from the title bar does.
     */
    void zakoncz () {
        this.setVisible(false);
        this.dispose();
    }
    
    public void wlaczAutostart (){}
    public void wylaczAutostart () {}
    
    
    
    /**
     * Rewrites the field to keep only its digit characters. For example, "1a2-3" becomes "123",
     * and text with no digits becomes empty.
     */
    public void tylkoLiczby(JTextField tf, KeyEvent e) {
        String r="";
        String s=tf.getText();
        for (int i=0;i<s.length();i++) {
            if (Character.isDigit(s.charAt(i))) 
                r+=s.charAt(i);
        }
        
        tf.setText(r);
    }
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel3 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jTtab1 = new javax.swing.JTabbedPane();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jTextField1 = new JTextField();
        jTextField2 = new JTextField();
        jLabel3 = new JLabel();
        jCBconnectionless = new JCheckBox();
        jLsecurity = new JLabel();
        jCencryptConnection = new JCheckBox();
        jCauthenticateConnection = new JCheckBox();
        jCBactivateAtStartup = new JCheckBox();
        jPanel1 = new JPanel();
        jCShowBaloons = new JCheckBox();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jCplaySound = new JCheckBox();
        jTwhenShutdown = new JTextField();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jTwhenCustom = new JTextField();
        jTcustCmd = new JTextField();
        jBselectCustom = new JButton();
        jBhelp = new JButton();
        // hb is null if initHelpa failed, and then the button gets no help listener. This listener
        // is the one that shows help; the second listener added to jBhelp further down calls an
        // empty handler.
        if (hb != null) {
            jBhelp.addActionListener(new CSH.DisplayHelpFromSource(hb));
        }

        // Closing with the window button closes only this frame, like the Cancel button.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("BT Watcher Pro Options");
        // The icon is loaded as a class-path resource relative to Main's package.
        ikonaopcji = new ImageIcon(Main.class.getResource("bluewatch_ok.png")).getImage();
        setIconImage(ikonaopcji);
        setLocationByPlatform(true);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        jButton1.setText("   OK   ");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Cancel");
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("  Apply  ");
        jButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jTtab1.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jTtab1StateChanged(evt);
            }
        });

        jLabel1.setText("Warning message timeout (0 to disable warning)");

        jLabel2.setText("Lock screen timeout (0 to disable sceen locking)");

        jTextField1.setColumns(4);
        // These starting texts ("30", "45") are replaced by wczytaj_ustawienia in both
        // constructors.
        jTextField1.setText("30");
        jTextField1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jTextField1ActionPerformed(evt);
            }
        });
        jTextField1.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                jTextField1FocusLost(evt);
            }
        });
        jTextField1.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                jTextField1KeyTyped(evt);
            }
        });

        jTextField2.setColumns(4);
        jTextField2.setText("45");
        jTextField2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jTextField2ActionPerformed(evt);
            }
        });
        jTextField2.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                jTextField2FocusLost(evt);
            }
        });
        jTextField2.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                jTextField2KeyTyped(evt);
            }
        });

        jLabel3.setFont(new Font("Tahoma", Font.BOLD, 15)); // NOI18N
        jLabel3.setText("Connection options:");

        jCBconnectionless.setText("Connectionless (energy saving, needs restart )");
        jCBconnectionless.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCBconnectionless.setMargin(new Insets(0, 0, 0, 0));
        // A ChangeListener on a checkbox also fires for rollover, press and arm changes, not just
        // selection. The handler therefore reads isSelected each time, and repeated calls give the
        // same result.
        jCBconnectionless.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jCBconnectionlessStateChanged(evt);
            }
        });
        jCBconnectionless.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCBconnectionlessActionPerformed(evt);
            }
        });

        jLsecurity.setFont(new Font("Tahoma", Font.BOLD, 15)); // NOI18N
        jLsecurity.setText("Security:");

        jCencryptConnection.setText("Encrypt connection");
        jCencryptConnection.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCencryptConnection.setMargin(new Insets(0, 0, 0, 0));
        jCencryptConnection.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jCencryptConnectionStateChanged(evt);
            }
        });

        jCauthenticateConnection.setText("Authenticate connection");
        jCauthenticateConnection.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCauthenticateConnection.setMargin(new Insets(0, 0, 0, 0));
        jCauthenticateConnection.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                jCauthenticateConnectionStateChanged(evt);
            }
        });

        jCBactivateAtStartup.setText("Activate program at startup");
        jCBactivateAtStartup.setAlignmentY(0.0F);
        jCBactivateAtStartup.setMargin(new Insets(0, 0, 0, 0));

        // Two columns: the two timeout fields on the left and their labels 21 px to the right,
        // with the remaining checkboxes and headings stacked below in one leading-aligned column.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jCBactivateAtStartup, GroupLayout.PREFERRED_SIZE, 259, GroupLayout.PREFERRED_SIZE)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(21, 21, 21)
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel2)
                            .add(jLabel1)))
                    .add(jLabel3)
                    .add(jLsecurity)
                    .add(jCauthenticateConnection)
                    .add(jCBconnectionless)
                    .add(jCencryptConnection))
                .addContainerGap(244, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2)
                    .add(jTextField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jCBconnectionless)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jCBactivateAtStartup, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLsecurity)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCauthenticateConnection)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCencryptConnection)
                .add(27, 27, 27))
        );

        jTtab1.addTab("Default options", jPanel2);

        jCShowBaloons.setText("Show baloons");
        jCShowBaloons.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCShowBaloons.setMargin(new Insets(0, 0, 0, 0));
        jCShowBaloons.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCShowBaloonsActionPerformed(evt);
            }
        });

        jLabel5.setFont(new Font("Tahoma", Font.BOLD, 15)); // NOI18N
        jLabel5.setText("Events");

        jLabel6.setFont(new Font("Tahoma", Font.BOLD, 15)); // NOI18N
        jLabel6.setText("Actions");

        jCplaySound.setText("Play sound");
        jCplaySound.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCplaySound.setMargin(new Insets(0, 0, 0, 0));
        jCplaySound.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jCplaySoundActionPerformed(evt);
            }
        });

        jTwhenShutdown.setText("0");
        jTwhenShutdown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jTwhenShutdownActionPerformed(evt);
            }
        });
        jTwhenShutdown.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                jTwhenShutdownFocusLost(evt);
            }
        });
        jTwhenShutdown.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                jTwhenShutdownKeyTyped(evt);
            }
        });

        jLabel7.setText("After how many second shutdown computer (0 to disable)");

        jLabel8.setText("Run custom command  (0 to disable)");

        jTwhenCustom.setText("0");
        jTwhenCustom.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jTwhenCustomActionPerformed(evt);
            }
        });
        // Any property change on the field, not only a text edit, copies its current text into
        // customtime.
        jTwhenCustom.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                jTwhenCustomPropertyChange(evt);
            }
        });
        jTwhenCustom.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                jTwhenCustomFocusLost(evt);
            }
        });
        jTwhenCustom.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent evt) {
                jTwhenCustomKeyTyped(evt);
            }
        });

        jBselectCustom.setText("Select command");

        // The custom-time field stretches from zero width, while the shutdown field is fixed at 46
        // px and the command field at 160 px with the chooser button 37 px to its right.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jCShowBaloons)
                            .add(jCplaySound)
                            .add(jLabel5)
                            .add(jPanel1Layout.createSequentialGroup()
                                .add(jTwhenCustom, 0, 0, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabel8)
                                .add(105, 105, 105))
                            .add(jLabel6)
                            .add(jPanel1Layout.createSequentialGroup()
                                .add(jTwhenShutdown, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                                .add(18, 18, 18)
                                .add(jLabel7)
                                .addPreferredGap(LayoutStyle.RELATED)))
                        .addContainerGap(192, Short.MAX_VALUE))
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jTcustCmd, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                        .add(37, 37, 37)
                        .add(jBselectCustom)
                        .addContainerGap(228, Short.MAX_VALUE))))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel5)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCShowBaloons)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jCplaySound)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jLabel6)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTwhenShutdown, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(jLabel7))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTwhenCustom, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel8))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTcustCmd, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jBselectCustom))
                .add(51, 51, 51))
        );

        jTtab1.addTab("Events & Actions", jPanel1);

        jBhelp.setText("Help");
        jBhelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jBhelpActionPerformed(evt);
            }
        });

        // The tabbed pane sits above a row holding Help at the left and OK, Cancel and Apply at
        // the right. The tabs keep a fixed preferred height of 256 px.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jTtab1, GroupLayout.DEFAULT_SIZE, 549, Short.MAX_VALUE)
                        .addContainerGap())
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jBhelp)
                        .addPreferredGap(LayoutStyle.RELATED, 234, Short.MAX_VALUE)
                        .add(jButton1)
                        .add(25, 25, 25)
                        .add(jButton2)
                        .add(19, 19, 19)
                        .add(jButton3)
                        .add(27, 27, 27))))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jTtab1, GroupLayout.PREFERRED_SIZE, 256, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 15, Short.MAX_VALUE)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jBhelp)
                    .add(jButton3)
                    .add(jButton1)
                    .add(jButton2))
                .addContainerGap())
        );

        jTtab1.getAccessibleContext().setAccessibleName("Default options");

        getContentPane().add(jPanel3);

        pack();
    }

    private void jBhelpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jBhelpActionPerformed
    }//GEN-LAST:event_jBhelpActionPerformed

    private void jCencryptConnectionStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jCencryptConnectionStateChanged
    }//GEN-LAST:event_jCencryptConnectionStateChanged

    /**
     * A parse test only. Text that is not an integer, such as "" or "1.5", is reset to "0" so that
     * zapisz_ustawienia can later parse it.
     */
    private void jTextField2FocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextField2FocusLost
        try {
            Integer.parseInt(jTextField2.getText());
        } catch (Exception e) {
            jTextField2.setText("0");
        }
    }//GEN-LAST:event_jTextField2FocusLost

    private void jTextField1FocusLost(FocusEvent evt) {//GEN-FIRST:event_jTextField1FocusLost
        try {
            Integer.parseInt(jTextField1.getText());
        } catch (Exception e) {
            jTextField1.setText("0");
        }
    }//GEN-LAST:event_jTextField1FocusLost

    private void jTextField2KeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextField2KeyTyped
    }//GEN-LAST:event_jTextField2KeyTyped

    private void jTextField1KeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTextField1KeyTyped
    }//GEN-LAST:event_jTextField1KeyTyped

    private void jTwhenCustomKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTwhenCustomKeyTyped
    }//GEN-LAST:event_jTwhenCustomKeyTyped

    private void jTwhenShutdownKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jTwhenShutdownKeyTyped
    }//GEN-LAST:event_jTwhenShutdownKeyTyped

    /**
     * Besides the parse test, this copies the text into shutdown. That is the only place shutdown
     * follows the widget, so its value is saved only after the field has lost focus.
     */
    private void jTwhenShutdownFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTwhenShutdownFocusLost
        try {
            Integer.parseInt(jTwhenShutdown.getText());
        } catch (Exception e) {
            jTwhenShutdown.setText("0");
        }
        shutdown=jTwhenShutdown.getText();
    }//GEN-LAST:event_jTwhenShutdownFocusLost

    /**
     * Same parse test as the shutdown field. A bad value such as "x" becomes "0", and the text is
     * then copied into customtime.
     */
    private void jTwhenCustomFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTwhenCustomFocusLost
        try {
            Integer.parseInt(jTwhenCustom.getText());
        } catch (Exception e) {
            jTwhenCustom.setText("0");
        }
        customtime=jTwhenCustom.getText();
    }//GEN-LAST:event_jTwhenCustomFocusLost

    private void jTwhenCustomPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jTwhenCustomPropertyChange
        customtime=jTwhenCustom.getText();
    }//GEN-LAST:event_jTwhenCustomPropertyChange

    private void jTwhenCustomActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTwhenCustomActionPerformed
        
    }//GEN-LAST:event_jTwhenCustomActionPerformed

    private void jTwhenShutdownActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTwhenShutdownActionPerformed
        
    }//GEN-LAST:event_jTwhenShutdownActionPerformed

    /**
     * baloons is set here on each click rather than in zapisz_ustawienia, so the saved value
     * always follows the last click.
     */
    private void jCShowBaloonsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCShowBaloonsActionPerformed
        if (jCShowBaloons.isSelected()) baloons=("true"); else baloons = "false";
    }//GEN-LAST:event_jCShowBaloonsActionPerformed

    private void jCplaySoundActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCplaySoundActionPerformed
        if (jCplaySound.isSelected()) playSound=("true"); else playSound = "false";
    }//GEN-LAST:event_jCplaySoundActionPerformed

    private void jTtab1StateChanged(ChangeEvent evt) {//GEN-FIRST:event_jTtab1StateChanged
        
    }//GEN-LAST:event_jTtab1StateChanged

    
    /**
     * Keeps connectionless in step with the box and enables authentication only when the box is
     * cleared. The encrypt box's enabled state is left to the authenticate handler.
     */
    private void jCBconnectionlessStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jCBconnectionlessStateChanged
        if (jCBconnectionless.isSelected()) {
            connectionless="true";
            jCauthenticateConnection.setEnabled(false);
        } else {
            connectionless="false";
            jCauthenticateConnection.setEnabled(true);
        }
    }//GEN-LAST:event_jCBconnectionlessStateChanged

    private void formWindowClosed(WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        
    }//GEN-LAST:event_formWindowClosed

    /**
     * OK saves, makes bw reread the settings, and then closes. Saving comes first, since the
     * reread uses the stored values.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        zapisz_ustawienia();
        reloadUstawien();
        zakoncz();
    }//GEN-LAST:event_jButton1ActionPerformed

    /**
     * Apply does the same as OK but leaves the frame open.
     */
    private void jButton3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        zapisz_ustawienia();
        reloadUstawien();
    }//GEN-LAST:event_jButton3ActionPerformed

    /**
     * Cancel discards unsaved edits. Edits that handlers already put into fields are not stored,
     * because nothing is written.
     */
    private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        zakoncz();
    }//GEN-LAST:event_jButton2ActionPerformed

    private void jTextField2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextField2ActionPerformed
    }//GEN-LAST:event_jTextField2ActionPerformed

    private void jTextField1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jTextField1ActionPerformed
    }//GEN-LAST:event_jTextField1ActionPerformed

    private void jCBconnectionlessActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCBconnectionlessActionPerformed
    }//GEN-LAST:event_jCBconnectionlessActionPerformed

   
    /**
     * Encryption is offered only while authentication is selected. Clearing authenticate disables
     * the encrypt box but does not clear its selection, so it may still be saved as "true".
     */
    private void jCauthenticateConnectionStateChanged(ChangeEvent evt) {//GEN-FIRST:event_jCauthenticateConnectionStateChanged
        if (jCauthenticateConnection.isSelected()) {
            jCencryptConnection.setEnabled(true);
        } else {
            jCencryptConnection.setEnabled(false);
        }
    }//GEN-LAST:event_jCauthenticateConnectionStateChanged

    private void jBselectCustomActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jBselectCustomActionPerformed
        wybierzKomende();
    }//GEN-LAST:event_jBselectCustomActionPerformed
    
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // A failure to set the platform look and feel is only printed, and the default look and
        // feel stays in use.
        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("cannot find valid uimanager class");
        }
        // Builds the frame on the event dispatch thread with no BlueWatch11, so OK and Apply
        // save the preferences without triggering any reread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new BTWatchProOptions12().setVisible(true);
            }
        });
    }
}
