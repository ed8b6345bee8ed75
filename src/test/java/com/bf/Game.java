package com.bf;

import com.bf.midlet.BF_MIDlet;
import com.engine.core.base.Engine;
import com.engine.core.base.scene.Scene;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the real MIDlet in headless MicroEmulator, once per test JVM, and presses its keys.
 */
public final class Game {

    /**
     * Key codes as the emulator sends them for the arrows, fire and the two soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public interface Condition {
        boolean holds();
    }

    private static boolean started;

    /** Starts the MIDlet (first call only) and waits for the main menu. */
    public static synchronized BF_MIDlet start() {
        // Starts the MIDlet only once per JVM, so every test class shares the one running game.
        if (!started) {
            started = true;
            // The system class loader lets the tests see the same static fields as the MIDlet.
            // Memory RMS means each JVM starts with no save. The thread is a daemon so it does not
            // keep the JVM alive.
            Thread t = new Thread(() -> Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "com.bf.midlet.BF_MIDlet"}));
            t.setDaemon(true);
            t.start();
            waitFor("main menu", 30000, () -> BF_MIDlet.app != null && Scene.current != null && Scene.current == BF_MIDlet.app.titleScene);
        }
        return BF_MIDlet.app;
    }

    public static void waitFor(String what, long millis, Condition c) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Presses a key, then waits for the state it must lead to. */
    public static void step(int code, Condition after) {
        press(code);
        waitFor("after key " + code, 30000, after);
    }

    /** Reads the private field name of class c on o (null: static), after setting it when value is not null. */
    public static Object field(Class<?> c, Object o, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            if (value != null) {
                f.set(o, value);
            }
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key, a few frames apart. */
    public static void press(int code) {
        hold(code, 120);
    }

    public static void hold(int code, long millis) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        // Waiting 120 ms after the release keeps the game from merging two presses into one.
        sleep(120);
    }

    /** Waits until the game loop has run n more frames. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Engine.now changes once per frame.
            long now = Engine.now;
            waitFor("a frame", 5000, () -> Engine.now != now);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
