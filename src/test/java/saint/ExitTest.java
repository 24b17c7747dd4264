package saint;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 7: Exit on the title (scene 8) ends the main loop and the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Phone.title(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT);
        Object screen = Phone.screen();
        Phone.press(Phone.FIRE);
        Phone.sleep(1000);
        assertTrue((Boolean) Phone.get(screen, "needUpdate"));
        // The emulator's launcher takes over once the MIDlet is destroyed.
        assertNotEquals("saint.Twin", MIDletBridge.getCurrentMIDlet().getClass().getName());
    }
}
