package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 20: the ending credits (gameState 1) scroll up and the right soft key leaves them for the title. */
public class CreditsTest {

    @Test
    public void creditsScrollThenRightSoftKeyGoesToTheTitle() {
        Phone.newGame();
        // The ending: nothing in the data reaches it yet, so the state is entered as the game enters it.
        Phone.call("changeState", (byte) 1);
        assertEquals(1, Phone.num("gameState"));
        Phone.sleep(1000);
        int textY = Phone.num("textY");
        assertTrue("credits scroll up from 245: " + textY, textY < 240 && textY > 200);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
    }
}
