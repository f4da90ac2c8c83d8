/*
 * Shared template for one enemy kind: stats, mode bits decoded into flags, and child group
 * templates. spawn builds an Enemy and, recursively, the Enemies of its groups; showEffect plays
 * its death effect.
 */
import javax.microedition.lcdui.Image;

public final class UnitType {

    public String label;
    public Image icon;
    public byte frameCount;
    public int cost, baseValue, scoreValue;
    public short range;
    public byte damage, shotType;
    public byte reloadTicks;
    public boolean airborne, usesPath, spawnsEscort, isSummon,
                invulnerable, homing;
    public byte moveType;
    public boolean reportsTotal;

    public int width, height;

    public byte groupSize = 0;
    public UnitSpawn[] groups;
    public Image effectImage;
    public byte effectFrames;

    public byte startX, startY, endX, endY;

    public UnitType(String label, byte frames, int cost, int score, short sqRange, byte dmg,
                    byte shotType, byte reload, byte mode, UnitSpawn[] groups) {
        this.frameCount = frames;
        this.cost = cost;
        this.scoreValue = score;
        this.range = sqRange;
        this.damage = dmg;
        this.shotType = shotType;
        this.reloadTicks = reload;

        // Bits: 1 airborne, 2 path-given collision box, 4 escort pickup, 8 summon pickup, 16
        // invulnerable, 64 homing.
        airborne = (mode & 1) != 0;
        usesPath = (mode & 2) != 0;
        spawnsEscort = (mode & 4) != 0;
        isSummon = (mode & 8) != 0;
        invulnerable = (mode & 16) != 0;
        homing = (mode & 64) != 0;

        this.label = label;

        groupSize = (byte) groups.length;
        this.groups = groups;
    }

    public final Enemy spawn() {

        // For airborne or total-reporting types, the boss gauge is reset to the base value plus
        // that of the direct groups: base 100 with groups of 20 and 30 gives 150.
        if (this.airborne || this.reportsTotal) {
            int total = this.baseValue;
            for (int g = 0; g < this.groupSize; g++) {
                total += this.groups[g].type.baseValue;
            }
            GameScreen.gaugeValue = GameScreen.gaugeMax = total;
        }

        Enemy e = new Enemy(this, icon, frameCount);
        e.subCount = groupSize;
        e.subUnits = new UnitSpawn[groupSize];
        for (int g = 0; g < groupSize; g++) {
            // Each child gets its own copy so spawnedCount starts at 0 per unit; its Enemy comes
            // from the child type's spawn, which recurses and, for airborne or reportsTotal child
            // types, sets the gauge again after this type did.
            final UnitSpawn spawn = groups[g].copy();
            spawn.enemy = groups[g].type.spawn();
            e.subUnits[g] = spawn;
        }

        return e;
    }

    public final void showEffect(int x, int y) {
        // Types without effect frames show nothing.
        if (effectFrames == 0) {
            return;
        }
        Enemy2.spawnFrom(x, y, new Sprite(effectImage, effectFrames), this);
    }
}
