import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: menu item START loads level 1 behind the loading bar, shows GET READY, and play begins with 3 lives. */
public class NewGameTest
{
    @Test
    public void startLoadsStageOneAndPlayBegins() throws Exception
    {
        Phone.startToMenu();
        Phone.menuItem(0);
        Phone.waitFor("play", () -> Phone.num("GameState", "gameState") == 1, 10000);
        assertEquals("the loading bar ran to its end", 100, Phone.num("GameState", "loadProgress"));
        assertEquals(0, Phone.num("LevelLoader", "currentLevel"));
        // level 1's script from LevelDatas: scroll speed, hit limits, five entries and the end row
        assertEquals(8, Phone.num("LevelLoader", "entityCount"));
        Object first = Phone.element(Phone.get("LevelLoader", "entityTable"), 0);
        assertEquals(100, ((Number) Phone.element(first, 2)).intValue());
        Object pair = Phone.element(Phone.get("LevelLoader", "levelPairs"), 0);
        assertEquals("STAGE 1-", 1, Phone.element(pair, 0));
        assertEquals("-A", 1, Phone.element(pair, 1));
        assertTrue("GET READY! is shown", Phone.flag("GameState", "showIntro"));
        assertEquals(3, Phone.num("GameState", "lives"));

        Object player = Phone.get("GameState", "player");
        Phone.waitFor("the intro to end", () -> !Phone.flag("GameState", "showIntro"), 6000);
        assertEquals("the plane is in play", 1, Phone.num(player, "state"));
        assertEquals(0, Phone.num("GameState", "countdown"));
        assertTrue("the terrain scrolls", Phone.num("GameState", "scrollPos") > 0 || Phone.num("GameState", "column") > 0);
    }
}
