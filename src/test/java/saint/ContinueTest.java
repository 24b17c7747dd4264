package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 4: Continue without a save shows the "no saved game" screen. Once a new game has reached
 * scene 0 (which saves), in the next run New game first asks to overwrite, and Continue loads the
 * saved scene and resumes play there.
 */
public class ContinueTest {

    @Test
    public void continueWithoutThenWithSave() throws Exception {
        Phone.start();
        Phone.waitFor("menuState", 2, 5000);
        assertEquals(3, Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 3, 5000));
        assertEquals(1, Phone.pressUntil(Phone.RIGHT, "attackTimer", 1, 5000));
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.waitFor("menuState", 4, 5000));
        assertEquals(3, Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 3, 5000));
        assertEquals(1, Phone.num("attackTimer"));

        // A new game reaches scene 0, which saves.
        assertEquals(0, Phone.pressUntil(Phone.LEFT, "attackTimer", 0, 3000));
        assertEquals(16, Phone.pressUntil(Phone.FIRE, "gameState", 16, 10000));
        assertEquals(15, Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 15, 5000));
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));

        Phone.restart();
        Phone.waitFor("menuState", 2, 5000);
        assertEquals(3, Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 3, 5000));
        Phone.press(Phone.FIRE);
        assertTrue((Boolean) Phone.get("dialogOpen"));
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.get("dialogOpen"));
        assertEquals(3, Phone.num("menuState"));

        assertEquals(1, Phone.pressUntil(Phone.RIGHT, "attackTimer", 1, 3000));
        assertEquals(15, Phone.pressUntil(Phone.FIRE, "menuState", 15, 8000));
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));
        assertEquals(0, Phone.num("sceneId"));
        assertTrue((Boolean) Phone.get("bossAlive"));
    }
}
