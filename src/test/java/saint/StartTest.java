package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the MIDlet starts, shows the logo, asks "music on?", and the answer leads to the title. */
public class StartTest {

    @Test
    public void logoThenMusicPromptThenTitleWithMusic() {
        Phone.start();
        assertEquals(2, Phone.waitFor("menuState", 2, 5000));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
        assertTrue((Boolean) Phone.get("musicOn"));
    }
}
