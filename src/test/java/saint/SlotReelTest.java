package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * Job 16: the slot-reel mini-game (gameState 14) spends tickets (attribute 16) two spins each;
 * fire starts a spin and stops the reels one by one, and the result is paid.
 */
public class SlotReelTest {

    private static void play() {
        Phone.start();
        if (Phone.num("menuState") == 9) {
            return;
        }
        Phone.newGame();
        assertEquals(0, Phone.num("gameState"));
    }

    /** Opens the machine with the tickets, as the gambler's dialog does (nextPhase 7). */
    private static void open(int tickets) {
        Phone.setStat(16, tickets);
        Phone.set(Phone.screen(), "slotBet", (short) 0);
        Phone.call("changeState", (byte) 14);
        assertEquals(14, Phone.num("gameState"));
    }

    /** One spin: fire starts it, three more stop the reels; waits until the result is paid. */
    private static int[] spin() {
        // The first press after a result only clears it.
        int credits = Phone.num("slotCredits");
        if ((Boolean) Phone.get("slotWon")) {
            Phone.press(Phone.FIRE);
        }
        assertEquals(credits - 1, Phone.pressUntil(Phone.FIRE, "slotCredits", credits - 1, 3000));
        assertTrue((Boolean) Phone.get("reelsSpinning"));
        for (int reel = 1; reel <= 3; reel++) {
            assertEquals(reel, Phone.pressUntil(Phone.FIRE, "slotTimer", reel, 3000));
        }
        for (int i = 0; i < 60 && (Boolean) Phone.get("reelsSpinning"); i++) {
            Phone.sleep(50);
        }
        assertFalse((Boolean) Phone.get("reelsSpinning"));
        return ((int[]) Phone.get("reelResults")).clone();
    }

    /** A seed of the game's generator that stops the reels on three equal symbols (or not). */
    private static long seed(boolean equal, int symbol) {
        for (long s = 0; ; s++) {
            Random r = new Random(s);
            int a = r.nextInt(6);
            int b = r.nextInt(2) == 0 ? a : r.nextInt(6);
            int c = r.nextInt(2) == 0 ? b : r.nextInt(6);
            if ((a == b && b == c) == equal && (!equal || a == symbol)) {
                return s;
            }
        }
    }

    private static void seedReels(long s) {
        ((Random) Phone.get("Renderer", "generator")).setSeed(s);
    }

    @Test
    public void ticketsSpinAndStopTheReels() {
        play();
        open(1);
        assertEquals(2, Phone.num("slotCredits"));
        int gold = Phone.stat(6);
        int[] r = spin();
        assertTrue((Boolean) Phone.get("slotWon"));
        assertEquals(r[0] == r[1] && r[1] == r[2] ? r[0] : 6, Phone.num("slotResult"));
        // One spin is spent; three ticket symbols (4) give a ticket, two spins more.
        assertEquals(Phone.num("slotResult") == 4 ? 3 : 1, Phone.num("slotCredits"));
        assertTrue(Phone.stat(6) >= gold);
        assertEquals(0, Phone.pressUntil(Phone.RIGHT_SOFT, "gameState", 0, 3000));
    }

    @Test
    public void threeEqualSymbolsPayTheirPrizeOthersThirtyGoldUntilTicketsRunOut() {
        play();
        open(1);
        // Three 2s pay symbol 2's prize, 100 gold, and not the 30 of a mixed result.
        Phone.setStat(6, 0);
        seedReels(seed(true, 2));
        int[] r = spin();
        assertEquals(r[0], 2);
        assertEquals(2, Phone.num("slotResult"));
        assertEquals(100, Phone.stat(6));
        // Three 4s pay a ticket.
        seedReels(seed(true, 4));
        spin();
        assertEquals(2, Phone.stat(16));
        assertEquals(0, Phone.pressUntil(Phone.RIGHT_SOFT, "gameState", 0, 3000));
        // Mixed symbols pay 30 gold.
        open(1);
        Phone.setStat(6, 0);
        seedReels(seed(false, 0));
        spin();
        assertEquals(6, Phone.num("slotResult"));
        assertEquals(30, Phone.stat(6));
        // The ticket's second spin, then no credit is left: the tickets are gone and the machine is over.
        spin();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.stat(16));
        assertTrue((Boolean) Phone.get("slotOver"));
        assertFalse((Boolean) Phone.get("reelsSpinning"));
    }
}
