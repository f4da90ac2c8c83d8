import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 5: AUTOFIRE from the main menu and the pause menu; fire repeats by itself in play; kept in HSRS. */
public class AutofireTest
{
    private static int storedAutofire() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("HSRS", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record[66];
    }

    private static boolean shotInTheAir() throws Exception
    {
        for (Object shot : (Object[]) Phone.element(Phone.get("LevelLoader", "actorPool"), 5))
        {
            if (!(Boolean) Phone.get(shot, "dead"))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void autofireTogglesRepeatsFireAndIsKept() throws Exception
    {
        Phone.startToMenu();
        Phone.menuItem(3);
        assertTrue(Phone.flag("GameState", "autofire"));
        assertEquals(3, Phone.num("MenuScreen", "menuCursor"));
        assertEquals(1, storedAutofire());

        Phone.play();
        // With no key down, every tick fires and counts fireCooldown further below zero.
        Phone.waitFor("fire repeating by itself", () -> Phone.num("GameState", "fireCooldown") < -10, 3000);
        Phone.waitFor("the player's shots in the air", AutofireTest::shotInTheAir, 1000);

        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        assertEquals(false, Phone.flag("GameState", "autofire"));
        assertEquals(0, storedAutofire());
    }
}
