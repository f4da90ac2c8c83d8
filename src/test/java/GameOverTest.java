import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 15: shot down, the plane costs a life and re-enters; with no lives left GAME OVER, then the score is ranked. */
public class GameOverTest
{
    /** Enemy shots, from the game's own spawn code, on the plane until it goes down (state 4). */
    static void shootDown(Object player) throws Exception
    {
        Phone.waitFor("the plane in play", () -> Phone.num(player, "state") == 1 && Phone.num("GameState", "countdown") == 0, 8000);
        for (int i = 0; i < 40 && Phone.num(player, "state") == 1; i++)
        {
            PlayRulesTest.serially(() -> {
                Phone.call("LevelLoader", "spawnBullet", Phone.num(player, "x"), Phone.num(player, "y"), 0, 1, 0);
                return true;
            });
            Thread.sleep(150);
        }
        assertEquals("the plane is down", 4, Phone.num(player, "state"));
    }

    @Test
    public void lifeLostThenGameOver() throws Exception
    {
        Phone.startToMenu();
        Phone.menuItem(0);
        Phone.waitFor("play", () -> Phone.num("GameState", "gameState") == 1, 10000);
        Object player = Phone.get("GameState", "player");

        shootDown(player);
        Phone.waitFor("the plane to re-enter", () -> Phone.num(player, "state") == 1, 3000);
        assertEquals("a life lost", 2, Phone.num("GameState", "lives"));
        assertTrue("blinking, out of harm's way", Phone.num("GameState", "countdown") > 0);
        assertEquals(60, Phone.num(player, "x"));

        Phone.set("GameState", "lives", 0);
        shootDown(player);
        Phone.waitFor("GAME OVER", () -> Phone.num("GameState", "gameState") == 7, 3000);
        long shown = System.currentTimeMillis();
        // a score of 0 does not rank: the hall of fame
        Phone.waitFor("the ranking", () -> Phone.num("GameState", "gameState") == 5 && Phone.num("GameState", "subState") == 4, 6000);
        assertTrue("GAME OVER stays 60 frames", System.currentTimeMillis() - shown > 2000);
        assertEquals("no row blinks", -1, Phone.num("GameState", "newEntryIndex"));
        Phone.key(Phone.FIRE);
        assertEquals("back to the menu", 0, Phone.num("GameState", "subState"));
    }
}
