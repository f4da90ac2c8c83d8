/*
 * Starts the MIDlet and times the splash (game state 8) until the sound prompt (game state 9).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the splash, then the sound prompt. */
public class StartTest
{
    @Test
    public void splashThenSoundPrompt() throws Exception
    {
        Phone.start();
        Phone.waitFor("the splash", () -> Phone.num("GameState", "gameState") == 8, 3000);
        long shown = System.currentTimeMillis();
        Phone.waitFor("the sound prompt", () -> Phone.num("GameState", "gameState") == 9, 5000);
        long splash = System.currentTimeMillis() - shown;
        // A 700 ms delta accepts 1300 to 2700 ms, covering the polling delay of both waits.
        assertEquals("splash lasts about 2 s", 2000, splash, 700);
    }
}
