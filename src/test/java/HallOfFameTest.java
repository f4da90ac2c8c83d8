/*
 * After a first start, opens menu item 5 and checks the hall of fame (subState 4). It checks that
 * no row blinks, the default names, scores and levels HighScores holds, and the level-to-stage
 * pairs behind the labels. It also checks that a blink phase advances between frames, and that a
 * key returns to the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 7: menu item HISCORES shows the 8 best scores with names and levels, here the defaults the first start wrote to HSRS. */
public class HallOfFameTest
{
    @Test
    public void bestEightWithNamesAndLevels() throws Exception
    {
        Phone.startToMenu();
        RecordStore rs = RecordStore.openRecordStore("HSRS", false);
        // 75 bytes are eight 8-byte entries, three flag bytes and eight zero bytes, the layout
        // HighScoresRulesTest checks.
        assertEquals("the first start wrote the table", 75, rs.getRecord(1).length);
        rs.closeRecordStore();

        Phone.menuItem(5);
        assertEquals("HALL OF FAME", 4, Phone.num("GameState", "subState"));
        assertEquals("no row blinks", -1, Phone.num("GameState", "newEntryIndex"));
        assertArrayEquals(new String[] {"UAA", "TAA", "TAA", "TAA", "TAZ", "UAA", "TAZ", "UAA"}, (String[]) Phone.get("HighScores", "names"));
        assertArrayEquals(new int[] {4500, 4000, 3500, 3000, 2500, 2000, 1500, 1000}, (int[]) Phone.get("HighScores", "scores"));
        int[] levels = (int[]) Phone.get("HighScores", "levels");
        assertArrayEquals(new int[] {3, 3, 3, 2, 2, 1, 1, 0}, levels);
        int[][] pairs = (int[][]) Phone.get("LevelLoader", "levelPairs");
        assertArrayEquals("level 3 is shown as lv2B", new int[] {2, 2}, pairs[3]);
        assertArrayEquals("level 0 as lv1A", new int[] {1, 1}, pairs[0]);
        int phase = Phone.num("MenuScreen", "blinkPhase");
        // 200 ms lets several frames pass, so a larger phase shows the screen is redrawn and not
        // drawn once.
        Thread.sleep(200);
        assertTrue("drawn every frame", Phone.num("MenuScreen", "blinkPhase") > phase);

        Phone.key(Phone.FIRE);
        assertEquals("a key returns to the menu", 0, Phone.num("GameState", "subState"));
    }
}
