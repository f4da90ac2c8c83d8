/**
 * Spawns and drives count units of one type along a shared path. activate builds them with lane
 * offsets and releases all at once when mode is 0; otherwise tick releases one each time
 * spawnTimer reaches mode. Each tick then retires dead or finished units and moves the rest,
 * calling setSegment at a segment's end and advance otherwise. Once all are released and gone the
 * wave frees its GameScreen.objects slot. Escort and summon types place a Pickup instead.
 */
public final class Wave
        implements Updatable {

    public UnitType type;

    public byte mode;
    public byte count;
    public byte segments;
    public PathNode[] path;

    public boolean active;
    public Enemy[] units;
    public short[] laneOffsets;
    public byte spawned;

    public boolean loops;
    public int spawnTimer;
    public int slot;

    public Wave(UnitType type, byte perSpawn, byte bundleSize, byte segCount, boolean loops) {

        this.type = type;
        this.mode = bundleSize;
        this.count = perSpawn;
        this.segments = segCount;
        this.path = new PathNode[segCount];

        active = false;
        this.loops = loops;

        laneOffsets = new short[perSpawn];
        units = new Enemy[perSpawn];
    }

    public final void activate(int i) {
        active = true;
        spawned = 0;
        slot = i;

        if (type.range > 5000) {
            type.range -= 5000;
        }

        if (!type.spawnsEscort && !type.isSummon) {

            for (int u = 0; u < count; u++) {
                units[u] = type.spawn();
                // High byte is a signed x offset, low byte a signed y offset: 0x0AF6 gives x 10, y
                // -10.
                units[u].offsetX = (byte) (laneOffsets[u] >> 8);
                units[u].offsetY = (byte) laneOffsets[u];
            }

            if (mode == 0) {
                while (spawned < count) {
                    // release every unit at once at the path start
                    final Enemy u = units[spawned++];
                    u.register();
                    // Full progress with segIndex -1 makes the next tick call setSegment(0).
                    u.segProgress = 65536;
                    u.segIndex = -1;
                    u.setPosition(path[0].x, path[0].y);
                }
            }

            spawnTimer = 0;

        } else {
            // With units[0] null nothing counts as alive, so a one-unit wave frees its slot on the
            // first tick.
            spawned++;
            units[0] = null;
            if (type.spawnsEscort) {
                GameScreen.addObject(new Pickup(GameScreen.pickupImage1, path[0].x, path[0].y, 1));
            } else {
                GameScreen.addObject(new Pickup(GameScreen.pickupImage2, path[0].x, path[0].y, 2));
            }
        }
    }

    public final void tick() {

        // With mode 3 the first unit appears on the fourth tick, each next one three ticks later.
        if (spawned < count && spawnTimer == mode) {
            final Enemy u = units[spawned++];
            u.register();
            u.segProgress = 65536;
            u.setPosition(path[0].x, path[0].y);
            u.segIndex = -1;
            spawnTimer = 0;
        }

        int alive = 0;

        for (int i = 0; i < spawned; i++) {
            final Enemy u;
            if ((u = units[i]) != null) {
                alive++;
                if (u.health <= 0 || u.tryComplete()) {
                    u.unregister();
                    units[i] = null;
                    if (u.type.airborne) {
                        GameScreen.levelLength = GameScreen.levelTimer + 80;
                    }
                    // Skips the remaining units, the completion check and the timer increment this
                    // tick.
                    return;
                }
                if (u.segProgress >= 65536) {
                    final byte seg;
                    // The last node is only an endpoint: with 5 nodes the unit ends after segment
                    // 3; looping units restart at segment 1.
                    if ((seg = (byte) (u.segIndex + 1)) == segments - 1) {
                        if (!loops) {
                            u.unregister();
                            units[i] = null;
                        } else {
                            u.setSegment((byte) 1, path);
                        }
                    } else {
                        u.setSegment(seg, path);
                    }
                } else {
                    u.advance();
                }
            }
        }

        // alive includes units retired this tick, so the slot frees on the next one.
        if (spawned == count && alive == 0) {
            GameScreen.objects[slot] = null;
            active = false;
        }

        spawnTimer++;
    }
}
