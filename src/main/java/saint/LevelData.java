package saint;

/**
 * Per-level tables read by the stage code in GameScreen. GameLoader fills them with the scene data;
 * a table the level does not have stays null.
 */
public final class LevelData {

    /**
     * One row per stage. [7] is the number of waves to clear; [8] to [10] are the event raised when
     * the stage is cleared (-1 in [8] for none).
     */
    static short[][] stageInfo;

    /** [wave][spawner] row passed to the spawners; null when the level has no waves. */
    static short[][][] waveData;

    /** [gate - 1][0] must equal the gate for the gate to switch to state 8. */
    static short[][] gateData;

    /** One map effect per row: x, y, type. */
    static short[][] effectData;
}
