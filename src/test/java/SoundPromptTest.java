import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 2: YES on the sound prompt enters the main menu with sound on and the title track played. */
public class SoundPromptTest
{
    @Test
    public void yesTurnsSoundOnAndPlaysTheTitleTrack() throws Exception
    {
        Phone.start();
        Phone.waitFor("the sound prompt", () -> Phone.num("GameState", "gameState") == 9, 10000);
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor("the main menu", () -> Phone.num("GameState", "gameState") == 5 && Phone.num("GameState", "subState") == 0, 2000);
        assertFalse((Boolean) Phone.call("SoundManager", "isMuted"));
        Phone.waitFor("the queued title track to play", () -> Phone.num("SoundManager", "currentTrack") == 0, 2000);
        assertEquals(-1, Phone.num("GameState", "musicCue"));
    }
}
