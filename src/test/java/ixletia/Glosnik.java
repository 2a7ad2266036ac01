/*
 * Test rig: a sound device for machines with none, registered through META-INF/services. Its
 * output lines take any format and drop what is written to them. Like a real card it has a few
 * lines: while all of them are open, or while linie is 0 (busy), opening one more throws
 * LineUnavailableException. otwarte counts the lines open.
 */
package ixletia;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class Glosnik extends MixerProvider {

    static final int LINIE = 2;
    static volatile int linie = LINIE;
    static final AtomicInteger otwarte = new AtomicInteger();
    static final Mixer.Info OPIS = new Mixer.Info("Glosnik", "ixletia", "test sound device", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {OPIS};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) Czesc.nowa(Mixer.class);
    }

    /** The mixer or one of its lines. */
    static class Czesc implements InvocationHandler {
        boolean otwarta;
        Object format;

        static Object nowa(Class<?> typ) {
            return Proxy.newProxyInstance(Glosnik.class.getClassLoader(), new Class<?>[] {typ}, new Czesc());
        }

        public Object invoke(Object ja, Method m, Object[] a) throws Throwable {
            String n = m.getName();
            if (n.equals("isLineSupported")) {
                return ((Line.Info) a[0]).getLineClass() == SourceDataLine.class;
            } else if (n.equals("getLine")) {
                return nowa(SourceDataLine.class);
            } else if (n.equals("open") && !otwarta) {
                if (otwarte.incrementAndGet() > linie) {
                    otwarte.decrementAndGet();
                    throw new LineUnavailableException("all lines are in use");
                }
                otwarta = true;
                format = a == null ? null : a[0];
            } else if (n.equals("close") && otwarta) {
                otwarta = false;
                otwarte.decrementAndGet();
            }
            Class<?> t = m.getReturnType();
            if (n.equals("isOpen")) return otwarta;
            if (n.equals("getFormat")) return format;
            if (n.equals("getMixerInfo")) return OPIS;
            if (n.equals("getMaxLines")) return AudioSystem.NOT_SPECIFIED;
            if (n.equals("getBufferSize")) return 800;
            if (n.equals("write")) return a[2];
            if (n.equals("equals")) return ja == a[0];
            if (n.equals("hashCode")) return hashCode();
            if (n.equals("toString")) return "Glosnik";
            if (t.isArray()) return Array.newInstance(t.getComponentType(), 0);
            return t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : t == float.class ? (Object) 0f : null;
        }
    }
}
