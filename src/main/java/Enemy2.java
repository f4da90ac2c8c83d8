/*
 * Runs short-lived animated effects that hold a slot in GameScreen.objects and draw through one of
 * two shared sprite lists. Each tick moves an active effect and steps its animation. Once frame
 * reaches lifespan, the effect either stays alive according to its kind or clears its slot and
 * list entry. A lingering kind 4 effect also spawns basic effects around itself.
 */
import javax.microedition.lcdui.Image;

public final class Enemy2 implements Updatable {

	private static Image image = GameScreen.cloudStrip;

	private Sprite sprite;
	private int x,y;
	public int slot;
	public int frame;
	public int lifespan;
	public boolean active;
	public int startTick;
	public byte kind;
	public int width;
	public int height;

	public static SpriteList basicSprites = new SpriteList();
	public static SpriteList linkedSprites = new SpriteList();

	/**
	 * Basic effect is never active, so it stays in place and advances one frame per tick until
	 * frame 6.
	 */
	private Enemy2(int spawnX, int spawnY) {
		x = spawnX;
		y = spawnY;
		sprite = new Sprite(image, 6);
		sprite.setPosition(spawnX, spawnY);
		basicSprites.add(sprite);
		lifespan = 6;
		kind = 0;
	}
	
	/**
	 * Linked effect reuses the caller's sprite, and startTick aligns its six-tick animation steps
	 * to the moment it spawned.
	 */
	private Enemy2(int spawnX, int spawnY, Sprite boss, UnitType unit) {
		x = spawnX;
		y = spawnY;
		sprite = boss;
		sprite.setPosition(spawnX, spawnY);
		linkedSprites.add(sprite);
		lifespan = unit.effectFrames;
		active = true;
		startTick = GameScreen.frameCount;
		kind = unit.moveType;
		width = unit.width;
		height = unit.height;
	}

	public static final void spawn(int spawnX, int spawnY) {

		int slot;
		
		if ((slot = GameScreen.findFreeSlot()) == -1) return;
		
		Enemy2 me = new Enemy2(spawnX, spawnY);
		me.activate(slot);
	}

	public static final void spawnFrom(int spawnX, int spawnY, Sprite boss, UnitType unit) {

		int slot;
		
		if ((slot = GameScreen.findFreeSlot()) == -1) return;
		
		Enemy2 me = new Enemy2(spawnX, spawnY, boss, unit);
		me.activate(slot);
	}

	public final void tick() {

		
		if (active) {
			if (kind == 2 || kind == 3) x += 2;
			// Kind 4 rises one pixel per tick and every other kind falls one, while kinds 2 and 3
			// also drift right by two.
			if (kind != 4) y++; else y--;
			sprite.setPosition(x, y);
		}
		
		if (frame >= lifespan) {
			if (kind == 1 && y < 128) return;
			if (kind == 2 && x < 128) return;
			// Kind 3 keeps replaying its last two frames until it passes x 128.
			if (kind == 3 && x < 128) {
				frame = lifespan - 2;
				sprite.frame = frame++;
				return;
			}
			if (kind == 4) {
				
				if (GameScreen.frameCount % 6 == 0) {
					long r = Enemy.rng.nextInt();
					if(r < 0) r = -r;
					int random_x = (int)r;
					// The offset is the non-negative random value modulo half the size, so a width
					// of 40 gives 0 to 19 pixels.
					spawn(x + random_x % (width/2), y + random_x % (height/2));
	                if(GameScreen.soundOn)GameScreen.playSound(1);
				}
				
				if (y > -height) return;
			}
			
			// time to go
			GameScreen.objects[slot] = null;
			if (kind == 0)
			   basicSprites.remove(sprite);
			else
			   linkedSprites.remove(sprite);
			sprite = null;
			return;
		}

		if (!active || (GameScreen.frameCount - startTick) % 6 == 0) {
			sprite.frame = frame;
			frame++;
		}
	}

	public final void activate(int slot) {
		GameScreen.objects[slot] = this;
		this.slot = slot;
		frame = 1;
	}
}
