/*
 * Holds sprites in insertion order and draws each one through updateAll.
 */
import java.util.Vector;

public final class SpriteList {

	private Vector items;

	public SpriteList() {
		items = new Vector();
	}

	public final void add(Sprite effect) {
		// Adds beyond twenty items are silently dropped.
		if (items.size() < 20) {
			items.addElement(effect);
		}
	}

	public final void remove(Sprite item) {
		items.removeElement(item);
	}

	public final void updateAll() {
		Sprite item;
		int s = items.size();
		for (int i = 0; i < s; i++) {
			item = (Sprite)items.elementAt(i);
			item.addToScreen();
		}
	}
}
