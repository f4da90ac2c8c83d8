/*
 * Steps right through all 8 items, checking that the cursor wraps from 7 to 0 and back. It then
 * fires on item 5 to open the hall of fame and returns with a key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: the main menu's 8 items cycle both ways, and fire acts on the item shown. */
public class MainMenuTest
{
    @Test
    public void itemsCycleAndFireActsOnTheItemShown() throws Exception
    {
        Phone.startToMenu();
        for (int i = 1; i <= 8; i++)
        {
            Phone.key(Phone.RIGHT);
            assertEquals(i % 8, Phone.num("MenuScreen", "menuCursor"));
        }
        Phone.key(Phone.LEFT);
        assertEquals("wraps back to QUIT GAME", 7, Phone.num("MenuScreen", "menuCursor"));
        Phone.key(Phone.LEFT);
        // Two more lefts from 7 reach item 5.
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals("HISCORES opens the hall of fame", 4, Phone.num("GameState", "subState"));
        Phone.key(Phone.FIRE);
        assertEquals("a key returns to the menu", 0, Phone.num("GameState", "subState"));
        assertEquals(5, Phone.num("MenuScreen", "menuCursor"));
    }
}
