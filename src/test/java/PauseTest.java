/*
 * Pauses play in two ways, with the right soft key and by covering the canvas with another screen.
 * It checks that FIRE on RESUME starts play again. Terrain position read before and after each
 * step tells stopped frames from running ones.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 13: the right soft key in play, or the canvas hidden, opens the pause menu; RESUME goes on playing. */
public class PauseTest
{
    @Test
    public void pauseAndResume() throws Exception
    {
        Phone.startToMenu();
        Phone.menuItem(0);
        Phone.waitFor("play", () -> Phone.num("GameState", "gameState") == 1, 15000);
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("paused", 6, Phone.num("GameState", "gameState"));
        assertEquals("on RESUME", 0, Phone.num("MenuScreen", "menuCursor"));
        // An unchanged scrollPos after 500 ms shows that paused frames no longer move the terrain.
        int column = Phone.num("GameState", "column");
        int scroll = Phone.num("GameState", "scrollPos");
        Thread.sleep(500);
        assertEquals("play stands still", scroll, Phone.num("GameState", "scrollPos"));
        Phone.key(Phone.FIRE);
        assertEquals("playing", 1, Phone.num("GameState", "gameState"));
        // A change in either value counts as scrolling.
        Phone.waitFor("the terrain to scroll on", () -> Phone.num("GameState", "scrollPos") != scroll
            || Phone.num("GameState", "column") != column, 3000);

        // Another screen over the canvas (a call, say) pauses play too.
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Displayable game = display.getCurrent();
        // The game sees its canvas hidden and pauses without any key.
        display.setCurrent(new Form("call"));
        Phone.waitFor("the pause menu", () -> Phone.num("GameState", "gameState") == 6, 3000);
        // Showing the canvas again does not resume play: 300 ms later it is still paused, until
        // FIRE.
        display.setCurrent(game);
        Thread.sleep(300);
        assertEquals(6, Phone.num("GameState", "gameState"));
        Phone.key(Phone.FIRE);
        assertTrue("playing after RESUME", Phone.num("GameState", "gameState") == 1);
    }
}
