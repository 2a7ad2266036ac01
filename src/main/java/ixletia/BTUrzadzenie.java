/*
 * One Bluetooth device found by FindBTDev's inquiry: its address, device class and friendly name.
 * The combo box of the connection wizard shows it by its friendly name.
 */
package ixletia;

public class BTUrzadzenie {

    String adres = "";
    String klasa = "";
    String frname = "";

    public BTUrzadzenie() {
    }

    public void setAddress(String a) {
        adres = a;
    }

    public void setDeviceClass(String k) {
        klasa = k;
    }

    public void setFriendlyName(String n) {
        frname = n;
    }

    public String getAddress() {
        return adres;
    }

    @Override
    public String toString() {
        return frname;
    }
}
