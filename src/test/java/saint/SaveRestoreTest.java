package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Array;

import org.junit.Test;

/**
 * Job 20: loading a level saves the game (savePer, savePoint, saveScene); in a new run of the
 * MIDlet, Continue reads it back and resumes there with the saved level and experience.
 */
public class SaveRestoreTest {

    private static Object gauge(int i) {
        return Array.get(Phone.get(Phone.get("player"), "attributes"), i);
    }

    private static int stat(int i) {
        return ((Number) Phone.get(gauge(i), "value")).intValue();
    }

    @Test
    public void aLevelReachedAndSavedComesBackInTheNextRun() throws Exception {
        Phone.start();
        Phone.waitFor("menuState", 2, 5000);
        Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 3, 5000);
        Phone.pressUntil(Phone.FIRE, "gameState", 16, 15000);
        Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 15, 5000);
        Phone.waitFor("menuState", 9, 20000);
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));
        // Level 2 through an experience bottle at 495 + 5.
        java.lang.reflect.Field value = gauge(5).getClass().getDeclaredField("value");
        value.setAccessible(true);
        value.setShort(gauge(5), (short) 495);
        Object p = Phone.get("player");
        Phone.call("spawnEffect", Phone.get(p, "baseX"), ((Number) Phone.get(p, "baseY")).intValue() - 20, (byte) 2);
        assertEquals(23, Phone.waitFor("gameState", 23, 4000));
        assertEquals(0, Phone.waitFor("gameState", 0, 4000));
        // The level is loaded again, as a retry does (setMode(0, 15)); loading saves.
        Phone.call("enterStage", (byte) 0, (byte) 15);
        assertEquals(15, Phone.waitFor("menuState", 15, 2000));
        assertEquals(9, Phone.waitFor("menuState", 9, 20000));

        Object firstRun = Phone.screen().getClass();
        Phone.restart();
        assertNotSame(firstRun, Phone.screen().getClass());
        Phone.waitFor("menuState", 2, 5000);
        Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 3, 5000);
        assertEquals(1, Phone.pressUntil(Phone.RIGHT, "attackTimer", 1, 3000));
        Phone.pressUntil(Phone.FIRE, "menuState", 15, 8000);
        assertEquals(9, Phone.waitFor("menuState", 9, 20000));
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));
        assertEquals(0, Phone.num("sceneId"));
        assertEquals(2, stat(7));
        assertEquals(500, stat(5));
    }
}
