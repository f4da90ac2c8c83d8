import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 12: arrows and 2 4 6 8 move the plane inside the play area, fire shoots, the terrain scrolls,
 * the level's enemies spawn, shoot and are shot down for score, and the HUD follows the score.
 */
public class PlayTest
{
    @Test
    public void planeMovesShootsAndScores() throws Exception
    {
        Phone.startToMenu();
        Phone.menuItem(0);
        Phone.waitFor("play", () -> Phone.num("GameState", "gameState") == 1, 10000);
        Object player = Phone.get("GameState", "player");
        Phone.waitFor("the plane in play", () -> Phone.num(player, "state") == 1, 10000);

        Phone.key(Phone.FIRE);
        assertTrue("fire shoots", ((Number) Phone.element(Phone.get("LevelLoader", "activeCounts"), 5)).intValue() > 0);
        int x = Phone.num(player, "x");
        Phone.hold(Phone.LEFT, 400);
        assertTrue("left", Phone.num(player, "x") < x);
        Phone.hold('4', 1500);
        assertEquals("left edge of the play area", 12, Phone.num(player, "x"));
        Phone.hold('6', 400);
        assertTrue("6 moves right", Phone.num(player, "x") > 12);
        Phone.hold(Phone.RIGHT, 1500);
        assertEquals("right edge", 108, Phone.num(player, "x"));
        Phone.hold('2', 2000);
        assertEquals("top edge", 12, Phone.num(player, "y"));
        Phone.hold(Phone.DOWN, 2000);
        assertEquals("bottom edge", 116, Phone.num(player, "y"));

        int column = Phone.num("GameState", "column"), scroll = Phone.num("GameState", "scrollPos");
        assertTrue("the level's enemies spawned", Phone.num("GameState", "totalEnemies") > 0);
        // the skimmers at x 60 fire once as they leave their hover; then the plane goes under them and fires
        Phone.waitFor("an enemy shot", () -> ((Number) Phone.element(Phone.get("LevelLoader", "activeCounts"), 4)).intValue() > 0, 15000);
        assertTrue("the terrain scrolled", Phone.num("GameState", "column") * 1024 + Phone.num("GameState", "scrollPos") > column * 1024 + scroll);
        Phone.hold(Phone.LEFT, 500);
        for (int i = 0; i < 40 && Phone.num("GameState", "shotDown") == 0; i++)
        {
            Phone.key('5');
        }
        assertTrue("an enemy was shot down", Phone.num("GameState", "shotDown") > 0);
        assertTrue("and scored", Phone.num("GameState", "score") >= 10);
        Phone.waitFor("the HUD to show the score", () -> Phone.num("GameState", "lastDrawnScore") == Phone.num("GameState", "score"), 1000);
    }
}
