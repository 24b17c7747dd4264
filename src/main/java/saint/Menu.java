package saint;

/**
 * The title menu's state that outlives a game.
 */
final class Menu {

    /**
     * The selected title menu item; -1 means none.
     */
    static int selection;
}
