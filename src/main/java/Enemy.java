/*
 * A hostile unit: a Sprite that walks a path of PathNodes in 16.16 fixed point or chases the
 * player, fires Missiles while on screen, and carries child units at fixed offsets. Wave calls
 * setSegment when a segment ends and advance otherwise, and both end in moveTo, which fires, steps
 * the frame animation and positions the children. Wave also calls tryComplete each tick; it
 * damages unlocked children first and the body only after every child is dead, with applyDamage
 * checking bombs, player bullets and contact. register and unregister put the unit and its
 * children into GameScreen's draw lists.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Enemy extends Sprite {

    // ~~~~~ movement & path ~~~~~

    public int fixedX, fixedY;
    public byte segIndex;
    /**
     * Per-tick increments in 16.16 fixed point; fixedX and fixedY hold fixed point on path
     * segments but plain pixels when moveKind is 4.
     */
    public int stepX, stepY;
    public int nextX, nextY;
    public int segTicks;
    /**
     * Sums segTicks each advance; reaching 65536 ends the segment and Wave moves on.
     */
    public int segProgress;
    public byte moveKind;
    public int offsetX;
    public int offsetY;

    // ~~~ sub-units ~~~

    public byte deadSubs = 0;
    /**
     * The body can be hit only once deadSubs, children killed through tryComplete, equals this
     * count.
     */
    public byte subCount;
    public UnitSpawn[] subUnits;

    // ~~~ shooting ~~~

    public int shotTimer = 0;
    /**
     * shotTimer counts on-screen moveTo calls; a shot fires when it is 0 and it wraps to 0 on
     * reaching reloadTimer.
     */
    public int reloadTimer;

    public static Random rng = new Random();
    public boolean canShoot = true;

    public UnitType type;
    public int health;

    public boolean moving = false;
    /**
     * targetX is the current frame and steps one per moveTo toward the end frame in targetY.
     */
    public int targetX;
    public int targetY;

    public Enemy(UnitType ut, Image img, int frames) throws IllegalArgumentException {
        super(img, frames);

        // Frame width, as images are horizontal strips of frames; units without a path box get one
        // inset a pixel on each side.
        final int w = img.getWidth() / frames;
        final int h = img.getHeight();

        if (ut.usesPath) {
            setBounds(ut.startX, ut.startY, ut.endX, ut.endY);
        } else {
            setBounds(1, 1, w - 2, h - 2);
        }

        this.type = ut;
        this.health = ut.baseValue;
    }

    public final void setTarget(int a, int b) {
        targetX = a;
        targetY = b;
        moving = true;
        frame = targetX; // map anim index directly to frame
    }

    public final void stepTowardTarget() {
        if (targetX < targetY) {
            targetX++;
        } else if (targetX > targetY) {
            targetX--;
        }

        frame = targetX;

        if (targetX == targetY) {
            moving = false;
        }
    }

    public final void setSegment(byte seg, PathNode[] nodes) {
        segIndex = seg;
        moveKind = nodes[seg].kind;
        segProgress = 0;

        // Chase mode needs no next node; other kinds read nodes[seg + 1], so seg must be below the
        // last index, which Wave ensures.
        if (moveKind == 4) {
            fixedX = nodes[seg].x;
            fixedY = nodes[seg].y;
            moveTo(fixedX, fixedY);
        } else {
            short fx = nodes[seg].x;
            short fy = nodes[seg].y;
            moveTo(fx + offsetX, fy + offsetY);

            nextX = nodes[seg + 1].x;
            nextY = nodes[seg + 1].y;

            fixedX = fx << 16;
            fixedY = fy << 16;

            segTicks = nodes[seg].duration;
            // Example: duration 4096 and a 32-pixel move in x give stepX 131072, 2 pixels per
            // tick, and segProgress reaches 65536 after 16 ticks.
            stepX = (nextX - fx) * segTicks;
            stepY = (nextY - fy) * segTicks;

            // Kind 0 faces its travel direction among eight sectors; kinds 2 and 3 play short
            // frame runs through setTarget.
            switch (moveKind) {
                case 0:
                    frame = directionIndex(stepX, stepY);
                    break;
                case 1:
                    frame = 0;
                    break;
                case 3:
                    setTarget(12, 17);
                    break;
                case 2:
                    if (stepX > 0) {
                        setTarget(8, 9);
                    } else {
                        setTarget(10, 11);
                    }
                    break;
            }
        }
    }

    /**
     * Interpolate one sub-step along current segment.
     */
    public final void advance() {
        if (moveKind == 4) {
            chasePlayer();
        } else {
            fixedX += stepX;
            fixedY += stepY;
            segProgress += segTicks;

            // The last step snaps to the next node, so fixed-point rounding cannot leave the unit
            // short.
            if (segProgress < 65536) {
                moveTo((fixedX >> 16) + offsetX, (fixedY >> 16) + offsetY);
            } else {
                moveTo(nextX + offsetX, nextY + offsetY);
            }
        }
    }

    public final void moveTo(int x, int y) {
        byte shot;

        // shotType is passed to fireShot as the missile's damage; shots fire only while the center
        // is strictly inside the 128 by 128 screen.
        if ((shot = type.shotType) != 0 && health > 0 && canShoot) {
            int cx = x + type.width / 2;
            int cy = y + type.height / 2;
            if (cx > 0 && cy > 0 && cx < 128 && cy < 128) {
                int px = GameScreen.playerX + GameScreen.playerWidth / 2;
                int py = GameScreen.playerY + GameScreen.playerHeight / 2;
                // Homing types face the player, but an active setTarget animation overrides this
                // frame below.
                if (type.homing) {
                    frame = directionIndex(px - cx, py - cy);
                }
                fireShot(cx, cy, px, py, shot);
            }
        }

        if (moving) {
            stepTowardTarget();
        }

        setPosition(x, y);
        // Children follow at offsets delay and group through their own moveTo, so they can fire
        // too.
        for (int s = 0; s < subCount; s++) {
            subUnits[s].enemy.moveTo(x + subUnits[s].delay, y
                    + subUnits[s].group);
        }
    }

    public final boolean tryComplete() {
        for (int i = 0; i < subCount; i++) {
            final UnitSpawn spawn = subUnits[i];
            final Enemy child = spawn.enemy;
            if (child.health > 0) {
                // A child is unlocked once spawnedCount reaches maxSpawns. Example: A with
                // maxSpawns 0 is live at once; B with maxSpawns 1 stays hidden until A dies and
                // A's pathSteps {1} raise B's count to 1.
                if (spawn.maxSpawns <= spawn.spawnedCount) {
                    child.canShoot = true;
                    child.visible = true;
                    if (child.applyDamage(false, type.airborne)) {
                        byte[] steps = spawn.pathSteps;
                        for (int j = 0; j < spawn.pathLength; j++) {
                            subUnits[steps[j]].spawnedCount++;
                        }
                        deadSubs++;
                        // The dead child stays shown on its last frame.
                        child.frame = spawn.type.frameCount - 1;
                    }
                } else {
                    child.canShoot = false;
                    child.visible = false;
                }
            }
        }

        boolean dead;
        // The && short-circuits, so the body takes no damage until every child is down; with no
        // children that holds at once.
        if (dead = deadSubs == subCount && applyDamage(true, type.airborne)) {
            // Pixels in chase mode, 16.16 otherwise, hence the shift.
            type.showEffect(moveKind == 4 ? fixedX : fixedX >> 16, moveKind == 4 ? fixedY : fixedY >> 16);
            if (type.airborne || type.reportsTotal) {
                if (GameScreen.soundOn) {
                    GameScreen.playSound(1);
                }
                int index = 0;
                int count = 0;
            }
        }
        return dead;
    }

    /**
     * This checks the player's sprite, then bullets, then contact. The boss gauge drops by the
     * damage, except that a child's kill going below 0 drops it by the remaining health only.
     * Returns true when health reaches 0 or below.
     */
    public final boolean applyDamage(boolean isBody, boolean isAir) {
        if (type.invulnerable) {
            return false;
        }

        final Sprite playerSprite = GameScreen.playerSprite;

        // A hit from playerSprite counts only while megaBombActive and deals a fixed 16.
        if (playerSprite.collidesWith(this) && GameScreen.megaBombActive) {
            final int before = health;
            health -= 16;

            if (isAir || type.reportsTotal) {
                // Example: health 10 hit for 16 leaves -6; a child then lowers the gauge by 10, a
                // body by 16.
                if (health < 0 && !isBody) {
                    GameScreen.gaugeValue -= before;
                } else {
                    GameScreen.gaugeValue -= 16;
                }
            }

            Enemy2.spawn(screenX + (type.width >> 1) - 12, screenY + (type.height >> 1) - 12);

            if (GameScreen.soundOn) {
                GameScreen.playSound(1);
            }

            if (health <= 0) {
                GameScreen.spawnEnemyEvent(this);
                if (isBody) {
                    GameScreen.kills++;
                }
                return true;
            }
        } else {
            // Runs only when the bomb did not hit; several bullets can hit in one call until one
            // is lethal.
            final Bullet[] blist = GameScreen.bullets;

            for (int i = 0; i < blist.length; i++) {
                final Bullet blt;
                if ((blt = blist[i]) != null) {
                    if (blt.sprite.collidesWith(this)) {
                        final int before = health;

                        health -= blt.lifetime;

                        if (isAir || type.reportsTotal) {
                            if (health < 0 && !isBody) {
                                GameScreen.gaugeValue -= before;
                            } else {
                                GameScreen.gaugeValue -= blt.lifetime;
                            }
                        }

                        int fx, fy;
                        // While the unit survives the spark sits at the bullet, a beam's at the
                        // unit's mid-height; a kill or a kind 5 hit puts it 12 pixels up and left
                        // of the unit's center.
                        if (health > 0 && blt.kind != 5) {
                            if (blt.kind == 4) {
                                fx = blt.sprite.screenX - 8;
                                fy = screenY + (type.height >> 1) - 12;
                            } else {
                                fx = blt.sprite.screenX - 8;
                                fy = blt.sprite.screenY - 8;
                            }
                        } else {
                            fx = screenX + (type.width >> 1) - 12;
                            fy = screenY + (type.height >> 1) - 12;
                        }

                        Enemy2.spawn(fx, fy);
                        // Kinds 4 and 5 ignore this until their own time is up, so they keep
                        // hitting on later ticks.
                        blt.remove();

                        if (GameScreen.soundOn) {
                            GameScreen.playSound(1);
                        }

                        if (health <= 0) {
                            GameScreen.spawnEnemyEvent(this);
                            if (isBody) {
                                GameScreen.kills++;
                            }
                            return true;
                        }

                    }
                }
            }
        }

        // On contact the unit loses one health per tick. tryFire runs only outside playerState 2,
        // and only when more than 18 frames have passed since lastFireTick.
        if (type.damage > 0) {
            if (GameScreen.playerObject.collidesWith(this)) {
                Enemy2.spawn(screenX + (type.width >> 1) - 12, screenY + (type.height >> 1) - 12);

                if (GameScreen.playerState != 2
                        && GameScreen.frameCount - GameScreen.lastFireTick > 18) {
                    GameScreen.tryFire(type.damage);
                }

                health--;

                // Contact lowers the gauge only for airborne units, unlike the hits above, which
                // also count reportsTotal.
                if (isAir) {
                    GameScreen.gaugeValue--;
                }

                if (health <= 0) {
                    GameScreen.spawnEnemyEvent(this);
                    return true;
                }
            }
        }

        return false;
    }

    public final void chasePlayer() {
        // Once below the screen the unit is marked dead so Wave removes it.
        if (fixedY >= 128) {
            health = -1;
            return;
        }
        // Closes 4 pixels per tick without passing playerX, facing frame 11 leftward, 9 rightward
        // and 0 when aligned, while dropping 2 pixels per tick.
        if (fixedX > GameScreen.playerX) {
            fixedX -= 4;
            if (fixedX < GameScreen.playerX) {
                fixedX = GameScreen.playerX;
            }
            frame = 11;
        } else if (fixedX < GameScreen.playerX) {
            fixedX += 4;
            if (fixedX > GameScreen.playerX) {
                fixedX = GameScreen.playerX;
            }
            frame = 9;
        } else {
            frame = 0;
        }

        fixedY += 2;
        moveTo(fixedX, fixedY);
    }

    /**
     * This takes the unit out of its draw list, with lowImage deciding which list, and takes its
     * children out of enemySprites.
     */
    public final void unregister() {
        if (type.reportsTotal) {
            GameScreen.gaugeValue = 0;
        }

        // Same lowImage test as register, so the unit leaves the list it joined.
        if (image == GameScreen.lowImage) {
            GameScreen.tempSprites.remove(this);
        } else {
            GameScreen.enemySprites.remove(this);
        }

        for (int i = 0; i < subCount; i++) {
            GameScreen.enemySprites.remove(subUnits[i].enemy);
        }
    }

    /**
     * Children go into enemySprites hidden; tryComplete shows them once they are free.
     */
    public final void register() {
        if (image == GameScreen.lowImage) {
            GameScreen.tempSprites.add(this);
        } else {
            GameScreen.enemySprites.add(this);
        }

        for (int i = 0; i < subCount; i++) {
            subUnits[i].enemy.visible = false;
            GameScreen.enemySprites.add(subUnits[i].enemy);
        }
    }

    public final void fireShot(int sx, int sy, int tx, int ty, int damage) {

        if (shotTimer == 0) {

            // Java's % keeps the sign of nextInt, so each jitter lies in -14..4 pixels.
            int jitterX = (rng.nextInt() % 10) - 5;
            int jitterY = (rng.nextInt() % 10) - 5;

            GameScreen.addObject(new Missile(sx, sy, tx + jitterX, ty + jitterY, damage));

            // Example: reloadTicks 20 gives 15 plus -2..2, so 13 to 17 calls between shots.
            reloadTimer = (type.reloadTicks * 3) / 4 + (rng.nextInt() % 3);

            if (reloadTimer < 1) {
                reloadTimer = 1;
            }

            shotTimer = 0;
        }

        shotTimer++;

        if (shotTimer == reloadTimer) {
            shotTimer = 0;
        }
    }

    /**
     * Maps a direction vector to a sector index (0-7).
     */
    public static final byte directionIndex(int dx, int dy) {
        int sector = 0;

        // ny flips screen y so positive is up. Sectors run 0 down, 2 right, 4 up, 6 left, odd ones
        // diagonal; an axis wins when its part is at least twice the other, as dx 10, dy 3 gives
        // 2. A zero vector gives 2.
        final int ny = -dy;

        if (dx >= 0) {
            if (ny >= 0) {
                if (dx >= ny) {
                    if (dx >= (ny << 1)) {
                        sector = 2;
                    } else {
                        sector = 3;
                    }
                } else if (ny >= (dx << 1)) {
                    sector = 4;
                } else {
                    sector = 3;
                }
            } else {
                final int ay = -ny;
                if (dx >= ay) {
                    if (dx >= (ay << 1)) {
                        sector = 2;
                    } else {
                        sector = 1;
                    }
                } else if (ay >= (dx << 1)) {
                    sector = 0;
                } else {
                    sector = 1;
                }
            }
        } else {
            final int ax = -dx;
            if (ny >= 0) {
                if (ax >= ny) {
                    if (ax >= (ny << 1)) {
                        sector = 6;
                    } else {
                        sector = 5;
                    }
                } else if (ny >= (ax << 1)) {
                    sector = 4;
                } else {
                    sector = 5;
                }
            } else {
                final int ay = -ny;
                if (ax >= ay) {
                    if (ax >= (ay << 1)) {
                        sector = 6;
                    } else {
                        sector = 7;
                    }
                } else if (ay >= (ax << 1)) {
                    sector = 0;
                } else {
                    sector = 7;
                }
            }
        }

        return (byte) sector;
    }
}
