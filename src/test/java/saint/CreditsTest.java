package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 20: the ending credits (gameState 1) scroll up and the right soft key leaves them for the title. */
public class CreditsTest {

    @Test
    public void creditsScrollThenRightSoftKeyGoesToTheTitle() {
        Phone.start();
        Phone.waitFor("menuState", 2, 5000);
        Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 3, 5000);
        Phone.pressUntil(Phone.FIRE, "gameState", 16, 15000);
        Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 15, 5000);
        Phone.waitFor("menuState", 9, 20000);
        assertEquals(0, Phone.waitFor("gameState", 0, 5000));
        // The ending: nothing in the data reaches it yet, so the state is entered as the game enters it.
        Phone.call("changeState", (byte) 1);
        assertEquals(1, Phone.num("gameState"));
        Phone.sleep(1000);
        int textY = Phone.num("textY");
        assertTrue("credits scroll up from 245: " + textY, textY < 240 && textY > 200);
        assertEquals(3, Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 3, 5000));
    }
}
