package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 21: music.mid plays through a MIDI Player that "music on? yes" starts, the sound setting stops and restarts, and a system pause stops until resumed. */
public class MusicTest {

    private static int playerState() {
        return ((Player) Phone.get("GameLoader", "playerMud")).getState();
    }

    @Test
    public void yesStartsTheMidiAndTheSettingStopsAndRestartsIt() {
        Phone.start();
        assertEquals(2, Phone.waitFor("menuState", 2, 5000));
        assertEquals(Player.PREFETCHED, playerState());
        // Pressed again only while the prompt still shows (a left soft key on the title starts a new game).
        for (int i = 0; i < 5 && Phone.num("menuState") == 2; i++) {
            Phone.press(Phone.LEFT_SOFT);
        }
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
        assertEquals(Player.STARTED, playerState());

        Phone.pressUntil(Phone.RIGHT, "attackTimer", 1, 3000);
        assertEquals(2, Phone.pressUntil(Phone.RIGHT, "attackTimer", 2, 3000));
        assertEquals(5, Phone.pressUntil(Phone.FIRE, "menuState", 5, 5000));
        assertEquals(1, Phone.pressUntil(Phone.DOWN, "cellStep", 1, 3000));
        assertFalse((Boolean) Phone.get("musicOn"));
        assertEquals(Player.PREFETCHED, playerState());
        assertEquals(0, Phone.pressUntil(Phone.UP, "cellStep", 0, 3000));
        assertTrue((Boolean) Phone.get("musicOn"));
        assertEquals(Player.STARTED, playerState());
        // A system pause (pauseApp / hideNotify) stops the music; resuming with the left soft key restarts it.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(16, Phone.waitFor("menuState", 16, 2000));
        assertEquals(Player.PREFETCHED, playerState());
        for (int i = 0; i < 5 && Phone.num("menuState") == 16; i++) {
            Phone.press(Phone.LEFT_SOFT);
        }
        assertEquals(Player.STARTED, playerState());
    }
}
