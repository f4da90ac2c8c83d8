/*
 * Enemy shot flying straight in 16.16 fixed point. The constructor sets position and velocity,
 * activate gives it a sprite in the shared pool and its GameScreen.objects slot, and each tick
 * moves it, damages the player on contact, and removes it on a hit, a mega bomb or leaving the
 * screen.
 */
import javax.microedition.lcdui.Image;

public final class Missile
        implements Updatable {

    public int x, y;
    public int dx, dy;
    public Sprite sprite;
    public int slot;
    public static SpriteList pool = new SpriteList();

    public static int marginX = 6;
    public static int marginY = 6;
    public static Image missileImage = GameScreen.smallIcon;

    public int damage;

    public Missile(int sx, int sy, int tx, int ty, int dmg) {
        x = sx << 16;
        y = sy << 16;
        damage = dmg;

        int absX = tx - sx;
        if (absX < 0) {
            absX = -absX;
        }
        int absY = ty - sy;
        if (absY < 0) {
            absY = -absY;
        }
        // Scaling by Manhattan distance keeps speed near 4.5 pixels per tick: a target 30 right
        // gives 297000/31 = 9580 and dx 287400, about 4.4 pixels.
        int highSpeed = 297000 / (absX + absY + 1);

        dx = highSpeed * (tx - sx);
        dy = highSpeed * (ty - sy);
    }

    public final void activate(int i) {
        sprite = new Sprite(missileImage, 1);
        sprite.setPosition(x >> 16, y >> 16);
        sprite.setBounds(1, 1, marginX - 2, marginY - 2);
        pool.add(sprite);
        slot = i;
    }

    public final void tick() {
        if (sprite == null) { // not activated yet
            return;
        }

        x += dx;
        y += dy;
        sprite.setPosition(x >> 16, y >> 16);

        // After a hit the missile is removed. The player is damaged only outside state 2 and more
        // than 18 frames after lastFireTick.
        if (GameScreen.playerObject.collidesWith(sprite)) {

            Enemy2.spawn(sprite.screenX - 8, sprite.screenY - 8);
            remove();

            if (GameScreen.playerState != 2
                    && GameScreen.frameCount - GameScreen.lastFireTick > 18) {
                GameScreen.tryFire(damage);
            }

        } else if (GameScreen.megaBombActive) {
            remove();
        } else {
            // Removed past 128 on the right or bottom, or once fully off the left or top by the
            // margins.
            if (x >> 16 > 128) {
                remove();
            }
            if (x >> 16 < -marginX) {
                remove();
            }
            if (y >> 16 > 128) {
                remove();
            }
            if (y >> 16 < -marginY) {
                remove();
            }
        }

    }

    public final void remove() {
        GameScreen.objects[slot] = null;
        pool.remove(sprite);

    }
}
