package saint;

import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet saint.Twin in MicroEmulator's headless 320x240 device, under its MIDlet class
 * loader as the game runs, and drives it with key events. The game's classes are that loader's,
 * so their state is read by reflection. Each test class runs in its own JVM (see pom.xml).
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static DisplayAccess display;

    static void start() {
        if (display != null) {
            return;
        }
        Headless.main(new String[] {"--resizableDevice", "320", "240", "--appclasspath", System.getProperty("saint.classes", "target/classes"), "saint.Twin"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 100 && display.getCurrent() == null; i++) {
            sleep(50);
        }
    }

    /** The GameScreen instance, or whatever the display shows. */
    static Object screen() {
        return display.getCurrent();
    }

    static void press(int key) {
        display.keyPressed(key);
        sleep(150);
        display.keyReleased(key);
        sleep(150);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field of the game's screen (or a static of another game class when owner is a class name). */
    static Object get(String name) {
        return get(screen(), name);
    }

    static Object get(Object owner, String name) {
        try {
            Class c = owner instanceof String ? classOf((String) owner) : owner.getClass();
            for (; c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner instanceof String ? null : owner);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            throw new IllegalArgumentException(name);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static int num(String name) {
        return ((Number) get(name)).intValue();
    }

    static Class classOf(String simpleName) {
        try {
            return Class.forName("saint." + simpleName, true, screen().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the screen field reaches the value; returns the value last read. */
    static int waitFor(String field, int value, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int v = num(field);
        while (v != value && System.currentTimeMillis() < end) {
            sleep(50);
            v = num(field);
        }
        return v;
    }
}
