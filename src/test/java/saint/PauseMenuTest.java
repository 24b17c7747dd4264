package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 13: the left soft key in play opens the pause menu (gameState 7): resume, settings, item list, the page strip, back to title. */
public class PauseMenuTest {

    private static void open() {
        assertEquals(7, Phone.pressUntil(Phone.LEFT_SOFT, "gameState", 7, 4000));
        Phone.sleep(1200); // the panel opens before keys act
    }

    /** Presses the key (again if a busy pass missed it) until the field shows its effect. */
    private static int key(int key, String field, int value) {
        return Phone.pressUntil(key, field, value, 4000);
    }

    @Test
    public void resumeSettingsItemsPagesAndTitle() {
        Phone.newGame();
        assertEquals(0, Phone.num("gameState"));

        open();
        assertEquals(0, key(Phone.FIRE, "gameState", 0)); // resume
        assertFalse(Phone.get("tilesetImage") == null); // the scene's images stay loaded
        assertNull(((Object[]) Phone.get("cachedImages"))[4]); // the menu's own are released

        open();
        assertNotNull(((Object[]) Phone.get("cachedImages"))[4]); // and loaded again
        assertEquals(0, key(Phone.FIRE, "gameState", 0));

        open();
        assertEquals(1, key(Phone.DOWN, "cellStep", 1));
        assertEquals(1, key(Phone.FIRE, "pauseSubPage", 1)); // settings: down turns the sound off
        assertEquals(1, key(Phone.DOWN, "soundCursor", 1));
        assertFalse((Boolean) Phone.get("musicOn"));
        assertEquals(4, key(Phone.RIGHT_SOFT, "pauseSubPage", 4));
        assertEquals(2, key(Phone.DOWN, "cellStep", 2));
        assertEquals(2, key(Phone.FIRE, "pauseSubPage", 2)); // item list, paged with right
        assertEquals(1, key(Phone.RIGHT, "detailPage", 1));
        assertEquals(4, key(Phone.RIGHT_SOFT, "pauseSubPage", 4));

        // The name strip: left goes items (3), roles (4), help (5), upgrade (7), then back to the main list.
        int[] pages = {3, 4, 5, 7, 0};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], key(Phone.LEFT, "subState", pages[i]));
            Phone.sleep(100);
            assertEquals(0, Phone.waitFor("scrollOffset", 0, 2000)); // the strip finishes its slide
            assertEquals(Phone.num("cursor"), Phone.num("nameIndex"));
            if (pages[i] == 7) {
                // Upgrade page: holding fire pours 30 experience into skill 0, whose row goes up.
                Object exp = ((Object[]) Phone.get(Phone.get("player"), "attributes"))[5];
                Phone.set(exp, "value", (short) 30);
                Phone.hold(Phone.FIRE, 1000);
                assertEquals(0, ((Number) Phone.get(exp, "value")).intValue());
                assertEquals(1, ((int[]) Phone.get("cursorRow"))[0]);
                assertEquals(0, ((int[]) Phone.get("itemCounts"))[0]);
            }
        }
        assertEquals(0, key(Phone.RIGHT_SOFT, "gameState", 0));

        open();
        assertEquals(1, key(Phone.DOWN, "cellStep", 1));
        assertEquals(2, key(Phone.DOWN, "cellStep", 2));
        assertEquals(3, key(Phone.DOWN, "cellStep", 3));
        Phone.press(Phone.FIRE); // back to title
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
    }
}
