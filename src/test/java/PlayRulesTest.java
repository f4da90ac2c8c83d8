/*
 * Checks play rules against one running game: hit boxes, shot damage and scoring, pickups and
 * their caps, the mega-bomb, the mega-ray, and how spawn code resets reused actor slots.
 * @BeforeClass starts the game and empties the level script, and @Before puts the plane back and
 * releases leftover actors. Spawns, releases and the reset run through serially, which runs them
 * on the display thread between frames. enemy and pickup create an actor with the game's spawn
 * calls and find it with live. The tests use pools 0 for enemies, 1 for pickups, 2 for wingmen, 4
 * for enemy shots and 5 for player shots.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The rules play rests on: hit boxes, shots against enemies, each pickup, the mega-bomb and the
 * mega-ray. One game is started through the menu; the level's script is stopped after its first
 * entries, and each case places its enemies and pickups with the game's own spawn code.
 */
public class PlayRulesTest
{
    /**
     * Shared by every case, since all of them run in the one game started in play.
     */
    static Object player;

    @BeforeClass
    public static void play() throws Exception
    {
        Phone.startToMenu();
        Phone.menuItem(0);
        // An entryIndex of at least 2 shows the script's first rows have run. Setting it to
        // entityCount then leaves no rows, so the script adds nothing more, and firstWaveStarted
        // is set true.
        Phone.waitFor("play", () -> Phone.num("GameState", "gameState") == 1 && Phone.num("GameState", "entryIndex") >= 2, 10000);
        player = Phone.get("GameState", "player");
        serially(() -> {
            Phone.set("GameState", "entryIndex", (int) Phone.num("LevelLoader", "entityCount"));
            Phone.set("GameLogic", "firstWaveStarted", true);
            return true;
        });
        // A countdown of 0 with player state 1 means the plane is in play.
        Phone.waitFor("the plane in play", () -> Phone.num("GameState", "countdown") == 0 && Phone.num(player, "state") == 1, 6000);
    }

    /** The plane back at its start point, unhit; no enemies, items or shots left from another case. */
    @Before
    public void clear() throws Exception
    {
        // Pool 2, the wingmen, is left as it is. releaseActor is called on every slot, live or
        // not.
        serially(() -> {
            put(player, "x", 60);
            put(player, "y", 116);
            put(player, "timer", 0);
            for (int pool : new int[] {0, 1, 4, 5})
            {
                Object slots = Phone.element(Phone.get("LevelLoader", "actorPool"), pool);
                for (int i = 0; i < java.lang.reflect.Array.getLength(slots); i++)
                {
                    Phone.call("LevelLoader", "releaseActor", Phone.element(slots, i));
                }
            }
            return true;
        });
    }

    /** Runs an action between two of the game's frames, on the thread that paints them. */
    static void serially(Phone.Check action) throws Exception
    {
        // callSerially queues the action on the display's event thread, and the future carries
        // back its end or its exception. get gives up after 5 seconds with a TimeoutException, or
        // throws an ExecutionException that wraps the action's failure.
        CompletableFuture<Object> done = new CompletableFuture<>();
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            try
            {
                action.holds();
                done.complete(null);
            }
            catch (Throwable e)
            {
                done.completeExceptionally(e);
            }
        });
        done.get(5, TimeUnit.SECONDS);
    }

    static void put(Object target, String name, int value) throws Exception
    {
        // getField finds only public fields, declared or inherited. A short field gets the value
        // cast, so 50 is stored as (short) 50. Any other field is given the boxed int.
        java.lang.reflect.Field f = target.getClass().getField(name);
        f.set(target, f.getType() == short.class ? (Object) (short) value : (Object) value);
    }

    static int count(int pool) throws Exception
    {
        return ((Number) Phone.element(Phone.get("LevelLoader", "activeCounts"), pool)).intValue();
    }

    /** The first live actor of a pool with the given field values (name, value, ...), or null. */
    static Object live(int pool, Object... values) throws Exception
    {
        Object slots = Phone.element(Phone.get("LevelLoader", "actorPool"), pool);
        for (int i = 0; i < java.lang.reflect.Array.getLength(slots); i++)
        {
            Object a = Phone.element(slots, i);
            // A slot matches when it is not dead and every name-value pair equals. With no pairs,
            // as in live(4), the first live slot is returned.
            boolean match = !(Boolean) Phone.get(a, "dead");
            for (int v = 0; v < values.length; v += 2)
            {
                match &= Phone.num(a, (String) values[v]) == (Integer) values[v + 1];
            }
            if (match)
            {
                return a;
            }
        }
        return null;
    }

    /** A target that stays put, from a level-script row: 10100 a flyer (layer 3), 600 a ground label (layer 0). */
    static Object enemy(int code, int x, int y, int health) throws Exception
    {
        // Only fields 5, 6 and 7 of the 16-short row are filled: health, x and y. For 10100 the
        // row carries twice the health, and the tests then read the flyer's health as the value
        // passed in, for example 48 before the first shot.
        short[] def = new short[16];
        def[5] = (short) (code == 10100 ? 2 * health : health);
        def[6] = (short) x;
        def[7] = (short) y;
        Object[] made = new Object[1];
        serially(() -> {
            Phone.call("LevelLoader", "spawnEntity", code, def);
            // The lookup runs in the same serial step as the spawn, before any frame can move the
            // actor. A 600 ground label is found 7 pixels above the row's y, so 117 gives 110.
            made[0] = live(0, "x", x, "y", code == 600 ? y - 7 : y);
            return true;
        });
        return made[0];
    }

    static Object pickup(int type) throws Exception
    {
        Object[] made = new Object[1];
        serially(() -> {
            // The pickup appears on the plane, so the following frames collect it. It is found as
            // the live pickup with timer 0.
            Phone.call("LevelLoader", "spawnAt", type, Phone.num(player, "x"), Phone.num(player, "y"), 0);
            made[0] = live(1, "timer", 0);
            return true;
        });
        return made[0];
    }

    static void release(Object actor) throws Exception
    {
        serially(() -> {
            Phone.call("LevelLoader", "releaseActor", actor);
            return true;
        });
    }

    @Test
    public void collisionIsOnTheHitBoxes() throws Exception
    {
        Object a = Phone.type("Sprite").getDeclaredConstructor().newInstance();
        Object b = Phone.type("Sprite").getDeclaredConstructor().newInstance();
        // The numbers fit a box from x - originX to x + originX and from y - originY to y +
        // originY, with width playing no part. a spans 44..56 and b at 60 spans 56..64, so the
        // edges meet, while b at 61 starts at 57. Vertically a spans 42..58 and b at y 62 spans
        // 58..66, while at 63 it starts at 59.
        put(a, "x", 50); put(a, "y", 50); put(a, "originX", 6); put(a, "originY", 8); put(a, "width", 40);
        put(b, "x", 60); put(b, "y", 50); put(b, "originX", 4); put(b, "originY", 4); put(b, "width", 40);
        assertTrue("edges that meet", (Boolean) Phone.call("GameLogic", "collides", a, b));
        put(b, "x", 61);
        assertFalse("one pixel apart, though the 40-wide frames overlap", (Boolean) Phone.call("GameLogic", "collides", a, b));
        put(b, "x", 55); put(b, "y", 62);
        assertTrue((Boolean) Phone.call("GameLogic", "collides", b, a));
        put(b, "y", 63);
        assertFalse((Boolean) Phone.call("GameLogic", "collides", b, a));

        // in play: an airborne enemy rams the plane (a hit, and it is gone); a ground object does not
        Object flyer = enemy(10100, 60, 110, 8);
        Phone.waitFor("the ram", () -> (Boolean) Phone.get(flyer, "dead"), 1000);
        assertEquals("one hit taken", 1, Phone.num(player, "timer"));
        // The label shows at y 110, over the plane as well, yet 300 ms later neither it nor the
        // plane's timer has changed.
        Object ground = enemy(600, 60, 117, 8);
        Thread.sleep(300);
        assertFalse((Boolean) Phone.get(ground, "dead"));
        assertEquals("no hit from the ground", 1, Phone.num(player, "timer"));
        release(ground);
    }

    @Test
    public void shotsDamageEnemiesByOverlapUntilTheyDieAndScore() throws Exception
    {
        // target stands over the plane at x 60. edge, at x 75 and higher up, keeps its 48 through
        // the first two shots. A first-level shot hits for 32, so 48 drops to 16, and the second
        // shot kills for 10 points.
        Object target = enemy(10100, 60, 50, 48);
        Object edge = enemy(10100, 75, 20, 48);
        int score = Phone.num("GameState", "score"), shotDown = Phone.num("GameState", "shotDown");
        // Comparing the result with null turns the call into the boolean a Check returns. A void
        // method yields null through the method handle.
        serially(() -> Phone.call("LevelLoader", "spawnPlayerShot", player, 0, 0) == null);
        Phone.waitFor("a hit", () -> Phone.num(target, "health") < 48, 1000);
        assertEquals("a full hit of a first-level shot", 16, Phone.num(target, "health"));
        assertFalse((Boolean) Phone.get(target, "dead"));
        assertEquals(score, Phone.num("GameState", "score"));
        serially(() -> Phone.call("LevelLoader", "spawnPlayerShot", player, 0, 0) == null);
        Phone.waitFor("the kill", () -> (Boolean) Phone.get(target, "dead"), 1000);
        assertEquals(score + 10, Phone.num("GameState", "score"));
        assertEquals(shotDown + 1, Phone.num("GameState", "shotDown"));
        // a shot (x 56..64) that clips the edge of a target (62..88) hits for 32 * 2 / 26 = 2
        serially(() -> Phone.call("LevelLoader", "spawnPlayerShot", player, 0, 0) == null);
        Phone.waitFor("the edge hit", () -> Phone.num(edge, "health") < 48, 1000);
        assertEquals(46, Phone.num(edge, "health"));
        release(edge);
    }

    @Test
    public void lifeAndBombPickupsCountUpToTheirCap() throws Exception
    {
        // Lives start at 3 so one life pickup reaches 4, the cap. The next 101 spawns as a 501
        // medal worth 100, and bombs cap at 4 the same way, for score + 200 in all.
        Phone.set("GameState", "lives", 3);
        pickup(101);
        Phone.waitFor("a life", () -> Phone.num("GameState", "lives") == 4, 2000);
        int score = Phone.num("GameState", "score");
        assertEquals("at the cap a life comes as a medal", 501, Phone.num(pickup(101), "type"));
        Phone.waitFor("the medal", () -> Phone.num("GameState", "score") == score + 100, 2000);
        assertEquals(4, Phone.num("GameState", "lives"));

        Phone.set("GameState", "bombs", 0);
        pickup(201);
        Phone.waitFor("a bomb", () -> Phone.num("GameState", "bombs") == 1, 2000);
        Phone.set("GameState", "bombs", 4);
        assertEquals("at the cap a bomb comes as a medal", 501, Phone.num(pickup(201), "type"));
        Phone.waitFor("the medal", () -> Phone.num("GameState", "score") == score + 200, 2000);
        assertEquals(4, Phone.num("GameState", "bombs"));
    }

    @Test
    public void wingmenGunPowerAndMedalPickups() throws Exception
    {
        // spawnGate is set while wingmen are out. A 301 pickup brings two into pool 2 and sets it
        // again.
        Phone.waitFor("no wingmen out", () -> !Phone.flag("GameState", "spawnGate"), 10000);
        pickup(301);
        Phone.waitFor("two wingmen", () -> count(2) == 2 && Phone.flag("GameState", "spawnGate"), 1000);

        Phone.set("GameState", "weaponLevel", 0);
        pickup(401);
        Phone.waitFor("gun power", () -> Phone.num("GameState", "weaponLevel") == 1, 1000);
        // At weaponLevel 1 a player shot is 12 wide. Level 2 is the cap, where a 401 pickup turns
        // into a medal counted in levelMedals.
        serially(() -> Phone.call("LevelLoader", "spawnPlayerShot", player, Phone.num("GameState", "weaponLevel"), 0) == null);
        assertTrue("a wider shot", live(5, "width", 12) != null);
        Phone.set("GameState", "weaponLevel", 2);
        assertEquals("at the cap gun power comes as a medal", 501, Phone.num(pickup(401), "type"));

        int score = Phone.num("GameState", "score"), medals = Phone.num("GameState", "levelMedals");
        Phone.waitFor("the medal", () -> Phone.num("GameState", "score") == score + 100, 2000);
        assertEquals(medals + 1, Phone.num("GameState", "levelMedals"));
        assertEquals(2, Phone.num("GameState", "weaponLevel"));
    }

    @Test
    public void megaBombClearsEnemyShotsAndHitsEveryEnemy() throws Exception
    {
        // Both flyers are hit wherever they stand. The LEFT_SOFT bomb clears the enemy shot at
        // once and lasts while shieldTicks counts down, so health goes 200 - 10 × 16 = 40. The 0
        // key then fires a second bomb, which destroys both for 10 points each.
        Object near = enemy(10100, 90, 40, 200);
        Object far = enemy(10100, 20, 10, 200);
        serially(() -> Phone.call("LevelLoader", "spawnBullet", 100, 20, 0, 1, 0) == null);
        Phone.set("GameState", "bombs", 1);
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("enemy shots cleared", 0, count(4));
        assertEquals(0, Phone.num("GameState", "bombs"));
        Phone.waitFor("the bomb to end", () -> Phone.num("GameState", "shieldTicks") == 0, 2000);
        assertEquals("10 ticks of 16", 40, Phone.num(near, "health"));
        assertEquals(40, Phone.num(far, "health"));

        Phone.set("GameState", "bombs", 1);
        int score = Phone.num("GameState", "score");
        Phone.key('0');
        Phone.waitFor("both destroyed", () -> (Boolean) Phone.get(near, "dead") && (Boolean) Phone.get(far, "dead"), 2000);
        assertEquals(score + 20, Phone.num("GameState", "score"));

        // With bombs at 0 the 0 key does nothing: the new shot stays and shieldTicks stays 0.
        serially(() -> Phone.call("LevelLoader", "spawnBullet", 100, 20, 0, 1, 0) == null);
        Phone.key('0');
        assertEquals("no bomb left: nothing happens", 1, count(4));
        assertEquals(0, Phone.num("GameState", "shieldTicks"));
    }

    @Test
    public void theBomberStartsItsPatrolWhateverItsSlotLastHeld() throws Exception
    {
        short[] def = new short[16];
        def[6] = 60;
        def[7] = -30;
        int[] state = new int[1];
        // Every enemy slot gets state 1 first, so a state of 0 can only come from spawnEntity
        // resetting it.
        serially(() -> {
            for (Object a : (Object[]) Phone.element(Phone.get("LevelLoader", "actorPool"), 0))
            {
                a.getClass().getField("state").setByte(a, (byte) 1); // as a skimmer leaves its slot
            }
            Phone.call("LevelLoader", "spawnEntity", 10200, def);
            Object bomber = live(0, "type", 10200);
            state[0] = Phone.num(bomber, "state");
            Phone.call("LevelLoader", "releaseActor", bomber); // before a frame draws it: its image is not loaded on 1-A
            return true;
        });
        assertEquals("patrolling", 0, state[0]);
    }

    @Test
    public void aStillStoneTakesTheStoneImageWhateverItsSlotLastHeld() throws Exception
    {
        short[] def = new short[16];
        def[4] = 1; // a stone that stays put
        def[6] = 60;
        def[7] = 40;
        int[] made = new int[3];
        // Image 34 is loaded for the spawn and unloaded after, in one serial step. Every slot's
        // imageId is set to 17 first, so 34 and the 24 by 24 size must come from spawnEntity.
        serially(() -> {
            Phone.call("Assets", "loadImage", 34); // as levels 3 and 4, where stones come, load it
            for (Object a : (Object[]) Phone.element(Phone.get("LevelLoader", "actorPool"), 0))
            {
                put(a, "imageId", 17); // as a flyer leaves its slot
            }
            Phone.call("LevelLoader", "spawnEntity", 700, def);
            Object stone = live(0, "type", 700);
            made[0] = Phone.num(stone, "imageId");
            made[1] = Phone.num(stone, "width");
            made[2] = Phone.num(stone, "height");
            Phone.call("LevelLoader", "releaseActor", stone);
            Phone.call("Assets", "unloadImage", 34);
            return true;
        });
        assertEquals("the stone's image", 34, made[0]);
        assertEquals(24, made[1]);
        assertEquals(24, made[2]);
    }

    @Test
    public void aSpriteWhoseImageIsMissingLeavesTheOthersDrawn() throws Exception
    {
        Object missing = enemy(600, 30, 40, 8);
        Object after = enemy(600, 90, 40, 8); // the next slot of the same layer
        // drawSprites paints into this black 128 by 160 image, which is swapped in for the
        // screen's Graphics and swapped back after.
        Image frame = Image.createImage(128, 160);
        Graphics g = frame.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 128, 160);
        g.setClip(4, 16, 120, 128);
        serially(() -> {
            put(missing, "imageId", 34); // not loaded on 1-A
            put(after, "imageId", 17); // loaded
            Object shown = Phone.call("ScreenRenderer", "getGraphics");
            Phone.call("ScreenRenderer", "setGraphics", g);
            Phone.call("ScreenRenderer", "drawSprites");
            Phone.call("ScreenRenderer", "setGraphics", shown);
            return true;
        });
        release(missing);
        release(after);
        int[] pixel = new int[1];
        // The pixel read is the second label's position shifted by the clip origin: x 90 + 4 = 94
        // and y 40 - 7 + 16 = 49. A sprite colour there shows drawing went on past the missing
        // image.
        frame.getRGB(pixel, 0, 1, 90 + 4, 40 - 7 + 16, 1, 1);
        assertEquals("the second sprite drawn", 0x75b250, pixel[0] & 0xffffff);
    }

    @Test
    public void chainGunSweepStaysOnTheCircle() throws Exception
    {
        // Hull and gun are built directly, not spawned. A counter of 95 with frame 3 puts the next
        // point past the circle's 32, so one updateShooter call must wrap counter to 0 and fire
        // straight up.
        Object hull = Phone.type("Sprite").getDeclaredConstructor().newInstance();
        Object gun = Phone.type("Sprite").getDeclaredConstructor().newInstance();
        put(hull, "x", 60); put(hull, "y", 40);
        gun.getClass().getField("parent").set(gun, hull);
        gun.getClass().getField("state").setByte(gun, (byte) 100); // a part of the U-boat
        put(gun, "type", 50300); put(gun, "health", 352); put(gun, "reloadTimer", 100); put(gun, "timer", -1);
        put(gun, "frame", 3); put(gun, "counter", 95); // the shot after this one would pass the circle's 32 points
        serially(() -> Phone.call("ObjectUpdater", "updateShooter", gun) == null);
        assertEquals("back to the first point", 0, Phone.num(gun, "counter"));
        // With no pairs, live(4) gives the first live enemy shot, and clear has emptied pool 4
        // before this case.
        Object shot = live(4);
        assertTrue("shot straight up", Phone.num(shot, "dirX") == 0 && Phone.num(shot, "dirY") < 0);
    }

    @Test
    public void megaRayHitsTheColumnOverThePlane() throws Exception
    {
        // keyPressed alone keeps FIRE down while the charge builds. The wait is for chargeTicks 14
        // with no player shot left.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.FIRE);
        Phone.waitFor("the charge", () -> Phone.num("GameState", "chargeTicks") == 14 && count(5) == 0, 3000);
        // over, at x 62, is in the plane's column at 60, and aside at 90 is not. Releasing FIRE
        // sends the ray, whose damage must be a multiple of 32.
        Object over = enemy(10100, 62, 20, 500);
        Object aside = enemy(10100, 90, 20, 500);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Phone.FIRE);
        Phone.waitFor("the ray", () -> Phone.num(over, "health") < 500, 1000);
        Phone.waitFor("the ray to end", () -> Phone.num("GameState", "beamTimer") == 0, 1000);
        int lost = 500 - Phone.num(over, "health");
        assertTrue("32 a tick: " + lost, lost >= 32 && lost % 32 == 0);
        assertEquals(500, Phone.num(aside, "health"));
        release(over);
        release(aside);
    }
}
