/**
 * Child unit slot: delay and group are x and y offsets from the parent, maxSpawns sibling deaths
 * unlock it, and pathSteps lists the siblings its death unlocks; copy restarts spawnedCount.
 */
public final class UnitSpawn {

    public UnitType type;
    public byte delay;
    public byte group;
    public byte maxSpawns;
    public int spawnedCount = 0;

    public byte pathLength;
    public byte[] pathSteps;
    public Enemy enemy;

    public UnitSpawn(UnitType ut, byte offset, byte dGroup, byte mGroup, byte[] pathData) {
        this.type = ut;
        this.delay = offset;
        this.group = dGroup;
        this.maxSpawns = mGroup;
        this.pathLength = (byte) pathData.length;
        this.pathSteps = new byte[pathLength];
        for (int i = 0; i < pathLength; i++) {
            pathSteps[i] = pathData[i];
        }
    }

    public final UnitSpawn copy() {
        return new UnitSpawn(type, delay, group, maxSpawns, pathSteps);
    }
}
