package saint;

/**
 * The stage being played; null while none is.
 */
public final class Stage {

    static Stage current;
}
