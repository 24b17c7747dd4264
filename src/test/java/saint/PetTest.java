package saint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 18: pet select (gameState 22) chooses an open pet with fire; the companion then follows
 * the player, and the scene-0 portal opens the world map (18) once a pet is chosen.
 */
public class PetTest {

    private static int num(Object owner, String name) {
        return ((Number) Phone.get(owner, name)).intValue();
    }

    @Test
    public void choosePetWhichFollowsThenThePortalOpensTheWorldMap() {
        Phone.newGame();
        assertEquals(0, Phone.num("gameState"));
        Object player = Phone.get("player");
        Object pet = Phone.get("partner");

        // As the keeper's dialog opens it (nextPhase 11). Slot 1 is still closed: fire does nothing.
        Phone.call("changeState", (byte) 22);
        assertEquals(1, Phone.pressUntil(Phone.RIGHT, "cursor", 1, 3000));
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.num("barDone"));
        // Slot 0 is open: the "pet chosen" popup, then back to play with the pet out, and its
        // bonus (the GameScreen.petBonuses row of slot 0): attack + 2. The row is found by its
        // slot, also where the rows are in another order (swapped here).
        byte[][] table = (byte[][]) Phone.get("petBonuses");
        byte[] row = table[0];
        table[0] = table[1];
        table[1] = row;
        int attack = Phone.stat(3);
        assertEquals(0, Phone.pressUntil(Phone.LEFT, "cursor", 0, 3000));
        assertEquals(1, Phone.pressUntil(Phone.FIRE, "barDone", 1, 3000));
        assertEquals(0, Phone.waitFor("gameState", 0, 3000));
        assertEquals(2, ((byte[]) Phone.get("stateFlags"))[1]);
        assertTrue((Boolean) Phone.get(pet, "visible"));
        assertEquals(0, num(pet, "slot"));
        assertEquals(attack + 2, Phone.stat(3));

        // The pet flies to its place beside the player, 50 px above the feet, and keeps up when
        // the player walks.
        Phone.hold(Phone.RIGHT, 1500);
        Phone.sleep(1500);
        assertTrue(num(player, "baseX") > 100);
        assertTrue(Math.abs(num(pet, "baseX") - (num(player, "baseX") - 10)) <= 20);
        assertTrue(Math.abs(num(pet, "baseY") - (num(player, "baseY") - 50)) <= 20);
        // It is drawn each frame: its part (16 px above its base) lands on the screen.
        Phone.sleep(100);
        int drawY = num(pet, "drawY");
        assertTrue(Math.abs(drawY - (num(pet, "baseY") - 16 - Phone.num("cameraY"))) <= 2);

        // At the portal (x 560..608), fire opens the world map.
        Phone.set(player, "baseX", 580);
        Phone.set(player, "positionX", 580);
        Phone.sleep(200);
        assertEquals(18, Phone.pressUntil(Phone.FIRE, "gameState", 18, 3000));
        assertEquals(9, Phone.waitFor("menuState", 9, 10000));

        // Back in the hub after the world map (which clears the image cache), the keeper's pet
        // select still draws, and its popup closes it.
        assertEquals(15, Phone.pressUntil(Phone.FIRE, "menuState", 15, 3000));
        assertEquals(4, Phone.waitFor("gameState", 4, 20000));
        assertEquals(0, Phone.waitFor("gameState", 0, 10000));
        Phone.call("changeState", (byte) 22);
        assertEquals(1, Phone.pressUntil(Phone.FIRE, "barDone", 1, 3000));
        assertEquals(0, Phone.waitFor("gameState", 0, 3000));
    }
}
