import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Job 6: the help pages step with a key and return to the main menu. From the pause menu (first line of
 * each page skipped, back to the pause menu) it is in PauseMenuItemsTest.
 */
public class ControlsTest
{
    @Test
    public void pagesStepThenBackToTheMenu() throws Exception
    {
        Phone.startToMenu();
        Phone.menuItem(1);
        assertEquals(10, Phone.num("GameState", "subState"));
        assertFalse("from the menu every line shows", Phone.flag("GameState", "helpFromGame"));
        for (int page = 1; page <= 4; page++)
        {
            Phone.key('5');
            assertEquals(page, Phone.num("MenuScreen", "helpPage"));
        }
        Phone.key(Phone.LEFT);
        assertEquals("back to the menu", 0, Phone.num("GameState", "subState"));
        assertEquals(5, Phone.num("GameState", "gameState"));
    }
}
