import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.junit.Test;

/**
 * The level script's rows, ticked through GameLogic.update in a running level: 100 sets the scroll
 * speed, rows fire in order by (screen, pixel), 999 ends the level only while the player is in state 1.
 */
public class ScriptRulesTest
{
    private static short[] row(int screen, int pixel, int code, int f9)
    {
        short[] r = new short[16];
        r[0] = (short) screen;
        r[1] = (short) pixel;
        r[2] = (short) code;
        r[9] = (short) f9;
        return r;
    }

    private static MethodHandle update;

    /** One tick of GameLogic.update (a method handle: reflection would make an accessor class the MIDlet's loader refuses). */
    private static void tick() throws Throwable
    {
        if (update == null)
        {
            update = MethodHandles.publicLookup().findStatic(Phone.type("GameLogic"), "update", MethodType.methodType(void.class));
        }
        update.invoke();
    }

    @Test
    public void rowsFireInOrderAndTheEndWaitsForThePlayer() throws Throwable
    {
        Phone.startToMenu();
        Phone.menuItem(0);
        Phone.waitFor("play", () -> Phone.num("GameState", "gameState") == 1, 10000);
        Phone.set("GameState", "paused", true); // the run loop stops drawing: only this test ticks the logic
        Thread.sleep(200);
        short[][] table = (short[][]) Phone.get("LevelLoader", "entityTable");
        table[0] = row(0, 0, 100, 16);
        table[1] = row(0, 40, 200, 0); // toggles toggleA
        table[2] = row(0, 20, 201, 0); // toggles toggleB: its pixel comes first, its turn after row 1
        table[3] = row(1, 0, 201, 0);  // waits for the next screen
        table[4] = row(1, 0, 999, 0);
        Phone.set("LevelLoader", "entityCount", (short) 5);
        Phone.set("GameState", "entryIndex", 0);
        Phone.set("GameState", "column", 0);
        Phone.set("GameState", "scrollPos", 0);
        Phone.set("GameState", "toggleA", false);
        Phone.set("GameState", "toggleB", false);

        tick();
        assertEquals("100 sets the scroll speed", 16, Phone.num("GameState", "scrollSpeed"));
        while (!Phone.flag("GameState", "toggleA"))
        {
            assertFalse("a row waits for the one before it", Phone.flag("GameState", "toggleB"));
            tick();
        }
        assertTrue("row 1 fires at its pixel", Phone.num("GameState", "scrollPos") >> 3 >= 40);
        tick();
        assertTrue("row 2 fires right after", Phone.flag("GameState", "toggleB"));
        while (Phone.flag("GameState", "toggleB"))
        {
            assertEquals("row 3 waits for screen 1", 0, Phone.num("GameState", "column"));
            tick();
        }
        assertEquals(1, Phone.num("GameState", "column"));

        Object player = Phone.get("GameState", "player");
        player.getClass().getField("state").set(player, (byte) 3);
        for (int i = 0; i < 5; i++)
        {
            tick();
        }
        assertEquals("999 waits while the player is not in state 1", 4, Phone.num("GameState", "entryIndex"));
        assertEquals(3, Phone.num(player, "state"));
        player.getClass().getField("state").set(player, (byte) 1);
        tick();
        assertEquals("999 starts the fly-out", 2, Phone.num(player, "state"));
        assertEquals(5, Phone.num("GameState", "entryIndex"));
    }
}
