package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the MIDlet starts, shows the logo, asks "music on?", and "no" leads to the title without music ("yes": MusicTest). */
public class StartTest {

    @Test
    public void logoThenMusicPromptThenTitleWithoutMusic() {
        Phone.start();
        assertEquals(2, Phone.waitFor("menuState", 2, 5000));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
        assertTrue(((Player) Phone.get("GameLoader", "musicPlayer")).getState() != Player.STARTED);
    }

    @Test
    public void aMissingImageLoadsAsNull() throws Exception {
        Phone.start();
        java.lang.reflect.Method load = Phone.classOf("GameLoader").getDeclaredMethod("loadImage", String.class);
        load.setAccessible(true);
        assertNull(load.invoke(null, "/res/none"));
    }
}
