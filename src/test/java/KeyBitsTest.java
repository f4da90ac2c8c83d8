import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Rules for the menu jobs: each phone key sets the bit its KeyInput method tests; soft keys count once a press. */
public class KeyBitsTest
{
    private static final String[] METHODS = {"isUpPressed", "isDownPressed", "isLeftPressed", "isRightPressed", "isFirePressed",
        "isSoftKeyPressed", "isMenuPressed"};

    /** Sends a press as the phone does, with the game loop stopped, then takes one KeyInput sample. */
    private static void sample(int code, boolean down) throws Exception
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        if (down)
        {
            display.keyPressed(code);
        }
        else
        {
            display.keyReleased(code);
        }
        Thread.sleep(30);
        Phone.call("KeyInput", "update");
    }

    private static boolean ask(String method) throws Exception
    {
        return (Boolean) Phone.call("KeyInput", method);
    }

    @Test
    public void keysSetTheirMethodsBitsAndSoftKeysAreEdgeOnly() throws Exception
    {
        Phone.startToMenu();
        Phone.set("GameState", "paused", true);
        Thread.sleep(300);
        int[][] keys = {{Phone.UP, '2'}, {Phone.DOWN, '8'}, {Phone.LEFT, '4'}, {Phone.RIGHT, '6'}, {Phone.FIRE, '5'},
            {Phone.LEFT_SOFT, '0'}, {Phone.RIGHT_SOFT}};
        for (int m = 0; m < keys.length; m++)
        {
            for (int code : keys[m])
            {
                sample(code, true);
                for (int other = 0; other < METHODS.length; other++)
                {
                    assertEquals("key " + code + " -> " + METHODS[other], other == m, ask(METHODS[other]));
                }
                sample(code, false);
            }
        }

        // Kept down over two samples: an arrow stays held but counts as pressed once; a soft key drops out of
        // the second sample.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed('4');
        display.keyPressed(Phone.LEFT_SOFT);
        sample(Phone.RIGHT_SOFT, true);
        assertTrue(ask("isLeftPressed") && ask("isSoftKeyPressed") && ask("isMenuPressed"));
        Phone.call("KeyInput", "update");
        assertTrue(ask("isLeftHeld"));
        assertFalse(ask("isLeftPressed"));
        assertFalse((Boolean) Phone.call("KeyInput", "isHeld", 1));
        assertFalse((Boolean) Phone.call("KeyInput", "isHeld", 2));
    }
}
