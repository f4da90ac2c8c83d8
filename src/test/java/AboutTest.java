/*
 * Checks menu item 6 against the built descriptor. The about screen (subState 3) shows "version"
 * and the descriptor's MIDlet-Version, and it ignores a key. After about 3 s it gives way to the
 * credits, and a key then returns to the menu with the cursor still on item 6.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Job 8: the about text with the descriptor's MIDlet-Version for 3 s, then the credits roll; a key returns. */
public class AboutTest
{
    @Test
    public void aboutThenCreditsThenKeyReturns() throws Exception
    {
        String version = null;
        for (String line : Files.readAllLines(Paths.get("target/SiberianStrike.jad")))
        {
            if (line.startsWith("MIDlet-Version:"))
            {
                // The prefix is 15 characters long, so substring(15) keeps what follows the colon,
                // and trim drops the space after it.
                version = line.substring(15).trim();
            }
        }
        Phone.startToMenu();
        Phone.menuItem(6);
        long shown = System.currentTimeMillis();
        assertEquals(3, Phone.num("GameState", "subState"));
        assertEquals("version " + version, Phone.element(Phone.get("GameText", "aboutLines"), 2));
        Phone.key(Phone.FIRE);
        assertEquals("a key does not cut the about text short", 3, Phone.num("GameState", "subState"));
        Phone.waitFor("the credits roll", () -> Phone.num("MenuScreen", "splashScroll") > 0, 5000);
        // This passes for anything from 2300 to 3700 ms after the item was chosen.
        assertEquals("about text lasts about 3 s", 3000, System.currentTimeMillis() - shown, 700);
        Phone.waitFor("the credits to scroll on", () -> Phone.num("MenuScreen", "splashScroll") > 10, 2000);
        Phone.key(Phone.FIRE);
        assertEquals("a key returns to the menu", 0, Phone.num("GameState", "subState"));
        assertEquals(6, Phone.num("MenuScreen", "menuCursor"));
    }
}
