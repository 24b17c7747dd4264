package saint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: the title menu's six items cycle with left/right, wrapping at both ends. */
public class TitleMenuTest {

    @Test
    public void leftRightCycleSixItems() {
        Phone.start();
        Phone.waitFor("menuState", 2, 5000);
        assertEquals(3, Phone.pressUntil(Phone.RIGHT_SOFT, "menuState", 3, 5000));
        assertEquals(1, Phone.pressUntil(Phone.RIGHT, "attackTimer", 1, 5000));
        for (int item = 2; item <= 5; item++) {
            Phone.press(Phone.RIGHT);
            assertEquals(item, Phone.num("attackTimer"));
        }
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.num("attackTimer"));
        Phone.press(Phone.LEFT);
        assertEquals(5, Phone.num("attackTimer"));
        Phone.press(Phone.LEFT);
        assertEquals(4, Phone.num("attackTimer"));
    }
}
