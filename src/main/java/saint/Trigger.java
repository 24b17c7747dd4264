package saint;

/**
 * Trap type 8: a zone that starts a state change the first time the player touches it. The
 * flag set by setFlipped keeps it from firing again.
 */
public final class Trigger extends Marker {

    /** The type code, 8, which selects the trigger branch in GameScreen.triggerEvents. */
    public final int getKind() {
        return typeCode;
    }

    public final boolean isFlipped() {
        return flag;
    }
}
