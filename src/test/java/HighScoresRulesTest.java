/*
 * Calls HighScores directly while the menu is up, with each call made through
 * PlayRulesTest.serially. Before each test the HSRS store is deleted and load reseeds the
 * defaults. The first test checks where a score lands and which screen follows. The second checks
 * the saved record byte by byte, reads an edited copy back, and shows that a record cut short
 * falls back to the defaults and removes the store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the hall of fame rests on: where insertScore places a score, and the HSRS record. */
public class HighScoresRulesTest
{
    /**
     * These are the seeded scores, best first; index 7 is the one a new score must beat.
     */
    static final int[] DEFAULTS = {4500, 4000, 3500, 3000, 2500, 2000, 1500, 1000};

    @BeforeClass
    public static void menu() throws Exception
    {
        Phone.startToMenu();
    }

    /** The default table, as a first start seeds it, and the menu showing. */
    @Before
    public void defaults() throws Exception
    {
        // With the store gone, load seeds the defaults. subState 0 puts the menu back after a test
        // has left name entry or the hall of fame showing.
        PlayRulesTest.serially(() -> {
            RecordStore.deleteRecordStore("HSRS");
            Phone.call("HighScores", "load");
            Phone.set("GameState", "subState", 0);
            return true;
        });
    }

    static void insert(int score) throws Exception
    {
        PlayRulesTest.serially(() -> {
            Phone.call("HighScores", "insertScore", score);
            return true;
        });
    }

    static String[] names() throws Exception
    {
        return (String[]) Phone.get("HighScores", "names");
    }

    static int[] scores() throws Exception
    {
        return (int[]) Phone.get("HighScores", "scores");
    }

    @Test
    public void insertScorePlacesBelowEqualScoresAndDropsTheLast() throws Exception
    {
        // The new entry's level is taken from currentLevel.
        Phone.set("LevelLoader", "currentLevel", (short) 5);
        // 4501 beats 4500, so it takes index 0 and 1000 falls off the end.
        insert(4501);
        assertArrayEquals(new int[] {4501, 4500, 4000, 3500, 3000, 2500, 2000, 1500}, scores());
        assertEquals("the new entry's level", 5, ((int[]) Phone.get("HighScores", "levels"))[0]);
        assertEquals("the old first moved down", "UAA", names()[1]);
        assertEquals("name entry", 8, Phone.num("GameState", "subState"));
        assertEquals(0, Phone.num("GameState", "newEntryIndex"));
        assertEquals("first letter", 0, Phone.num("GameState", "nameCursor"));

        defaults();
        // 3000 equals index 3, so it lands at index 4. 2500 to 1500 move down one, taking TAZ from
        // index 4 to 5, and 1000 drops.
        insert(3000);
        assertEquals("a tie ranks below the entry it equals", 4, Phone.num("GameState", "newEntryIndex"));
        assertArrayEquals(new int[] {4500, 4000, 3500, 3000, 3000, 2500, 2000, 1500}, scores());
        assertEquals("the name offered is the displaced entry's", "TAZ", new String((char[]) Phone.get("GameState", "nameBuffer")));
        assertEquals("TAZ", names()[5]);

        defaults();
        // A score only equal to the last one does not beat it, so the table is unchanged and no
        // row blinks.
        insert(1000);
        assertEquals("equal to the last: no rank, the hall of fame", 4, Phone.num("GameState", "subState"));
        assertEquals(-1, Phone.num("GameState", "newEntryIndex"));
        assertArrayEquals(DEFAULTS, scores());
    }

    @Test
    public void recordIsEightEntriesThenThreeFlags() throws Exception
    {
        Phone.set("LevelLoader", "currentLevel", (short) 7);
        insert(70000);
        PlayRulesTest.serially(() -> {
            Phone.set("GameState", "vibrateOn", true);
            Phone.set("GameState", "autofire", true);
            Phone.call("SoundManager", "setMuted", false);
            Phone.call("HighScores", "save");
            return true;
        });
        RecordStore rs = RecordStore.openRecordStore("HSRS", false);
        byte[] r = rs.getRecord(1);
        assertEquals(75, r.length);
        // 70000 = 0x11170, little-endian; name; level
        assertArrayEquals(new byte[] {0x70, 0x11, 1, 0, 'U', 'A', 'A', 7}, Arrays.copyOfRange(r, 0, 8));
        // Entry k starts at byte 8k: a 4-byte score, three name characters and a level byte, so
        // index 7 sits at 56.
        assertArrayEquals("entry 8 (index 7): 1500 = 0x5DC, TAZ, level 1", new byte[] {(byte) 0xDC, 5, 0, 0, 'T', 'A', 'Z', 1}, Arrays.copyOfRange(r, 56, 64));
        // With setMuted(false) called before save, the sound byte is 0.
        assertArrayEquals("vibration, sound, autofire", new byte[] {1, 0, 1}, Arrays.copyOfRange(r, 64, 67));
        assertArrayEquals(new byte[8], Arrays.copyOfRange(r, 67, 75));

        // load reads the same layout back
        r[8] = 0x10; r[9] = 0x27; r[12] = 'X'; r[64] = 0; r[66] = 0;
        rs.setRecord(1, r, 0, 75);
        rs.closeRecordStore();
        // The edits give entry 1 a score of 10000 (0x2710) and the first letter X, and clear the
        // vibration and autofire bytes.
        Phone.call("HighScores", "load");
        assertEquals(10000, scores()[1]);
        assertEquals("XAA", names()[1]);
        assertEquals(7, ((int[]) Phone.get("HighScores", "levels"))[0]);
        assertFalse(Phone.flag("GameState", "vibrateOn"));
        assertFalse(Phone.flag("GameState", "autofire"));

        // a record too short for the flags: defaults, and the store is deleted
        rs = RecordStore.openRecordStore("HSRS", false);
        // 66 bytes stop short of the autofire byte, which makes load reset the table to the
        // defaults and delete HSRS.
        rs.setRecord(1, r, 0, 66);
        rs.closeRecordStore();
        Phone.call("HighScores", "load");
        assertArrayEquals(DEFAULTS, scores());
        assertEquals("UAA", names()[0]);
        // listRecordStores returns null when no store is left, so both cases count.
        assertTrue("HSRS deleted", RecordStore.listRecordStores() == null || !Arrays.asList(RecordStore.listRecordStores()).contains("HSRS"));
    }
}
