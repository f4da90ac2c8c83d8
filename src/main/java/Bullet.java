/*
 * Player shots: each Bullet owns a sprite in the shared static pool and the GameScreen.bullets
 * slot given by index. The constructor picks image, collision box and lifetime from kind, update
 * moves the shot each tick and removes it off screen, and Enemy.applyDamage subtracts lifetime
 * from an enemy's health on a hit and then calls remove. Kind 4 is a beam that follows the player
 * through a five-step animation kept in the shared GameScreen.burstIndex, and kind 5 is an
 * invisible full-screen hit; both refuse removal until their animation or time window ends.
 */
import javax.microedition.lcdui.Image;

public final class Bullet {

    public Sprite sprite;
    public int x;
    public int y;
    public int lifetime;
    public int index;
    public byte kind;
    /**
     * Frame count at the latest kind 4 or 5 creation, shared by all bullets, so a new one restarts
     * the two-frame window of an existing kind 5.
     */
    public static int spawnTime;

    public static SpriteList pool = new SpriteList();

    public Bullet(int id, int x, int y, byte kind) {
        switch (kind) {
            case 0:
                sprite = new Sprite(GameScreen.shot5Image, 1);
                lifetime = 5;
                sprite.width = 5;
                sprite.height = 5;
                // The collision box starts one pixel down and is two pixels tall for these
                // five-pixel-high shots.
                sprite.setBounds(0, 1, sprite.width, sprite.height - 3);
            break;
            case 1:
                sprite = new Sprite(GameScreen.shot7Image, 1);
                lifetime = 7;
                sprite.width = 7;
                sprite.height = 5;
                sprite.setBounds(0, 1, sprite.width, sprite.height - 3);
            break;

            case 2:
                sprite = new Sprite(GameScreen.shot3Image, 1);
                lifetime = 3;
                sprite.width = 3;
                sprite.height = 5;
                sprite.setBounds(0, 1, sprite.width, sprite.height - 3);
            break;

            case 3:
                sprite = new Sprite(GameScreen.shot3Image, 1);
                lifetime = 3;
                sprite.width = 3;
                sprite.height = 5;
                sprite.setBounds(0, 1, sprite.width, sprite.height - 3);
            break;
            case 6:
                sprite = new Sprite(GameScreen.shot7Image, 1);
                lifetime = 9;
                sprite.width = 7;
                sprite.height = 5;
                sprite.setBounds(0, 1, sprite.width, sprite.height - 3);
            break;
            case 4:                                                           //beam attack
                sprite = new Sprite(GameScreen.beamImage, 2);
                lifetime = 15;
                sprite.width = 10;
                sprite.height = 120;
                sprite.setBounds(0,0, sprite.width, sprite.height);
                // Starts the beam animation; update advances it and remove waits until it is back
                // at 0.
                GameScreen.burstIndex = 1;
                
            break;
            case 5:
                sprite = new Sprite(GameScreen.shot5Image, 1);
                lifetime = 50;
                // A 128 by 128 box, pinned to 0,0 by update, overlaps every enemy on screen for 50
                // damage.
                sprite.setBounds(0,0, 128, 128);
            break;
        }
        this.index = id;
        Bullet.pool.add(sprite);
        if (kind == 4 || kind == 5)
        {
            Bullet.spawnTime = GameScreen.frameCount;
        }
        this.x = x;
        this.y = y;
        this.kind = kind;
        sprite.setPosition(x, y);
        if (kind == 5)
        {
            sprite.visible = false;
        }
    }

    public final void remove() {
        // Kind 4 stays while its animation runs and kind 5 until two frames after spawnTime, so
        // the remove call after a hit leaves them in place and they can hit again later.
        if (kind == 4) {
            if (GameScreen.burstIndex != 0) {
                return;
            }
        }
        else if (kind == 5)
        {
            if (GameScreen.frameCount - spawnTime<2)
            {
                return;
            }

        }

        // index must be this bullet's own slot in GameScreen.bullets.
        GameScreen.bullets[index] = null;
        Bullet.pool.remove(sprite);

        sprite = null;
    }

    public final void update() {

        if (kind < 2) {                                                           //regular bullet
        
            y -= 11;

            if (y < -8) {
                remove();
                return;
            }

            sprite.setPosition(x, y);
        } else if (kind == 2) {                                                   //specials

            // Kinds 2 and 3 drift 4 pixels sideways per tick while rising 11, and go once past the
            // top or the side they drift toward.
            x -= 4;
            y -= 11;

            if (x < -8 || y < -8) {
                remove();
                return;
            }

            sprite.setPosition(x, y);
            
        } else if (kind == 3) {
            x += 4;
            y -= 11;
            if (x > 128 || y < -8) {
                remove();
                return;
            }

            sprite.setPosition(x, y);
        }
        else if (kind == 4) {
            x = GameScreen.playerX + 7;

            
            // Trace from the constructor's 1: frames 1,0,0,0,1 over five updates as burstIndex
            // goes 2,3,4,5,0; only the fifth remove call succeeds.
            switch(GameScreen.burstIndex)
            {
                case 1:
                    ((Sprite) sprite).frame = 1;
                    GameScreen.burstIndex ++;
                    break;
                case 5:
                    ((Sprite) sprite).frame = 1;
                    GameScreen.burstIndex = 0;
                    break;
                case 2:
                case 3:
                case 4:
                    ((Sprite) sprite).frame = 0;
                    GameScreen.burstIndex++;
                    break;
                default:
                    break;

            }

            sprite.setPosition(x, y);
            remove();
        }
        else if (kind == 5) {
            // Pinned to the origin; remove succeeds once two frames have passed since spawnTime.
            x = 0;
            y = 0;


            sprite.setPosition(x, y);
            remove();
        }
        else if (kind == 6) {

            y -= 11;

            if (y < -8) {
                remove();
                return;
            }

            sprite.setPosition(x, y);
        }
    }
}
