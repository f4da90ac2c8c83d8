import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way MicroEmulator does, without a window: org.microemu.app.Headless with an
 * in-memory record store, the suite's descriptor and its classes. The game's classes then load
 * through the emulator's MIDlet class loader, which serves the game's resources. Keys go in as the
 * phone sends them; the game's static state is read through that class loader.
 */
public class Phone
{
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    public static void start() throws Exception
    {
        Headless.main(new String[] {"--propertiesjad", "target/SiberianStrike.jad", "--appclasspath", "target/classes",
            "SiberianStrike"});
        waitFor("the game screen", () -> MIDletBridge.getCurrentMIDlet() != null && get("SiberianStrike", "canvas") != null, 10000);
    }

    /** Starts the MIDlet and answers the sound prompt with NO, which leaves the main menu on START. */
    public static void startToMenu() throws Exception
    {
        start();
        waitFor("the sound prompt", () -> num("GameState", "gameState") == 9, 10000);
        key(RIGHT_SOFT);
        waitFor("the main menu", () -> num("GameState", "gameState") == 5 && num("GameState", "subState") == 0, 5000);
    }

    /** Chooses main-menu item n (0 START ... 7 QUIT GAME) from the menu's current item and fires. */
    public static void menuItem(int n) throws Exception
    {
        while (num("MenuScreen", "menuCursor") != n)
        {
            key(RIGHT);
        }
        key(FIRE);
    }

    /**
     * Chooses START and waits until play draws frames past the start of the level's track (the host's
     * MIDI player can hold the run loop for a moment there, and a key tapped meanwhile is lost).
     */
    public static void play() throws Exception
    {
        menuItem(0);
        waitFor("play", () -> num("GameState", "gameState") == 1 && !flag("GameState", "levelLoaded")
            && num("GameState", "musicCue") == -1, 10000);
        int scroll = num("GameState", "scrollPos");
        waitFor("play frames", () -> num("GameState", "scrollPos") >= scroll + 16, 3000);
    }

    public static Class<?> type(String name) throws Exception
    {
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(name);
    }

    private static Field field(String owner, String name) throws Exception
    {
        Field f = type(owner).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static Object get(String owner, String name) throws Exception
    {
        return field(owner, name).get(null);
    }

    public static Object get(Object target, String name) throws Exception
    {
        Class<?> c = target.getClass();
        while (true)
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            }
            catch (NoSuchFieldException e)
            {
                c = c.getSuperclass();
                if (c == null)
                {
                    throw e;
                }
            }
        }
    }

    public static int num(String owner, String name) throws Exception
    {
        return ((Number) get(owner, name)).intValue();
    }

    public static int num(Object target, String name) throws Exception
    {
        return ((Number) get(target, name)).intValue();
    }

    public static boolean flag(String owner, String name) throws Exception
    {
        return (Boolean) get(owner, name);
    }

    public static void set(String owner, String name, Object value) throws Exception
    {
        field(owner, name).set(null, value);
    }

    public static Object element(Object array, int i)
    {
        return Array.get(array, i);
    }

    /**
     * Calls a static method of the game. Through a method handle: Method.invoke, after 15 calls of one
     * method, generates an accessor class that the MIDlet's class loader cannot link.
     */
    public static Object call(String owner, String method, Object... args) throws Exception
    {
        for (Method m : type(owner).getDeclaredMethods())
        {
            if (m.getName().equals(method) && m.getParameterCount() == args.length)
            {
                m.setAccessible(true);
                try
                {
                    return MethodHandles.lookup().unreflect(m).invokeWithArguments(args);
                }
                catch (Throwable t)
                {
                    throw t instanceof Exception ? (Exception) t : new Exception(t);
                }
            }
        }
        throw new NoSuchMethodException(owner + "." + method);
    }

    /** Presses and releases a key, each held long enough for the game's frame to see it. */
    public static void key(int code) throws Exception
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(150);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(150);
    }

    public static void hold(int code, long ms) throws Exception
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(ms);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(100);
    }

    /**
     * One step of a fight: the plane is kept from harm (hits are cleared while countdown runs), moved
     * under the lowest item still falling or else the lowest enemy that shots can hit now, and fires.
     */
    public static void fightStep() throws Exception
    {
        set("GameState", "countdown", 1000);
        Object target = null;
        for (int pool : new int[] {1, 0})
        {
            for (Object a : (Object[]) element(get("LevelLoader", "actorPool"), pool))
            {
                boolean aim = pool == 1 ? num(a, "timer") != 1 : (Boolean) get(a, "firing") && num(a, "health") > 0;
                if (!(Boolean) get(a, "dead") && aim && num(a, "y") > 0 && num(a, "y") < 128 && (target == null || num(a, "y") > num(target, "y")))
                {
                    target = a;
                }
            }
            if (target != null)
            {
                Object player = get("GameState", "player");
                player.getClass().getField("x").setShort(player, (short) num(target, "x"));
                break;
            }
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(FIRE);
        Thread.sleep(30);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(FIRE);
        Thread.sleep(30);
    }

    public interface Check
    {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Check check, long ms) throws Exception
    {
        long end = System.currentTimeMillis() + ms;
        while (!check.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
