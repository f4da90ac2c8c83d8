import javax.microedition.lcdui.Image;

/**
 * Holds per-object state as public fields, so any code can read and write them directly. Every
 * field starts at the Java default of zero, false or null, but active and dead start true.
 * children stays null until an array is assigned, and nothing here ties childCount to that array's
 * length. The 128x128 edition (GameScreen) also uses the image constructor, a screen position and
 * a collision box kept apart from the drawn frame.
 */
public class Sprite
{
    public byte animFrame;
    public byte direction;
    public byte animState;
    public int frame;
    public boolean active = true;
    public int type;
    public short subType;
    public short x;
    public short y;
    public int delay;
    public int flags;
    public short timer;
    public int score;
    public short tileX;
    public short tileY;
    public short dx;
    public short dy;
    public short gravity;
    public short speed;
    public short width;
    public short height;
    public short imageId;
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
    public short cooldown;
    public boolean locked;
    public short index;
    public short range;
    public boolean visible;
    public boolean dead = true;
    public short priority;
    public short damage;
    public short scoreValue;
    public short reloadTime;
    public short kills;
    public short spawnDelay;
    public short reloadTimer;
    public short reloadDelay;
    public short cycleLength;
    public short maxFrame;
    public short spin;
    public short lifespan;
    public short maxSpeed;
    public short maxFall;
    public short phaseTimer;
    public short targetDx;
    public short frameLimit;
    public short originX;
    public short originY;
    public short srcX;
    public short srcY;
    public short offsetX;
    public short offsetY;
    public short flashTimer;
    public short eventId;
    public boolean keepAlive;
    public boolean tracksPlayer;
    public boolean bouncing;
    public boolean grounded;
    public boolean solid;
    public boolean removeOffscreen;
    public boolean mirrored;
    // Shots, the mega-ray and the mega-bomb hurt the sprite only while it is set: LevelLoader gives
    // each kind its start value, and ObjectUpdater sets it while a turret fires or once a boss or
    // tank has lost its guns.
    public boolean firing;
    public short[] params;
    public int dirX;
    public int dirY;
    public int fixedX;
    public int fixedY;
    public byte group;
    public byte slotIndex;
    public Image image;
    public int screenX;
    public int screenY;
    private int boundsX;
    private int boundsY;
    private int boundsWidth;
    private int boundsHeight;

    public Sprite()
    {
    }

    /** A strip of frames of equal width, side by side in img; the box starts as the whole frame. */
    public Sprite(Image img, int frames)
    {
        image = img;
        width = (short) (img.getWidth() / frames);
        height = (short) img.getHeight();
        boundsWidth = width;
        boundsHeight = height;
        visible = true;
    }

    /** Top-left screen pixel of the frame. */
    public void setPosition(int px, int py)
    {
        screenX = px;
        screenY = py;
    }

    /** Collision box as an offset from the position and a size. */
    public void setBounds(int bx, int by, int bw, int bh)
    {
        boundsX = bx;
        boundsY = by;
        boundsWidth = bw;
        boundsHeight = bh;
    }

    /** True when the two boxes overlap; visibility is not looked at. */
    public boolean collidesWith(Sprite other)
    {
        if (boundsWidth <= 0 || boundsHeight <= 0 || other.boundsWidth <= 0 || other.boundsHeight <= 0)
        {
            return false;
        }
        int left = screenX + boundsX;
        int top = screenY + boundsY;
        int otherLeft = other.screenX + other.boundsX;
        int otherTop = other.screenY + other.boundsY;
        return left < otherLeft + other.boundsWidth && otherLeft < left + boundsWidth
            && top < otherTop + other.boundsHeight && otherTop < top + boundsHeight;
    }

    public void addToScreen()
    {
        GameScreen.instance.drawObject(GameScreen.graphics, this);
    }
}
