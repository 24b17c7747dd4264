package saint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 3: New game plays the intro story scene, which the right soft key skips into loading and play in scene 0;
 * there, while mission 0 is locked, the hero's demo (job 12: hero script 3, Renderer.taskDemos) plays first.
 */
public class NewGameTest {

    @Test
    public void newGameIntroSkipLoadingPlay() {
        Phone.title(Phone.RIGHT_SOFT);
        Phone.press(Phone.FIRE);
        assertEquals(16, Phone.waitFor("gameState", 16, 15000));
        assertEquals(9, Phone.num("menuState"));
        assertEquals(60, Phone.num("sceneId"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(15, Phone.waitFor("menuState", 15, 5000));
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));
        assertEquals(4, Phone.waitFor("gameState", 4, 5000));
        assertEquals(3, ((Number) Phone.get(Phone.get("player"), "demoState")).intValue());
        // At the script's end the bars close and play resumes.
        assertEquals(0, Phone.waitFor("gameState", 0, 10000));
        assertEquals(0, Phone.num("sceneId"));

        // Closed while still growing, the bars pass below 0 and still end the demo (4) or the gate (9).
        Object screen = Phone.screen();
        Phone.set(screen, "demoBarHeight", 6);
        Phone.set(screen, "barsClosing", true);
        Phone.set(screen, "gameState", (byte) 4);
        assertEquals(0, Phone.waitFor("gameState", 0, 2000));
        Phone.set(screen, "fadeOffset", 4);
        Phone.set(screen, "barsClosing", true);
        Phone.set(screen, "gameState", (byte) 9);
        assertEquals(0, Phone.waitFor("gameState", 0, 2000));
    }
}
