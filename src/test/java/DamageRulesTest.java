import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules losing a life rests on: each enemy shot on the plane is a hit; one hit past the stage's
 * limit downs it, and the wreck costs a life; the re-entered plane blinks and takes no hits.
 */
public class DamageRulesTest
{
    /** n enemy shots on the plane, heading right, off the screen once they have passed. */
    static void shoot(Object player, int n) throws Exception
    {
        PlayRulesTest.serially(() -> {
            for (int i = 0; i < n; i++)
            {
                Phone.call("LevelLoader", "spawnBullet", Phone.num(player, "x"), Phone.num(player, "y"), 1, 0, 0);
            }
            return true;
        });
        Thread.sleep(150);
    }

    static int shots() throws Exception
    {
        return ((Number) Phone.element(Phone.get("LevelLoader", "activeCounts"), 4)).intValue();
    }

    @Test
    public void hitsPastTheLimitCostALifeThenTheReEntryIsUntouchable() throws Exception
    {
        Phone.startToMenu();
        Phone.menuItem(0);
        Phone.waitFor("play", () -> Phone.num("GameState", "gameState") == 1 && Phone.num("GameState", "entryIndex") >= 2, 10000);
        Object player = Phone.get("GameState", "player");
        // the script's hit limits are read; no more of its enemies
        PlayRulesTest.serially(() -> {
            Phone.set("GameState", "entryIndex", Phone.num("LevelLoader", "entityCount"));
            return true;
        });
        Phone.waitFor("the plane in play", () -> Phone.num(player, "state") == 1 && Phone.num("GameState", "countdown") == 0, 6000);

        int limit = ((short[]) Phone.get("GameState", "hitLimits"))[Phone.num("GameState", "difficulty")];
        assertEquals("stage 1-A's limit, 2 in the script, plus one", 3, limit);
        for (int hit = 1; hit <= limit; hit++)
        {
            shoot(player, 1);
            assertEquals(hit, Phone.num(player, "timer"));
            assertEquals("still flying", 1, Phone.num(player, "state"));
        }
        shoot(player, 1);
        assertEquals("one more hit downs the plane", 4, Phone.num(player, "state"));
        assertEquals("the wreck falls first", 3, Phone.num("GameState", "lives"));
        Phone.waitFor("the re-entry", () -> Phone.num(player, "state") == 1, 3000);
        assertEquals("a life lost", 2, Phone.num("GameState", "lives"));

        shoot(player, 5);
        assertEquals("blinking: the shots pass through", 5, shots());
        assertEquals(0, Phone.num(player, "timer"));
        assertEquals(1, Phone.num(player, "state"));
        Phone.waitFor("the blink to end and the shots to leave", () -> Phone.num("GameState", "countdown") == 0 && shots() == 0, 8000);
        shoot(player, 1);
        assertEquals("then a shot hits again", 1, Phone.num(player, "timer"));
        assertEquals(0, shots());
        assertEquals(2, Phone.num("GameState", "lives"));
    }
}
