/*
 * Opens the pause menu in one game and works through its items in turn, checking the state each
 * one leaves. Help returns to pause, SOUND and AUTOFIRE toggle, and QUIT GAME answered NO stays
 * paused. BACK TO MENU lands on START, and in a second game QUIT GAME answered YES ends the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Each pause-menu item's effect: CONTROLS, SOUND, AUTOFIRE, QUIT GAME (NO, then YES), BACK TO MENU. */
public class PauseMenuItemsTest
{
    /**
     * Waits only for gameState 1, then the right soft key opens the pause menu, state 6.
     */
    private static void play() throws Exception
    {
        Phone.menuItem(0);
        Phone.waitFor("play", () -> Phone.num("GameState", "gameState") == 1, 15000);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitFor("the pause menu", () -> Phone.num("GameState", "gameState") == 6, 2000);
    }

    /**
     * Presses DOWN until the cursor reads n, so it can start from any item, as long as DOWN
     * reaches n.
     */
    private static void item(int n) throws Exception
    {
        while (Phone.num("MenuScreen", "menuCursor") != n)
        {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
    }

    private static boolean muted() throws Exception
    {
        return (Boolean) Phone.call("SoundManager", "isMuted");
    }

    @Test
    public void eachItem() throws Exception
    {
        Phone.startToMenu();
        play();

        item(1);
        assertEquals("help", 10, Phone.num("GameState", "subState"));
        assertTrue(Phone.flag("GameState", "helpFromGame"));
        // Help is shown in menu state 5. FIRE pages on until it leaves, and helpFromGame brings it
        // back to pause.
        while (Phone.num("GameState", "gameState") == 5)
        {
            Phone.key(Phone.FIRE);
        }
        assertEquals("back to pause", 6, Phone.num("GameState", "gameState"));

        // Each toggle is compared with the state read first, so the pair of presses leaves sound
        // as it was.
        boolean muted = muted();
        item(2);
        Phone.waitFor("sound toggled", () -> muted() != muted, 2000);
        // Back to muted, so that starting the MIDI player does not hold up the next game's keys
        item(2);
        Phone.waitFor("sound toggled back", () -> muted() == muted, 2000);

        boolean autofire = Phone.flag("GameState", "autofire");
        item(3);
        assertEquals(!autofire, Phone.flag("GameState", "autofire"));

        item(5);
        assertTrue("quit prompt", Phone.flag("MenuScreen", "exitConfirm"));
        Phone.key(Phone.RIGHT_SOFT);
        assertFalse("NO", Phone.flag("MenuScreen", "exitConfirm"));
        assertEquals(6, Phone.num("GameState", "gameState"));

        item(4);
        assertEquals("main menu", 5, Phone.num("GameState", "gameState"));
        assertEquals(0, Phone.num("GameState", "subState"));
        assertEquals("on START", 0, Phone.num("MenuScreen", "menuCursor"));

        Thread.sleep(300);
        play();
        item(5);
        // LEFT_SOFT answers YES. The MIDlet takes a moment to end, so the wait is for the current
        // MIDlet's class to change.
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the MIDlet to end", () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("SiberianStrike"), 3000);
    }
}
