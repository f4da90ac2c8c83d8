import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The "new" badge on MORE GAMES: on until the first visit, which MoreGamesSave keeps for later starts. */
public class MoreGamesBadgeTest
{
    @Test
    public void visitIsKeptInMoreGamesSave() throws Exception
    {
        Phone.startToMenu();
        assertFalse("a new store shows the badge", Phone.flag("MenuScreen", "moreGamesSaved"));
        Phone.menuItem(4);
        Phone.waitFor("the slides", () -> Phone.num("GameState", "subState") == 13, 3000);
        assertTrue("the badge stops", Phone.flag("MenuScreen", "moreGamesSaved"));
        RecordStore store = RecordStore.openRecordStore("MoreGamesSave", false);
        assertArrayEquals(new byte[] {1}, store.getRecord(1));
        store.closeRecordStore();
        // What the next start reads (GameState.resetGame)
        Phone.set("MenuScreen", "moreGamesSaved", false);
        Phone.call("MenuScreen", "loadSaveFlag");
        assertTrue(Phone.flag("MenuScreen", "moreGamesSaved"));
    }
}
