package saint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 6: the help pages turn with left/right (six pages, wrapping) and the right soft key goes back
 * to the title on the same item; the about page opens and goes back the same way.
 */
public class HelpAboutTest {

    @Test
    public void helpPagesThenAbout() {
        Phone.title(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.waitFor("menuState", 6, 5000));
        assertEquals(0, Phone.num("cursor"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.num("cursor"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(5, Phone.num("cursor"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
        assertEquals(3, Phone.num("cursor"));

        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(7, Phone.waitFor("menuState", 7, 5000));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
        assertEquals(4, Phone.num("cursor"));
    }
}
