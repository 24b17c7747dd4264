package saint;

/**
 * Stage progress that enemies ask about: which boss levels have been won and how many stages
 * have been opened by clearing one.
 */
final class Records {

    /**
     * 1 once the boss of GameScreen.bossLevels[i] has been beaten, else 0.
     */
    static byte[] bossesBeaten = new byte[GameScreen.bossLevels.length];

    /**
     * Returns 1 when the boss of boss level i has been beaten before, else 0.
     */
    static int bossProgress(int i) {
        return bossesBeaten[i];
    }

    /**
     * The number of stages opened by a clear, that is the set entries of
     * GameScreen.cellFlags after the first.
     */
    static int clearedCount() {
        int count = 0;
        for (int i = 1; i < GameScreen.cellFlags.length; i++) {
            if (GameScreen.cellFlags[i] != 0) {
                count++;
            }
        }
        return count;
    }
}
