package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Jobs 4 and 20: Continue without a save shows the "no saved game" screen. Once a new game has
 * saved (loading a scene saves), in the next run New game first asks to overwrite, and Continue
 * loads the saved scene and the player's level and experience, and resumes play there.
 */
public class ContinueTest {

    @Test
    public void continueWithoutThenWithSave() throws Exception {
        Phone.title(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.waitFor("menuState", 4, 5000));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
        assertEquals(1, Phone.num("cursor"));

        // A new game reaches scene 0; level 2 with 500 experience is saved when the scene loads
        // again (as a retry loads it).
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(16, Phone.waitFor("gameState", 16, 15000));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, Phone.waitFor("menuState", 9, 20000));
        Phone.set(Phone.gauge(7), "value", (short) 2);
        Phone.set(Phone.gauge(5), "value", (short) 500);
        Phone.call("enterStage", (byte) 0, (byte) 15);
        assertEquals(15, Phone.waitFor("menuState", 15, 2000));
        assertEquals(9, Phone.waitFor("menuState", 9, 20000));

        Phone.restart();
        Phone.waitFor("menuState", 2, 5000);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
        Phone.press(Phone.FIRE);
        assertTrue((Boolean) Phone.get("dialogOpen"));
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.get("dialogOpen"));
        assertEquals(3, Phone.num("menuState"));

        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(15, Phone.waitFor("menuState", 15, 5000));
        assertEquals(9, Phone.waitFor("menuState", 9, 20000));
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));
        assertEquals(0, Phone.num("sceneId"));
        assertTrue((Boolean) Phone.get("continuing"));
        assertEquals(2, ((Number) Phone.get(Phone.gauge(7), "value")).intValue());
        assertEquals(500, ((Number) Phone.get(Phone.gauge(5), "value")).intValue());
    }
}
