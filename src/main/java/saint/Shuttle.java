package saint;

/**
 * Trap type 0. Nothing in the game gives it more than a marker's behaviour: touching it hands its
 * kind to the player as a command (GameScreen.triggerEvents).
 */
public final class Shuttle extends Marker {
}
