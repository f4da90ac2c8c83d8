import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 10: the main menu's QUIT GAME asks YES/NO; NO returns, YES saves and ends the MIDlet. MicroEmulator
 * (started without --quit) then shows its launcher: the JVM lives on. The pause menu's QUIT GAME is in
 * PauseMenuItemsTest.
 */
public class QuitTest
{
    @Test
    public void yesFromTheMenu() throws Exception
    {
        Phone.startToMenu();
        Phone.menuItem(7);
        // Set without saving, so the record shows whether YES saved.
        Phone.set("GameState", "autofire", true);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the MIDlet to end", () -> !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("SiberianStrike"), 3000);
        RecordStore store = RecordStore.openRecordStore("HSRS", false);
        assertEquals("saved on YES", 1, store.getRecord(1)[66]);
        store.closeRecordStore();
    }

    @Test
    public void noReturnsAndLeavesNoPromptForThePauseMenu() throws Exception
    {
        Phone.startToMenu();
        Phone.menuItem(7);
        assertEquals("the prompt", 10, Phone.num("GameState", "gameState"));
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("NO returns to the menu", 5, Phone.num("GameState", "gameState"));
        assertEquals(0, Phone.num("GameState", "subState"));

        Phone.play();
        Phone.key(Phone.RIGHT_SOFT);
        assertEquals("paused", 6, Phone.num("GameState", "gameState"));
        assertFalse("the menu's prompt is not left up in the pause menu", Phone.flag("MenuScreen", "exitConfirm"));
    }
}
