import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The level data: each of the seven levels loads through LevelLoader from the MIDlet and reaches its
 * end, 1-B, 2-B and 4-B with their boss destroyed; every kind of enemy comes, they shoot and are shot
 * down; a pickup is taken.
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
        Set<Integer> kinds = new TreeSet<>();
        for (int level = 0; level < 7; level++)
        {
            final int l = level;
            Phone.waitFor("level " + l, () -> Phone.num("GameState", "gameState") == 1 && Phone.num("LevelLoader", "lastLevel") == l, 10000);
            long end = System.currentTimeMillis() + 60000;
            while (Phone.num("GameState", "gameState") == 1 && System.currentTimeMillis() < end)
            {
                Phone.fightStep();
                bullets = Math.max(bullets, ((short[]) Phone.get("LevelLoader", "activeCounts"))[4]);
                for (Object a : (Object[]) Phone.element(Phone.get("LevelLoader", "actorPool"), 0))
                {
                    kinds.add(Phone.num(a, "type"));
                }
            }
            Phone.waitFor("stage clear after level " + l, () -> Phone.num("GameState", "subState") == 7, 2000);
            assertEquals(l + 1, Phone.num("LevelLoader", "currentLevel"));
            assertTrue("enemies came on level " + l, Phone.num("GameState", "totalEnemies") > 0);
            shotDown += Phone.num("GameState", "shotDown");
            if (l == 1 || l == 3 || l == 6)
            {
                int boss = l == 1 ? 10200 : l == 3 ? 20200 : 30200;
                for (Object a : (Object[]) Phone.element(Phone.get("LevelLoader", "actorPool"), 0))
                {
                    assertTrue("the boss of level " + l + " destroyed", Phone.num(a, "type") != boss || Phone.num(a, "health") <= 0);
                }
                assertTrue(kinds.contains(boss));
            }
            if (l == 0)
            {
                assertTrue("the power-up was taken", Phone.num("GameState", "weaponLevel") > 0);
            }
            if (l < 6)
            {
                // a key on the stage clear loads the next level (pressed again if the run loop missed it)
                Phone.waitFor("a key taken", () -> {
                    Phone.key(Phone.FIRE);
                    return Phone.num("GameState", "subState") != 7;
                }, 5000);
            }
        }
        for (int kind : new int[] {10100, 20100, 30100, 40100, 50100, 60100, 400, 500, 600, 700, 800, 10300, 20300, 30300, 40300, 50300})
        {
            assertTrue(kind + " came: " + kinds, kinds.contains(kind));
        }
        assertTrue("enemies shot", bullets > 0);
        assertTrue("enemies were shot down", shotDown > 0);
    }
}
