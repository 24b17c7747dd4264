/*
 * Tracks eight missions whose states live in static arrays: -1 not started, 0 running and 1 ended.
 * onEvent reads the current mission's end condition. When an event matches its type, and for types
 * 0 to 2 also its id, onEvent calls advanceMission. advanceMission moves the mission one step,
 * from -1 to 0 if its start condition holds or from 0 to 1 if its end condition holds. So each
 * matching event advances a mission at most one step.
 */
package saint;

public final class MissionTracker {

    /**
     * Rows are {type, threshold or mission index, event id}.
     */
    private static int[][] conditions;
    static byte[] missionState;
    static int[][] missions;
    /**
     * Counts matching type 1 and type 2 events for the current mission; it is reset to 0 only when
     * a mission ends through its condition.
     */
    int progress = 0;
    static int currentMission = 0;

    /**
     * Types 0 to 2 pass once progress reaches column 1, and type 7 passes once the mission indexed
     * by column 1 has ended. Any other type fails.
     */
    private boolean checkCondition(int missionId) {
        switch (conditions[missionId][0]) {
            case 0:
            case 1:
            case 2:
                if (progress >= conditions[missionId][1]) {
                    return true;
                }
                break;
            case 7:
                if (missionState[conditions[missionId][1]] == 1) {
                    return true;
                }
                break;
        }
        return false;
    }

    final boolean isUnlocked(int missionId) {
        if (missionState[missionId] == -1) {
            return false;
        }
        return true;
    }

    final boolean isEnded(int missionId) {
        if (missionState[missionId] == 1) {
            return true;
        }
        return false;
    }

    public final void onEvent(int eventType, int eventId) {
        int endCondition = missions[currentMission][7];
        switch (eventType) {
            case 0:
                if (conditions[endCondition][0] == eventType) {
                    if (eventId == conditions[endCondition][2]) {
                        advanceMission();
                    }
                    return;
                }
                break;
            case 1:
                if (conditions[endCondition][0] == eventType) {
                    if (eventId == conditions[endCondition][2]) {
                        // Counted before advanceMission so the check sees this event. For example,
                        // end condition 12 is {1, 1, 14}, so one type 1 event with id 14 brings
                        // progress to 1 and ends a running mission.
                        progress++;
                        advanceMission();
                    }
                    return;
                }
                break;
            case 2:
                if (conditions[endCondition][0] == eventType) {
                    if (eventId == conditions[endCondition][2]) {
                        progress++;
                        advanceMission();
                    }
                    return;
                }
                break;
            case 8:
                // Type 8 ignores eventId.
                if (conditions[endCondition][0] == eventType) {
                    advanceMission();
                    return;
                }
                break;
        }
    }

    public static int getCurrentMission() {
        return currentMission;
    }

    public static byte getState(int i) {
        return missionState[i];
    }

    /**
     * Indexes at or past missionState.length are ignored.
     */
    public final void setCurrentMission(int i) {
        if (i < missionState.length) {
            currentMission = i;
        }
    }

    /**
     * Writes the state directly without checking any condition.
     */
    public static void resetMission(int i, byte state) {
        MissionTracker.missionState[i] = state;
    }

    private void advanceMission() {
        int index = currentMission;
        // Ended missions, in state 1, are left unchanged.
        switch (missionState[index]) {
            case -1:
                if (missions[index][6] != -1) {
                    if (checkCondition(missions[index][6])) {
                        missionState[index] = (byte) 0;
                        System.out.println("--<mission " + index + " started>--");
                    }
                } else {
                    missionState[index] = (byte) 0;
                    System.out.println("--<mission " + index + " started>--");
                }
                break;
            case 0:
                // When column 4 is -1 the mission ends without checking its condition, and
                // progress is kept.
                if (missions[index][4] != -1) {
                    if (checkCondition(missions[index][7])) {
                        missionState[index] = (byte) 1;
                        progress = 0;
                        System.out.println("==<mission " + index + " ended>==");
                    }
                } else {
                    missionState[index] = (byte) 1;
                    System.out.println("++<mission " + index + " ended>==");
                }
                break;
        }
    }

    static {
        missionState = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1};
        // Column 6 is the start condition and column 7 the end condition; both are indexes into
        // conditions.
        missions = new int[][]{{23, 27, 37, 37, 38, 38, 0, 9}, {50, 55, 61, 61, 62, 62, 1, 10}, {75, 80, 89, 89, 90, 90, 2, 11}, {108, 110, 119, 119, 120, 120, 3, 12}, {128, 130, 138, 138, 139, 139, 3, 13}, {152, 153, 159, 159, 160, 160, 5, 14}, {167, 170, 181, 181, 182, 182, 6, 15}, {182, 182, 182, 182, 182, 182, 7, 16}};
        // The last row needs 999 type 2 events with id 22 before mission 7 can end.
        conditions = new int[][]{{7, 0, 0}, {7, 1, 0}, {7, 2, 0}, {7, 3, 0}, {7, 4, 0}, {7, 5, 0}, {7, 6, 0}, {7, 7, 0}, {7, 8, 0}, {2, 1, 23}, {2, 1, 24}, {2, 1, 25}, {1, 1, 14}, {2, 1, 22}, {2, 1, 26}, {2, 1, 22}, {2, 999, 22}};
    }
}
