package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 7: Exit on the title (scene 8) ends the main loop and the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Phone.start();
        Phone.waitFor("menuState", 2, 5000);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
        Phone.press(Phone.LEFT);
        Object screen = Phone.screen();
        Phone.press(Phone.FIRE);
        Phone.sleep(1000);
        assertTrue((Boolean) Phone.get(screen, "needUpdate"));
        // The emulator's launcher takes over once the MIDlet is destroyed.
        assertNotEquals("saint.Twin", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }
}
