package saint;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: the title menu's six items cycle with left/right, wrapping at both ends. */
public class TitleMenuTest {

    @Test
    public void leftRightCycleSixItems() {
        Phone.title(Phone.RIGHT_SOFT);
        for (int item = 1; item <= 5; item++) {
            Phone.press(Phone.RIGHT);
            assertEquals(item, Phone.num("cursor"));
        }
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.num("cursor"));
        Phone.press(Phone.LEFT);
        assertEquals(5, Phone.num("cursor"));
    }
}
