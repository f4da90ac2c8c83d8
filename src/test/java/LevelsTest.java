import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The level data: each of the seven levels loads through LevelLoader from the MIDlet and reaches its
 * end; enemies come, shoot and are shot down; a pickup is taken.
 */
public class LevelsTest
{
    @Test
    public void sevenLevelsLoadAndReachTheirEnd() throws Exception
    {
        Phone.startToMenu();
        Phone.set("GameState", "frameRate", 250); // a faster pace, to keep the test short
        Phone.menuItem(0);
        int bullets = 0;
        int shotDown = 0;
        for (int level = 0; level < 7; level++)
        {
            final int l = level;
            Phone.waitFor("level " + l, () -> Phone.num("GameState", "gameState") == 1 && Phone.num("LevelLoader", "lastLevel") == l, 10000);
            long end = System.currentTimeMillis() + 20000;
            while (Phone.num("GameState", "gameState") == 1 && System.currentTimeMillis() < end)
            {
                Phone.set("GameState", "countdown", 1000); // hits are cleared while it runs, so the plane lives
                Phone.hold(Phone.FIRE, 100);
                bullets = Math.max(bullets, ((short[]) Phone.get("LevelLoader", "activeCounts"))[4]);
            }
            assertEquals("stage clear after level " + l, 7, Phone.num("GameState", "subState"));
            assertEquals(l + 1, Phone.num("LevelLoader", "currentLevel"));
            assertTrue("enemies came on level " + l, Phone.num("GameState", "totalEnemies") > 0);
            shotDown += Phone.num("GameState", "shotDown");
            if (l == 0)
            {
                assertTrue("the power-up was taken", Phone.num("GameState", "hitStreak") > 0);
            }
            if (l < 6)
            {
                Phone.key(Phone.FIRE);
            }
        }
        assertTrue("enemies shot", bullets > 0);
        assertTrue("enemies were shot down", shotDown > 0);
    }
}
