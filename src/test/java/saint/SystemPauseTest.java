package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 8: pauseApp shows the system pause screen and stops the music; startApp and the left soft key resume. */
public class SystemPauseTest {

    @Test
    public void pauseThenResume() throws Exception {
        Phone.title(Phone.LEFT_SOFT);
        Phone.press(Phone.RIGHT);
        Player music = (Player) Phone.get("GameLoader", "musicPlayer");
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(16, Phone.waitFor("menuState", 16, 2000));
        assertTrue(music.getState() != Player.STARTED);
        MIDletBridge.getMIDletAccess().startApp();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(3, Phone.waitFor("menuState", 3, 3000));
        assertEquals(1, Phone.num("cursor"));
        assertEquals(Player.STARTED, music.getState());
    }
}
