import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs GameMidlet in MicroEmulator in-process, as its Headless start does (its MIDlet class
 * loader finds the resources), presses keys on the game's canvas and reads the game's fields.
 */
public final class GameHarness {

    /**
     * Key codes as MicroEmulator sends them; 42 is '*'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

    public final MIDlet midlet;

    public final Object loop;

    private GameHarness(MIDlet midlet, Object loop) {
        this.midlet = midlet;
        this.loop = loop;
    }

    /** Starts the MIDlet with empty record stores and waits for the press-any-key screen. */
    public static GameHarness start() throws Exception {
        Headless.main(new String[] {"GameMidlet"});
        return attach();
    }

    /** Starts the MIDlet again in the same emulator, which keeps the record stores. */
    public static GameHarness restart() throws Exception {
        ((Common) field(Common.class, null, "instance")).initMIDlet(true);
        return attach();
    }

    private static GameHarness attach() throws Exception {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        GameHarness game = new GameHarness(midlet, field(midlet.getClass(), null, "gameLoop"));
        // State 3 is the press-any-key screen; a first start gets up to 20 seconds.
        game.waitFor("state", 3, 20000);
        return game;
    }

    /** Free, Play, Easy from the press-any-key screen, up to a loaded board. */
    public void playEasy() throws Exception {
        press(OK, DOWN, OK, OK, OK);
        waitFor("board.resourcesLoaded", true);
    }

    /** Moves the board's cursor to a cell with the arrow keys. */
    public void moveTo(int[] cell) throws Exception {
        while (num("board.board.cursorRow") != cell[0]) {
            press(num("board.board.cursorRow") < cell[0] ? DOWN : UP);
        }
        while (num("board.board.cursorCol") != cell[1]) {
            press(num("board.board.cursorCol") < cell[1] ? RIGHT : LEFT);
        }
    }

    /** The first cell, in row order, whose cell state is the one given. */
    public int[] findCell(int state) throws Exception {
        byte[][] states = (byte[][]) get("board.board.cellStates");
        for (int i = 0; i < 81; i++) {
            if (states[i / 9][i % 9] == state) {
                return new int[] {i / 9, i % 9};
            }
        }
        return null;
    }

    /** Reads a static field of one of the MIDlet's classes. */
    public Object getStatic(String className, String name) throws Exception {
        // The class must come from the MIDlet's loader; a class of the same name from the test's
        // loader is a different class with its own statics.
        return field(Class.forName(className, true, midlet.getClass().getClassLoader()), null, name);
    }

    /** Reads a field, or a dotted path of fields, of the game loop. */
    public Object get(String path) throws Exception {
        Object target = loop;
        // Each name is looked up on the value of the one before, so a null part of the path
        // throws.
        for (String name : path.split("\\.")) {
            target = field(target.getClass(), target, name);
        }
        return target;
    }

    public int num(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    public void waitFor(String path, Object value) throws Exception {
        waitFor(path, value, 5000);
    }

    public void waitFor(String path, Object value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Object now = null;
        while (System.currentTimeMillis() < end) {
            now = get(path);
            // Numbers match by intValue, so Integer 3 matches a byte or short field.
            if (now instanceof Number && value instanceof Number ? ((Number) now).intValue() == ((Number) value).intValue() : value.equals(now)) {
                return;
            }
            Thread.sleep(10);
        }
        fail(path + " stayed " + now + ", wanted " + value);
    }

    /** Presses and releases each key once the screen takes keys, and waits until the loop has handled it. */
    public void press(int... keys) throws Exception {
        Object canvas = get("canvas");
        for (int key : keys) {
            // Waits for the screen to finish setting up, so a key is not lost across a change of
            // state.
            waitFor("stateInitialized", Boolean.TRUE);
            call(canvas, "keyPressed", key);
            call(canvas, "keyReleased", key);
            // lastKey goes back to 0 once the loop has taken the key.
            waitFor("lastKey", 0);
        }
    }

    /** Presses the digit keys of a number, one after another. */
    public void type(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            // The char is passed as its code, so '5' is 53, the MIDP code of KEY_NUM5.
            press(digits.charAt(i));
        }
    }

    private static void call(Object target, String name, int arg) throws Exception {
        // getDeclaredMethod sees only one class, so superclasses are searched too, for keyPressed
        // declared by Canvas.
        for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, int.class);
                m.setAccessible(true);
                m.invoke(target, arg);
                return;
            } catch (NoSuchMethodException e) {
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object field(Class c, Object target, String name) throws Exception {
        // Walks up the superclasses so private and inherited fields are found; target is null for
        // static fields.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
