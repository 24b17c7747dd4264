package saint;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;

import org.junit.Test;

/**
 * Job 15: stage clear (gameState 12) leads on a key to the world map (18), whose arrows move
 * between areas; a locked area does not open, the right soft key asks to go back to the title,
 * and an unlocked first stage asks for the tutorial before it loads.
 */
public class WorldMapTest {

    @Test
    public void stageClearWorldMapMovesAsksAndEnters() {
        Phone.newGame();
        Phone.call("changeState", (byte) 12);
        assertEquals(18, Phone.pressUntil(Phone.FIRE, "gameState", 18, 3000));
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));
        assertEquals(0, Phone.num("sceneId"));
        // Up from the hub is area 25, down twice is the first stage (1).
        Phone.press(Phone.UP);
        assertEquals(25, Phone.num("sceneId"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.num("sceneId"));
        // Locked (mission 0 not started): fire does nothing.
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.num("navMode"));
        assertEquals(18, Phone.num("gameState"));
        // Right soft key: "back to the title?"; right soft key again: no.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, Phone.num("navMode"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.num("navMode"));
        // Unlocked: fire asks for the tutorial; "no" (right soft key) loads stage scene 2.
        Array.setByte(Phone.get(Phone.get("achievements"), "missionState"), 0, (byte) 0);
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.num("navMode"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(15, Phone.waitFor("menuState", 15, 3000));
        assertEquals(2, Phone.num("sceneId"));
        assertEquals(0, Phone.num("battleStage"));
        // The next world map (after this stage's clear) opens on the areas again, not on the tutorial prompt.
        Phone.waitFor("gameState", 0, 20000);
        Phone.call("changeState", (byte) 12);
        assertEquals(18, Phone.pressUntil(Phone.FIRE, "gameState", 18, 3000));
        assertEquals(0, Phone.num("navMode"));
    }
}
