import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Job 14 on a boss stage: on 2-B the U-boat's ten turrets and then its two chain guns are shot down as
 * they fire, which leaves the hull open; its destruction flies the plane out to the stage clear.
 */
public class BossFightTest
{
    @Test
    public void theUBoatIsDestroyedAndEndsStageTwoB() throws Exception
    {
        Phone.startToMenu();
        Phone.set("GameState", "frameRate", 250); // a faster pace, to keep the test short
        Phone.play();
        Object player = Phone.get("GameState", "player");
        player.getClass().getField("state").setByte(player, (byte) 2); // the level exit
        Phone.waitFor("the stage clear", () -> Phone.num("GameState", "subState") == 7, 10000);
        Phone.set("LevelLoader", "currentLevel", (short) 3);
        Phone.key(Phone.FIRE);
        Phone.waitFor("stage 2-B", () -> Phone.num("GameState", "gameState") == 1 && Phone.num("LevelLoader", "lastLevel") == 3, 10000);

        Object boss = null;
        List<Integer> states = new ArrayList<>();
        long end = System.currentTimeMillis() + 60000;
        while (Phone.num("GameState", "gameState") == 1 && System.currentTimeMillis() < end)
        {
            Phone.fightStep();
            for (Object a : (Object[]) Phone.element(Phone.get("LevelLoader", "actorPool"), 0))
            {
                boss = Phone.num(a, "type") == 20200 ? a : boss;
            }
            if (boss != null && (states.isEmpty() || states.get(states.size() - 1) != Phone.num(boss, "state")))
            {
                states.add(Phone.num(boss, "state"));
            }
        }
        assertEquals("turrets, chain guns, the open hull, its destruction", "[0, 1, 9, 10]", states.toString());
        assertEquals("each part counted once as it fell", 0, Phone.num(boss, "timer"));
        assertEquals("stage clear", 7, Phone.num("GameState", "subState"));
        assertEquals(4, Phone.num("LevelLoader", "currentLevel"));
        assertTrue("the plane flew out", Phone.num(player, "y") < -20);
    }
}
