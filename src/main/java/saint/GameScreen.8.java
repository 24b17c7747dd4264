package saint;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that holds the game state and runs its own loop in run(), doing input, state update and
 * paint in that order on each pass.
 */
public final class GameScreen extends Canvas implements Runnable {
    static final byte[] dataTable;
    private static int cursorX;
    private static int cursorY;
    static final byte[] expTable;
    static byte[] stateFlags;
    private static short barLength;
    byte[] animData;
    short[] textSizes;
    byte[] tileData;
    byte areaIndex;
    private int blinkPhase;
    private static byte barDone;
    private int[] itemPositions;
    private byte[][] gridData;
    private byte pendingAction;
    Actor[] actors;
    byte stageNumber;
    private int[] itemCounts;
    Image[] buttonImages;
    private int menuFrame;
    private int[] cursorRow;
    private boolean dialogOpen;
    private boolean keyPending;
    private boolean introStarted;
    boolean soundOn;
    Graphics graphics;
    private Spawner[] decorations;
    boolean timeUp;
    Image[] coinImages;
    private byte battleStage;
    private boolean bossAlive;
    private int blinkIndex;
    private int blinkCounter;
    private int blinkTick2;
    private int waitLimit;
    private short introLine;
    Sprite[] sprites;
    PickupEffect[] actors2;
    short[] positions;
    static final byte[] bitTable;
    static byte currentMusic;
    static byte nextMusic;
    private boolean hasSound;
    private boolean needUpdate;
    private boolean playerReady;
    private boolean dialogDone;
    static boolean missionClear;
    static byte screenMode;
    private short cameraX2;
    static boolean[] flags;
    Image gameOverImage;
    Image[] buttonImages2;
    Image[] digits;
    private byte subState;
    Image[] dialogImages;
    byte gameState;
    /**
     * 4 means no sub-page of the state 7 menu is open; values 0 to 3 are set from cellStep when
     * one is opened.
     */
    private byte jumpPower = 4;
    Image[] backgroundImages;
    private Mover[] dropItems;
    private int detailPage;
    private boolean[] checked;
    private int attackTimer;
    private int cellHeight;
    private int[][] gridCounts;
    private GameLoader soundPlayer;
    static int[] damageTable;
    private boolean isDead;
    private int frameCount;
    static boolean paused;
    Sprite[] sprites2;
    private boolean moveLeft;
    private boolean flashing;
    private static int upgradeCost;
    public static int activeSkill;
    public Npc[] npcs;
    byte nextPhase;
    private byte fadeStep;
    private byte dialogLength;
    public Actor player;
    Mover[] doors;
    private byte nextGameState;
    private static int[] counters;
    private byte nextAState;
    /**
     * -1 until a scene is chosen; the map navigation below keeps it on scene ids taken from
     * gridData.
     */
    public static byte sceneId = -1;
    private static int attackBarWidth;
    private static int barWidth;
    private int mapTimer;
    private static int bonusType;
    /**
     * Volatile, so a write from another thread is seen by the loop; while it is false, a 16 press
     * in state 14 starts the bonus round instead of stopping a reel.
     */
    private volatile boolean running;
    private boolean[] pendingFlags;
    byte menuState;
    private static boolean[] clearedFlags;
    /**
     * The scrolling text starts at 240 and moves up by cameraX2 on each pass.
     */
    private short textY = 240;
    MissionTracker achievements;
    private static int currentLevel;
    private static int frameLimit;
    private byte dialogOffset;
    Enemy2[] effects2;
    Enemy2[] bullets;
    private int scrollTimer;
    private int cellStep;
    private boolean isBossActive;
    private int attackMax;
    private String dialogText;
    private static byte fontSize;
    private static byte navMode;

    // Main loop: handles the pending key, updates the current state and repaints at about 20 frames a second.
    public final void run() {
        try {
            // The loop runs until needUpdate is set.
            while (!needUpdate) {
                long startTime = System.currentTimeMillis();
                // Input handling, the state update and the repaint are all inside this test, so
                // they run only on passes where keyPending or isDead is set. On other passes the
                // loop only sleeps.
                if (keyPending || isDead) {
                    // Labelled so a handler can leave early. Leaving this way also skips
                    // keyReleased(0) at the end of the block, but the update and repaint still
                    // run.
                    handleInput: {
                        // menuState picks the input handler and activeSkill holds the key code.
                        // Each case reacts only to the codes it lists and ignores all others.
                        switch (menuState) {
                            case 2:
                                switch (activeSkill) {
                                    case 4096:
                                        GameLoader.playMusic();
                                        changeScene((byte) 18, (byte) 3);
                                        break;
                                    case 8192:
                                        changeScene((byte) 18, (byte) 3);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 3:
                                // While the confirmation dialog is open, 4096 clears bossAlive,
                                // calls initData and clearState and goes to scene 16. 8192 only
                                // closes the dialog. Both leave the block without calling
                                // keyReleased(0).
                                if (dialogOpen) {
                                    switch (activeSkill) {
                                        case 4096:
                                            bossAlive = false;
                                            initData();
                                            clearState();
                                            changeScene((byte) 18, (byte) 16);
                                            break;
                                        case 8192:
                                            dialogOpen = false;
                                            break;
                                        default:
                                            break;
                                    }
                                    break handleInput;
                                }
                                switch (activeSkill) {
                                    case 4:
                                    case 8:
                                        adjustCounters(0, 5, activeSkill);
                                        break;
                                    case 16:
                                    case 4096:
                                        // attackTimer picks the entry here, 0 to 5; any other
                                        // value does nothing.
                                        switch (attackTimer) {
                                            case 0:
                                                // For entry 0, the confirmation dialog opens first
                                                // when loadSceneId reports true. The reset below
                                                // runs at once only when it reports false.
                                                if (GameLoader.loadSceneId()) {
                                                    dialogOpen = true;
                                                    break;
                                                }
                                                bossAlive = false;
                                                initData();
                                                clearState();
                                                changeScene((byte) 18, (byte) 16);
                                                break;
                                            case 1:
                                                // Entry 1 always goes to scene 4. clearImageCache
                                                // and bossAlive are touched only when loadSceneId
                                                // reports true.
                                                if (GameLoader.loadSceneId()) {
                                                    clearImageCache();
                                                    bossAlive = true;
                                                }
                                                changeScene((byte) 18, (byte) 4);
                                                break;
                                            case 2:
                                                changeScene((byte) 18, (byte) 5);
                                                break;
                                            case 3:
                                                changeScene((byte) 18, (byte) 6);
                                                break;
                                            case 4:
                                                changeScene((byte) 18, (byte) 7);
                                                break;
                                            case 5:
                                                changeScene((byte) 18, (byte) 8);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 4:
                            case 17:
                                switch (activeSkill) {
                                    case 8192:
                                        changeScene((byte) 18, (byte) 3);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 5:
                                switch (activeSkill) {
                                    case 1:
                                    case 2:
                                        adjustCounters(0, 1, activeSkill);
                                        // cellStep 0 starts the music and 1 stops it. Each call is
                                        // guarded by soundOn, so choosing the current setting does
                                        // nothing.
                                        switch (cellStep) {
                                            case 0:
                                                if (!soundOn) {
                                                    GameLoader.playMusic();
                                                }
                                                break;
                                            case 1:
                                                if (soundOn) {
                                                    GameLoader.stopMusic(true);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 8192:
                                        changeScene((byte) 18, (byte) 3);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 6:
                            case 7:
                                switch (activeSkill) {
                                    case 4:
                                    case 8:
                                        // States 6 and 7 share the 8192 exit, but only state 6
                                        // moves with codes 4 and 8.
                                        if (menuState != 7) {
                                            adjustCounters(0, 5, activeSkill);
                                        }
                                        break;
                                    case 8192:
                                        changeScene((byte) 18, (byte) 3);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 8:
                                // Any key in this state stops the music.
                                GameLoader.stopMusic(true);
                                break;
                            case 9:
                                switch (gameState) {
                                    case 0:
                                        {
                                            int key = activeSkill;
                                            switch (key) {
                                                case 4096:
                                                    changeState((byte) 7);
                                                    // keyReleased(0) runs here before the player
                                                    // handler, and that handler still gets the same
                                                    // activeSkill in this pass. keyReleased(0) runs
                                                    // again at the end of the block.
                                                    keyReleased(0);
                                                    break;
                                                case 8192:
                                                    changeState((byte) 17);
                                                    keyReleased(0);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // A player with animType 18 gets input through
                                            // handleIdleInput instead of handleInput.
                                            if (player.animType == 18) {
                                                player.handleIdleInput(activeSkill);
                                            } else {
                                                player.handleInput(activeSkill);
                                            }
                                            // With sceneId 0 the block is left here, so
                                            // keyReleased(0) is not called at its end.
                                            if (sceneId == 0) {
                                                break handleInput;
                                            }
                                            break;
                                        }
                                    case 1:
                                        {
                                            int key = activeSkill;
                                            if (key == 8192) {
                                                startIntro();
                                            }
                                            break;
                                        }
                                    case 2:
                                        {
                                            int key = activeSkill;
                                            switch (key) {
                                                case 1:
                                                case 2:
                                                    adjustCounters(0, 1, key);
                                                    break;
                                                case 16:
                                                case 4096:
                                                    switch (cellStep) {
                                                        case 0:
                                                            resetKeyStates();
                                                            // The base value of the player's attribute 0 is set
                                                            // back to its maxValue before the mode change.
                                                            player.attributes[0].baseValue = player.attributes[0].maxValue;
                                                            setMode((byte) 0, (byte) 15);
                                                            break;
                                                        case 1:
                                                            startIntro();
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                    case 3:
                                    case 5:
                                    case 19:
                                        {
                                            int key = activeSkill;
                                            switch (key) {
                                                case 1:
                                                case 2:
                                                case 16:
                                                    try {
                                                        // A page is advanced while another one remains. With
                                                        // dialogLength 3, fadeStep goes from 0 to 1. At
                                                        // fadeStep 1 the test 1 + 2 - 1 < 3 fails, so the
                                                        // text counts as finished.
                                                        if (fadeStep + 2 - 1 < dialogLength) {
                                                            fadeStep++;
                                                            dialogOffset++;
                                                            introStarted = false;
                                                            break;
                                                        }
                                                        introStarted = true;
                                                        // introStarted was set just above, so each of these
                                                        // three checks only needs the text fully shown, that
                                                        // is blinkIndex equal to its length. The checks run
                                                        // in order and each reads gameState after the ones
                                                        // before it. 5 becomes 4, 19 becomes 16, and 3 can
                                                        // become 0; none of these results is tested again
                                                        // further down.
                                                        if (gameState == 5 && blinkIndex == dialogText.length() && introStarted) {
                                                            dialogDone = false;
                                                            gameState = 4;
                                                        }
                                                        if (gameState == 3 && blinkIndex == dialogText.length() && introStarted) {
                                                            // For nextPhase 6, introLine counts the lines shown
                                                            // for the current mission. Column 3 of the mission's
                                                            // row is the limit once the mission is ended, and
                                                            // column 1 is the limit while it is only unlocked.
                                                            // Below the limit, initActors sets up the next line.
                                                            if (nextPhase == 6) {
                                                                introLine++;
                                                                if (achievements.isEnded(MissionTracker.getCurrentMission())) {
                                                                    if (introLine >= MissionTracker.missions[MissionTracker.getCurrentMission()][3]) {
                                                                        // The mission only advances while it is 7 or lower,
                                                                        // so this step never takes it past 8.
                                                                        if (MissionTracker.getCurrentMission() <= 7) {
                                                                            achievements.setCurrentMission(MissionTracker.getCurrentMission() + 1);
                                                                        }
                                                                        dialogDone = false;
                                                                        gameState = 0;
                                                                    } else {
                                                                        initActors(introLine);
                                                                    }
                                                                } else if (achievements.isUnlocked(MissionTracker.getCurrentMission())) {
                                                                    if (introLine >= MissionTracker.missions[MissionTracker.getCurrentMission()][1]) {
                                                                        dialogDone = false;
                                                                        gameState = 0;
                                                                        // stateFlags[0] is set to 2 only when the lines of
                                                                        // an unlocked mission run out.
                                                                        stateFlags[0] = 2;
                                                                    } else {
                                                                        initActors(introLine);
                                                                    }
                                                                }
                                                            } else {
                                                                // For any other nextPhase, clearing dialogDone lets
                                                                // the state update choose the follow-up state after
                                                                // its short delay.
                                                                dialogDone = false;
                                                            }
                                                        }
                                                        if (gameState == 19 && blinkIndex == dialogText.length() && introStarted) {
                                                            dialogDone = false;
                                                            gameState = 16;
                                                        }
                                                        break;
                                                    } catch (Exception e) {
                                                        System.out.println("updateDialog error = " + e);
                                                        break;
                                                    }
                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                    case 4:
                                        if (activeSkill == 8192) {
                                        }
                                        break;
                                    case 7:
                                        {
                                            int key = activeSkill;
                                            try {
                                                // Keys are ignored until blinkIndex reaches the
                                                // width of digits[0] minus 8; an image 120 wide
                                                // gives 112. The break leaves the game-state switch,
                                                // so the key is still released.
                                                if (blinkIndex < digits[0].getWidth() - 8) {
                                                    break;
                                                }
                                                if (!moveLeft && !flashing) {
                                                    // Codes 8 and 4 act only on the top list, and not
                                                    // while sub-page 1 or 2 is open. Note that code 8
                                                    // passes 4 to adjustCounters and code 4 passes 8.
                                                    if (jumpPower != 1 && jumpPower != 2) {
                                                        if (key == 8) {
                                                            cellStep = 0;
                                                            flashing = true;
                                                            adjustCounters(0, 3, 4);
                                                        } else if (key == 4) {
                                                            cellStep = 0;
                                                            moveLeft = true;
                                                            adjustCounters(0, 3, 8);
                                                        } else if (key == 8192) {
                                                            soundPlayer.loadStage(7, false);
                                                            cellStep = 0;
                                                            soundPlayer.releaseImages();
                                                            jumpPower = 4;
                                                            changeState((byte) 0);
                                                        }
                                                    }
                                                    // attackTimer maps to subState as 0→0, 1→3, 2→4,
                                                    // 3→5, 4→7 and 5→6. The last two are crossed.
                                                    switch (attackTimer) {
                                                        case 0:
                                                            subState = 0;
                                                            break;
                                                        case 1:
                                                            subState = 3;
                                                            break;
                                                        case 2:
                                                            subState = 4;
                                                            break;
                                                        case 3:
                                                            subState = 5;
                                                            break;
                                                        case 4:
                                                            subState = 7;
                                                            break;
                                                        case 5:
                                                            subState = 6;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                                switch (subState) {
                                                    case 0:
                                                        if (jumpPower == 4) {
                                                            switch (activeSkill) {
                                                                case 1:
                                                                    adjustCounters(0, 3, 1);
                                                                    break;
                                                                case 2:
                                                                    adjustCounters(0, 3, 2);
                                                                    break;
                                                                case 16:
                                                                case 4096:
                                                                    // The chosen cellStep becomes the open sub-page, and
                                                                    // the switch below acts on it in this same pass.
                                                                    jumpPower = (byte) cellStep;
                                                                    // activeSkill is cleared so that this 16 or 4096
                                                                    // press is not handled a second time by the sub-page
                                                                    // switch below. Case 1 of that switch would
                                                                    // otherwise act on it.
                                                                    activeSkill = 0;
                                                                    if (jumpPower == 1) {
                                                                        // scrollTimer starts on the entry that matches the
                                                                        // current sound setting: 0 when soundOn is true, 1
                                                                        // when it is false.
                                                                        scrollTimer = soundOn ? 0 : 1;
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        // Sub-pages 0 and 3 act at once and set jumpPower
                                                        // back to 4. Sub-pages 1 and 2 stay open until 8192,
                                                        // which calls resetAnim and also sets jumpPower back
                                                        // to 4.
                                                        switch (jumpPower) {
                                                            case 0:
                                                                soundPlayer.loadStage(7, false);
                                                                soundPlayer.releaseImages();
                                                                jumpPower = 4;
                                                                changeState((byte) 0);
                                                                break;
                                                            case 1:
                                                                jumpPower = 1;
                                                                switch (activeSkill) {
                                                                    case 1:
                                                                    case 2:
                                                                    case 16:
                                                                    case 4096:
                                                                        adjustCounters(0, 1, activeSkill);
                                                                        scrollTimer = cellStep;
                                                                        switch (scrollTimer) {
                                                                            case 0:
                                                                                if (!soundOn) {
                                                                                    GameLoader.playMusic();
                                                                                }
                                                                                break;
                                                                            case 1:
                                                                                if (soundOn) {
                                                                                    GameLoader.stopMusic(true);
                                                                                }
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                        break;
                                                                    case 8192:
                                                                        resetAnim(0, 1);
                                                                        jumpPower = 4;
                                                                        scrollTimer = 0;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                break;
                                                            case 2:
                                                                jumpPower = 2;
                                                                switch (activeSkill) {
                                                                    case 4:
                                                                        // detailPage wraps within 0 to 5. Code 4 on 0 goes
                                                                        // to 5, and code 8 on 5 goes to 0.
                                                                        detailPage = detailPage != 0 ? detailPage - 1 : 5;
                                                                        break;
                                                                    case 8:
                                                                        detailPage = detailPage != 5 ? detailPage + 1 : 0;
                                                                        break;
                                                                    case 8192:
                                                                        resetAnim(0, 2);
                                                                        jumpPower = 4;
                                                                        detailPage = 0;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                break;
                                                            case 3:
                                                                soundPlayer.unloadResources();
                                                                soundPlayer.loadPhase(6, true);
                                                                soundPlayer.loadPhase(3, true);
                                                                jumpPower = 4;
                                                                changeScene((byte) 18, (byte) 3);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    case 3:
                                                        switch (activeSkill) {
                                                            case 1:
                                                            case 2:
                                                                adjustCounters(0, 5, key);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    case 7:
                                                        // While flag 16 is set, each pass calls adjust(10)
                                                        // on attribute 5 and adds 10 to the selected cell's
                                                        // count. This needs that attribute above 0, the
                                                        // count below the target for the current row, and
                                                        // the row under 4. A target of 30 takes three
                                                        // passes.
                                                        if (isFlagSet(16)) {
                                                            if (player.attributes[5].baseValue > 0
                                                                    && itemCounts[cellStep] < gridCounts[cellStep][cursorRow[cellStep]]
                                                                    && cursorRow[cellStep] < 4) {
                                                                player.attributes[5].adjust(10);
                                                                itemCounts[cellStep] += 10;
                                                            }
                                                            // When the count equals the target, the row steps up
                                                            // to at most 4 and the count starts again from 0.
                                                            if (itemCounts[cellStep] == gridCounts[cellStep][cursorRow[cellStep]]) {
                                                                if (cursorRow[cellStep] < 4) {
                                                                    cursorRow[cellStep]++;
                                                                } else {
                                                                    cursorRow[cellStep] = 4;
                                                                }
                                                                itemCounts[cellStep] = 0;
                                                            }
                                                        }
                                                        switch (activeSkill) {
                                                            case 1:
                                                            case 2:
                                                                adjustCounters(0, 2, key);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            } catch (Exception e) {
                                                System.out.println("inputGameMenu = ex = " + e);
                                                System.out.println("debug============" + 0);
                                                break;
                                            }
                                        }
                                    case 12:
                                        // Any key ends this state, but only once blinkTick2 has
                                        // reached 5.
                                        if (activeSkill != 0 && blinkTick2 >= 5) {
                                            changeState((byte) 18);
                                            player.layoutRows(0, player.getMaxStat(0));
                                        }
                                        break;
                                    case 14:
                                        {
                                            int key = activeSkill;
                                            switch (key) {
                                                case 16:
                                                    // The first 16 press starts the round through
                                                    // updateBonusRound. While the round is running, each
                                                    // further press stops the next reel, with mapTimer
                                                    // going from 0 to 2.
                                                    if (!running) {
                                                        updateBonusRound();
                                                        break;
                                                    }
                                                    // mapTimer is bounds-checked first, so clearedFlags
                                                    // is never indexed past 2. clearedFlags also stops
                                                    // the same reel from being stopped twice.
                                                    if (mapTimer <= 2 && !clearedFlags[mapTimer]) {
                                                        int reel = mapTimer;
                                                        clearedFlags[reel] = true;
                                                        switch (reel) {
                                                            case 0:
                                                                {
                                                                    int value = MathUtil.random(6);
                                                                    counters[0] = value;
                                                                    // layoutRows gets value times cellHeight; a value of
                                                                    // 3 with cellHeight 20 gives 60.
                                                                    layoutRows(0, value * cellHeight);
                                                                    pendingFlags[reel] = false;
                                                                    break;
                                                                }
                                                            case 1:
                                                                {
                                                                    // Reels 1 and 2 draw through randomBiased seeded
                                                                    // with the value of the reel stopped before them.
                                                                    int value = MathUtil.randomBiased(counters[0], 5);
                                                                    counters[1] = value;
                                                                    layoutRows(1, value * cellHeight);
                                                                    pendingFlags[reel] = false;
                                                                    break;
                                                                }
                                                            case 2:
                                                                {
                                                                    int value = MathUtil.randomBiased(counters[1], 5);
                                                                    counters[2] = value;
                                                                    layoutRows(2, value * cellHeight);
                                                                    pendingFlags[reel] = false;
                                                                    break;
                                                                }
                                                            default:
                                                                break;
                                                        }
                                                        // all three reels stopped: three equal values give that bonus, otherwise bonus 6
                                                        if (clearedFlags[2]) {
                                                            if (counters[0] == counters[1] && counters[1] == counters[2]) {
                                                                bonusType = counters[0];
                                                                isBossActive = true;
                                                            } else {
                                                                bonusType = 6;
                                                                isBossActive = true;
                                                            }
                                                        }
                                                        // mapTimer advances only after a reel has stopped.
                                                        // Once it passes 2, further presses do nothing.
                                                        mapTimer++;
                                                    }
                                                    break;
                                                case 8192:
                                                    // Leaving resets checked[0..2]; clearedFlags and
                                                    // counters are not reset here.
                                                    checked[0] = false;
                                                    checked[1] = false;
                                                    checked[2] = false;
                                                    soundPlayer.loadStage(14, false);
                                                    changeState((byte) 0);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                    case 16:
                                        {
                                            int key = activeSkill;
                                            if (key == 8192) {
                                                // 8192 clears Inventory.selectedIndex and goes back
                                                // to scene 0. Every key in this state ends with
                                                // keyReleased(0).
                                                Inventory.selectedIndex = -1;
                                                soundPlayer.loadStage(16, false);
                                                sceneId = 0;
                                                setMode((byte) 0, (byte) 15);
                                            }
                                            keyReleased(0);
                                            break;
                                        }
                                    case 17:
                                        {
                                            int key = activeSkill;
                                            switch (key) {
                                                case 8192:
                                                    soundPlayer.releaseImages();
                                                    soundPlayer.loadStage(7, false);
                                                    changeState((byte) 0);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                    case 18:
                                        {
                                            int key = activeSkill;
                                            int debug = 0;
                                            try {
                                                debug = 1;
                                                // navMode 0 moves between scenes, and 8192 switches
                                                // to navMode 1. In navMode 1, 16 or 4096 goes to
                                                // scene 3 and 8192 returns to navMode 0. navMode 2
                                                // is reached only by choosing scene 1.
                                                switch (navMode) {
                                                    case 0:
                                                        switch (key) {
                                                            case 1:
                                                                debug = 2;
                                                                attackMax = 0;
                                                                // gridData gives, per group, the neighbouring scene
                                                                // for codes 1, 2, 4 and 8 in columns 0 to 3; -1
                                                                // means there is none. fontSize only carries the
                                                                // looked-up value.
                                                                if ((fontSize = gridData[findKeyGroup(sceneId)][attackMax]) != -1) {
                                                                    sceneId = fontSize;
                                                                    // Without hasSound, moving onto scene 1 lands on
                                                                    // scene 2 instead.
                                                                    if (!hasSound && sceneId == 1) {
                                                                        sceneId = 2;
                                                                    }
                                                                    // itemPositions holds an x,y pair per group, so
                                                                    // group 3 reads indices 6 and 7.
                                                                    cursorX = itemPositions[findKeyGroup(sceneId) << 1];
                                                                    cursorY = itemPositions[(findKeyGroup(sceneId) << 1) + 1];
                                                                }
                                                                break;
                                                            case 2:
                                                                try {
                                                                    attackMax = 1;
                                                                    if ((fontSize = gridData[findKeyGroup(sceneId)][attackMax]) != -1) {
                                                                        sceneId = fontSize;
                                                                        if (!hasSound && sceneId == 1) {
                                                                            sceneId = 2;
                                                                        }
                                                                        cursorX = itemPositions[findKeyGroup(sceneId) << 1];
                                                                        cursorY = itemPositions[(findKeyGroup(sceneId) << 1) + 1];
                                                                    }
                                                                    break;
                                                                } catch (Exception e) {
                                                                    System.out.println("input ex  " + e);
                                                                    break;
                                                                }
                                                            case 4:
                                                                attackMax = 2;
                                                                debug = 3;
                                                                if ((fontSize = gridData[findKeyGroup(sceneId)][attackMax]) != -1) {
                                                                    sceneId = fontSize;
                                                                    if (!hasSound && sceneId == 1) {
                                                                        sceneId = 2;
                                                                    }
                                                                    cursorX = itemPositions[findKeyGroup(sceneId) << 1];
                                                                    cursorY = itemPositions[(findKeyGroup(sceneId) << 1) + 1];
                                                                }
                                                                break;
                                                            case 8:
                                                                attackMax = 3;
                                                                debug = 4;
                                                                fontSize = gridData[findKeyGroup(sceneId)][attackMax];
                                                                debug = 5;
                                                                if (fontSize != -1) {
                                                                    sceneId = fontSize;
                                                                    if (!hasSound && sceneId == 1) {
                                                                        sceneId = 2;
                                                                    }
                                                                    cursorX = itemPositions[findKeyGroup(sceneId) << 1];
                                                                    cursorY = itemPositions[(findKeyGroup(sceneId) << 1) + 1];
                                                                }
                                                                break;
                                                            case 16:
                                                            case 4096:
                                                                // Scene 0 is entered without an unlock test. Every
                                                                // other scene needs the group before it to be
                                                                // unlocked; if it is not, the key does nothing.
                                                                if (sceneId == 0) {
                                                                    clearImageCache();
                                                                    pendingAction = 0;
                                                                    soundPlayer.loadPhase(18, false);
                                                                    setMode((byte) 0, (byte) 15);
                                                                    break;
                                                                }
                                                                if (achievements.isUnlocked(findKeyGroup(sceneId) - 1)) {
                                                                    if (sceneId == 1) {
                                                                        // Scene 1 asks once more in navMode 2 instead of
                                                                        // loading straight away. There, 16 or 4096 keeps
                                                                        // scene 1 and 8192 switches to scene 2.
                                                                        navMode = 2;
                                                                    } else {
                                                                        resetKeyStates();
                                                                        clearImageCache();
                                                                        pendingAction = 0;
                                                                        soundPlayer.loadPhase(18, false);
                                                                        setMode((byte) 0, (byte) 15);
                                                                    }
                                                                }
                                                                break;
                                                            case 8192:
                                                                navMode = 1;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    case 1:
                                                        switch (key) {
                                                            case 16:
                                                            case 4096:
                                                                soundPlayer.loadPhase(3, true);
                                                                changeScene((byte) 18, (byte) 3);
                                                                break;
                                                            case 8192:
                                                                navMode = 0;
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    case 2:
                                                        switch (key) {
                                                            case 16:
                                                            case 4096:
                                                                sceneId = 1;
                                                                resetKeyStates();
                                                                clearImageCache();
                                                                pendingAction = 0;
                                                                soundPlayer.loadPhase(18, false);
                                                                setMode((byte) 0, (byte) 15);
                                                                break;
                                                            case 8192:
                                                                sceneId = 2;
                                                                resetKeyStates();
                                                                clearImageCache();
                                                                pendingAction = 0;
                                                                soundPlayer.loadPhase(18, false);
                                                                setMode((byte) 0, (byte) 15);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            } catch (Exception e) {
                                                // debug holds the last step reached, so the printed
                                                // line shows where the exception came from.
                                                System.out.println("ex1  " + e + ",debug = " + debug);
                                                break;
                                            }
                                        }
                                    case 20:
                                        {
                                            int key = activeSkill;
                                            // When barDone is 0 the bar fills. When it is 2, 16
                                            // sets it back to 0. When it is 1, 16 restarts the bar
                                            // below level 6, and otherwise marks the entry done.
                                            switch (barDone) {
                                                case 0:
                                                    // While flag 16 is held, each pass moves frameLimit
                                                    // from attribute 6 into damageTable for the current
                                                    // entry. This needs attribute 6 above 0 and the
                                                    // level below 6. The state update turns the total
                                                    // into the bar width and the level.
                                                    if (isFlagSet(16) && player.attributes[6].baseValue > 0 && Inventory.levels[currentLevel] < 6) {
                                                        damageTable[currentLevel] += frameLimit;
                                                        player.attributes[6].adjust(-frameLimit);
                                                    }
                                                    switch (key) {
                                                        case 4:
                                                        case 8:
                                                            adjustCounters(0, 2, key);
                                                            // currentLevel takes attackTimer after
                                                            // adjustCounters, so the bar then uses that entry's
                                                            // own damageTable total.
                                                            currentLevel = attackTimer;
                                                            break;
                                                        case 16:
                                                            // 16 switches to barDone 2 only when flags marks
                                                            // this entry as done.
                                                            if (flags[currentLevel]) {
                                                                barDone = 2;
                                                            }
                                                            break;
                                                        case 8192:
                                                            changeState((byte) 0);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 1:
                                                    switch (key) {
                                                        case 16:
                                                            if (Inventory.levels[currentLevel] < 6) {
                                                                damageTable[currentLevel] = 0;
                                                                attackBarWidth = 0;
                                                                barDone = 0;
                                                                break;
                                                            }
                                                            flags[currentLevel] = true;
                                                            barDone = 2;
                                                            break;
                                                        case 8192:
                                                            changeState((byte) 0);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 2:
                                                    switch (key) {
                                                        case 16:
                                                            barDone = 0;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                    case 21:
                                        {
                                            int key = activeSkill;
                                            switch (barDone) {
                                                case 0:
                                                    // Works the same as the case above, for the single
                                                    // defence entry, which keeps its total in
                                                    // damageTable[3] and its done mark in flags[3].
                                                    if (isFlagSet(16) && player.attributes[6].baseValue > 0 && Inventory.defenceLevels[0] < 6) {
                                                        damageTable[3] += frameLimit;
                                                        player.attributes[6].adjust(-frameLimit);
                                                    }
                                                    switch (key) {
                                                        case 16:
                                                            if (flags[3]) {
                                                                barDone = 2;
                                                            }
                                                            break;
                                                        case 8192:
                                                            changeState((byte) 0);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 1:
                                                    switch (key) {
                                                        case 16:
                                                            if (Inventory.defenceLevels[0] < 6) {
                                                                damageTable[3] = 0;
                                                                barWidth = 0;
                                                                barDone = 0;
                                                                break;
                                                            }
                                                            flags[3] = true;
                                                            barDone = 2;
                                                            break;
                                                        case 8192:
                                                            changeState((byte) 0);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                case 2:
                                                    switch (key) {
                                                        case 16:
                                                            barDone = 0;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                    case 22:
                                        applyStatChange(activeSkill);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 10:
                                switch (activeSkill) {
                                    case 8192:
                                        setMode((byte) 16, (byte) 1);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 16:
                                // 4096 goes back to the saved nextGameState and nextAState,
                                // restarting the music when soundOn is true. The gameplay states
                                // 0, 14 and 15 also set playerReady.
                                if (activeSkill == 4096) {
                                    if (soundOn) {
                                        GameLoader.playMusic();
                                    }
                                    gameState = nextGameState;
                                    menuState = nextAState;
                                    switch (menuState) {
                                        case 9:
                                            switch (gameState) {
                                                case 0:
                                                case 14:
                                                case 15:
                                                    playerReady = true;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                // 8192 leaves this state through scene 8.
                                if (activeSkill == 8192) {
                                    changeScene((byte) 18, (byte) 8);
                                }
                                break;
                            default:
                                break;
                        }
                        keyReleased(0);
                    }
                    // The state update runs after input in the same pass, so it already sees any
                    // state a key has just set.
                    try {
                        switch (menuState) {
                            case 0:
                                // The counter is post-incremented and reads 0, 1 and then 2, so
                                // the change happens on the third pass.
                                if (blinkCounter++ > 1) {
                                    sceneId = 0;
                                    pendingAction = 0;
                                    changeScene((byte) 18, (byte) 2);
                                }
                                break;
                            case 1:
                                tickAll(actors2);
                                // Once frameCount reaches 64 the scene changes. battleStage 16
                                // also prepares stage 60 and enters state 16.
                                if (frameCount >= 64) {
                                    paused = false;
                                    changeScene((byte) 9, (byte) 9);
                                    System.out.println(" changeNextState = " + battleStage);
                                    switch (battleStage) {
                                        case 16:
                                            prepareStage(60);
                                            changeState((byte) 16);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 9:
                                switch (gameState) {
                                    case 0:
                                        updateGaming();
                                        break;
                                    case 1:
                                        // The text rises by cameraX2 on each pass from 240. With
                                        // cameraX2 at 2 it is below -50 after 146 passes, and
                                        // startIntro runs on the pass after that.
                                        if (textY < -50) {
                                            startIntro();
                                            break;
                                        }
                                        textY -= cameraX2;
                                        break;
                                    case 3:
                                        // Because of the &&, blinkCounter only counts while
                                        // dialogDone is false. nextPhase picks the follow-up state
                                        // on the pass where the counter reads 10.
                                        if (!dialogDone && blinkCounter++ >= 10) {
                                            System.out.println("outNpcType= " + nextPhase);
                                            switch (nextPhase) {
                                                case 7:
                                                    System.out.println("perObj.pro[PRO_TICKET_GOODS].proBaseValue=  "
                                                            + player.attributes[16].baseValue);
                                                    // The bonus round, state 14, needs attribute 16
                                                    // above 0; otherwise play returns to state 0.
                                                    if (player.attributes[16].baseValue > 0) {
                                                        System.out.println("enter small  Game!!!!");
                                                        changeState((byte) 14);
                                                        break;
                                                    }
                                                    changeState((byte) 0);
                                                    break;
                                                case 8:
                                                    changeState((byte) 0);
                                                    break;
                                                case 9:
                                                    changeState((byte) 20);
                                                    break;
                                                case 10:
                                                    changeState((byte) 21);
                                                    break;
                                                case 11:
                                                    changeState((byte) 22);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        tickAll(npcs);
                                        tickAll(actors);
                                        tickAll(decorations);
                                        break;
                                    case 4:
                                        {
                                            int debug = 0;
                                            try {
                                                debug = 1;
                                                tickAll(actors);
                                                debug = 2;
                                                // updateEvents runs only in scene 60, and doors tick
                                                // only in scene 33.
                                                if (sceneId == 60) {
                                                    updateEvents();
                                                }
                                                debug = 3;
                                                updateView();
                                                debug = 4;
                                                updateSpawns();
                                                debug = 5;
                                                updateEffects();
                                                tickAll(sprites2);
                                                tickAll(actors2);
                                                if (sceneId == 33) {
                                                    tickAll(doors);
                                                }
                                                debug = 6;
                                                tickAll(npcs);
                                                tickAll(dropItems);
                                                updateEnemies();
                                                updateHud();
                                                tickAll(decorations);
                                                break;
                                            } catch (Exception e) {
                                                System.out.println("updatedemoex " + e + " debug " + debug);
                                                break;
                                            }
                                        }
                                    case 5:
                                        tickAll(npcs);
                                        tickAll(actors);
                                        updateEffects();
                                        tickAll(decorations);
                                        break;
                                    case 7:
                                        switch (subState) {
                                            case 7:
                                                // menuFrame cycles from 0 to 6 while subState is 7.
                                                if (menuFrame < 6) {
                                                    menuFrame++;
                                                    break;
                                                }
                                                menuFrame = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 8:
                                        tickAll(actors2);
                                        updateMovers();
                                        break;
                                    case 9:
                                        tickAll(bullets);
                                        tickAll(effects2);
                                        tickAll(actors);
                                        tickAll(actors2);
                                        updateEnemies();
                                        // timeUp is set on the pass where blinkCounter reads more
                                        // than waitLimit. With waitLimit 100 that is the 102nd
                                        // pass, and the counter then restarts from 0.
                                        if (blinkCounter++ > waitLimit) {
                                            timeUp = true;
                                            blinkCounter = 0;
                                        }
                                        tickAll(actors2);
                                        tickAll(dropItems);
                                        updateMovers();
                                        break;
                                    case 12:
                                        player.update();
                                        tickAll(actors2);
                                        break;
                                    case 14:
                                        if (running) {
                                            animateBonusRound();
                                        }
                                        break;
                                    case 16:
                                        tickAll(actors);
                                        updateEvents();
                                        updateView();
                                        updateSpawns();
                                        tickAll(sprites2);
                                        tickAll(sprites);
                                        tickAll(npcs);
                                        tickAll(bullets);
                                        tickAll(actors2);
                                        break;
                                    case 18:
                                        // blinkPhase cycles through 0, 10, 20, 30, 40 and 50.
                                        blinkPhase += 10;
                                        if (blinkPhase >= 60) {
                                            blinkPhase = 0;
                                        }
                                        break;
                                    case 20:
                                        if (barDone == 0) {
                                            // The cost is the level times its cost factor, and
                                            // frameLimit is a fiftieth of it. Level 2 with factor
                                            // 100 gives a cost of 200 and a frameLimit of 4, so a
                                            // full bar takes 50 passes of holding. A cost under 50
                                            // gives frameLimit 0. A cost of 0 makes the division
                                            // below throw, and the catch at the end of the update
                                            // logs it.
                                            frameLimit = (upgradeCost = Inventory.levels[currentLevel] * Inventory.costFactors[currentLevel]) / 50;
                                            // At level 6 the total is pinned to the cost, so the
                                            // bar is drawn full.
                                            if (Inventory.levels[currentLevel] >= 6) {
                                                damageTable[currentLevel] = upgradeCost;
                                            }
                                            // The bar width scales to barLength; barLength 80, a
                                            // total of 100 and a cost of 200 give 40. A full bar
                                            // raises the level, which is held at 6.
                                            if ((attackBarWidth = barLength * damageTable[currentLevel] / upgradeCost) >= barLength) {
                                                if (Inventory.levels[currentLevel] >= 6) {
                                                    Inventory.levels[currentLevel] = 6;
                                                } else {
                                                    Inventory.levels[currentLevel]++;
                                                    // The bonus grows by the new level times 5, so going
                                                    // from level 2 to 3 adds 15.
                                                    Inventory.bonuses[currentLevel] += Inventory.levels[currentLevel] * 5;
                                                }
                                            }
                                        }
                                        break;
                                    case 21:
                                        if (barDone == 0) {
                                            frameLimit = (upgradeCost = Inventory.defenceLevels[0] * Inventory.defenceFactors[0]) / 50;
                                            if (Inventory.defenceLevels[0] >= 6) {
                                                damageTable[3] = upgradeCost;
                                            }
                                            // The same bar as the entry upgrade above, for the
                                            // defence entry.
                                            if ((barWidth = barLength * damageTable[3] / upgradeCost) >= barLength) {
                                                if (Inventory.defenceLevels[0] >= 6) {
                                                    Inventory.defenceLevels[0] = 6;
                                                } else {
                                                    Inventory.defenceLevels[0]++;
                                                    // Subtraction binds tighter than the shift, so this
                                                    // is (level - 1) * 2. Reaching level 3 gives 4,
                                                    // which is added to defenceBonuses[0] and to the
                                                    // base of attribute 4.
                                                    Inventory.tempDefence = (short) (Inventory.defenceLevels[0] - 1 << 1);
                                                    Inventory.defenceBonuses[0] += Inventory.defenceLevels[0] - 1 << 1;
                                                    player.attributes[4].baseValue += Inventory.tempDefence;
                                                    System.out.println("Actor.tempDefence=  " + Inventory.tempDefence
                                                            + ",perObj.pro[PRO_DEFENCE].proBaseValue"
                                                            + player.attributes[4].baseValue);
                                                }
                                            }
                                        }
                                        break;
                                    case 23:
                                    case 24:
                                    case 25:
                                        // States 23 to 25 return to state 0 when blinkCounter
                                        // reads 40, then restart the counter.
                                        if (blinkCounter++ >= 40) {
                                            blinkCounter = 0;
                                            changeState((byte) 0);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 10:
                                // Works like the intro scroll, but the text must pass below -70
                                // before setMode(16, 1).
                                if (textY < -70) {
                                    setMode((byte) 16, (byte) 1);
                                    break;
                                }
                                textY -= cameraX2;
                                break;
                            case 15:
                                updateLoading();
                                break;
                            case 18:
                                updateTransition();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        System.out.println("update error = " + e + "state " + menuState + "gameState= " + gameState);
                    }
                    repaint();
                    // serviceRepaints blocks until the pending paint has finished, so painting
                    // never overlaps the next update.
                    serviceRepaints();
                    // Yielding gives the event thread a chance to deliver key events between
                    // passes.
                    Thread.yield();
                    // keyPending is cleared only after update and paint, so a press is handled in
                    // exactly one pass.
                    keyPending = false;
                }
                long elapsed;
                // Each pass is padded to 50 ms, so one that took 30 ms sleeps 20 ms. A longer pass
                // still sleeps 1 ms.
                if ((elapsed = System.currentTimeMillis() - startTime) < 50L) {
                    Thread.sleep(50L - elapsed);
                } else {
                    Thread.sleep(1L);
                }
            }
        } catch (InterruptedException e) {
            System.out.println("run error = " + e);
        }
        // Reached when the loop ends or the sleep is interrupted; the application is destroyed in
        // both cases.
        Twin.instance.destroyApp(true);
    }
}
