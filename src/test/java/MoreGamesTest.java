/*
 * Records every emulator message's text, then opens menu item 4. It checks that the slides step
 * and wrap, and that the panel's two rows act on fire: row 0 returns to the slides, row 1 to the
 * menu. Fire on the slides then ends the MIDlet with a message naming the expected link.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Job 9: the More Games slides, their panel, and fire on a slide's link. */
public class MoreGamesTest
{
    @Test
    public void slidesPanelAndLink() throws Exception
    {
        // MicroEmulator answers platformRequest with an info message; no browser, no network.
        List<String> asked = new ArrayList<>();
        Message.addListener((level, title, text, ex) -> asked.add(text));
        Phone.startToMenu();
        Phone.menuItem(4);
        Phone.waitFor("the slides", () -> Phone.num("GameState", "subState") == 13, 3000);
        Phone.key(Phone.RIGHT);
        assertEquals(1, Phone.num("MenuScreen", "slideIndex"));
        Phone.key(Phone.LEFT);
        // From slide 1, two lefts reach 0 and then wrap to the last slide, 3.
        Phone.key(Phone.LEFT);
        assertEquals("wraps to the portal slide", 3, Phone.num("MenuScreen", "slideIndex"));

        Phone.key(Phone.RIGHT_SOFT);
        // panelState is -1 while only the slides show; 0 and 1 are the highlighted panel row.
        assertEquals("panel open", 0, Phone.num("MenuScreen", "panelState"));
        Phone.key(Phone.DOWN);
        assertEquals(1, Phone.num("MenuScreen", "panelState"));
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertEquals("back to the slides", -1, Phone.num("MenuScreen", "panelState"));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals("back to the menu", 0, Phone.num("GameState", "subState"));

        Phone.menuItem(4);
        Phone.waitFor("the slides", () -> Phone.num("GameState", "subState") == 13, 3000);
        Phone.key(Phone.FIRE);
        // The current MIDlet changes once the game ends, so its class name is compared.
        Phone.waitFor("the MIDlet to end", () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("SiberianStrike"), 3000);
        assertTrue(asked.toString(), asked.toString().contains("http://localhost/asp2"));
    }
}
