/*
 * Plays level 0 to its end by stepping the fight until the plane is in state 2, then checks the
 * stage clear screen (game state 5, sub-state 7), the advanced level number and the kill rate. It
 * then sets the level number to 6 so FIRE loads the last level, plays that one the same way, and
 * checks that FIRE after its stage clear starts the ending with its text rolling.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: at the level's end the plane flies out, "Stage clear!" shows, a key loads the next level; after the last the ending rolls. */
public class StageClearTest
{
    /**
     * Needs the level already loaded, since the first wait matches level against lastLevel;
     * Phone.fightStep runs inside the 40 s wait so the plane keeps fighting until the script ends
     * the level.
     */
    private static void playToStageClear(int level) throws Exception
    {
        Phone.waitFor("level " + level, () -> Phone.num("GameState", "gameState") == 1 && Phone.num("LevelLoader", "lastLevel") == level, 10000);
        Object player = Phone.get("GameState", "player");
        Phone.waitFor("the level's end", () -> {
            Phone.fightStep();
            return Phone.num(player, "state") == 2;
        }, 40000);
        Phone.waitFor("the stage clear", () -> Phone.num("GameState", "gameState") == 5 && Phone.num("GameState", "subState") == 7, 5000);
        assertTrue("the plane flew out at the top", Phone.num(player, "state") == 2 && Phone.num(player, "y") < -20);
        assertEquals(level + 1, Phone.num("LevelLoader", "currentLevel"));
        Phone.waitFor("the stage clear drawn", () -> !Phone.flag("MenuScreen", "stageClearRedraw"), 2000);
        int shot = Phone.num("GameState", "shotDown");
        assertTrue("shot down " + shot + " of the enemies that came", shot > 0 && shot <= Phone.num("GameState", "totalEnemies"));
        // The rank check uses integer division, so 7 shot of 20 gives 7 * 100 / 20 = 35 and 2 of 3
        // gives 66.
        assertEquals("the rank reads the kill rate", shot * 100 / Phone.num("GameState", "totalEnemies"), Phone.num("GameState", "killPercent"));
    }

    @Test
    public void stageClearThenNextLevelThenTheEnding() throws Exception
    {
        Phone.startToMenu();
        Phone.set("GameState", "frameRate", 250); // a faster pace, to keep the test short
        Phone.menuItem(0);
        playToStageClear(0);
        // FIRE after the stage clear loads currentLevel, so setting it here makes the next level 6
        // instead of 1.
        Phone.set("LevelLoader", "currentLevel", (short) 6); // on to the last level
        Phone.key(Phone.FIRE);
        playToStageClear(6);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the ending", () -> Phone.num("GameState", "subState") == 9, 2000);
        int line = Phone.num("MenuScreen", "creditsLine");
        // The line is read once the ending shows; rising by more than one means at least two lines
        // have rolled.
        Phone.waitFor("the ending text rolling", () -> Phone.num("MenuScreen", "creditsLine") > line + 1, 5000);
    }
}
