package saint;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 21: music.mid plays through a MIDI Player that "music on? yes" starts (its stop and restart: SettingsTest, SystemPauseTest). */
public class MusicTest {

    private static int playerState() {
        return ((Player) Phone.get("GameLoader", "musicPlayer")).getState();
    }

    @Test
    public void yesStartsTheMidi() {
        Phone.start();
        assertEquals(2, Phone.waitFor("menuState", 2, 5000));
        assertEquals(Player.PREFETCHED, playerState());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(3, Phone.waitFor("menuState", 3, 5000));
        assertEquals(Player.STARTED, playerState());
    }
}
