/**
 * Holds per-object state as public fields with no behaviour of its own, so any code can read and
 * write them directly. Every field starts at the Java default of zero, false or null, except
 * active, which starts true. children stays null until an array is assigned, and nothing here ties
 * childCount to that array's length.
 */
public class Sprite
{
    public byte animFrame;
    public byte direction;
    public byte animState;
    public int frame;
    public boolean active = true;
    public short type;
    public short subType;
    public short x;
    public short y;
    public int delay;
    public int flags;
    public int timer;
    public int score;
    public short tileX;
    public short tileY;
    public short velocityX;
    public short velocityY;
    public short gravity;
    public short speed;
    public short width;
    public short height;
    public short spriteId;
    public short health;
    public byte team;
    public short maxHealth;
    public short startX;
    public short startY;
    public short targetX;
    public boolean onGround;
    public int counter;
    public short[] waypoints;
    public boolean collides;
    public byte state;
    public short targetY;
    public short lifeTime;
    public boolean flipped;
    public boolean jumping;
    public boolean hidden;
    public short wave;
    public short shield;
    public boolean paused;
    public Sprite parent;
    public Sprite[] children = null;
    public int childCount;
    public short turnRate;
    public short armor;
    public boolean locked;
    public short index;
    public short range;
    public boolean visible;
    public boolean dead;
    public short priority;
    public short damage;
    public short hitPoints;
    public short reloadTime;
    public short kills;
}
