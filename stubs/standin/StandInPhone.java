/*
 * Stand-in for the watched phone, for machines with no Bluetooth hardware. It runs on BlueCove's
 * emulator stack (start com.intel.bluetooth.emu.EmuServer first, then this program with
 * -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost). Its emulated device is
 * discoverable (GIAC) and offers one btspp (serial port) service; it accepts connections and
 * prints every probe it reads. Each line typed on standard input makes it walk away (it closes
 * its connections and service and stops being discoverable) or, the next time, come back.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;

public class StandInPhone {

    static final UUID SERIAL_PORT = new UUID(0x1101);

    private StreamConnectionNotifier notifier;
    private final List<StreamConnection> connections = new ArrayList<StreamConnection>();
    private volatile boolean present;
    private String address;

    /** Becomes discoverable, under the same address as before, and starts serving connections. */
    public synchronized void comeBack() throws IOException {
        if (address != null) {
            BlueCoveImpl.setConfigProperty("bluecove.deviceAddress", address);
        }
        address = LocalDevice.getLocalDevice().getBluetoothAddress();
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + SERIAL_PORT + ";name=StandInPhone");
        present = true;
        final StreamConnectionNotifier served = notifier;
        new Thread("phone accept") {
            public void run() {
                accept(served);
            }
        }.start();
        System.out.println("Phone " + address + " is here");
    }

    /**
     * Closes every connection and the service, stops being discoverable and leaves the emulator,
     * as a phone out of range does.
     */
    public synchronized void walkAway() throws IOException {
        present = false;
        for (StreamConnection c : connections) {
            c.close();
        }
        connections.clear();
        notifier.close();
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
        BlueCoveImpl.shutdown();
        System.out.println("Phone walked away");
    }

    public boolean isPresent() {
        return present;
    }

    private void accept(StreamConnectionNotifier served) {
        while (present) {
            try {
                final StreamConnection c = served.acceptAndOpen();
                synchronized (this) {
                    connections.add(c);
                }
                new Thread("phone read") {
                    public void run() {
                        read(c);
                    }
                }.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(StreamConnection c) {
        byte[] buf = new byte[64];
        try {
            InputStream in = c.openInputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                System.out.println("Probe: " + new String(buf, 0, n));
            }
        } catch (IOException e) {
            // the watcher or walkAway closed the connection
        }
    }

    public static void main(String[] args) throws IOException {
        StandInPhone phone = new StandInPhone();
        phone.comeBack();
        System.out.println("Press Enter to walk away or come back");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (in.readLine() != null) {
            if (phone.isPresent()) {
                phone.walkAway();
            } else {
                phone.comeBack();
            }
        }
    }
}
