import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17: * # 1 4 6 8 # on the sound prompt; then # adds a bomb, * a weapon level, 0 sends the plane out. */
public class CheatTest
{
    @Test
    public void cheatKeys() throws Exception
    {
        Phone.start();
        Phone.waitFor("the sound prompt", () -> Phone.num("GameState", "gameState") == 9, 10000);
        for (int code : new int[] {'*', '#', '1', '4', '6', '8', '#'})
        {
            Phone.key(code);
        }
        assertTrue("Cheat Activated", Phone.flag("GameState", "cheatActivated"));
        // The prompt now takes a second a frame, so NO is held that long.
        Phone.hold(Phone.RIGHT_SOFT, 1200);
        Phone.waitFor("the main menu", () -> Phone.num("GameState", "gameState") == 5, 3000);
        Phone.menuItem(0);
        Phone.waitFor("play", () -> Phone.num("GameState", "gameState") == 1, 15000);

        int bombs = Phone.num("GameState", "bombs");
        int weapon = Phone.num("GameState", "weaponLevel");
        Phone.key('#');
        assertEquals(bombs + 1, Phone.num("GameState", "bombs"));
        Phone.key('*');
        assertEquals(weapon + 1, Phone.num("GameState", "weaponLevel"));
        Phone.key('0');
        Phone.waitFor("the level exit", () -> Phone.num(Phone.get("GameState", "player"), "state") == 2
            || Phone.num("LevelLoader", "currentLevel") == 1, 2000);
    }
}
