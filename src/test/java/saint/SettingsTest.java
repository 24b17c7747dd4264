/*
 * Opens the settings screen from the title menu and checks that sound off stops the music player,
 * sound on starts it again, and the right soft key returns to the title menu (menuState 3).
 */
package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 5: the settings screen turns the sound off and on, stopping and starting the music. */
public class SettingsTest {

    @Test
    public void soundOffThenOn() {
        Phone.title(Phone.LEFT_SOFT);
        Player music = (Player) Phone.get("GameLoader", "musicPlayer");
        // From the title's first item, two presses right put the cursor on item 2, which fire
        // opens as settings (menuState 5).
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(5, Phone.waitFor("menuState", 5, 5000));
        // Down turns the sound off and up turns it back on; each check reads the player fetched
        // before the toggles.
        Phone.press(Phone.DOWN);
        assertFalse((Boolean) Phone.get("musicOn"));
        assertTrue(music.getState() != Player.STARTED);
        Phone.press(Phone.UP);
        assertTrue((Boolean) Phone.get("musicOn"));
        assertEquals(Player.STARTED, music.getState());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
    }
}
