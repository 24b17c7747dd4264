package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: the right soft key in play shows the map (gameState 17) with the area of the scene; the right soft key again returns to play. */
public class MapTest {

    @Test
    public void mapOpensAndCloses() {
        Phone.newGame();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(17, Phone.waitFor("gameState", 17, 2000));
        Object[] maps = (Object[]) Phone.get("backgrounds");
        assertNotNull(maps[0]); // the marker
        assertNotNull(maps[1]); // the area of scene 0
        // The marker blinks (animStep 0..3) once the map is drawn through.
        int seen = 0;
        for (int i = 0; i < 20; i++) {
            seen |= 1 << Phone.num("animStep");
            Phone.sleep(30);
        }
        assertTrue(Integer.bitCount(seen) > 1);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.waitFor("gameState", 0, 2000));
    }
}
