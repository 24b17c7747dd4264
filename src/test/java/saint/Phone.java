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
        // Record stores in memory: each test JVM starts with no saved game.
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "320", "240", "--appclasspath", System.getProperty("saint.classes", "target/classes"), "saint.Twin"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 100 && display.getCurrent() == null; i++) {
            sleep(50);
        }
    }

    /** Starts and answers the music prompt (menuState 2) with the soft key given: the title menu (3). */
    static void title(int answer) {
        start();
        waitFor("menuState", 2, 5000);
        press(answer);
        org.junit.Assert.assertEquals(3, waitFor("menuState", 3, 5000));
    }

    /** Starts, skips the music prompt, picks New game and skips the intro: play in scene 0 (menuState 9, gameState 0) after the hub's hero demo (4). */
    static void newGame() {
        title(RIGHT_SOFT);
        press(FIRE);
        waitFor("gameState", 16, 15000);
        press(RIGHT_SOFT);
        waitFor("menuState", 9, 20000);
        waitFor("gameState", 4, 5000);
        waitFor("gameState", 0, 10000);
    }

    /** Ends the MIDlet and starts a new run of it (fresh classes) in this JVM, on the same record stores. */
    static void restart() throws Exception {
        org.microemu.RecordStoreManager records = MIDletBridge.getRecordStoreManager();
        MIDletBridge.getMIDletAccess().destroyApp(true);
        display = null;
        start();
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(records);
    }

    /** The GameScreen instance, or whatever the display shows. */
    static Object screen() {
        return display.getCurrent();
    }

    /** Presses the key and releases it once the game's next pass has read it; returns after a pass with it released. */
    static void press(int key) {
        hold(key, 0);
    }

    /** Holds the key down for ms (the game acts on held keys each pass), at least one pass, then releases it. */
    static void hold(int key, long ms) {
        holdUntil(key, () -> false, ms);
    }

    /** Holds the key down until the game reaches the state (or timeoutMs passes), at least one pass, then releases it. */
    static void holdUntil(int key, java.util.function.BooleanSupplier reached, long timeoutMs) {
        betweenPasses("keyPressed", key);
        for (long end = System.currentTimeMillis() + timeoutMs; !reached.getAsBoolean() && System.currentTimeMillis() < end; ) {
            sleep(10);
        }
        betweenPasses("keyReleased", key);
        betweenPasses(null); // and one pass with the key up
    }

    /**
     * Calls the screen's method (a key event, or a game method) between two passes of the game's
     * loop. A pass reads the pending key and clears it at the end of its input, so a key sent
     * during that input would be lost; here the loop is held where it waits for its repaint
     * (serviceRepaints), after one pass and before the next, while the method runs. Waiting first
     * for the loop to leave a repaint makes each call come after a new pass.
     */
    private static Object betweenPasses(String name, Object... args) {
        Thread loop = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("saint.GameScreen") && e.getMethodName().equals("run") && (loop == null || t.getId() > loop.getId())) {
                    loop = t; // the newest run of the MIDlet (after restart)
                }
            }
        }
        long end = System.currentTimeMillis() + 5000;
        while (loop != null && inServiceRepaints(loop) && System.currentTimeMillis() < end) {
            sleep(1);
        }
        synchronized (get(get(get(display, "this$0"), "eventDispatcher"), "serviceRepaintsLock")) {
            while (loop != null && !inServiceRepaints(loop) && loop.isAlive() && System.currentTimeMillis() < end) {
                sleep(1);
            }
            return name != null && (loop == null || loop.isAlive()) ? invoke(name, args) : null;
        }
    }

    private static boolean inServiceRepaints(Thread loop) {
        Thread.State s = loop.getState();
        if (s == Thread.State.BLOCKED || s == Thread.State.WAITING) {
            for (StackTraceElement e : loop.getStackTrace()) {
                if (e.getMethodName().equals("serviceRepaints")) {
                    return true;
                }
            }
        }
        return false;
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

    /** Sets a field of a game object (e.g. a place in the level the test starts from). */
    static void set(Object owner, String name, Object value) {
        try {
            for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(owner, value);
                    return;
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            throw new IllegalArgumentException(name);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** The player's attribute gauge i (Character.attributes), and its value. */
    static Object gauge(int i) {
        return ((Object[]) get(get("player"), "attributes"))[i];
    }

    static int stat(int i) {
        return ((Number) get(gauge(i), "value")).intValue();
    }

    static void setStat(int i, int value) {
        set(gauge(i), "value", (short) value);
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

    /** Calls the screen's method of that name and argument count between two passes, as the game calls it (e.g. changeState). */
    static Object call(String name, Object... args) {
        return betweenPasses(name, args);
    }

    private static Object invoke(String name, Object... args) {
        try {
            for (java.lang.reflect.Method m : screen().getClass().getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // A method handle, as Method.invoke would after 15 calls generate an accessor
                    // class that the MIDlet class loader cannot load.
                    return java.lang.invoke.MethodHandles.lookup().unreflect(m).bindTo(screen()).invokeWithArguments(args);
                }
            }
            throw new IllegalArgumentException(name);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses the key (again while a screen still loads) until the field reaches the value; returns the value last read. */
    static int pressUntil(int key, String field, int value, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int v = num(field);
        while (v != value && System.currentTimeMillis() < end) {
            press(key);
            v = waitFor(field, value, 700);
        }
        return v;
    }

    /** Waits until the screen field reaches the value, and for the end of the pass that set it; returns the value last read. */
    static int waitFor(String field, int value, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        int v = num(field);
        while (v != value && System.currentTimeMillis() < end) {
            sleep(50);
            v = num(field);
        }
        betweenPasses(null); // a pass may set the field before the rest of its work (the stage's actors)
        return v;
    }
}
