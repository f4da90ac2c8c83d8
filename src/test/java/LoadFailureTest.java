import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Job 18: a level file that can't be read shows the error screen with the reason. */
public class LoadFailureTest
{
    @Test
    public void errorScreenShowsTheReason() throws Exception
    {
        // An Events.dat whose first level claims 51 events, one more than the loader's buffer holds;
        // it comes before the game's own on the MIDlet's class path.
        Path dir = Files.createTempDirectory("badlevel");
        Files.createDirectories(dir.resolve("LevelDatas"));
        Files.write(dir.resolve("LevelDatas/Events.dat"), new byte[] {0, 0, 51, 0});
        Headless.main(new String[] {"--propertiesjad", "target/SiberianStrike.jad", "--appclasspath", dir.toString(),
            "--appclasspath", "target/classes", "SiberianStrike"});
        Phone.waitFor("the game screen", () -> MIDletBridge.getCurrentMIDlet() != null && Phone.get("SiberianStrike", "canvas") != null, 10000);
        Phone.waitFor("the sound prompt", () -> Phone.num("GameState", "gameState") == 9, 10000);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.menuItem(0);
        Phone.waitFor("the error screen", () -> Phone.num("GameState", "gameState") == 3, 10000);
        String shown = (String) Phone.get("GameState", "bottomText");
        assertTrue(shown, shown.contains("ArrayIndexOutOfBoundsException") && shown.contains("50"));
        Thread.sleep(300);
        assertEquals("it stays", 3, Phone.num("GameState", "gameState"));
    }
}
