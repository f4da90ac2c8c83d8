/*
 * Plays stage 1-A past GET READY and checks that needsUpdate stays false for about a second. It
 * then forces the level exit by setting the player's state byte to 2, takes the stage clear with
 * fire and waits for 1-B. There needsUpdate must come up once showIntro is off. textLine is
 * sampled every 20 ms until the flag drops, and the distinct values and the time it lasted are
 * checked.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 11: stage 1-A has no briefing; as GET READY ends on 1-B its five lines scroll in, a pair about a second, then go. */
public class BriefingTest
{
    @Test
    public void briefingScrollsOnStageOneBOnly() throws Exception
    {
        Phone.startToMenu();
        Phone.play();
        Phone.waitFor("GET READY to end", () -> !Phone.flag("GameState", "showIntro"), 6000);
        // 20 samples 50 ms apart give about a second without the flag.
        for (int i = 0; i < 20; i++)
        {
            assertFalse("no briefing on 1-A", Phone.flag("GameState", "needsUpdate"));
            Thread.sleep(50);
        }
        Object player = Phone.get("GameState", "player");
        player.getClass().getField("state").setByte(player, (byte) 2); // the level exit
        Phone.waitFor("the stage clear", () -> Phone.num("GameState", "subState") == 7, 10000);
        Phone.key(Phone.FIRE);
        Phone.waitFor("stage 1-B", () -> Phone.num("GameState", "gameState") == 1 && Phone.num("LevelLoader", "lastLevel") == 1, 10000);
        Phone.waitFor("the briefing", () -> Phone.flag("GameState", "needsUpdate"), 6000);
        assertFalse("after GET READY", Phone.flag("GameState", "showIntro"));
        long start = System.currentTimeMillis();
        List<Integer> lines = new ArrayList<>();
        while (Phone.flag("GameState", "needsUpdate") && System.currentTimeMillis() < start + 8000)
        {
            int line = Phone.num("GameState", "textLine");
            // Only changes are recorded, so a pair seen over many samples counts once, giving 2,
            // 4, 6 for three pairs.
            if (lines.isEmpty() || lines.get(lines.size() - 1) != line)
            {
                lines.add(line);
            }
            Thread.sleep(20);
        }
        long shown = System.currentTimeMillis() - start;
        assertArrayEquals("three pairs in turn", new Object[] {2, 4, 6}, lines.toArray());
        assertTrue("about a second a pair: " + shown + " ms", shown > 2000 && shown < 5000);
    }
}
