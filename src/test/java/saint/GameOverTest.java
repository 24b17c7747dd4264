package saint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 11: the player's health reaching 0 opens game over (gameState 2); retry reloads the level, quit goes to the title. */
public class GameOverTest {

    /** New game, skip the intro, then load stage scene 2 the way the world map enters a stage. */
    static void playStage() {
        Phone.newGame();
        Phone.set(Phone.screen(), "sceneId", (byte) 2);
        Phone.call("enterStage", (byte) 0, (byte) 15);
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));
    }

    /** An enemy hit that takes the last health point (the game's own damage method). */
    static void killPlayer() {
        Phone.call("hitPlayer", new int[] {-1000, -1000, 100000, 100000}, 999);
    }

    static int health() {
        return ((Number) Phone.get(((Object[]) Phone.get(Phone.get("player"), "attributes"))[0], "value")).intValue();
    }

    @Test
    public void deathThenRetryThenQuit() {
        playStage();
        // Against the closed door (x 270), whose touch forwards its command to the player each pass:
        // it must not lift the player out of the fall.
        Object player = Phone.get("player");
        Phone.set(player, "baseX", 250);
        Phone.set(player, "positionX", 250);
        Phone.sleep(300);
        killPlayer();
        assertEquals(2, Phone.waitFor("gameState", 2, 3000));
        assertEquals(0, health());

        // Retry (the first item): loading, then the same stage again with full health.
        Phone.press(Phone.FIRE);
        assertEquals(15, Phone.waitFor("menuState", 15, 3000));
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));
        assertEquals(2, Phone.num("sceneId"));
        assertEquals(150, health());

        // Quit (the second item): back to the title.
        killPlayer();
        assertEquals(2, Phone.waitFor("gameState", 2, 3000));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
    }
}
