/*
 * Tests FindBTDev against a phone process on the BlueCove emulator stack: an inquiry must list the
 * phone, and tracking must see it leave and return in both connection and connectionless mode.
 * Before each test the phone is started, which also starts the emulator's server if needed;
 * afterwards the search is stopped and the phone is killed. Tracking is checked through the time
 * of the last sighting, podajKiedyWidziany.
 */
package ixletia;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static ixletia.Stanowisko.czekaj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FindBTDevTest {

    Stanowisko.Telefon telefon;
    FindBTDev fbt;

    @Before
    public void telefon() throws Exception {
        telefon = new Stanowisko.Telefon();
    }

    @After
    public void koniec() {
        if (fbt != null) {
            fbt.przerwijSzukanie();
        }
        telefon.zakoncz();
    }

    @Test
    public void inquiryListsThePhoneByName() {
        fbt = new FindBTDev();
        fbt.findDevices();
        boolean jest = false;
        // The phone is the device whose address matches the one it printed at start; selecting it
        // checks that the model's selection holds that device.
        for (int i = 0; i < fbt.getSize(); i++) {
            if (fbt.getElementAt(i).getAddress().equals(telefon.adres)) {
                jest = true;
                fbt.setSelectedItem(fbt.getElementAt(i));
            }
        }
        assertTrue(jest);
        assertEquals(telefon.adres, ((BTUrzadzenie) fbt.getSelectedItem()).getAddress());
        // The combo box shows toString, the friendly name, which must not be empty.
        assertTrue(fbt.getSelectedItem().toString().length() > 0);
    }

    /** The phone offers one service, on channel 1: it must be found and written to. */
    @Test
    public void connectionModeSeesThePhoneGoAndReturn() throws Exception {
        sledz(false);
        czekaj(new Callable<Boolean>() {
            public Boolean call() {
                // The phone's reader thread counts its probe lines; at least one shows that the
                // watcher connected to it within 30 s.
                return telefon.sondy > 0;
            }
        }, 30000);
        assertTrue(fbt.podajAdresPolaczenia().startsWith("btspp://" + telefon.adres + ":1;"));
        odchodziIWraca();
    }

    @Test
    public void connectionlessModeSeesThePhoneByInquiry() throws Exception {
        sledz(true);
        odchodziIWraca();
        // In connectionless mode sightings come from inquiry alone, so the phone must not have
        // printed any probe line.
        assertEquals(0, telefon.sondy);
    }

    void sledz(boolean bezPolaczenia) {
        fbt = new FindBTDev();
        fbt.ustawCzyConnectionnless(bezPolaczenia);
        // The address to track is set before wlaczSledzenie starts tracking.
        fbt.ustawSledzonyAdres(telefon.adres);
        fbt.ustawAdresPolaczenia(".", false, false);
        fbt.wlaczSledzenie();
    }

    /** Sightings keep coming while the phone is here, stop while it is away, resume on return. */
    void odchodziIWraca() throws Exception {
        widziany(true);
        telefon.odejdz();
        // The baseline for the "not seen" check is taken 2.5 s after the phone leaves, and it must
        // then hold for 10 s.
        Thread.sleep(2500);
        widziany(false);
        telefon.wroc();
        widziany(true);
    }

    void widziany(final boolean tak) throws Exception {
        final long od = fbt.podajKiedyWidziany();
        // For "seen" the time of the last sighting must grow within 40 s; for "not seen" it must
        // stay the same over a 10 s wait.
        Thread.sleep(tak ? 0 : 10000);
        if (tak) {
            czekaj(new Callable<Boolean>() {
                public Boolean call() {
                    return fbt.podajKiedyWidziany() > od;
                }
            }, 40000);
        } else {
            assertEquals(od, fbt.podajKiedyWidziany());
        }
    }
}
