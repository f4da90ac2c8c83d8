import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 4: SOUND in the main menu switches sound on and off; the label reads the same value. The pause
 * menu's SOUND is in PauseMenuItemsTest.
 */
public class SoundSettingTest
{
    private static boolean muted() throws Exception
    {
        return (Boolean) Phone.call("SoundManager", "isMuted");
    }

    @Test
    public void soundTogglesFromTheMenu() throws Exception
    {
        Phone.startToMenu();
        assertEquals("NO on the prompt mutes: the label reads SOUND OFF", true, muted());
        Phone.menuItem(2);
        Phone.waitFor("sound on", () -> !muted(), 2000);
        assertEquals("the cursor stays on SOUND", 2, Phone.num("MenuScreen", "menuCursor"));
        assertEquals(0, Phone.num("GameState", "subState"));
    }
}
