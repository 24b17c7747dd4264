package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 15: stage clear (gameState 12) leads on a key to the world map (18), whose arrows move
 * between areas; a locked area does not open, the right soft key asks to go back to the title,
 * and an unlocked first stage asks for the tutorial before it loads.
 */
public class WorldMapTest {

    /** The colour of the placeholder mark and flag images (worldmap/1 and 2). */
    private static final int MARK = 0xc0c040;

    /** The pixel at (x, y) of the world map as drawSelectScene paints it now. */
    private static int pixel(int x, int y) {
        Image image = Image.createImage(320, 240);
        Phone.call("drawSelectScene", image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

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
        // Each area after the hub shows its mission's mark; a running one (mission 0 once the
        // elder gives it) also a blinking flag above it (area 1's pair in itemPositions: 181, 164).
        assertEquals(MARK, pixel(185, 168));
        assertTrue(pixel(185, 150) != MARK);
        // Unlocked: fire asks for the tutorial; "no" (right soft key) loads stage scene 2.
        Array.setByte(Phone.get(Phone.get("achievements"), "missionState"), 0, (byte) 0);
        assertEquals(MARK, pixel(185, 150));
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
