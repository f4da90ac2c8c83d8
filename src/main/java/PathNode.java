/**
 * One path waypoint: position, movement kind, and per-tick progress step out of 65536.
 */
public final class PathNode {

    public byte kind;
    public short x, y;
    public short duration;

    public PathNode(short nx, short ny, short ticks, byte kind) {
        this.x = nx;
        this.y = ny;
        this.duration = ticks;
        this.kind = kind;
    }
}
