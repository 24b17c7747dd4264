package saint;

/**
 * The stage's wave fight being played: set as a scene with waves is built, null once its last
 * wave is cleared or in a scene without one.
 */
public final class Stage {

    static Stage current;
}
