/*
 * Discovers nearby Bluetooth devices through the JSR-82 inquiry API, keeps them in fixed arrays
 * that also back a Swing combo box, and watches one address by holding a stream connection to it.
 * wlaczSledzenie starts a thread that calls sprawdzCzyJest at intervals; each call either restarts
 * inquiry (connectionless mode) or opens a connection and writes a probe, refreshing
 * kiedyOstatnioWidziany on success and closing the connection on IOException. Stack callbacks
 * reach the polling code only through the inquiring and serviceSearch flags, which the blocking
 * methods poll with sleeps. Connection URLs come from discovered service records, preferring btspp
 * channel 4, then any btspp, then btl2cap.
 */
package ixletia;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.prefs.Preferences;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.swing.ComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.event.ListDataListener;

/**
 * Serves both as the listener handed to DiscoveryAgent and as a combo box model, so the list a
 * user picks from is the urzadzenie array that deviceDiscovered fills.
 */
public class FindBTDev implements DiscoveryListener,ComboBoxModel{ //searching

    static final UUID OBEX_FILE_TRANSFER =
            new UUID(0x1106);
    public static final UUID uuid = new UUID("1105", true);
    public static final UUID[] uuidy ={
        new UUID(0x0100)
    };



int[] uidySerwisow = {0x0100,
                      0x0101,0x1117,0x1117,
                      0x0003,
                      0x0008,
                      0x0008,
                      0x000C,
                      0x000F,
                      0x1000,
                      0x1000,
                      0x1002,
                      0x1002,
                      0x1105,
                      0x1117,
                      0x1117,
                      0x1115};



    DataOutputStream dos=null;
    /**
     * Capacity of urzadzenie and listaUrzadzen; deviceDiscovered writes at index ileUrzadzen,
     * which startInquiry resets to 0 before each inquiry.
     */
    final int MAX_URZADZEN = 200;

    /**
     * Milliseconds the tracking thread sleeps between sprawdzCzyJest calls; in connectionless mode
     * each call adds its own 4 s wait.
     */
    int odstepMiedzySprawdzaniem=2100; //odstep czasu miedzy sprawdzaniem bluetooth


    /**
     * Set by startInquiry once the stack accepts the inquiry and cleared in inquiryCompleted;
     * findDevices, utworzWolnePolaczenie and sprawdzCzyJest poll it.
     */
    boolean inquiring ;
    /**
     * True while a service search is outstanding: set in szukajSerwisow, cleared in
     * serviceSearchCompleted, and it keeps a second search from starting.
     */
    boolean serviceSearch=false;

    boolean pytajOFriendly=false;
    boolean autoryzujPolaczenie=false;
    boolean szyfrujPolaczenie=false;
    boolean connectionless=false;
    BTUrzadzenie [] urzadzenie;

    int ileUrzadzen=0;
    int ileSerwisow=0;


 int transID=0;

    LocalDevice l;

   int znalezione=0;

   int licznik=0;

   boolean szukaj;
    int wybrane;

    long kiedyOstatnioWidziany=0;

    /**
     * Used as a regular expression by String.matches against upper-cased addresses, so a plain
     * hexadecimal address matches only that device whatever its letter case.
     */
    String sledzonyAdres="";
    String zapamietanyAdresPolaczenia="";
    String adresPolaczenia=null;


    RemoteDevice []listaUrzadzen;
    RemoteDevice obserwowany = null;
    ServiceRecord[] records;
    L2CAPConnection conn;
      StreamConnection sconn;


      OutputStream os; //obiekt, poprzez który mozna wysylac dane


    /**
     * Preallocates every BTUrzadzenie slot so discovery callbacks can call setters without
     * creating objects, then obtains the local adapter. A failure shows an error dialog with code
     * 1 for BluetoothStateException, 100 for a RuntimeException and 0 for any other exception, and
     * leaves l null.
     */
    public FindBTDev()
    {
        urzadzenie=new BTUrzadzenie[MAX_URZADZEN];
         listaUrzadzen=new RemoteDevice[MAX_URZADZEN];

        kiedyOstatnioWidziany=System.currentTimeMillis();
    for(int i=0;i<MAX_URZADZEN;i++) urzadzenie[i]=new BTUrzadzenie(); //tworze puste obiekty

    records = new ServiceRecord[100];
        try{ l = LocalDevice.getLocalDevice();}
    catch (BluetoothStateException e) {
        System.err.println("Cannot get local device: " + e);
        nieWidzeBluetooth(1);
        return;
      }
    catch(RuntimeException e)
        {System.err.println("Nie moge znalezc stosu bluetooth: "+e);
        nieWidzeSoftBluetooth(100);
        return;
        }
        catch(Exception e)
        {System.err.println("Nie moge zainicjalizowac stosu bluetooth: "+e);
        nieWidzeSoftBluetooth(0);
        }
    }

    /**
     * Returns false when the stack throws or the adapter reports the address checked below; true
     * otherwise.
     */
    public boolean widzeLokalneUrzedzenie()
     {

         try {
             System.out.println("Local btaddr is "+
                     LocalDevice.getLocalDevice().getBluetoothAddress());
             if (LocalDevice.getLocalDevice().getBluetoothAddress().matches("000000000000")) return false;
         }catch (BluetoothStateException e) {
        System.err.println("Cannot find LocalDevice "+e);
        return false;
         }
        return true;
     }


public void nieWidzeBluetooth(int i)
    {
    JOptionPane jop=new JOptionPane();
    jop.showMessageDialog(jop, "Cannot find bluetooth device.", "BT Watcher: Bluetooth not found! (error "+i+")", JOptionPane.ERROR_MESSAGE);
    }

public void nieWidzeSoftBluetooth(int i)
    {
    JOptionPane jop=new JOptionPane();
    jop.showMessageDialog(jop, "Cannot find bluetooth software.", "BT Watcher: Bluetooth software not found! (error "+i+")", JOptionPane.ERROR_MESSAGE);
    }

  public boolean czyWlaczoneInquiry()
    {
     return inquiring;

    }

  public boolean czyConnectionless()
    {
     return connectionless;

    }
  public void ustawCzyConnectionnless(boolean czy)
 {   connectionless=czy;

     return;  }

  /**
   * Non-blocking: returns true once inquiry is running or already was, false only when the stack
   * refuses to start it; results arrive later through deviceDiscovered and inquiryCompleted.
   */
  public boolean startInquiry() {

      ileUrzadzen=0;
      if(inquiring) return true;

       try{ Thread.sleep(400);} catch(Exception e){}

    try {
      LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
    }
    catch (BluetoothStateException e) {
      System.err.println("Cannot start inquiry: " + e);
      return false;
    }
    inquiring = true;
    return true;
  }

  public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
      String frnazwa="pusty";

   listaUrzadzen[ileUrzadzen]=btDevice;
   urzadzenie[ileUrzadzen].setAddress(btDevice.getBluetoothAddress().toUpperCase());
   urzadzenie[ileUrzadzen].setDeviceClass(cod.getMajorDeviceClass()+" "+cod.getMinorDeviceClass() );

   try {
  // false lets the stack return a cached name instead of always asking the device; on IOException
  // the name becomes Device, the index and the address, e.g. index 3 gives Device3 followed by a
  // space and the address.
  urzadzenie[ileUrzadzen].setFriendlyName(btDevice.getFriendlyName(false));
   } catch (IOException ioe) {
    urzadzenie[ileUrzadzen].setFriendlyName("Device"+ileUrzadzen+" " + btDevice.getBluetoothAddress());
   }
    System.out.println(ileUrzadzen+" Found " + btDevice.getBluetoothAddress()+" : "+ urzadzenie[ileUrzadzen].frname+ " : "+cod+" "+frnazwa);

       // Finding the tracked address ends the inquiry early; cancelInquiry makes the stack call
       // inquiryCompleted, which handles the match. If cancelling throws, the method returns
       // before the index is advanced.
       if(urzadzenie[ileUrzadzen].getAddress().matches(sledzonyAdres.toUpperCase()))  {
           obserwowany=listaUrzadzen[ileUrzadzen];
    try {
    LocalDevice.getLocalDevice().getDiscoveryAgent().cancelInquiry(this);
    } catch (BluetoothStateException e) {
     System.err.println("Cannot cancel inquiry: " + e);
     return;  }

     }

       ileUrzadzen++;

  }


  /**
   * Blocks the caller, polling every 100 ms until inquiryCompleted clears inquiring; returns at
   * once if inquiry could not be started.
   */
  public void findDevices() {

    System.out.println("findDevices()");



    if(!startInquiry()) return;

    while (inquiring) {

      try { Thread.sleep(100); } catch (Exception e) {}
    }
   //tutaj to sie zakonczylo odpytywanie
  }

  /**
   * Each batch is copied into records from index 0, so a later batch overwrites earlier entries,
   * and ileSerwisow is the count of the last batch: a batch of 3 records leaves it at 3.
   */
  public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
    for (int i = 0; i < servRecord.length; i++) {
      records[i] = servRecord[i];
                  System.out.println("Znalazlem serwis : "+servRecord[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
                  ileSerwisow=i+1;


    }
  }

  /**
   * Clears the flag whatever respCode reports, which releases the wait loop in
   * utworzWolnePolaczenie and allows the next search.
   */
  public void serviceSearchCompleted(int transID, int respCode) {
      System.out.println("Service Search complet: " +
                         respCode + "  " + 1);

          serviceSearch=false;

  }




  /**
   * Clears inquiring, snapshots the count and scans this inquiry's devices for the tracked
   * address, stopping at the first match. In connectionless mode a match counts as a sighting;
   * otherwise it starts a service search for that device unless one is already running.
   * szukajSerwisow synchronizes on the same object, which this thread already holds.
   */
  public synchronized void inquiryCompleted(int discType) {
        inquiring = false;
        znalezione=ileUrzadzen;

     System.out.println("inqCompleted  urzadzen "+ileUrzadzen);

     for (int i = 0; i < ileUrzadzen; i++) {
       notifyAll();

       
        if(urzadzenie[i].getAddress().matches(sledzonyAdres.toUpperCase()))
          {
     if(connectionless) ustawWlasnieZobaczylem(); // kiedy tylko cos znajdzie to podlaczone
           
          System.out.println(" znalazlem sledzone urzadzenie  "+obserwowany.getBluetoothAddress());
          obserwowany=listaUrzadzen[i];

          if(!serviceSearch && !czyConnectionless())
          {

                szukajSerwisow(obserwowany);

           }


                  break; // znalazlem to szukane, pozniej nie ma co szukac
         }
     }


    }




  public void ustawWlasnieZobaczylem()
  {
     kiedyOstatnioWidziany=System.currentTimeMillis();
  }

  public void ustawAutoryzacje(boolean szyf, boolean aut) {
     System.out.println(" USTAWIAM AUTORYZACJE szyfrowanie: "+szyf+" autoryzacja:"+aut );
  szyfrujPolaczenie=szyf;
  autoryzujPolaczenie=aut;

  }

  public void ustawWlasnieZgubilem()   {
      zamknijPolaczenie();
  }

  /**
   * A null attribute set asks only for the default attributes, and a record is reported only if it
   * contains the UUID in uuidy; serviceSearch is set only after searchServices returns without
   * throwing.
   */
  public synchronized void szukajSerwisow(RemoteDevice d) {
     if(serviceSearch) return;

      System.out.print("szukamSerwisow: dla "+d.getBluetoothAddress()+" ... ");

     try {
       transID = LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(null, uuidy, d,this);
      serviceSearch=true;
     } catch (BluetoothStateException e) {
    	 e.printStackTrace();
       serviceSearch=false;
      }

  }

  /**
   * Rewrites the first authenticate= and encrypt= entries to the requested values, with encryption
   * forcing authentication: szyfruj=true turns authenticate=false;encrypt=false; into
   * authenticate=true;encrypt=true;. The patterns need a trailing semicolon, so a flag written
   * last without one keeps its value.
   */
  public void ustawAdresPolaczenia(String a,boolean autoryzuj, boolean szyfruj){
    if(szyfruj) autoryzuj=true;
    if(autoryzuj) a=a.replaceFirst("authenticate=false;","authenticate=true;");
    if(szyfruj) a=a.replaceFirst("encrypt=false;","encrypt=true;");
    if(!autoryzuj) a=a.replaceFirst("authenticate=true;","authenticate=false;");
    if(!szyfruj) a=a.replaceFirst("encrypt=true;","encrypt=false;");

    System.out.println("Ustawiony adres: "+a+" warunki: a "+autoryzuj+" b "+szyfruj);
 adresPolaczenia=a;
}
  public String podajAdresPolaczenia(){return adresPolaczenia;}

/**
 * Picks a connection URL from the records and stores it through ustawAdresPolaczenia; returns
 * false when none qualifies, leaving adresPolaczenia unchanged. Start index -1 first looks for a
 * btspp URL on channel 4 of the record's own host, then continues as start 0.
 */
protected  boolean przygotojAdresPolaczenia(int odKtoregoRekorduZaczac)
    { String adr,u=null;
      int autoryzacja=ServiceRecord.NOAUTHENTICATE_NOENCRYPT;

 // Encryption without authentication leaves NOAUTHENTICATE_NOENCRYPT here, but
 // ustawAdresPolaczenia then switches both flags on.
 if(autoryzujPolaczenie && szyfrujPolaczenie) autoryzacja=ServiceRecord.AUTHENTICATE_ENCRYPT;
 if(autoryzujPolaczenie && !szyfrujPolaczenie) autoryzacja=ServiceRecord.AUTHENTICATE_NOENCRYPT;
 if(!autoryzujPolaczenie && !szyfrujPolaczenie) autoryzacja=ServiceRecord.NOAUTHENTICATE_NOENCRYPT;

 if(odKtoregoRekorduZaczac==-1)
  {
   odKtoregoRekorduZaczac=0;

    for(int i=0; i<ileSerwisow; i++)
    {
        if(records[i]==null) continue;

                u=records[i].getConnectionURL(autoryzacja, false);

           if(u!=null)
             {
                 adr=records[i].getHostDevice().getBluetoothAddress();

                 if(u.toLowerCase().startsWith("btspp://"+adr.toLowerCase()+":4;"))
                    {
                          System.out.println(u);
                   ustawAdresPolaczenia(u, autoryzujPolaczenie, szyfrujPolaczenie);
                   return true;
                    }
                    else System.out.println("CZWORKA: "+u);
             }
    }
  }

  // These passes, like the channel 4 pass above, look at all ileSerwisow records.
  for(int i=odKtoregoRekorduZaczac; i<ileSerwisow; i++) //pierwsza btspp
     {
            u=records[i].getConnectionURL(autoryzacja, false);
        if(u!=null && u.toLowerCase().startsWith("btspp://"))
          {
                System.out.println(u);
         ustawAdresPolaczenia(u,autoryzujPolaczenie, szyfrujPolaczenie);
         return true;
          }
     }

  for(int i=odKtoregoRekorduZaczac; i<ileSerwisow; i++) //pierwsza btl2cap
     {
           u=records[i].getConnectionURL(autoryzacja, false);

             if(u!=null && u.toLowerCase().startsWith("btl2cap://"))
            {
         ustawAdresPolaczenia(u, autoryzujPolaczenie, szyfrujPolaczenie);
            return true;
             }
     }
  String a= "btspp://"+obserwowany.getBluetoothAddress()+":1;authenticate=false;encrypt=false;master=true";
     return false; //nie znaleziono

    }


/**
 * Reopens the stored URL without discovery; on failure it clears adresPolaczenia so the next
 * utworzPolaczenie takes the slow path.
 */
public boolean utworzSzybkiePolaczenie(String adr)
{
   try {
       sconn=(StreamConnection)Connector.open(adr);
       os = sconn.openOutputStream(); //obiekt, poprzez który mozna wysylac dane
       return true;
   } catch (IOException e)
     {
         System.out.println("Nie udalo sie  szybkie polaczenie.");
       e.printStackTrace();
       if(sconn!=null) try { sconn.close(); } catch (IOException e2) {}
       sconn=null;
       adresPolaczenia=null;
       return false;
             //nie moge polaczyc sie z podanym adresem

     }
}

/**
 * With no tracked device known, it first runs inquiry to completion and waits for the service
 * search that inquiryCompleted may start. It then tries the URL chosen for each start index from
 * -1 upward and returns true on the first connection that opens.
 */
public boolean utworzWolnePolaczenie()
{
                if(obserwowany==null)
{

        do{findDevices();

        try{ Thread.sleep(400);} catch(Exception e){}

        } while(czyWlaczoneInquiry());

 while(serviceSearch)  try{ Thread.sleep(400);} catch(Exception e){}

}


   if(sconn!=null)
   {         System.out.println("utworzPolaczenie : proba zalozenia polaczenia" +
                       "kiedy polaczenie istnieje");
             return true;}

                if(obserwowany!=null)
        {
            for (int i = -1/*na poczatek zobacz czworke*/; i < ileSerwisow; i++)
            {
           // The if governs only the try, so a start index with no usable URL skips the open
           // attempt.
           if(przygotojAdresPolaczenia(i))
              try {
                  sconn=(StreamConnection)Connector.open(adresPolaczenia);
                  os = sconn.openOutputStream(); //obiekt, poprzez który mozna wysylac dane

              } catch (IOException e)
                {  System.out.println("Nie udalo sie wonlo polaczycz : " + adresPolaczenia);
                   e.printStackTrace();              //nie moge polaczyc sie z podanym adresem
                   if(sconn!=null) try { sconn.close(); } catch (IOException e2) {}
                   sconn=null;
                }

              if(sconn!=null) return true;
            }
        }

return false;



}


/**
 * Fast path with the remembered URL first, then full discovery; success counts as a sighting,
 * failure clears obserwowany so the next attempt rediscovers the device.
 */
public void utworzPolaczenie()    {

System.out.println("utworzPolaczenie: ");

        if(adresPolaczenia!=null && utworzSzybkiePolaczenie(adresPolaczenia)) return;

          if(utworzWolnePolaczenie())
           { ustawWlasnieZobaczylem();  System.out.println("      OK"); }
                else
           {
          System.out.println(" Blad utworzPolaczenie: "+podajAdresPolaczenia());
                  obserwowany=null;
   }
}
  /**
   * Clearing sconn makes the next sprawdzCzyJest reconnect; the connection is closed and cleared
   * even when closing its stream throws.
   */
  public void zamknijPolaczenie()    {
     try {
         if(os!=null) os.close();
} catch (IOException e) {     e.printStackTrace(); }
     try {
     if (sconn!=null ) sconn.close();
} catch (IOException e) {     e.printStackTrace(); }
     sconn=null;
      obserwowany=null;
     licznik=0;
     System.out.println("zamknijPolaczenie(): zamykam polaczenie");
  }

  public boolean skonczoneOdpytywanie()
  {
      return inquiring;
  }
  public int ileZnalezionych()
  {
      return znalezione;
  }


  public void ustawSledzonyAdres(String a)
  {
      sledzonyAdres=new String(a);
      System.out.println("Ustawiam adres do sledzenia:"+sledzonyAdres);
  }

  public void ustawPytajOFriendly(boolean b)
  {
      pytajOFriendly=b;

  }


  public long podajKiedyWidziany()
   {
       return kiedyOstatnioWidziany;

   }

  /**
   * Resets the sighting time so tracking starts as seen, then starts a thread that checks and
   * sleeps until przerwijSzukanie clears szukaj; each call starts another such thread.
   */
  public void wlaczSledzenie()
  {
      szukaj=true;
      kiedyOstatnioWidziany=System.currentTimeMillis();

      Thread t = new Thread("sledzenie") {
      public void run() {

   while(szukaj) {  sprawdzCzyJest();  try{ Thread.sleep(odstepMiedzySprawdzaniem);} catch(Exception e){} }


      }};
    t.start();
        }


  public void przerwijSzukanie()
  {
      szukaj=false; //dzieki temu przerwie zarowno w sledzeniu jak i w watku
      System.out.println("Przerywam szukanie");
      zamknijPolaczenie();
  }

  public boolean czySzuka()
  {
      return szukaj;
  }

  void zapamietaj_domyslne_ustawienia(String co,String wartosc)
  {
      Preferences prefs = Preferences.userRoot();
                 prefs.put(co,wartosc);
  }

    public Object getSelectedItem() {
        return urzadzenie[wybrane];
  }

    public void setSelectedItem(Object u) {
      BTUrzadzenie urz=(BTUrzadzenie) u;
      for(int i=0 ; i<ileUrzadzen ;i++)
      {
      if(urz.getAddress().matches(urzadzenie[i].getAddress()))
         wybrane=i;
      }
  }

    /**
     * Skipped while inquiry runs. In connectionless mode it waits 4 s and starts a new inquiry,
     * leaving inquiryCompleted to record any sighting. Otherwise it makes sure a connection exists
     * and writes a probe: a successful write refreshes the sighting time, and an IOException
     * closes the connection so the next call reconnects.
     */
    public void sprawdzCzyJest() {
    if(inquiring) return;

    if(czyConnectionless()) {

          System.out.println("praca bez podlaczenia");
       try{ Thread.sleep(4000);} catch(Exception e){}

            startInquiry();

       return;
       }
    if(sconn==null)
    {  System.err.println("sprawdzCzyJest:  nie ma polaczenia ");
        utworzPolaczenie();
    }

        if(sconn!=null)
         { try {
             byte[]  wiadomosc_testowa = "zufi".getBytes();
             os.write(wiadomosc_testowa);
             System.out.println("Polacznony " + licznik++);
          ustawWlasnieZobaczylem();
         } catch (IOException e) {
             System.err.println("SprawdzCzyJest: Dostalem IOException #"+licznik);
               e.printStackTrace();
                  ustawWlasnieZgubilem();
         }
        }
         else System.out.println("nie ma polaczenia, wiec jak mam sprawdzic! %$*&");
   }



        public BTUrzadzenie getElementAt(int i) {
        return urzadzenie[i];
    }

    /**
     * Grows while inquiry runs; the combo box sees new entries only when it next queries the
     * model, since listener registration below is ignored.
     */
    public int getSize() {
         return ileUrzadzen;
}

    public void addListDataListener(ListDataListener l) {  }

    public void removeListDataListener(ListDataListener l) {  }

}
