package saint;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {

    static final byte[] PRIMARY_TABLE;
    static final byte[] SECONDARY_TABLE;
    short[] mapData;
    Actor[] actors;
    Image backgroundImage;
    Image[] tiles;
    Bullet[] bullets;
    short[] layerData;
    private Enemy[] enemies;
    Image[] fontImages;
    private int triggerId;
    static int[] globalValues;
    Bullet[] enemyBullets;
    Image[] effectImages;
    public Actor player;
    private int cell;

    /**
     * Checks the given area against bullets, actors and enemies.
     *
     * @return true if an enemy was hit
     */
    final boolean attackEnemy(int a_levels[]) {
        // Records the last step reached, so the error message shows where an exception was thrown.
        int debug = 0;
        boolean foundHit;
        try {
            debug = 1;
            Bullet object = (Bullet) findCollision(a_levels, bullets);
            debug = 2;

            // a hit bullet in state 0 is sent back the other way
            if (object != null && object.state == 0) {
                object.deflected = true;
                object.direction = -object.direction;
            }
            debug = 3;
            foundHit = false;
            debug = 4;

            if (actors != null) {
                for (int i1 = 0; i1 < actors.length; i1++) {
                    // The null check comes before getRect and the instanceof check before the
                    // cast. Every matching actor is attacked, not just the first.
                    if (actors[i1] != null && Sprite2.collidesRect(actors[i1].getRect(true), a_levels) && actors[i1] instanceof Enemy && actors[i1].active && ((Enemy) actors[i1]).canMove()) {
                        foundHit = true;

                        player.freeze = true;
                        ((Enemy) actors[i1]).attack();
                    }
                }
            }

            // Enemies are only checked while a stage is current.
            if (Stage.current != null && enemies != null) {
                for (int i1 = 0; i1 < enemies.length; i1++) {
                    if (enemies[i1] != null && enemies[i1].active && Sprite2.collidesRect(enemies[i1].getRect(true), a_levels) && enemies[i1].canMove()) {
                        foundHit = true;

                        player.freeze = true;
                        enemies[i1].attack();
                    }
                }
            }
        } catch (Exception e1) {
            System.out.println("attackEnemy error  = " + e1 + " debug = " + debug);
            // Any exception reports no hit, even if an enemy was already attacked.
            return false;
        }
        debug = 6;
        return foundHit;
    }

    /**
     * Moves the selection counters by one step.
     *
     * @param a_int not used
     * @param min the largest value a counter may take
     * @param a_behaviour 1 and 2 move the cell counter down and up, stopping at the bounds;
     *                    4 and 8 move the trigger counter down and up, wrapping around
     */
    private void adjustCounters(int a_int, int min, int a_behaviour) {
        switch (a_behaviour) {
            case 1:
                {
                    if (cell > 0) {
                        cell--;
                    } else {
                        // A negative cell is also reset to 0.
                        cell = 0;
                    }
                    break;
                }case 2:
                {
                    if (cell < min) {
                        cell++;
                    } else {
                        cell = min;
                    }
                    break;
                }case 4:
                {
                    if (triggerId > 0) {
                        triggerId--;
                    } else {
                        // Wraps around, e.g. with min 3 a trigger counter of 0 becomes 3.
                        triggerId = min;
                    }
                    break;
                }case 8:
                {
                    if (triggerId < min) {
                        triggerId++;
                    } else {
                        // Wraps around, e.g. with min 3 a trigger counter of 3 becomes 0.
                        triggerId = 0;
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Splits the source at every '&'. Only parts that are followed by an '&' are returned.
     */
    private static String[] splitString(final String source) {
        try {

            Vector tempVector = new Vector();

            int startIndex = 0;

            char divider = '&';

            for (int i = 0; i < source.length(); i++) {
                if (source.charAt(i) == divider) {
                    tempVector.addElement(source.substring(startIndex, i));
                    // the next part starts after the divider
                    startIndex = i + 1;
                }
            }
            // Text after the last '&' is dropped: "a&b&c" gives {"a", "b"}, "a&&" gives {"a", ""},
            // and a source without '&' gives an empty array.
            String list[] = new String[tempVector.size()];

            tempVector.copyInto(list);

            return list;
        } catch (Exception e) {
            System.out.println("retunStr error" + "  = " + e);
        }
        // Reached only after an exception, such as a null source.
        return null;
    }
}
