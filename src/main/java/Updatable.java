/**
 * Objects in GameScreen.objects implement this. activate receives the slot index that the object
 * later clears itself.
 */
public interface Updatable {

    // Called each game tick — move, check lifetime, despawn.
    abstract void tick();

    // Activate slot `i` for spawning/rendering.
    abstract void activate(int i);
}
