/*
 * Ends a game with a score that ranks and follows the name entry: letter keys edit the buffer, the
 * last FIRE stores the name in HighScores and in the HSRS record store, and the hall of fame then
 * blinks the new row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 16: a game over with a score that ranks asks for a name, saves it in HSRS, and the hall of fame blinks it. */
public class NameEntryTest
{
    @Test
    public void nameEnteredSavedAndBlinking() throws Exception
    {
        Phone.startToMenu();
        Phone.menuItem(0);
        Phone.waitFor("play", () -> Phone.num("GameState", "gameState") == 1, 10000);
        Object player = Phone.get("GameState", "player");
        // With lives at 0 the shot-down plane ends the game, and the test expects 4200 to rank
        // second, at index 1.
        Phone.set("GameState", "score", 4200);
        Phone.set("GameState", "lives", 0);
        GameOverTest.shootDown(player);
        Phone.waitFor("the name entry", () -> Phone.num("GameState", "gameState") == 5 && Phone.num("GameState", "subState") == 8, 8000);
        assertEquals("2nd place", 1, Phone.num("GameState", "newEntryIndex"));
        assertEquals("TAA", new String((char[]) Phone.get("GameState", "nameBuffer")));

        // The cursor starts on the first letter. LEFT brings it back to the second, so the first
        // FIRE moves to the third and the second FIRE, past it, saves.
        Phone.key(Phone.UP);     // T -> U
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.DOWN);   // A -> Z
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.UP);     // A -> B
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);   // next letter
        assertEquals(8, Phone.num("GameState", "subState"));
        Phone.key(Phone.FIRE);   // past the last: saved
        assertEquals("the hall of fame", 4, Phone.num("GameState", "subState"));
        assertEquals("UZB", ((String[]) Phone.get("HighScores", "names"))[1]);
        assertEquals(4200, ((int[]) Phone.get("HighScores", "scores"))[1]);

        // The offsets read here put the second entry's score as a little-endian int at byte 8, its
        // letters at 12 to 14 and its stage at 15.
        RecordStore rs = RecordStore.openRecordStore("HSRS", false);
        byte[] r = rs.getRecord(1);
        rs.closeRecordStore();
        assertEquals("saved in HSRS, 2nd entry", 4200, ByteBuffer.wrap(r, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals("UZB", new String(r, 12, 3));
        assertEquals("stage 1-A", 0, r[15]);

        // blinkPhase must gain more than 2 in 300 ms, which shows the screen is animating.
        int phase = Phone.num("MenuScreen", "blinkPhase");
        Thread.sleep(300);
        assertTrue("the new row blinks", Phone.num("MenuScreen", "blinkPhase") > phase + 2);
        assertEquals(1, Phone.num("GameState", "newEntryIndex"));
    }
}
