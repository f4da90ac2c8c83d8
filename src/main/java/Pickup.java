/*
 * Falling collectible that alternates two frames, applies a reward when it touches the player, and
 * unregisters itself once collected or after reaching y 128. Its collision box is chosen from the
 * image it was built with. pickupActive stays true while a kind 0 pickup exists.
 */
import javax.microedition.lcdui.Image;

public final class Pickup extends Sprite implements Updatable {
	/**
	 * 0 - weapon, 1 - score, 2 - life, 3 - bomb
	 */
	 public int kind;
	 public int x, y;
	 public int slot;
	 public int frame2 = 0;
	 public static boolean pickupActive = false;
	 
	 public Pickup(Image img, int x, int y, int kind) {
			super(img, 2);
			
			this.x = x;
			this.y = y;
			this.kind = kind;
			setPosition(x, y);
			GameScreen.tempSprites.add(this);
			if (kind == 0) pickupActive = true;
			

			// collision box depends on the pickup image
			if (img == GameScreen.pickupImage0) {
		        setBounds(0,2,15, 10);
			}
			else
			if (img == GameScreen.pickupImage1) {
		        setBounds(0,0, 7, 13);
			}
			else
			if (img == GameScreen.pickupImage3) {
		        setBounds(0,0,12, 12);
			}
			else
			if (img == GameScreen.pickupImage2) {
		        setBounds(0,0,12, 11);
			}
			else
			{
		        setBounds(3, 1, 10, 11);
			}
	 }

	 public final void tick() {
		 
		 
			y += 2;
			frame2++;
			// The low bit of the tick counter alternates frames 0 and 1.
			frame = frame2 & 1;
			
			boolean remove = false;
			
			if (collidesWith(GameScreen.playerObject)) {
				// At weaponPower 2, a kind 0 pickup matches no branch, so it is removed without
				// any effect.
				if (kind == 0 && GameScreen.weaponPower < 2) {
					GameScreen.weaponPower++;
					GameScreen.weaponDecayTick = GameScreen.frameCount;
			       if(GameScreen.soundOn)GameScreen.playSound(0);
				}
			    else
				if (kind == 1) {
					GameScreen.score += 100;
					GameScreen.medals++;
					if(GameScreen.soundOn)GameScreen.playSound(0);
				}
				else
				if (kind == 2) {
					// Lives grow by three but are clamped to 12, so 10 becomes 12.
					GameScreen.lives += 3;
					if (GameScreen.lives >= 12) GameScreen.lives = 12;
					if(GameScreen.soundOn)GameScreen.playSound(0);
				}
				else
			    if (kind == 3) {
					if (GameScreen.bombs < 3) GameScreen.bombs++;
					if(GameScreen.soundOn)GameScreen.playSound(0);
				}
				
				remove = true;
			}
			
			if (y >= 128) remove = true;

			if (remove) {
				GameScreen.objects[slot] = null;
				GameScreen.tempSprites.remove(this);
				if (kind == 0) pickupActive = false;
			}
			else
			{
				setPosition(x, y);
			}

	 }
	 
	 public final void activate(int slot) {
			this.slot = slot;
		}
	 
    public static final void spawn(Image img, int spawnX, int spawnY, int kind) {

		int slot;
		
		// Returns without creating anything when no slot is free, and the slot found here is used
		// only for that check.
		if ((slot = GameScreen.findFreeSlot()) == -1) return;
		
		Pickup pickup = new Pickup(img, spawnX, spawnY, kind);
		GameScreen.addObject(pickup);
	}

}
