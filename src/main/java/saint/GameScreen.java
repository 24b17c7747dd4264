package saint;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {
    static byte[] layoutBytes;
    static byte[] frameBytes;
   /**
    * Index of the name highlighted in the pause-panel name strip; it wraps at both ends of
    * Renderer.names.
    */
    private static int nameIndex;
    private int[][] sceneGroups;
    static byte[] stateFlags = new byte[3];
    byte[] tileData;
    short[] cellIds;
    byte subMode;
    private int frameCounter;
    private static byte barDone;
    Image[] actImages;
    Character[] characters;
    private int[] weaponLevels;
    private int[] slotValues;
    private boolean dialogOpen;
    private boolean showHint;
    private boolean locked;
    boolean visible;
    Graphics graphics;
    private int counter;
    Image bufferImage;
    boolean loadingDone;
    private int fadeOffset;
    private int bonusIndex;
    private int bonusCursor;
    private byte battleStage;
    private boolean hasSaved;
    private int blinkIndex;
    private int blinkCounter;
    boolean busy;
    boolean active;
    private int bonusScore;
    private int pulseTick;
    byte demoIndex;
    static String[] messages;
    Bullet[] bulletPool;
    PickupEffect[] effects;
    static final byte[] expTable;
    private short stepCount;
    private byte bonusSlotCount;
    private boolean portalReady;
    private int tickCount;
    private int eggScore;
    private boolean needUpdate;
    private boolean inputLoaded;
    private boolean menuOpen;
    private static Font font;
    private short textScrollSpeed;
    private int frameIndex;
    private boolean soundEnabled;
    byte gameState;
    Image[] titleImages;
    Enemy2[] effectPool;
   /**
    * Counts the pause panel's half-width up in steps of 8 while it opens.
    */
    private int cursor;
    private int cellHeight;
    private int cellWidth;
    private int[] charPosX;
    private int[] charPosY;
    private int[][] weaponCosts;
    private static GameScreen instance;
    private GameLoader loader;
    private int baseX;
    private int gapX;
    private int baseY;
    private int gapY;
    Image[] arrowImages;
    private byte loadTextIndex;
    Bullet[] bullets;
    private String[] areaDescriptions;
    private String[] areaNames;
    Image[] buttonImages;
    private int backdropScroll;
    public static int activeSkill;
    private byte gateEventId;
    private byte gateEventType;
    public Hero player;
    private int eggTimer;
    public Hero hero;
    private int layOffCoolDown;
    private int cellSize;
    private byte pauseState;
    private int savedMenuItem;
    /**
     * -1 until a scene is chosen; the map navigation below keeps it on scene ids taken from
     * gridData.
     */
    public static byte sceneId = -1;
    private int fadeColorIndex;
    private boolean inputActive;
    public int cameraX;
    public int cameraY;
    static byte currentWave;
    boolean fadeIn;
    Image[] eggSheets;
    private int gameEggCount;
    private short selectedRow = -1;
    private short selectedCol = -1;
    byte menuState;
    Image[] hudImages;
    /**
     * The scrolling text starts at 240 and moves up by textScrollSpeed on each pass.
     */
    private short textY = 240;
    private Renderer animator;
    boolean exitRequested;
    private int ticketCount;
    MissionTracker achievements;
    private static int actionCounter;
    private int loadTick;
    byte dropLevel;
    private byte bonusRound;
    private int[] areaRect;
    int lastLevel;
   /**
    * Highlighted row. The settings screen rewrites it from musicOn on every paint.
    */
    private int cellStep;
    private boolean needAmbush;
    private static final int[] colorTable;
    private int scoreTotal;
    private String pendingText;
    private static byte selectIndex;

    GameScreen() {
        textScrollSpeed = 2;
        pendingText = null;
        pendingGate = -1;
        pendingDemo = -1;
        pauseState = 0;
        menuIndex = 0;
        bonusSlotCount = 8;
        layoutOffsets = new byte[4];
        demoIndex = -1;
        dropLevel = -1;
        pendingAction = -1;
        inputLoaded = true;
        needUpdate = false;
        inputActive = false;
        showHint = true;
        musicOn = true;
        busy = false;
        active = false;
        visible = false;
        soundEnabled = false;
        fadeIn = false;
        hasSaved = false;
        partner = new Companion();
        achievements = null;
        effects = new PickupEffect[20];
        bullets = new Bullet[10];
        bulletPool = new Bullet[40];
        effectPool = new Enemy2[20];
        bufferImage = null;
        graphics = null;
        dialogImages = new Image[2];
        eggSheets = new Image[8];
        titleImages = new Image[2];
        buttonImages = new Image[8];
        iconBank = new Image[1];
        coinImages = new Image[81];
        mapImages = new Image[13];
        arrowImages = new Image[2];
        digits = new Image[4];
        actImages = new Image[60];
        hudImages = new Image[13];
        menuBackgrounds = new Image[4];
        barImages = new Image[9];
        cachedImages = new Image[16];
        backgrounds = new Image[10];
        sceneImages = new Image[8];
        upgradeImages = new Image[15];
        mapScroll = new int[]{1, 2, 8};
        // Where the map screen marks each scene 0..60 on its area map (ten spots along a road).
        mapX = new int[61];
        mapY = new int[61];
        for (int i = 0; i < 61; i++) {
            mapX[i] = 120 + i % 10 * 5;
            mapY[i] = 190;
        }
        // Pause page 7: per skill the experience poured so far, its row (0 to 4) and each row's target.
        itemCounts = new int[3];
        cursorRow = new int[3];
        gridCounts = new int[][]{{30, 60, 90, 120, 150}, {30, 60, 90, 120, 150}, {30, 60, 90, 120, 150}};
        bonusCursor = 0;
        bonusIndex = 0;
        bonusRound = 0;
        menuOpen = false;
        locked = false;
        // Eight rows of four.
        gridData = new byte[][] {
            {25, 1, 42, 11},
            {0, -1, 50, 11},
            {18, 1, 0, -1},
            {25, 11, 0, -1},
            {-1, 0, 34, 18},
            {25, 42, -1, 0},
            {34, 50, -1, 0},
            {0, -1, 42, 1},
        };
        // Eight x,y pairs, one per group in sceneGroups.
        itemPositions = new int[] {
            158, 99,
            181, 164,
            210, 132,
            202, 79,
            158, 58,
            114, 79,
            106, 132,
            135, 164
        };
        // Eight groups that together cover ids 0 to 59 with no gaps or repeats; itemPositions has one
        // pair per group.
        sceneGroups = new int[][] {
            {0},
            {1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
            {11, 12, 13, 14, 15, 16, 17},
            {18, 19, 20, 21, 22, 23, 24},
            {25, 26, 27, 28, 29, 30, 31, 32, 33},
            {34, 35, 36, 37, 38, 39, 40, 41},
            {42, 43, 44, 45, 46, 47, 48, 49},
            {50, 51, 52, 53, 54, 55, 56, 57, 58, 59}
        };
        // The world map draws a mission mark on each area after the hub.
        areaCount = sceneGroups.length;
        frameImages = new Image[7];
        reelsSpinning = false;
        boolean[] slowFlags = {false, false, false};
        slotValues = new int[]{0, 0, 0, 0};
        scrollOffset = 0;
        frameCounter = 0;
        frameTick = 0;
        frameIndex = 0;
        String[] slowLabels = {"inputSlow\uff08\u5730\u56fe\uff09", "paintSlow(other1)", "updateSlow(act1)",
                "otherslow(other2)"};
        // areaNames and areaDescriptions both hold nine entries and end with the same string.
        areaNames = new String[] {
            "\u661f\u6e90\u51c0\u571f", "\u6708\u795e\u5821", "\u4ea1\u7075\u9b3c\u5c4b",
            "\u661f\u4f53\u5de5\u5382", "\u6728\u661f\u683c\u5c42", "\u83ab\u7d22\u91cc\u57ce",
            "\u5723\u7075\u9b54\u5c4b", "\u7206\u6bc1\u5de5\u5382", "\u672a\u5f00\u542f"
        };
        areaDescriptions = new String[] {
            "\u4f17\u661f\u7684\u751f\u6e90\u5723\u5730\uff0c\u6240\u6709\u661f\u7cfb\u7684&\u4e2d\u5fc3\uff0c\u80fd\u901a\u5f80\u6240\u6709\u65f6\u7a7a\u661f\u4f53\u3002&",
            "\u6708\u795e\u7684\u5bab\u6bbf\uff0c\u81ea\u4ece\u88ab\u6076\u9b54\u8df5\u8e0f&\u540e\uff0c\u73b0\u5728\u5df2\u662f\u4e00\u5ea7\u5e9f\u57ce\u3002&",
            "\u7528\u6765\u5173\u62bc\u7075\u9b42\u7684\u7a7a\u95f4\u3002&",
            "\u5c06\u65f6\u7a7a\u4e2d\u7684\u7269\u8d28\u8fdb\u884c\u52a0\u5de5\uff0c\u8fdb&\u5316\u540e\u7684\u65f6\u7a7a\u79cd\u5b50\u662f\u4ed6\u4eec\u7684\u5b9d\u7269\u3002&",
            "\u65f6\u7a7a\u7cfb\u4e2d\u4e00\u4e2a\u683c\u5c42\uff0c\u5f88\u5c11\u4eba\u77e5&\u9053\uff0c\u8fd9\u662f\u85cf\u653e\u5b9d\u7269\u7684\u6700\u4f73\u573a\u6240\u3002&",
            "\u6708\u795e\u4e3a\u513f\u5973\u4eec\u7559\u4e0b\u7684\u57ce\u5821\uff0c\u73b0&\u5728\u88ab\u6076\u9b54\u4fb5\u5360\uff0c\u662f\u6076\u9b54\u7684\u8001\u5de2\u3002&",
            "\u7528\u6765\u5173\u62bc\u91cd\u8981\u4eba\u7269\u7075\u9b42\u7684\u7a7a\u95f4\u3002&",
            "\u65f6\u7a7a\u7cfb\u7684\u81ea\u7206\u88c5\u5236\uff0c\u5f53\u672b\u65e5\u6765&\u4e34\u65f6\u53ef\u4ee5\u4e0e\u654c\u4eba\u540c\u5f52\u4e8e\u5c3d\u3002&",
            "\u672a\u5f00\u542f"
        };
        scoreTotal = 0;
        eggScore = 0;
        bonusScore = 0;
        eggTimer = 0;
        String[] weaponNames = {"\u7ea7\u77ed\u5251", "\u7ea7\u957f\u67aa", "\u7ea7\u94c1\u65a7"};
        // Three rows of five level costs, matching the three entries of weaponLevels.
        weaponCosts = new int[][] {
            {100, 160, 240, 320, 400},
            {1000, 1600, 2400, 3200, 4000},
            {1000, 1600, 2400, 3200, 4000}
        };
        weaponLevels = new int[]{0, 0, 0};
        // The grid base, cell size and gaps must all be set before the two position tables below,
        // which read them once; changing these fields later does not move the stored positions.
        cellSize = 26;
        baseX = 50;
        baseY = 138;
        gapY = 3;
        gapX = 2;
        // screen positions of the cells, built from the grid base, cell size and gaps
        charPosX = new int[] {
            baseX + 60, baseX, baseX, baseX + cellSize,
            baseX + (cellSize << 1) + gapX, baseX + cellSize * 3 + gapX, baseX + (cellSize << 1) + gapX, baseX + cellSize * 3 + gapX,
            baseX + cellSize * 3 + gapX, baseX + (cellSize << 2) + gapX, baseX + cellSize * 5 + gapX + gapY, baseX,
            baseX, baseX + cellSize, baseX + cellSize, baseX + cellSize,
            baseX + (cellSize << 1), baseX + cellSize * 3, baseX, baseX + cellSize,
            baseX + (cellSize << 1), baseX + (cellSize << 1), baseX + (cellSize << 1), baseX + cellSize * 3,
            baseX + (cellSize << 2), baseX, baseX + cellSize, baseX + (cellSize << 1),
            baseX + (cellSize << 1), baseX + cellSize * 3, baseX + (cellSize << 1), baseX + cellSize * 3,
            baseX + (cellSize << 2), baseX + cellSize * 5, baseX, baseX + cellSize,
            baseX + cellSize, baseX + cellSize, baseX + (cellSize << 1), baseX + (cellSize << 1),
            baseX + (cellSize << 1), baseX + cellSize * 3, baseX, baseX + cellSize,
            baseX + (cellSize << 1), baseX + (cellSize << 1), baseX + cellSize * 3, baseX + (cellSize << 1),
            baseX + cellSize * 3, baseX + (cellSize << 2), baseX, baseX,
            baseX + cellSize, baseX + (cellSize << 1), baseX + cellSize * 3, baseX,
            baseX + cellSize, baseX + (cellSize << 1), baseX + cellSize * 3, baseX + (cellSize << 2)
        };
        // Parallel to charPosX, with 60 entries each. For example, baseY + 2 * cellSize + gapY =
        // 138 + 52 + 3 = 193, and on the X side baseX + (cellSize << 1) + gapX = 50 + 52 + 2 =
        // 104.
        charPosY = new int[] {
            baseY + 30, baseY, baseY + 2 * cellSize + gapY, baseY + 2 * cellSize + gapY,
            baseY + 2 * cellSize + gapY, baseY + cellSize, baseY, baseY + cellSize,
            baseY, baseY, baseY, baseY + (cellSize << 1),
            baseY + cellSize, baseY + cellSize, baseY, baseY + (cellSize << 1),
            baseY + cellSize, baseY + cellSize, baseY + cellSize, baseY + cellSize,
            baseY + cellSize, baseY, baseY + (cellSize << 1), baseY + cellSize,
            baseY + cellSize, baseY + cellSize, baseY + cellSize, baseY + cellSize,
            baseY, baseY, baseY + (cellSize << 1), baseY + (cellSize << 1),
            baseY + cellSize, baseY + cellSize, baseY + cellSize, baseY + cellSize,
            baseY, baseY + (cellSize << 1), baseY + (cellSize << 1), baseY + cellSize,
            baseY, baseY, baseY + cellSize, baseY + cellSize,
            baseY + cellSize, baseY, baseY, baseY + (cellSize << 1),
            baseY + (cellSize << 1), baseY + cellSize, baseY + cellSize, baseY,
            baseY, baseY, baseY, baseY + (cellSize << 1),
            baseY + (cellSize << 1), baseY + (cellSize << 1), baseY + (cellSize << 1), baseY + cellSize
        };
        counter = 0;
        layOffCoolDown = 5;
        portalReady = false;
        exitRequested = false;
        ticketCount = 0;
        areaRect = new int[6];
        lastLevel = 0;
        setFullScreenMode(true);
        // instance must be set before Sprite2.world takes it.
        instance = this;
        this.animator = new Renderer();
        this.loader = new GameLoader();
        achievements = new MissionTracker();
        Sprite2.world = instance;
        Sprite2.renderer = this.animator;
        Sprite2.gameData = this.loader;
        // Uses the MIDP system face, plain style and small size.
        font = Font.getFont(0, 0, 8);
        activeSkill = 0;
        // This uses loader, so it must be created above first.
        changeScene((byte) 0, (byte) 0);
        new Thread(this).start();
        GameLoader.loadStringData();
    }

    static GameScreen getInstance()
    {
        return instance;
    }

    final void resetBattle()
    {
        int tag = 0;
        try
        {
            // tag is printed with any exception to show that the failure came after entry.
            tag = 1;
            stepCount = 0;
            pulseTick = 0;
            tickCount = 0;

            if(enemies != null)
            {
                for(int k = 0; k < enemies.length; k++)
                    if(enemies[k] != null && enemies[k].active)
                        enemies[k].active = false;

            }

            fadeIn = false;
            // A slot already at 2 keeps its value; any other value is marked -1.
            if(Renderer.levelStates[currentWave] != 2)
                Renderer.levelStates[currentWave] = -1;
            return;
        }
        catch(Exception exception)
        {
            System.out.println("afreshInfor error  = " + exception + " debug =  " + tag);
        }
    }

    final void checkAreaTouch(int[] area, int unused)
    {
        // Only scenes 0 and 60 react. NPCs in state 3 are skipped, and the overlapping ones move
        // to state 5.
        if(npcs != null && (sceneId == 0 || sceneId == 60))
        {
            for(int j = 0; j < npcs.length; j++)
                if(npcs[j].demoState != 3 && Sprite2.overlapsRect(npcs[j].getBounds(true), area))
                    npcs[j].startDemo(5);

        }
    }

    final void checkTouchAction(int[] area, int action)
    {
        // Touches register only while the player can act and its bounds overlap the area.
        if(player.canAct() && Sprite2.overlapsRect(player.getBounds(true), area))
            hero.setAction((byte) action);
    }

    /**
     * Loops until a row fits, adding reelLength to target on each miss. reelLength must be
     * positive, or a target that never fits keeps the loop running forever.
     */
    private void layoutRows(int reel, int target)
    {
        int stopDistance = 0;
        int slowSpeed;
        // slowSpeed is one less than the reel speed, and stopDistance = 4 *
        // slowSpeed(slowSpeed+1)/2. Speed 3 gives slowSpeed = 2 and stopDistance = 12; speed 1 or
        // less leaves stopDistance at 0.
        if((slowSpeed = reelSpeeds[reel] - 1) > 0)
            stopDistance = slowSpeed * 4 * (slowSpeed + 1) / 2;
        // Minus binds tighter than shift, so this is (speed - 1) * 4; speed 3 gives 8.
        reelStopTimes[reel] = reelSpeeds[reel] - 1 << 2;
        do
        {
            int distance;
            if((distance = target - reelPositions[reel] - stopDistance) >= 0)
            {
                // Rounds distance up to a whole number of speeds, so reelSlowTimes falls in 0 ..
                // speed-1. With speed 3, reelPositions 5 and target 22: distance = 5, steps = 2,
                // reelSlowTimes = 1, reelSpinTimes = 1.
                int steps = (distance + reelSpeeds[reel] - 1) / reelSpeeds[reel];
                reelSlowTimes[reel] = steps * reelSpeeds[reel] - distance;
                reelSpinTimes[reel] = steps - reelSlowTimes[reel];
                if(reelSpinTimes[reel] >= 0)
                    break;
            }
            target += reelLength;
        } while(true);
    }

    static boolean isFlagSet(int mask)
    {
        // True if any bit of mask is set in flagMask, so a multi-bit mask means "any of".
        if((flagMask & mask) != 0)
            return true;
        else
            return false;
    }

    public final void queueGate(int gate, int eventType, int eventId)
    {
        // The gate to raise, and the event (type, id) that it triggers.
        pendingGate = (byte)gate;
        gateEventType = (byte)eventType;
        gateEventId = (byte)eventId;
    }

    private void resetAnim(int unused, int row)
    {
        subState = 0;
        cellStep = row;
        cursor = 0;
        pulseTick = 0;
    }

    final void changeState(byte state)
    {
        blinkIndex = 0;
        blinkCounter = 0;
        switch(state)
        {
        case 0:
            selectedRow = -1;
            selectedCol = -1;
            break;

        case 1:
            textY = 245;
            textScrollSpeed = 1;
            break;

        case 2:
            cellStep = 0;
            loader.loadStage(2, true);
            break;

        case 3:
            player.setAction((byte)0);
            loader.loadStage(3, true);
            break;

        case 4:
            player.startDemo(pendingAction);
            break;

        case 5:
            loader.loadStage(5, true);
            break;

        case 7:
            loader.loadStage(7, true);
            subState = 0;
            nameIndex = 0;
            cellStep = 0;
            cursor = 0;
            break;

        case 8:
            fadeColorIndex = 0;
            fadeOffset = 0;
            player.setAction((byte)0);
            break;

        case 12:
            createBullets();
            fadeColorIndex = 0;
            player.setAction((byte)0);
            pulseTick = 0;
            break;

        case 14:
            player.setAction((byte)0);
            loader.loadStage(14, true);
            reelStopped = new boolean[3];
            reelPositions = new int[3];
            reelSpinTimes = new int[3];
            reelSlowTimes = new int[3];
            reelStopTimes = new int[3];
            reelHeld = new boolean[3];
            reelRunning = new boolean[3];
            reelResults = new int[3];
            needAmbush = false;
            reelsSpinning = false;
            gameEggCount = 0;
            // six 28x32 frames cut from the first sheet
            frameImages[0] = Image.createImage(eggSheets[0], 0, 0, 28, 32, 0);
            frameImages[1] = Image.createImage(eggSheets[0], 28, 0, 28, 32, 0);
            frameImages[2] = Image.createImage(eggSheets[0], 56, 0, 28, 32, 0);
            frameImages[3] = Image.createImage(eggSheets[0], 84, 0, 28, 32, 0);
            frameImages[4] = Image.createImage(eggSheets[0], 112, 0, 28, 32, 0);
            frameImages[5] = Image.createImage(eggSheets[0], 140, 0, 28, 32, 0);
            cellWidth = frameImages[0].getWidth();
            cellHeight = frameImages[0].getHeight();
            // With 28x32 frames, this is colorTable.length * 32. layoutRows uses it as its step,
            // so it must stay positive.
            reelLength = colorTable.length * cellHeight;
            slotOver = false;
            // Example: a base value of 10 with slotBet 5 gives slotCredits 15 and bonusDisplay 10
            // - 2 = 8. slotBet / 2 is integer division.
            slotCredits = (short)((player.attributes[16].value << 1) - slotBet);
            bonusDisplay = (short)(player.attributes[16].value - slotBet / 2);
            System.out.println("---------------->smallGameNum=  " + slotCredits + ",perObj.pro[PRO_TICKET_GOODS].proBaseValue= " + player.attributes[16].value + ",useSmallGameNum =" + slotBet + ".showGameTicket= " + bonusDisplay);
            break;

        case 15:
            pulseTick = 0;
            break;

        case 17:
            loader.loadStage(7, true);
            GameLoader.loadMapImage(0, true);
            GameLoader.loadMapImage(9, true);
            // Loads the image for only the first index whose expTable entry is at or above
            // sceneId. If sceneId exceeds every entry, only images 0 and 9 are loaded.
            for(int i = 0; i < expTable.length; i++)
                if(sceneId <= expTable[i])
                {
                    GameLoader.loadMapImage(i + 1, true);
                    break;
                }

            break;

        case 18:
            // The loading screen (15) loads the world map images (action 18) before the
            // selection fields are reset.
            enterStage((byte)18, (byte)15);
            try
            {
                backdropScroll = 0;
                navMode = 0;
                // Each group takes one x,y pair in itemPositions: the pair starts at twice the
                // group number, and the y is the entry after the x. If this throws, the message is
                // printed but the state still switches to 18.
                cursorX = itemPositions[findSceneGroup(sceneId) << 1];
                cursorY = itemPositions[(findSceneGroup(sceneId) << 1) + 1];
                cellStep = 0;
                cursor = 0;
            }
            catch(Exception exception)
            {
                System.out.println("initSceneSelect error = " + exception);
            }
            break;

        case 19:
            loader.loadStage(19, true);
            break;

        case 20:
        case 21:
            // The entry shown (cursor) and the one upgraded (currentLevel) start together at 0.
            cursor = 0;
            currentLevel = 0;
            actionCounter = 0;
            Renderer.reset();
            barDone = 0;
            loader.loadStage(22, true);
            System.out.println("\u5347\u7ea7");
            break;

        case 22:
            cellStep = 0;
            cursor = 0;
            barDone = 0;
            Renderer.reset();
            loader.loadStage(22, true);
            break;

        case 23:
            player.changeProperty(7, 1);
            if(Hero.barWidth >= 119)
                Hero.barWidth = 119;
            else
                Hero.barWidth += 4;
            // Boosting comes before the refill, so setStat fills up to the raised maximum.
            player.boostStat(0, 20);
            player.setStat(0, player.getMaxStat(0));
            levelUpDelay = 0;
            levelUpPending = false;
            break;

        case 24:
            petPending = false;
            petDelay = 0;
            break;

        case 25:
            rewardPending = false;
            break;

        default:
            break;
        }
        // gameState is written only after the case work, so code inside the switch still sees the
        // previous state.
        gameState = state;
    }

    private void changeScene(byte scene, byte stage)
    {
        // Scene 16 keeps the blink counters running; every other scene restarts them.
        if(scene != 16)
        {
            pulseTick = 0;
            blinkIndex = 0;
            blinkCounter = 0;
        }
        switch(scene)
        {
        case 0:
            loader.loadPhase(0, true);
            break;

        case 1:
            initParticles();
            loadTick = 0;
            PickupEffect.spawnPickup(2 + cameraX, 0 + cameraY, 1, 5, 0, 0, 0, 20);
            loadTextIndex = (byte)Renderer.random(GameLoader.loadingTips.length);
            loader.loadPhase(1, true);
            break;

        case 2:
            loader.loadPhase(2, true);
            break;

        case 3:
            cellStep = 0;
            dialogOpen = false;
            loader.loadPhase(3, true);
            // Restores the menu item saved by scenes 4 to 7.
            cursor = savedMenuItem;
            break;

        case 4:
        case 5:
        case 6:
        case 7:
            // Saves the menu item so that a later return to scene 3 can restore it.
            savedMenuItem = cursor;
            cursor = 0;
            cellStep = 0;
            textY = 240;
            break;

        case 8:
            needUpdate = true;
            break;

        case 10:
            textY = 260;
            textScrollSpeed = 1;
            loader.loadPhase(10, true);
            break;

        case 15:
            blinkCounter = 9;
            loadTick = 0;
            // Every slot of effects must be filled, because a null slot throws here.
            for(int i = 0; i < effects.length; i++)
                effects[i].active = false;

            PickupEffect.spawnPickup(2 + cameraX, 0 + cameraY, 1, 5, 0, 0, 0, 20);
            loadTextIndex = (byte)Renderer.random(GameLoader.loadingTips.length);
            loader.loadPhase(15, true);
            break;

        case 18:
            this.battleStage = stage;
            break;

        default:
            break;
        }
        // menuState changes only after the scene setup, so case code still sees the old value.
        this.menuState = scene;
    }

    final boolean checkSlotTouch(int area[])
    {
        // Each area row holds a rectangle in 0..4 and a scene id in 5. Several rows may share a
        // scene, and the first overlap wins. areaRect is overwritten as scratch space.
        for(int i = 0; i < GameLoader.areas.length; i++)
            if(sceneId == GameLoader.areas[i][5])
            {
                areaRect[0] = GameLoader.areas[i][0];
                areaRect[1] = GameLoader.areas[i][1];
                areaRect[2] = GameLoader.areas[i][2];
                areaRect[3] = GameLoader.areas[i][3];
                areaRect[4] = GameLoader.areas[i][4];
                if(Sprite2.overlapsRect(area, areaRect))
                    return true;
            }

        return false;
    }

    final void checkPortal(int area[])
    {
        // Each portal row holds a rectangle in 0..3, a target scene in 4 and an action in 5. With
        // no portals loaded, nothing happens.
        if(GameLoader.portals != null)
        {
            for(int i = 0; i < GameLoader.portals.length; i++)
            {
                int j[] = new int[4];
                for(int k = 0; k < 4; k++)
                    j[k] = GameLoader.portals[i][k];

                if(Sprite2.overlapsRect(area, j))
                {
                    // In scene 0, a portal never changes the scene. It sets portalReady only when
                    // stateFlags[1] is 2, and opens scene select only when activeSkill is 16.
                    if(sceneId == 0)
                    {
                        if(stateFlags[1] == 2)
                        {
                            portalReady = true;
                            if(activeSkill == 16)
                            {
                                changeState((byte)18);
                                stateFlags[2] = 2;
                            }
                        }
                        return;
                    }

                    // The scene change is only recorded here, through sceneId, dropLevel and
                    // spawnIndex (the spawn point to enter at), and the player's owner is cleared.
                    sceneId = dropLevel = (byte)GameLoader.portals[i][4];
                    spawnIndex = (byte)GameLoader.portals[i][5];
                    player.setOwner((Sprite)null);
                    return;
                }

                // Runs after each portal the player misses, so portalReady ends false unless a
                // scene-0 portal returned first.
                portalReady = false;
            }

            return;
        } else
        {
            return;
        }
    }

    final PickupEffect findActorAt(int[] area, int kind)
    {
        // Returns the first active actor of the given kind whose bounds overlap, or null.
        for(int j = 0; j < effects.length; j++)
            if(effects[j] != null && effects[j].active && effects[j].kind == kind && Sprite2.overlapsRect(area, effects[j].getBounds()))
                return effects[j];

        return null;
    }

    static byte[] primaryTable;
    static byte[] secondaryTable;
    private int bodyFrame;
    byte[] drawBytes;
    byte subState;
    Image[] animFrames;
    Image[] upgradeImages;
    private boolean pageShown;
    private int animStep;
    boolean barsClosing;
    private boolean continuing;
    private int demoBarHeight;
    private short introLine;
    private boolean dialogDone;
    static boolean[] flags = new boolean[4];
    Image gameOverImage;
    Image[] backgrounds;
    Image[] digits;
    Image[] coinImages;
    static boolean floatingTextActive;
    Image[] dialogImages;
    public Sprite[] events;
    private int[] mapX;
    private int[] mapY;
    Image[] cachedImages;
    private int moveDirection;
    private static int currentLevel;
    private static String[] hintLines;
    private int doorFrame;
    private short introSavedLength;
    private int[] viewRect;
    static boolean autoPlay = false;
    byte[] layoutOffsets;
    private static int bobStep;
    private static byte[] shakeTable;
    private static byte[] bodyFrames;
    private static String[] optionNames;
    boolean attackPending;
    private int switchHitCount;
    private static String[] missionTexts;
    private static String[] floatingTexts;
    static int floatY;
    static int blinkTick;
    Mover[] platforms;
    private String dialogText;

    /**
     * Dispatches each active event whose bounds overlap area, by its kind. Every entry of events
     * must be non-null, and player and camera must be set.
     */
    final void triggerEvents(int[] area) {
        if (events != null) {
            for (int i = 0; i < events.length; i++) {
                if (events[i].isActive()) {
                    if (Bullet.overlapsRect(events[i].getBounds(), area)) {
                        switch (events[i].getKind()) {
                            // Any kind not listed only forwards the event's command, and only
                            // while the player's action is unlocked.
                            default:
                                if (player.canAct()) {
                                    hero.setAction((byte) events[i].getType());
                                }
                                break;

                            case 14:
                                if (player.stance == 1) {
                                    if (player.getOwner() == null) {
                                        player.setOwner(events[i]);
                                    }
                                } else if (player.stance == 0) {
                                    // In attach mode 0 the player is attached to the event listed
                                    // before this one, so the first event (i == 0) attaches
                                    // nothing.
                                    if (i > 0) {
                                        player.setOwner(events[i - 1]);
                                    }
                                }

                                if (sceneId == 0) {
                                    player.resolveBottomCollision(events[i].getPhase(), events[i].getLayer(), events[i].getCount(), events[i].getHealth());
                                } else {
                                    player.resolveTopCollision(events[i].getPhase(), events[i].getLayer(), events[i].getCount(), events[i].getHealth());
                                }

                                if (player.canAct()) {
                                    hero.setAction((byte) events[i].getType());
                                }
                                break;

                            // Kinds 10 and 13 are switches; checkSwitches handles them.
                            case 10:
                            case 13:
                                break;

                            case 8:
                                // The event must touch the player's own bounds, not just the area.
                                // Flipping it first makes the state change fire only once.
                                if (Bullet.overlapsRect(events[i].getBounds(), player.getBounds(true))) {
                                    if (events[i].getTimer() != -1) {
                                        if (!events[i].isFlipped()) {
                                            events[i].setFlipped(true);
                                            changeState((byte) 14);
                                            break;
                                        }
                                    }
                                }
                                break;

                            case 9:
                                if (player.getOwner() == null) {
                                    player.setOwner(events[i]);
                                }

                                // Walls pass getSpeed where the other collisions pass getHealth.
                                player.resolveWallCollision(events[i].getPhase(), events[i].getLayer(), events[i].getCount(), events[i].getSpeed());
                                break;

                            case 12:
                                if (hero.canAct() && (events[i].getType() != 12) && (events[i].getType() != 14)) {
                                    hero.setAction((byte) events[i].getType());
                                } else {
                                    if ((!attackPending) && (events[i].getType() == 12)) {

                                        // frameSizes holds two values per action, and column 1
                                        // + 2 * action is the second of the pair; action 3
                                        // reads column 7.
                                        int offsetY = GameLoader.frameSizes[player.state][1 + (player.action << 1)];

                                        if (hero.action == 4) {
                                            hero.baseY = (hero.positionY = events[i].getLayer() + offsetY);
                                        } else if ((hero.action == 5) || (hero.action == 12)) {
                                            hero.baseY = (hero.positionY = events[i].getLayer() + offsetY + 3);
                                        }

                                        // Action 21 starts the action without moving baseY or
                                        // positionY.
                                        if ((hero.action == 4) || (hero.action == 5) || (hero.action == 12) || (hero.action == 21)) {
                                            hero.setAction((byte) 42);
                                            // While attackPending stays set, this branch does not
                                            // run again.
                                            attackPending = true;
                                        }
                                    } else if (events[i].getType() == 14) {
                                        // Type 14 returns to scene 0.
                                        sceneId = 0;
                                        enterStage((byte) 0, (byte) 15);
                                    }
                                }
                                break;

                            case 15:
                                player.setOwner(events[i]);
                                int facing;
                                // A speed of 45 or more picks direction 2 or 3, otherwise 0 or 1,
                                // each chosen by the camera's facing.
                                if (events[i].getSpeed() >= 45) {
                                    facing = hero.getFacingBit((byte) 0);
                                    if (facing == 0) {
                                        moveDirection = 2;
                                    } else {
                                        moveDirection = 3;
                                    }
                                } else {
                                    facing = hero.getFacingBit((byte) 0);
                                    if (facing == 1) {
                                        moveDirection = 0;
                                    } else {
                                        moveDirection = 1;
                                    }
                                }

                                int aniSpeed = 0;

                                int offsetY = GameLoader.frameSizes[player.state][1 + (player.action << 1)];

                                // The distance into the event is measured from its left edge
                                // (getPhase) for directions 0 and 3, and from its right edge
                                // (getPhase + getCount) for 1 and 2. Directions 0 and 2 add it to
                                // getLayer; 1 and 3 subtract it from getLayer + getHealth. With
                                // phase 100, count 40, health 20 and positionX 110, direction 0
                                // gives layer + 10 and direction 1 gives layer + 20 - 30.
                                switch (moveDirection) {
                                    case 0:
                                        aniSpeed = hero.positionX - events[i].getPhase();
                                        hero.baseY = (hero.positionY = events[i].getLayer() + aniSpeed + offsetY);
                                        break;

                                    case 1:
                                        aniSpeed = events[i].getPhase() + events[i].getCount() - hero.positionX;
                                        hero.baseY = (hero.positionY = events[i].getLayer() + events[i].getHealth() - aniSpeed + offsetY);
                                        break;

                                    case 2:
                                        aniSpeed = events[i].getPhase() + events[i].getCount() - hero.positionX;
                                        hero.baseY = (hero.positionY = events[i].getLayer() + aniSpeed + offsetY);
                                        break;

                                    case 3:
                                        aniSpeed = hero.positionX - events[i].getPhase();
                                        hero.baseY = (hero.positionY = events[i].getLayer() + events[i].getHealth() - aniSpeed + offsetY);
                                        break;
                                }

                                if ((hero.action == 4) || (hero.action == 5) || (hero.action == 12) || (hero.action == 1)) {
                                    hero.setAction((byte) 48);
                                    // Only direction 0 pushes right; directions 1, 2 and 3 all
                                    // push left.
                                    hero.velocityX = (moveDirection == 0 ? 8 : -8);
                                    attackPending = true;
                                }
                                break;
                        }
                    } else if ((player.getOwner() != null) && (player.getOwner() == events[i])) {
                        player.setOwner(null);
                    }
                }
            }
        }
    }

    /**
     * Returns the first non-null, active sprite overlapping area, or null when there is none or
     * the array is null.
     */
    static Sprite2 findSprite(int[] area, Sprite2[] sprites) {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if ((sprites[i] == null) || (!sprites[i].active) || (!Sprite2.overlapsRect(area, sprites[i].getBounds()))) {
                    continue;
                }
                return sprites[i];
            }
        }
        return null;
    }

    /**
     * Handles switch events (kinds 10 and 13) hit inside area. A hit counts only when the switch's
     * direction equals the player's element, except direction 3, which takes a held item instead.
     * bug records the last step reached and is printed if an exception ends the scan; the
     * remaining events are then skipped.
     */
    final void checkSwitches(int[] area) {
        int bug = 0;
        try {
            if (events != null) {
                bug = 1;
                for (int i = 0; i < events.length; i++) {
                    bug = 2;
                    if (events[i].isActive()) {
                        bug = 3;
                        if (Bullet.overlapsRect(events[i].getBounds(), area)) {
                            bug = 4;
                            boolean flag = false;
                            if ((events[i].getKind() == 10) || (events[i].getKind() == 13)) {
                                if ((events[i].getDirection() == player.element) && (player.element == 0)) {
                                    // switchHitCount is one field for all switches, so hits on
                                    // different switches add toward the same three.
                                    switchHitCount++;
                                    if (events[i].getSpeed() != 2) {
                                        PickupEffect.spawnPickup(events[i].getPhase(), events[i].getLayer() + events[i].getHealth() / 4, 1, 15, 1, 0, 0, 3);
                                    }
                                    events[i].setSpeed(20);
                                    // every third hit raises the switch level
                                    if (switchHitCount == 3) {
                                        events[i].setDelay(events[i].getScore() + 1);
                                        switchHitCount = 0;
                                    }
                                    // The level is capped at 4.
                                    if (events[i].getScore() >= 4) {
                                        events[i].setDelay(4);
                                    }
                                    flag = true;
                                } else if ((events[i].getDirection() == player.element) && (player.element == 2)) {
                                    events[i].setLocked(true);
                                    flag = true;
                                    if (events[i].getSpeed() != 4) {
                                        PickupEffect.spawnPickup(events[i].getPhase(), events[i].getLayer() + events[i].getHealth() / 2 + 5, 1, 15, 2, 0, 0, 4);
                                    }
                                } else if ((events[i].getDirection() == player.element) && (player.element == 1)) {
                                    // Element 1 raises the level on every hit, not every third.
                                    events[i].setDelay(events[i].getScore() + 1);
                                    if (events[i].getScore() >= 4) {
                                        events[i].setDelay(4);
                                    }
                                    flag = true;
                                    if (events[i].getSpeed() != 7) {
                                        PickupEffect.spawnPickup(events[i].getPhase(), events[i].getLayer() + events[i].getHealth() / 4, 1, 15, 3, 0, 0, 3);
                                    }
                                } else if (events[i].getDirection() == 3) {
                                    // Spends one slot 0 count when any bullet has subType 7, and
                                    // at most one per hit.
                                    for (int j = 0; j < effectPool.length; j++) {
                                        if ((effectPool[j].subType == 7) && (Enemy2.slotCounts[0] > 0)) {
                                            Enemy2.slotCounts[0]--;
                                            flag = true;
                                            events[i].setLocked(true);
                                            break;
                                        }
                                    }
                                }
                            }
                            bug = 6;
                            if (flag) {
                                events[i].setFlipped(true);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("checkSwitch   ex = " + ex + "  bug= " + bug);
        }
    }

    /**
     * Flips the first active event in area when any of the three slots holds a count. Only slot 0
     * is spent and only slot 0 locks the event, so with just slot 1 or 2 filled the event is
     * flipped but not locked. Returns false when nothing overlaps or an exception is caught.
     */
    final boolean tryConsumeItem(int[] area) {
        try {
            if (events != null) {
                if ((Enemy2.slotCounts[0] > 0) || (Enemy2.slotCounts[1] > 0) || (Enemy2.slotCounts[2] > 0)) {
                    for (int i = 0; i < events.length; i++) {
                        if (events[i].isActive() && Bullet.overlapsRect(events[i].getBounds(), area)) {
                            for (int j = 0; j < effectPool.length; j++) {
                                if ((effectPool[j].subType == 7) && (Enemy2.slotCounts[0] > 0)) {
                                    Enemy2.slotCounts[0]--;
                                    events[i].setLocked(true);
                                    break;
                                }
                            }
                            events[i].setFlipped(true);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("checkSwitch   ex = " + ex + "  bug= " + 0);
        }
        return false;
    }

    /**
     * Returns the first non-null, active platform whose bounds overlap area, or null.
     */
    final Mover findTrigger(int[] area) {
        if (platforms != null) {
            for (int i = 0; i < platforms.length; i++) {
                if (platforms[i] != null) {
                    int[] bounds = platforms[i].getBounds();
                    if ((bounds != null) && (platforms[i].active) && Bullet.overlapsBox(bounds[0], bounds[1], bounds[2], bounds[3], area)) {
                        return platforms[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns camera control to the player and hides every Enemy with state 3.
     */
    final void resetState() {
        dialogDone = false;
        barsClosing = false;
        autoPlay = false;
        cameraTarget = player;
        demoIndex = -1;
        for (int i = 0; i < actors.length; i++) {
            if ((actors[i] instanceof Enemy) && (((Enemy) actors[i]).state == 3)) {
                actors[i].inPlay = false;
            }
        }
    }

    private void clearImageCache() {
        for (int i = 0; i < cachedImages.length; i++) {
            cachedImages[i] = null;
        }
        // Dropping the references first lets the collector reclaim the image memory.
        System.gc();
    }

    final void resetFlashIndex() {
        fadeColorIndex = 0;
    }

    public final void initData() {
        try {
            // Both branches build a fresh Hero; person info is loaded into it only when
            // continuing. A failing load is printed, and the later loads and the label table are
            // skipped.
            if (!continuing) {
                hero = new Hero();
            } else {
                hero = new Hero();
                GameLoader.loadPersonInfo(hero);
            }
            resetKeyStates();
            loader.loadDrawActorData();
            loader.loadDrawData();
            loader.loadOtherData();
            loader.loadPersonData();
            scripts = GameLoader.readStringTable(GameLoader.resourcePath("string"), 0);
            return;
        } catch (Exception ex) {
            System.out.println("createData error = " + ex);
            return;
        }
    }

    private void drawSprites(Graphics g, Bullet[] sprites) {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                // Only sprites in animation 15 are drawn here, and entries must be non-null.
                if (sprites[i].active && sprites[i].visible && rectsOverlap(sprites[i].getBounds(), viewRect)
                    && sprites[i].animation == 15) {
                    sprites[i].paint(g);
                }
            }
        }
    }

    private void drawActors(Graphics g) {
        int bug = 0;
        try {
            bug = 1;
            for (int i = 0; i < actors.length; i++) {
                bug = 2;
                if ((actors[i] != null) && actors[i].inPlay && actors[i].visible) {
                    bug = 3;
                    // Scenes 49 and 59 paint every visible actor without culling against viewRect.
                    if ((sceneId == 49) || (sceneId == 59)) {
                        actors[i].paint(g);
                    } else if ((actors[i] instanceof Enemy)) {
                        // An enemy is drawn when either its body or its hit box is on screen.
                        if (rectsOverlap(actors[i].getBounds(false), viewRect)
                            || rectsOverlap(((Enemy) actors[i]).attackBox(), viewRect)) {
                            bug = 4;
                            actors[i].paint(g);
                        }
                    } else if (rectsOverlap(actors[i].getBounds(false), viewRect)) {
                        bug = 4;
                        actors[i].paint(g);
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("drawAct error  " + ex + " debug = " + bug);
        }
    }

    private void drawStatusPanel(Graphics g) {
        // Centres twice the width of digits[0] on the 320 px screen; a 20 px digit gives (320 -
        // 40) / 2 = 140.
        int itemTextX = (320 - (digits[0].getWidth() << 1)) >> 1;
        g.drawImage(upgradeImages[13], 78, 60, 20);
        g.drawImage(upgradeImages[13], 215, 60, 20);
        Renderer.drawFrame(g, 90 + cursor * 75, 50, Renderer.imageWidth(upgradeImages[4]) / 6, Renderer.imageHeight(upgradeImages[4]), Renderer.frameOffset(0, 0), upgradeImages[4]);
        Renderer.drawFrame(g, 249, 120, Renderer.imageWidth(upgradeImages[9]) / 6, Renderer.imageHeight(upgradeImages[9]), Renderer.frameOffset(1, 0), upgradeImages[9]);
        Renderer.resetClip(g);
        int transform = Renderer.frameOffset(2, 1);
        for (int i = 0; i < 3; i++) {
            Renderer.drawFrame(g, itemTextX + 12 + i * 75 + 30, 65, Renderer.imageWidth(upgradeImages[5 + i]) / 4, Renderer.imageHeight(upgradeImages[5 + i]), transform, upgradeImages[5 + i]);
        }
        int[] mathInt = {Hero.levels[currentLevel], Hero.bonuses[currentLevel], upgradeCost, Hero.levels[currentLevel] * 5};
        // Rows step 20 px down; index 3 also moves 20 px right and 5 px up. Below level 6 the y
        // values are 110, 130, 150 and 165.
        for (int i = 0; i < mathInt.length; i++) {
            // From level 6 the third value (upgradeCost) is not drawn, and the other rows sit 2
            // px lower.
            if (Hero.levels[currentLevel] >= 6) {
                if (i != 2) {
                    Renderer.drawNumber(g, upgradeImages[8], 176 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 - 8, Renderer.imageWidth(upgradeImages[8]) / 10, Renderer.imageHeight(upgradeImages[8]), mathInt[i], 1);
                }
            } else {
                Renderer.drawNumber(g, upgradeImages[8], 176 + i / 3 * 20, 120 - i / 3 * 5 + i * 20 - 10, Renderer.imageWidth(upgradeImages[8]) / 10, Renderer.imageHeight(upgradeImages[8]), mathInt[i], 1);
            }
        }
        Renderer.resetClip(g);
        g.setColor(43705);
        System.out.println("showRect:" + attackBarWidth);
        // The bar is attackBarWidth pixels wide.
        g.fillRect(78, 180, attackBarWidth, 6);
        // barDone only goes from 0 to 1 here, once attackBarWidth reaches barLength while
        // flags[currentLevel] is false.
        if ((barDone == 0) && (attackBarWidth >= barLength) && (!flags[currentLevel])) {
            barDone = 1;
        }
    }

    private void drawBottomIcon(Graphics g) {
        if (cachedImages[7] != null) {
            // Anchor 20 is TOP | LEFT, which places the icon 4 px from the right and 5 px from the
            // bottom of the 320 by 240 screen.
            g.drawImage(cachedImages[7], 320 - cachedImages[7].getWidth() - 4, 240 - cachedImages[7].getHeight() - 5, 20);
        }
    }

    private void drawIntroText(Graphics g) {
        if (dialogDone && (introLine != -1)) {
            // Text starts 10 px below the top of gameOverImage when that image sits on the bottom
            // edge.
            int startY = 240 - gameOverImage.getHeight() + 10;
            String msg = dialogText;
            int debug = 0;
            try {
                // typewriter effect: one more character each frame until the page is shown
                if (pageShown) {
                    // Once the page is complete, it is redrawn whole each frame from the saved
                    // count.
                    blinkIndex = introSavedLength + 1;
                } else {
                    // A page holds 44 + 22 * dialogScroll characters (66 for scroll 1), but never
                    // goes past the last character index.
                    int count = 44 + dialogScroll * 22;
                    if (count >= msg.length()) {
                        count = msg.length() - 1;
                    }
                    // blinkIndex stops at count + 1, which is at most msg.length(), so substring
                    // stays in range.
                    if (blinkIndex <= count) {
                        blinkIndex += 1;
                    } else {
                        pageShown = true;
                    }
                    introSavedLength = (short) count;
                }
                debug = 1;
                String shown = msg.substring(0, blinkIndex);
                debug = 2;
                drawDialog(g, 2, startY, shown, 2, 21);
                return;
            } catch (Exception e) {
                System.out.println("drawIntroduce error = " + e + " debug = " + debug + " count = " + blinkIndex
                    + " legth = " + msg.length() + "beginKey = " + pageShown + "temp_key " + dialogScroll
                    + "saveFontNum = " + introSavedLength);
            }
        }
    }

    private void drawDoor(Graphics g) {
        try {
            // The fill alternates between white and black on each blinkCounter step.
            g.setColor(blinkCounter % 2 == 0 ? 16777215 : 0);
            // The door is at a fixed world position; subtracting the camera gives screen
            // coordinates.
            g.fillRect(208 - cameraX, 367 - cameraY, 80, 128);
            g.drawImage(mapImages[5 + doorFrame], 208 - cameraX, 367 - cameraY, 20);
            return;
        } catch (Exception ex) {
            System.out.println("drawDoorOpen_Close error ex = " + ex);
        }
    }

    private void drawVisibleSprites(Graphics g, Bullet[] sprites) {
        if (sprites != null) {
            for (int i = 0; i < sprites.length; i++) {
                if ((sprites[i].active) && rectsOverlap(sprites[i].getBounds(), makeRect(cameraX - 100, cameraY - 100, 420, 340))) {
                    sprites[i].paint(g);
                }
            }
        }
    }

    private void drawTransition(Graphics g) {
        for (int i = 0; i <= 20; i++) {
            for (int j = 0; j <= 15; j++) {
                // Squares sit on a 16 px grid centred at 8 + 16i and grow with blinkIndex. At
                // blinkIndex 8 each square is 16 by 16, and the 21 by 16 grid covers the whole 320
                // by 240 screen.
                g.fillRect(8 + (i << 4) - blinkIndex, 8 + (j << 4) - blinkIndex, 2 * blinkIndex, 2 * blinkIndex);
            }
        }
    }

    private void drawBackground(Graphics g) {
        if ((layoutOffsets[1] == 1) || (layoutOffsets[1] == 2)) {
            g.setClip(0, 0, 320, 240);
            if (layoutOffsets[1] == 1) {
                // After the last fade colour nothing is drawn for one frame and the fade restarts
                // from the first. resetFlashIndex also restarts it.
                if (fadeColorIndex > Renderer.fadeColors.length - 1) {
                    fadeColorIndex = 0;
                    return;
                }
                g.setColor(Renderer.fadeColors[fadeColorIndex]);
                g.fillRect(0, 0, 320, 240);
                fadeColorIndex += 1;
            } else if (layoutOffsets[1] == 2) {
                g.setColor(0);
                g.fillRect(0, 0, 320, 240);
            }
        }
    }

    private void drawOverlay(Graphics g, int mode, int unused) {
        if (mode == 1) {
            // Only mode 1 draws; the third argument is ignored.
            Renderer.drawFade(g, fadeIn, 25);
        }
    }

    private void drawMinions(Graphics g) {
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if ((enemies[i] != null) && enemies[i].inPlay && enemies[i].visible
                    && (rectsOverlap(enemies[i].getBounds(true), viewRect))) {
                    enemies[i].paint(g);
                }
            }
        }
    }

    private void drawStats(Graphics g) {
        g.setClip(0, 0, 320, 240);
        g.setColor(15654726);
        int[] values = {player.attributes[7].value, player.attributes[5].value, player.attributes[0].value,
            player.attributes[1].value, player.attributes[3].value + Hero.bonuses[player.element], player.attributes[4].value};
        for (int i = 0; i < 6; i++) {
            g.drawString(optionNames[i] + "\uff1a" + values[i], 82, 106 + i * 24 - 40, 20);
        }
        // Five divider images sit 20 px below each of the first five rows; row 0's text is at y 66
        // and its divider at 86.
        for (int i = 0; i < 5; i++) {
            g.drawImage(digits[1], 78, 126 + i * 24 - 40, 20);
        }
    }

    /** Pause page 3: six item slots, each with its HUD icon and count; cellStep is the cursor row. */
    private void drawPauseItems(Graphics g) {
        for (int i = 0; i < 6; i++) {
            Renderer.resetClip(g);
            g.setColor(i == cellStep ? 15725445 : 6316341);
            g.drawRegion(hudImages[3], i * 14, 0, 14, 14, 0, 82, 66 + i * 24, 20);
            g.drawString("x" + Hero.itemCounts[i], 102, 66 + i * 24, 20);
        }
    }

    /**
     * Pause page 7: the three skills, each with its row (level) and a bar of the experience poured
     * toward that row's target; cellStep is the cursor, and holding fire pours.
     */
    private void drawSkills(Graphics g) {
        Renderer.resetClip(g);
        g.setColor(15654726);
        g.drawString(optionNames[1] + "\uff1a" + player.attributes[5].value, 82, 66, 20);
        for (int i = 0; i < 3; i++) {
            g.setColor(i == cellStep ? 15725445 : 6316341);
            g.drawString(skillNames[i] + " Lv" + cursorRow[i], 82, 90 + i * 24, 20);
            g.drawRect(170, 94 + i * 24, 60, 6);
            g.fillRect(170, 94 + i * 24, itemCounts[i] * 60 / gridCounts[i][cursorRow[i]], 6);
        }
    }

    private void drawPickups(Graphics g, PickupEffect[] pickups) {
        if (pickups != null) {
            for (int i = 0; i < pickups.length; i++) {
                // Type 27 pickups are never drawn here.
                if (pickups[i].active && pickups[i].kind != 27
                    && rectsOverlap(pickups[i].getBounds(), viewRect)) {
                    pickups[i].paint(g);
                }
            }
        }
    }

    private void drawMovers(Graphics g, Mover[] movers) {
        drawBullets(g, movers);
    }

    private void drawEnemies(Graphics g, Enemy[] list) {
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null && list[i].active && list[i].visible
                    && rectsOverlap(list[i].getBounds(), viewRect)) {
                    list[i].paint(g);
                }
            }
        }
    }

    /** Draws the spawner types 7, 9 and 10 that drawGaming's first spawner pass leaves out. */
    private void drawSpawners(Graphics g, Spawner[] spawners) {
        if (spawners != null) {
            for (int i = 0; i < spawners.length; i++) {
                if (spawners[i].active && spawners[i].visible && rectsOverlap(spawners[i].getBounds(), viewRect)
                    && (spawners[i].animation == 7 || spawners[i].animation == 9 || spawners[i].animation == 10)) {
                    spawners[i].paint(g);
                }
            }
        }
    }

    /** True when the level's events hold a Boss, so the HUD shows the boss bars. */
    private boolean isBossStage() {
        if (events != null) {
            for (int i = 0; i < events.length; i++) {
                if (events[i] instanceof Boss) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Forgets every held and pending key. */
    private void resetKeyStates() {
        flagMask = 0;
        activeSkill = 0;
        fadeLevel = 0;
    }

    private void drawMarker(Graphics g) {
        g.setClip(0, 0, 320, 240);
        int i = 0;
        // Picks the first expTable entry not below sceneId. If sceneId exceeds them all, no image
        // is drawn.
        while (i < expTable.length) {
            if (sceneId > expTable[i]) {
                i++;
                continue;
            }
            if (sceneId == 0) {
                g.drawImage(backgrounds[i + 1], 153, 132, 20);
            } else {
                g.drawImage(backgrounds[i + 1], 93, 101, 20);
            }
            break;
        }
        // Four-frame blink: backgrounds[0] for three frames, then backgrounds[9] shifted 1 px for
        // one. sceneId must be a valid non-negative index into mapX and mapY.
        if (animStep <= 2) {
            g.drawImage(backgrounds[0], mapX[sceneId] + 40, mapY[sceneId] - 40, 20);
            animStep += 1;
        } else if (animStep > 2) {
            g.drawImage(backgrounds[9], mapX[sceneId] + 1 + 40, mapY[sceneId] + 1 - 40, 20);
            animStep = 0;
        }
    }

    private void drawMissions(Graphics g) {
        Renderer.resetClip(g);
        for (int i = 0; i < 6; i++) {
            g.drawImage(digits[3], 75, 89 + i * 19, 20);
        }
        g.setColor(15589446);
        g.fillRect(150, 68, 1, 136);
        g.setColor(4325377);
        g.fillRect(151, 68, 125, 136);
        g.drawImage(digits[2], 268, 196, 20);
        g.setColor(15720008);

        for (int i = 0; i < MissionTracker.missionState.length; i++) {
            g.setColor(15720008);

            if (MissionTracker.missionState[i] == 0) {
                g.drawString(missionTexts[i], 77, 95 + i * 20 - 24, 20);
            }

            // finished missions are drawn greyed and struck through
            if (MissionTracker.missionState[i] == 1) {
                g.setColor(8550184);
                g.drawString(missionTexts[i], 77, 95 + i * 20 - 24, 20);
                // The strike line at y 79 + 20i runs 8 px below the row's text top at 71 + 20i.
                g.drawLine(75, 79 + i * 20, 138, 79 + i * 20);
            }
        }

        // Mission descriptions start at index 7 of missionTexts and are shown only for an unlocked
        // current mission.
        String[] ss = splitString(missionTexts[MissionTracker.getCurrentMission() + 7]);
        g.setColor(13041667);
        if (achievements.isUnlocked(MissionTracker.getCurrentMission())) {
            for (int i = 0; i < ss.length; i++) {
                g.drawString(ss[i], 153, 97 + i * 20 - 24, 20);
            }
        }
    }

    private void drawPhaseOverlay(Graphics g, int layer) {
        switch (layer) {
            case 0:
                if (portalReady) {
                    Renderer.resetClip(g);
                    // bobStep walks shakeTable for a vertical bob and wraps to 0 after its last
                    // index.
                    if (bobStep++ >= shakeTable.length - 1) {
                        bobStep = 0;
                    }
                    // Frames in coinImages[66] are 29 px wide, so a bodyFrames value of 2 reads
                    // from x 58. The icon sits 15 px left of and 70 px above the player's draw
                    // point.
                    g.drawRegion(coinImages[66], bodyFrames[bodyFrame] * 29, 0, 29, 29, 0, player.drawX - cameraX - 15, player.drawY - cameraY - 70 + shakeTable[bobStep], 20);
                    // bodyFrame cycles through 0 to 3.
                    bodyFrame = bodyFrame > 2 ? 0 : bodyFrame + 1;
                }
                return;

            case 1:
                if (floatingTextActive) {
                    Renderer.resetClip(g);
                    // The text alternates red and white each frame.
                    if ((blinkTick++ % 2) == 0) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16777215);
                    }
                    g.drawString(floatingTexts[Hero.textIndex], player.drawX - 30 - cameraX, player.drawY - 40 - floatY - cameraY, 20);
                    // Rising 2 px a frame, the text is drawn 26 times (floatY 0 to 50) before it
                    // clears and resets.
                    if (floatY >= 50) {
                        floatingTextActive = false;
                        blinkTick = 0;
                        floatY = 0;
                    } else {
                        floatY += 2;
                    }
                }
                return;

            case 2:
                // Hints show only in scene 0 with gameState 0 and a non-zero demoBarHeight. Every
                // hint whose condition holds is drawn in the same box, later ones over earlier.
                if ((sceneId == 0) && (gameState == 0) && (demoBarHeight != 0)) {
                    if (!achievements.isUnlocked(MissionTracker.getCurrentMission())) {
                        Renderer.resetClip(g);
                        // Anchor 17 is TOP | HCENTER.
                        g.drawImage(dialogImages[1], getWidth() / 2, getHeight() / 2 - 40 - 48, 17);
                        g.setColor(16777215);
                        g.drawString(hintLines[0], getWidth() / 2, getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                    if ((stateFlags[0] == 2) && (stateFlags[1] != 2)) {
                        Renderer.resetClip(g);
                        g.drawImage(dialogImages[1], getWidth() / 2, getHeight() / 2 - 40 - 48, 17);
                        g.setColor(16777215);
                        g.drawString(hintLines[1], getWidth() / 2, getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                    if ((stateFlags[1] == 2) && (stateFlags[2] == 0)) {
                        Renderer.resetClip(g);
                        g.drawImage(dialogImages[1], getWidth() / 2, getHeight() / 2 - 40 - 48, 17);
                        g.setColor(16777215);
                        g.drawString(hintLines[2], getWidth() / 2, getHeight() / 2 + 8 - 40 - 48, 17);
                    }
                }
                break;

            default:
                return;
        }
    }

    // Game canvas: draws the gameplay, map, status, loading and caption screens.
    static byte[] constBytes;
    static byte[] dataTable;
    static short lastKey = -1;
    private int frameCount;
    private byte[][] gridData;
    Character[] actors;
    Character cameraTarget;
    Spawner[] decorations;
    private int patternStep;
    private int propFrame;
    private int flashStep;
    Bullet[] sprites;
    Companion partner;
    Image[] menuBackgrounds;
    Image[] iconBank;
    private static int barWidth;
    Image[] barImages;
    public Npc[] npcs;
    private static String[] captions;
    Mover[] doors;
    private static String[] equipNames;
    private static byte[] flyPattern;
    private static byte[] firePattern;
    private static short[][] effectTable;
    private static short[] spriteRects;
    private static final byte[] blinkPattern;

    // Renders the current gameplay frame, drawing every live
    // actor and effect for the active level to the screen.
    private void drawGaming(Graphics graphics) {
        // step records how far the frame got, so the catch at the end can print where drawing
        // stopped. Any exception skips every later layer for this frame only.
        int step = 0;
        try {
            // Layers are painted back to front in this order, so moving a call changes what covers
            // what on screen.
            step = 2000;
            viewRect = getViewRect();
            step = 2001;
            drawWorld(graphics);
            step = 20022;
            // This test is the same as sceneId == 0. patternStep is shared with the prop and
            // fly-fire animations below, so each of them also moves it.
            if (sceneId != 3 && sceneId == 0) {
                // Wraps before the last index, so the pattern index stays in
                // 0..firePattern.length-1.
                if (patternStep >= firePattern.length - 1) {
                    patternStep = 0;
                } else {
                    ++patternStep;
                }
                byte pattern = firePattern[patternStep];
                short[] entries = effectTable[pattern];
                // effectTable rows hold groups of four shorts: image kind, signed 1-based rect
                // number, dx, dy. A trailing partial group is ignored.
                for (int e = 0; e < entries.length >> 2; e++) {
                    int base = e << 2;
                    short kind = entries[base];
                    // The sign of the rect number goes to transformFor for orientation, and its
                    // absolute value minus one picks four spriteRects values. For example, -3
                    // gives rect 2, which reads spriteRects[8..11].
                    int rect = Math.abs(entries[base + 1]) - 1;
                    short dx = entries[base + 2];
                    short dy = entries[base + 3];
                    byte orient = Sprite2.signQuadrant(entries[base], entries[base + 1]);
                    // The offsets are relative to the fixed point (120, 224), not to the camera.
                    Renderer.drawClipped(graphics, spriteRects[rect << 2], spriteRects[(rect << 2) + 1], spriteRects[(rect << 2) + 2], spriteRects[(rect << 2) + 3], dx + 120, dy + 224, orient, coinImages[kind]);
                }
            }

            if (sceneId < 11 && Renderer.propPositions[sceneId] != null) {
                ++patternStep;
                // propFrame advances once every four frames (patternStep 1, 2, 3, 4 then reset) and
                // cycles 0..2 as the frame of the three-frame strip in coinImages[27].
                if (patternStep > 3) {
                    ++propFrame;
                    patternStep = 0;
                    if (propFrame >= 3) {
                        propFrame = 0;
                    }
                }
                // propPositions holds x,y pairs. Each prop is culled against the view with a 32x48
                // box.
                for (int spot = 0; spot < Renderer.propPositions[sceneId].length >> 1; ++spot) {
                    if (Sprite2.overlapsRect(new int[]{Renderer.propPositions[sceneId][spot << 1], Renderer.propPositions[sceneId][(spot << 1) + 1], 32, 48}, getViewRect())) {
                        // Adding spot puts neighbouring props out of phase with each other.
                        Renderer.drawFrame(graphics, Renderer.propPositions[sceneId][spot << 1] - cameraX, Renderer.propPositions[sceneId][(spot << 1) + 1] - cameraY, coinImages[27].getWidth() / 3, coinImages[27].getHeight(), (propFrame + spot) % 3, coinImages[27]);
                    }
                }
            }

            step = 1;
            if (decorations != null) {
                for (int d = 0; d < decorations.length; d++) {
                    // Spawner types 7, 9 and 10 are left out of this pass.
                    if (decorations[d].active && decorations[d].visible && rectsOverlap(decorations[d].getBounds(), viewRect) && decorations[d].animation != 9 && decorations[d].animation != 7 && decorations[d].animation != 10) {
                        decorations[d].paint(graphics);
                    }
                }
            }
            step = 2;
            drawBullets(graphics, bullets);
            step = 333;
            drawMovers(graphics, doors);
            step = 3334;
            drawMovers(graphics, platforms);
            step = 6;
            drawNpcs(graphics, npcs);
            step = 116;
            if (events != null) {
                try {
                    for (int s = 0; s < events.length; ++s) {
                        // A failure in one event aborts the rest of the events but not the frame,
                        // because of the inner catch.
                        if (!events[s].isActive() || !rectsOverlap(events[s].getHitBox(), getViewRect())) continue;
                        events[s].paint(graphics);
                    }
                }
                catch (Exception e) {
                    System.out.println(" ex = " + e + " bug = " + -1 + "  harmCut.length = " + events.length);
                }
            }
            step = 126;
            drawSpawners(graphics, decorations);
            step = 136;
            int flyStep = 0;
            try {
                if (sceneId == 3) {
                    flyStep = 1061;
                    // Same wrap rule as the fire pattern. flyPattern values select a frame from
                    // the strips in coinImages[38] and [39].
                    if (patternStep >= flyPattern.length - 1) {
                        patternStep = 0;
                    } else {
                        ++patternStep;
                        flyStep = 1062;
                    }
                    Renderer.resetClip(graphics);
                    flyStep = 1063;
                    Renderer.drawFrame(graphics, 0, 0 - cameraY + 10, 320, 48, flyPattern[patternStep], coinImages[38]);
                    flyStep = 1064;
                    // Image 39 is a strip of three frames stacked vertically, hence height / 3.
                    Renderer.drawFrame(graphics, 0, 208 - cameraY + 134, 320, coinImages[39].getHeight() / 3, flyPattern[patternStep], coinImages[39]);
                }
            }
            catch (Exception e) {
                System.out.println("drawFlyFire-debug:" + flyStep);
            }
            step = 8;
            drawBackground(graphics);
            drawOverlay(graphics, layoutOffsets[0], 25);
            drawSprites(graphics, effects);
            step = 11;
            drawMinions(graphics);
            step = 12;
            drawActors(graphics);
            if (partner.visible) {
                partner.paint(graphics);
            }
            drawPhaseOverlay(graphics, 0);
            drawPhaseOverlay(graphics, 1);
            step = 13;
            drawVisibleSprites(graphics, sprites);
            step = 14;
            drawEnemies(graphics, enemies);
            step = 15;
            drawBullets(graphics, effectPool);
            drawBullets(graphics, mapEffects);
            step = 9;
            drawPickups(graphics, effects);
            drawHud(graphics);
            step = 17;
            fade: {
                // Only in states 8 and 9, black bars close in from the top and bottom, each
                // fadeOffset tall.
                if (gameState != 8) {
                    if (gameState != 9) break fade;
                }
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, fadeOffset);
                graphics.fillRect(0, 240 - fadeOffset, 320, fadeOffset);
                if (barsClosing) {
                    if (fadeOffset <= 0) {
                        abortToTitle((byte)0);
                        break fade;
                    }
                    // While barsClosing, the bars shrink by 8 per frame (32, 24, 16, 8, 0), and once
                    // they are at 0 or below abortToTitle ends the state.
                    fadeOffset -= 8;
                }
                // Otherwise the bars grow by 4 per frame and stop at 32.
                if (fadeOffset != 0x20 && !barsClosing) {
                    fadeOffset += 4;
                }
            }
            step = 22;
            Renderer.applyStyle(graphics, 2);
            step = 23;
            demo: {
                try {
                    if (sceneId == 1) break demo;
                    // In scene 3 the bottom bar is twice the top bar's height, each edged with a
                    // one-pixel red line.
                    if (sceneId == 3) {
                        if (gameState != 4) break demo;
                        graphics.setClip(0, 0, 320, 240);
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, 320, demoBarHeight);
                        graphics.fillRect(0, 240 - (demoBarHeight << 1), 320, demoBarHeight << 1);
                        graphics.setColor(0xFF0000);
                        graphics.fillRect(0, 240 - (demoBarHeight << 1), 320, 1);
                        graphics.fillRect(0, demoBarHeight, 320, 1);
                        if (barsClosing) {
                            if (demoBarHeight <= 0) {
                                abortToTitle((byte)0);
                                break demo;
                            }
                            demoBarHeight -= 10;
                        }
                        // The bars grow by 6 up to 30 (0, 6, 12, 18, 24, 30). While barsClosing they
                        // shrink by 10 (30, 20, 10, 0), and at 0 or below abortToTitle runs.
                        if (demoBarHeight == 0x1E || barsClosing) break demo;
                        demoBarHeight += 6;
                        break demo;
                    }
                    if (gameState != 4 && gameState != 5) break demo;
                    graphics.setColor(16777215);
                    graphics.setClip(0, 0, 320, 240);
                    // Flashes white only on the last frame of the player's current action.
                    if (isBossLevel() && player.frameIndex == player.frames.length - 1) {
                        byte[] pulse = new byte[]{1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0};
                        if (player.scriptCommand[0] == 100 && player.waitTimer <= 20) {
                            // flashStep clamps at index 15, whose value is 0, so the flash ends
                            // with the screen unlit and does not repeat until flashStep is
                            // lowered.
                            if (flashStep < pulse.length - 1) {
                                ++flashStep;
                            } else {
                                flashStep = pulse.length - 1;
                            }
                            if (pulse[flashStep] == 1) {
                                graphics.fillRect(0, 0, 320, 240);
                            }
                        }
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 320, demoBarHeight);
                    // In other scenes the bottom bar is always 16 pixels taller than the top bar.
                    graphics.fillRect(0, 240 - demoBarHeight - 16, 320, demoBarHeight + 16);
                    graphics.setColor(0xFF0000);
                    graphics.fillRect(0, demoBarHeight, 320, 1);
                    graphics.fillRect(0, 240 - demoBarHeight - 16, 320, 1);
                    if (barsClosing) {
                        if (demoBarHeight <= 0) {
                            abortToTitle((byte)0);
                            break demo;
                        }
                        demoBarHeight -= 10;
                    }
                    if (demoBarHeight == 0x1E || barsClosing) break demo;
                    demoBarHeight += 6;
                }
                catch (Exception e) {
                    System.out.println("drawDemoEffect error =  " + e + "debug = " + 0);
                }
            }
            step = 231;
            drawIntroText(graphics);
            step = 232;
            Renderer.drawPopups(graphics);
            step = 24;
            drawOverlay(graphics, layoutOffsets[3], 25);
            step = 27;
            if (cameraTarget.scriptCommand != null && (cameraTarget.scriptCommand[0] == 104 || cameraTarget.scriptCommand[0] == 105)) {
                // Shows a mode indicator only for scriptCommand[0] values 104 and 105; true is passed
                // for 104.
                Renderer.drawSceneBars(graphics, cameraTarget.scriptCommand[0] == 104, 25);
            }
            drawPhaseOverlay(graphics, 2);
        }
        catch (Exception e) {
            System.out.println("drawGaming error" + e + " debug =  " + step);
        }
    }

    // Draws the map screen with the area reached so far and a
    // blinking marker on the current scene.
    private void drawMap(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        // digits[0] is drawn once and then mirrored (transform 2) to its right, giving a symmetric
        // panel twice its width centred on 320x240.
        graphics.drawImage(digits[0], (320 - (digits[0].getWidth() << 1)) / 2, (240 - digits[0].getHeight()) / 2, 0x14);
        graphics.drawRegion(digits[0], 0, 0, digits[0].getWidth(), digits[0].getHeight(), 2, (320 - (digits[0].getWidth() << 1)) / 2 + digits[0].getWidth(), (240 - digits[0].getHeight()) / 2, 0x14);
        graphics.setColor(0xEDE046);
        graphics.drawString("\u5730\u56fe", 160, 36, 17);
        int index = 0;
        // Finds the first expTable entry not below sceneId and shows backgrounds[index + 1]. If no
        // entry qualifies, no area image is drawn.
        while (index < GameScreen.expTable.length) {
            if (GameScreen.sceneId > GameScreen.expTable[index]) {
                ++index;
                continue;
            }
            if (GameScreen.sceneId == 0) {
                graphics.drawImage(backgrounds[index + 1], 153, 127, 20);
                break;
            }
            graphics.drawImage(backgrounds[index + 1], 93, 96, 20);
            break;
        }
        // The marker shows backgrounds[0] for three frames (animStep 0..2), then backgrounds[9]
        // one pixel right for one frame.
        if (animStep <= 2) {
            graphics.drawImage(backgrounds[0], mapX[sceneId] + 40, mapY[sceneId] - 45, 20);
            ++animStep;
        } else if (animStep > 2) {
            graphics.drawImage(backgrounds[9], mapX[sceneId] + 41, mapY[sceneId] + 1 - 45, 20);
            animStep = 0;
        }
    }

    private void drawSprites(Graphics graphics, PickupEffect[] drops) {
        if (drops != null) {
            for (int i = 0; i < drops.length; i++) {
                // Only pickups of kind 27 are painted here.
                if (drops[i].active && drops[i].kind == 27 && rectsOverlap(drops[i].getBounds(), viewRect)) {
                    drops[i].paint(graphics);
                }
            }
        }
    }

    private void drawStatus(Graphics graphics) {
        drawHeader(graphics, equipNames);
        // Subtraction binds tighter than the shift, so this is (320 - 2 * width) / 2.
        int originX = 320 - (digits[0].getWidth() << 1) >> 1;
        int tint = Renderer.frameOffset(2, 2);
        Renderer.drawFrame(graphics, originX + 113, 65, Renderer.imageWidth(upgradeImages[14]) / 5, Renderer.imageHeight(upgradeImages[14]), tint, upgradeImages[14]);
        // Rows sit 20 pixels apart from y = 110. The fourth value moves 20 right and 5 up; for
        // example index 3 lands at (190, 165).
        int[] values = new int[]{Hero.mainEquipLevel[0], Hero.defenceBonuses[0], upgradeCost, Hero.mainEquipLevel[0] << 1};
        for (int index = 0; index < values.length; ++index) {
            if (Hero.mainEquipLevel[0] >= 6) {
                // From level 6 the upgradeCost row is skipped, leaving a gap rather than moving
                // later rows up.
                if (index == 2) continue;
                Renderer.drawNumber(graphics, upgradeImages[8], 170 + index / 3 * 20, 120 - index / 3 * 5 + index * 20 - 10, Renderer.imageWidth(upgradeImages[8]) / 10, Renderer.imageHeight(upgradeImages[8]), values[index], 1);
                continue;
            }
            Renderer.drawNumber(graphics, upgradeImages[8], 170 + index / 3 * 20, 120 - index / 3 * 5 + index * 20 - 10, Renderer.imageWidth(upgradeImages[8]) / 10, Renderer.imageHeight(upgradeImages[8]), values[index], 1);
        }
        Renderer.resetClip(graphics);
        graphics.setColor(0xAAB9);
        graphics.fillRect(78, 180, barWidth, 6);
        // barDone latches at 1, so loadArmor runs only once after the bar reaches barLength, and
        // only while flags[3] is false.
        if (barDone == 0 && barWidth >= barLength && !GameScreen.flags[3]) {
            // Latched before the slow recolouring, so held fire pours no more gold meanwhile.
            barDone = 1;
            loader.loadArmor(Hero.mainEquipLevel[0] - 2);
        }
    }

    // Draws the common title/header block shared by menu
    // screens, with arrows when there is more than one entry.
    private void drawHeader(Graphics graphics, String[] lines) {
        int width = digits[0].getWidth();
        int height = digits[0].getHeight();
        // Same centring as the map panel, shifted 15 pixels right.
        int left = (320 - (width << 1) >> 1) + 15;
        int right = (320 - (width << 1) >> 1) + width + 15;
        graphics.drawImage(digits[0], left, 20, 20);
        graphics.drawRegion(digits[0], 0, 0, width, height, 2, right, 20, 20);
        graphics.drawImage(upgradeImages[0], left + 22, 60, 20);
        int centerX = (320 - hudImages[4].getWidth() >> 1) - 6 + 70;
        int bottomY = 60 + upgradeImages[0].getHeight() + 6 - 40;
        graphics.drawImage(hudImages[4], centerX, bottomY, 20);
        // hudImages[2] is a strip of ten equal glyphs, hence width / 10.
        Renderer.drawNumber(graphics, hudImages[2], centerX + hudImages[4].getWidth() + 10, bottomY + 2, hudImages[2].getWidth() / 10, hudImages[2].getHeight(), player.attributes[6].value, 2);
        Renderer.resetClip(graphics);
        // cursor must be a valid index into lines.
        String text = lines[cursor];
        int textX = 320 - font.stringWidth(text) >> 1;
        int stringWidth = font.stringWidth(text);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(lines[cursor], textX + 15, 27, 20);
        // Arrows appear only when there is more than one entry to step through.
        if (lines.length > 1) {
            Renderer.drawArrow(graphics, textX + 2, 38, 2, 0xEEDF46);
            Renderer.drawArrow(graphics, textX + stringWidth + 25, 38, 3, 0xEEDF46);
        }
    }

    private void drawCredits(Graphics graphics) {
        // The test runs before the post-increment, so once textY is at most 220, blinkCounter
        // stops at 56.
        if (textY <= 220 && blinkCounter++ >= 56) {
            blinkCounter = 56;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 240);
        Renderer.applyStyle(graphics, 2);
        Renderer.resetClip(graphics);
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < GameLoader.creditLines.length; ++i) {
            graphics.drawString(GameLoader.creditLines[i], getWidth() / 2, i * 20 + textY, 17);
        }
        // Black bands cover everything above 80 and below 160, so the scrolling lines show only in
        // the window between the two red lines.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 320, 80);
        graphics.setColor(0);
        graphics.fillRect(0, 160, 320, 80);
        graphics.setColor(0xFF0000);
        graphics.fillRect(0, 159, 320, 1);
        graphics.fillRect(0, 80, 320, 1);
        graphics.setColor(0xFFFFFF);
        if (blinkIndex < blinkPattern.length - 1) {
            ++blinkIndex;
        } else {
            blinkIndex = 0;
        }
        if (blinkPattern[blinkIndex] == 1) {
            String label = GameLoader.labels[25];
            graphics.drawString(label, 320 - font.stringWidth(label) - 10, 217, 20);
        }
    }

    private void drawCaption(Graphics graphics) {
        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(cachedImages[0], 0, 0, 20);
        String caption = captions[cursor];
        graphics.setColor(0);
        // The black copies at one- and two-pixel offsets form a shadow and outline, so the
        // coloured text drawn last stays readable over the image.
        graphics.drawString(caption, 161, 206, 17);
        graphics.drawString(caption, 162, 206, 17);
        graphics.drawString(caption, 161, 207, 17);
        byte[] offsets = new byte[]{-1, 0, 1, 0, 0, -1, 0, 1};
        for (int k = 1; k < 4; ++k) {
            graphics.drawString(caption, 160 + offsets[k] + 1, 205 + offsets[k + 1] + 1, 17);
        }
        for (int k = 0; k < offsets.length / 2; ++k) {
            graphics.setColor(0);
            graphics.drawString(caption, 160 + offsets[k << 1], 205 + offsets[(k << 1) + 1], 17);
        }
        graphics.setColor(65382);
        graphics.drawString(caption, 160, 205, 17);
        int shift;
        // shift goes 0, 1, 2, 0, moving the two arrows apart and back.
        if (pulseTick <= 2) {
            shift = pulseTick;
            pulseTick = shift + 1;
        } else {
            shift = 0;
            pulseTick = 0;
        }
        graphics.drawImage(cachedImages[3], shift + 163 + 40, 210, 17);
        Renderer.drawClipped(graphics, 0, 0, 10, 12, 73 - shift + 40, 210, 1, cachedImages[3]);
        graphics.setClip(0, 0, 320, 240);
    }

    private void drawLoading(Graphics graphics) {
        int step = 0;
        try {
            step = 1;
            graphics.drawImage(menuBackgrounds[0], 0, 0, 20);
            step = 2;
            graphics.drawImage(iconBank[0], getWidth() / 2 - 50, getHeight() / 2 + 30, 3);
            step = 4;
            Renderer.resetClip(graphics);
            graphics.drawImage(menuBackgrounds[3], 320 - menuBackgrounds[3].getWidth(), 0, 20);
            step = 3;
            Renderer.resetClip(graphics);
            graphics.setColor(0xFFFFFF);
            // The bar is complete at image width minus 16. When it gets there it is clamped, and
            // frameCount is set to 64 when menuState is 1, otherwise 10.
            if (blinkCounter >= menuBackgrounds[2].getWidth() - 16) {
                blinkCounter = menuBackgrounds[2].getWidth() - 16;
                frameCount = menuState == 1 ? 64 : 10;
            } else if (!loadComplete) {
                // The bar advances 2 per frame until it is within 80 of full, then 2 only every
                // tenth frame. Once loading is complete it advances 10 per frame instead.
                if (blinkCounter >= menuBackgrounds[2].getWidth() - 80) {
                    if (loadTick++ % 10 == 0) {
                        blinkCounter += 2;
                    }
                } else {
                    blinkCounter += 2;
                }
            } else {
                blinkCounter += 10;
            }
            graphics.setColor(0xFFFF00);
            String[] lines = splitString(GameLoader.loadingTips[loadTextIndex]);
            for (int i = 0; i < lines.length; ++i) {
                graphics.drawString(lines[i], getWidth() / 2 + 40, 30 + i * 20, 17);
            }
            // Rows 0..10 of menuBackgrounds[2] are the frame. The fill comes from rows 12..16 and is
            // clipped to blinkCounter pixels wide.
            Renderer.drawClipped(graphics, 0, 0, menuBackgrounds[2].getWidth(), 11, (320 - menuBackgrounds[2].getWidth()) / 2, 220, 0, menuBackgrounds[2]);
            Renderer.drawClipped(graphics, 0, 12, blinkCounter, 5, (320 - menuBackgrounds[2].getWidth()) / 2 + 8, 224, 0, menuBackgrounds[2]);
        }
        catch (Exception e) {
            System.out.println("drawLoading  error =  " + e + ",debug " + step);
        }
    }

	static byte[] lookupBytes;
	private static int[] hpFlashColors;
	static byte[] offsetBytes;
	static byte[] sharedBytes;
	byte[][] layeredTiles;
	byte mode;
	Image[] extraImages;
	byte nextPhase;
	boolean enabled;
	Image overlayImage;
	private Spawner[] sceneObjects;
	Image[] mapImages;
	private int markerFrame;
	private int revealHeight;
	private int arrowTick;
	static String[] texts;
	static byte hudWidth;
	private int[] mapScroll;
	byte slideOffset;
	private int detailPage;
	private static int energyBlinkFrame;
	short mapWidth;
	short mapHeight;
	private static int[] colorPalette;
	public static int sharedCounter;
	byte choice;
	private byte dialogScroll;
	private byte dialogLength;
	private static String[] petDescriptions;
	private static String[] petNames;
	private int mapCountdown;
	byte speakerIndex;
	short[] rollOffsets;
	short[] rollSpacing;
	short[] rollX;
	/** Lines on a text page (help and about), drawn 30 px apart from y 40. */
	private int linesPerPage = 5;
	private static final String[] customColor;
	static int hpColorIndex;
	static short healAmount;
	/** -1 while no heal runs (drawHud would otherwise set health to healBase + healAmount). */
	static short healProgress = -1;
	static short healBase;
	private static int[] weaponSlots;

	private void drawWorld(Graphics graphics)
	{
		switch (sceneId)
		{
		case 0:
		{
			updateLayers();
			drawRollers(graphics);
			Spawner[] objects = this.sceneObjects;
			if (objects != null)
			{
				for (int index = 0; index < objects.length; index++)
				{
					// Only kinds 7, 9 and 10 are drawn here, between the rollers and the tiles, so
					// tiles cover them.
					if (objects[index].active && objects[index].visible && rectsOverlap(objects[index].getBounds(), this.viewRect)
							&& (objects[index].animation == 7 || objects[index].animation == 9 || objects[index].animation == 10))
					{
						objects[index].paint(graphics);
					}
				}
			}
			drawVisibleTiles(graphics);
			return;
		}
		case 60:
		{
			int debug = 0;
			try
			{
				debug = 1;
				graphics.setColor(0);
				graphics.fillRect(0, 0, 320, 240);
				for (int row = 0; row < 4; row++)
				{
					for (int col = 0; col < 3; col++)
					{
						// Two 128 px layers fill a 3 by 4 grid, each shifted by its own scroll
						// value.
						graphics.drawImage(this.mapImages[0], (col << 7) - this.mapScroll[0], -128 + (row << 7) + this.mapScroll[0], 20);
						graphics.drawImage(this.mapImages[1], (col << 7) - this.mapScroll[1], -128 + (row << 7) + this.mapScroll[1], 20);
					}
				}
				switch (this.markerFrame)
				{
				case 1:
				case 5:
					// Frames 1 to 5 grow from a 5 px to a 23 px square and shrink again; larger
					// frames are shifted left and up so they stay near the same spot.
					graphics.drawRegion(this.mapImages[2], 0, 18, 5, 5, 0, 235 - this.mapScroll[2], 40 + this.mapScroll[2], 20);
					graphics.drawRegion(this.mapImages[2], 0, 18, 5, 5, 0, 400 - this.mapScroll[2], 80 + this.mapScroll[2], 20);
					graphics.drawRegion(this.mapImages[2], 0, 18, 5, 5, 0, 320 - this.mapScroll[2], -130 + this.mapScroll[2], 20);
					break;
				case 2:
				case 4:
					graphics.drawRegion(this.mapImages[2], 0, 0, 16, 16, 0, 235 - this.mapScroll[2] - 8, 40 + this.mapScroll[2] - 4, 20);
					graphics.drawRegion(this.mapImages[2], 0, 0, 16, 16, 0, 400 - this.mapScroll[2] - 8, 80 + this.mapScroll[2] - 4, 20);
					graphics.drawRegion(this.mapImages[2], 0, 0, 16, 16, 0, 320 - this.mapScroll[2] - 8, -130 + this.mapScroll[2] - 4, 20);
					break;
				case 3:
					graphics.drawRegion(this.mapImages[2], 16, 0, 23, 23, 0, 235 - this.mapScroll[2] - 12, 40 + this.mapScroll[2] - 6, 20);
					graphics.drawRegion(this.mapImages[2], 16, 0, 23, 23, 0, 400 - this.mapScroll[2] - 12, 80 + this.mapScroll[2] - 6, 20);
					graphics.drawRegion(this.mapImages[2], 16, 0, 23, 23, 0, 320 - this.mapScroll[2] - 12, -130 + this.mapScroll[2] - 6, 20);
					break;
				default:
					break;
				}
				debug = 2;
				drawVisibleTiles(graphics);
				debug = 3;
				Renderer.resetClip(graphics);
				// The 162 + 222 offset places this image at world y 384.
				graphics.drawImage(this.mapImages[4], 64 - this.cameraX, 162 - this.cameraY + 222, 20);
				debug = 4;
				if (this.mapCountdown <= 0)
				{
					graphics.drawImage(this.mapImages[5], 208 - this.cameraX, 367 - this.cameraY, 20);
				}
				if (this.cameraTarget.demoState != -1)
				{
					switch (this.cameraTarget.demoState)
					{
					case 1:
					case 2:
						drawIntroText(graphics);
						break;
					default:
						break;
					}
				}
				debug = 5;
				Renderer.resetClip(graphics);
				// The skip hint blinks following the blink pattern
				if (this.blinkIndex < blinkPattern.length - 1)
				{
					this.blinkIndex++;
				}
				else
				{
					this.blinkIndex = 0;
				}
				if (blinkPattern[this.blinkIndex] == 1)
				{
					graphics.setColor(16777215);
					graphics.drawString("\u8df3\u8fc7", 280, 220, 20);
				}
				// Leaves the switch. The catch returns, so this case never falls into default.
				break;
			}
			catch (Exception exception)
			{
				System.out.println("drawMap  error ex  " + exception + ",debug " + debug);
				return;
			}
		}
		default:
			updateLayers();
			drawRollers(graphics);
			drawVisibleTiles(graphics);
			break;
		}
	}
	
	private void drawTextPages(Graphics graphics, String[] lines)
	{
		switch (this.menuState)
		{
		case 6:
		{
			graphics.drawImage(this.titleImages[0], 0, 0, 20);
			drawPage(graphics, lines, this.cursor);
			graphics.setColor(16777215);
			graphics.drawString(String.valueOf(this.cursor + 1), 148, 207, 20);
			graphics.drawString("/", 160, 207, 20);
			// Page count rounds up: 7 lines at 3 per page gives 3. linesPerPage must not be 0.
			graphics.drawString(String.valueOf(lines.length % this.linesPerPage != 0 ? lines.length / this.linesPerPage + 1 : lines.length / this.linesPerPage), 170, 207, 20);
			int arrowFrame;
			// arrowFrame runs 0, 1, 2, 0 and then repeats, because the call that finds 3 shows
			// frame 0 and resets the count.
			if (this.arrowTick <= 2)
			{
				arrowFrame = this.arrowTick;
				this.arrowTick += 1;
			}
			else
			{
				arrowFrame = 0;
				this.arrowTick = 0;
			}
			Renderer.drawClipped(graphics, 0, 0, 18, 21, 66 - arrowFrame + 40, 207, 1, this.cachedImages[6]);
			graphics.setClip(0, 0, 320, 240);
			// The left arrow moves left and the right one moves right as arrowFrame grows, so the
			// two drift apart and snap back.
			graphics.drawImage(this.cachedImages[6], arrowFrame + 196, 207, 20);
			drawBottomIcon(graphics);
			break;
		}
		case 9:
		{
			Renderer.resetClip(graphics);
			graphics.drawImage(this.titleImages[0], 0, 0, 20);
			drawPage(graphics, lines, this.detailPage);
			graphics.setColor(16777215);
			graphics.drawString(String.valueOf(this.detailPage + 1), 148, 207, 20);
			graphics.drawString("/", 160, 207, 20);
			graphics.drawString(String.valueOf(lines.length % this.linesPerPage != 0 ? lines.length / this.linesPerPage + 1 : lines.length / this.linesPerPage), 170, 207, 20);
			int arrowFrame;
			if (this.arrowTick <= 2)
			{
				arrowFrame = this.arrowTick;
				this.arrowTick += 1;
			}
			else
			{
				arrowFrame = 0;
				this.arrowTick = 0;
			}
			Renderer.drawClipped(graphics, 0, 0, 18, 21, 66 - arrowFrame + 40, 207, 1, this.cachedImages[6]);
			graphics.setClip(0, 0, 320, 240);
			graphics.drawImage(this.cachedImages[6], arrowFrame + 196, 207, 20);
			drawBottomIcon(graphics);
			break;
		}
		default:
			break;
		}
	}
	
	private void drawTiles(Graphics graphics, int startCol, int startRow, int endCol, int endRow)
	{
		// The whole range is dropped if any edge lies outside the map, so callers must clamp first
		// as drawVisibleTiles does.
		if (startCol >= 0 && endCol <= this.mapWidth && startRow >= 0 && endRow <= this.mapHeight)
		{
			for (int row = startRow; row < endRow; row++)
			{
				int screenY = (row << 4) - this.cameraY;
				for (int col = startCol; col < endCol; col++)
				{
					int screenX = (col << 4) - this.cameraX;
					short cell;
					int tile;
					// A negative cell refers to the same tile entry, negated
					if ((cell = this.cellIds[row * this.mapWidth + col]) >= 0)
					{
						// Cell ids are 1-based and each tileData entry takes two bytes, so cell 3
						// reads tileData[4]; a cell of 0 would index -2, so cellIds must never
						// hold 0.
						tile = this.tileData[cell - 1 << 1];
					}
					else
					{
						tile = -this.tileData[Math.abs(cell) - 1 << 1];
					}
					// Tile 0 draws nothing, and a positive tile at or past tileFrames.length is
					// skipped as well.
					if ((Math.abs(tile) < this.tileFrames.length) & (tile != 0))
					{
						drawTile(graphics, tile, screenX, screenY);
					}
					else if (tile <= -this.tileFrames.length)
					{
						// Tiles past the plain range are drawn as two stacked layers
						int layered = 127 - Math.abs(tile);
						drawTile(graphics, this.layeredTiles[layered][0], screenX, screenY);
						drawTile(graphics, this.layeredTiles[layered][1], screenX, screenY);
					}
				}
			}
			graphics.setClip(0, 0, 320, 240);
		}
	}
	
	private void drawDialog(Graphics graphics, int x, int y, String text, int lineCount, int lineHeight)
	{
		int debug = 0;
		try
		{
			graphics.setClip(0, 0, 320, 240);
			String[] lines = new String[30];
			debug = 1;
			int boxHeight = this.gameOverImage.getHeight() - 3;
			int portraitHeight = this.barImages[this.speakerIndex].getHeight();
			// Rows past the last whole 10 px strip are never drawn.
			int stripCount = portraitHeight / 10;
			int portraitWidth = this.barImages[this.speakerIndex].getWidth();
			int portraitX = this.dialogFace == 1 ? 320 - this.barImages[this.speakerIndex].getWidth() : 0;
			// revealHeight stops at 10, which is the strip height, so the portrait is fully shown
			// after ten frames.
			if (++this.revealHeight >= 10)
			{
				this.revealHeight = 10;
			}
			debug = 2;
			// The portrait is revealed strip by strip as revealHeight grows
			for (int strip = 0; strip < stripCount; strip++)
			{
				Renderer.drawClipped(graphics, 0, strip * 10, portraitWidth, this.revealHeight, portraitX, 240 - boxHeight - portraitHeight + strip * 10, this.dialogFace, this.barImages[this.speakerIndex]);
			}
			debug = 3;
			graphics.setClip(0, 0, 320, 240);
			graphics.drawImage(this.gameOverImage, 0, 240 - this.gameOverImage.getHeight(), 20);
			Renderer.drawClipped(graphics, 0, 0, Renderer.imageWidth(this.gameOverImage), Renderer.imageHeight(this.gameOverImage), Renderer.imageWidth(this.gameOverImage), 240 - this.gameOverImage.getHeight(), 1, this.gameOverImage);
			debug = 4;
			Renderer.resetClip(graphics);
			int lineStart = 0;
			int column = 0;
			this.dialogLength = 0;
			debug = 5;
			// The first line leaves room for the speaker's name
			for (int index = 0; index < text.length(); index++)
			{
				if (this.dialogLength == 0)
				{
					// The first line is shortened by the name width counted in widths of one
					// reference glyph; a name three glyphs wide leaves 19 columns.
					if (column == 22 - font.stringWidth(GameLoader.npcNames[this.speakerIndex]) / font.stringWidth("\u4efb"))
					{
						this.dialogLength++;
						lineStart = index;
						column = 0;
					}
				}
				else if (column == 22)
				{
					this.dialogLength++;
					lineStart = index;
					column = 0;
				}
				// Each slot is rewritten for every character, so it ends up holding the whole
				// line; text must wrap into at most 30 lines.
				lines[this.dialogLength] = text.substring(lineStart, index + 1);
				column++;
			}
			debug = 7;
			graphics.setClip(0, 0, 320, 240);
			int nameWidth = font.stringWidth(GameLoader.npcNames[this.speakerIndex]);
			for (int line = 0; line < lineCount; line++)
			{
				// dialogScroll plus lineCount must stay within the 30 slots, or the exception is
				// caught below and the dialog stops drawing part way.
				if (lines[this.dialogScroll + line] != null)
				{
					if (this.dialogScroll + line == 0)
					{
						graphics.setColor(0);
						graphics.drawString(GameLoader.npcNames[this.speakerIndex], x + 1, y + line * lineHeight + 1, 20);
						graphics.setColor(colorPalette[this.speakerIndex]);
						graphics.drawString(GameLoader.npcNames[this.speakerIndex], x, y + line * lineHeight, 20);
						graphics.setColor(0);
						graphics.drawString(lines[this.dialogScroll + line], x + 1 + nameWidth, y + line * lineHeight + 1, 20);
						graphics.setColor(12306175);
						graphics.drawString(lines[this.dialogScroll + line], x + nameWidth, y + line * lineHeight, 20);
					}
					else
					{
						graphics.setColor(0);
						graphics.drawString(lines[this.dialogScroll + line], x + 1, y + line * lineHeight + 1, 20);
						graphics.setColor(12306175);
						graphics.drawString(lines[this.dialogScroll + line], x, y + line * lineHeight, 20);
					}
				}
			}
		}
		catch (Exception exception)
		{
			System.out.println("draw leni " + exception + ",debug = " + debug);
		}
	}
	
	private void drawPage(Graphics graphics, String[] lines, int page)
	{
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(16777215);
		int end = (page + 1) * this.linesPerPage > lines.length ? lines.length : (page + 1) * this.linesPerPage;
		for (int line = page * this.linesPerPage; line < end; line++)
		{
			graphics.setColor(0);
			// Text gets a 1 px black shadow first; anchor 17 centres it on x.
			graphics.drawString(lines[line], getWidth() / 2 + 1, 41 + (line - page * this.linesPerPage) * 30, 17);
			graphics.setColor(16777215);
			graphics.drawString(lines[line], getWidth() / 2, 40 + (line - page * this.linesPerPage) * 30, 17);
		}
		// Keywords found in a line are drawn again over it in the highlight color
		for (int line = page * this.linesPerPage; line < end; line++)
		{
			for (int keyword = 0; keyword < customColor.length; keyword++)
			{
				// Every match is painted, overlapping ones included.
				for (int start = 0; start <= lines[line].length() - customColor[keyword].length(); start++)
				{
					String prefix = lines[line].substring(0, start);
					if (lines[line].substring(start, start + customColor[keyword].length()).equals(customColor[keyword]))
					{
						graphics.setColor(0);
						// Highlights are placed from (320 - line width) / 2 while the line itself
						// is centred on getWidth(), so both only line up on a 320 px wide canvas.
						graphics.drawString(lines[line].substring(start, start + customColor[keyword].length()), (320 - font.stringWidth(lines[line])) / 2 + font.stringWidth(prefix) + 1, 41 + (line - page * this.linesPerPage) * 30, 20);
						graphics.setColor(5350142);
						graphics.drawString(lines[line].substring(start, start + customColor[keyword].length()), (320 - font.stringWidth(lines[line])) / 2 + font.stringWidth(prefix), 40 + (line - page * this.linesPerPage) * 30, 20);
					}
				}
			}
		}
	}
	
	private void drawVisibleTiles(Graphics graphics)
	{
		// Tiles are 16 px, and the +1 covers a partly visible column or row; with cameraX 40 the
		// columns run from 2 to 23, cut to mapWidth.
		drawTiles(graphics, this.cameraX / 16 < 0 ? 0 : this.cameraX / 16, this.cameraY / 16 < 0 ? 0 : this.cameraY / 16, (this.cameraX + 320) / 16 + 1 > this.mapWidth ? (int) this.mapWidth : (this.cameraX + 320) / 16 + 1, (this.cameraY + 240) / 16 + 1 > this.mapHeight ? (int) this.mapHeight : (this.cameraY + 240) / 16 + 1);
		graphics.setClip(0, 0, 320, 240);
	}
	
	private void drawNpcs(Graphics graphics, Npc[] list)
	{
		if (list != null)
		{
			for (int index = 0; index < list.length; index++)
			{
				// Only active NPCs inside viewRect are drawn.
				if (list[index].active && rectsOverlap(list[index].getBounds(false), this.viewRect))
				{
					list[index].paint(graphics);
				}
			}
		}
	}

	private void drawBullets(Graphics graphics, Sprite2[] bullets)
	{
		if (bullets != null)
		{
			for (int index = 0; index < bullets.length; index++)
			{
				if (bullets[index].active && rectsOverlap(bullets[index].getBounds(), this.viewRect))
				{
					bullets[index].paint(graphics);
				}
			}
		}
	}
	
	private void drawHud(Graphics graphics)
	{
		int debug = 0;
		try
		{
			// The map scene draws no HUD.
			if (sceneId == 60)
			{
				return;
			}
			graphics.setFont(font);
			Renderer.resetClip(graphics);
			graphics.drawImage(this.hudImages[0], 0, 0, 20);
			graphics.drawImage(this.hudImages[5], 0, 240 - this.hudImages[5].getHeight(), 20);
			if (sceneId != 1)
			{
				graphics.drawImage(this.hudImages[10], 0, 240 - this.hudImages[10].getHeight() - 2, 20);
			}
			graphics.drawImage(this.hudImages[1], 320 - this.hudImages[1].getWidth() - 2, 223 - this.hudImages[1].getHeight() - 1, 20);
			debug = 2;
			// weaponSlots picks one of three equal columns of image 6.
			graphics.drawRegion(this.hudImages[6], weaponSlots[this.player.element] * this.hudImages[6].getWidth() / 3, 0, this.hudImages[6].getWidth() / 3, this.hudImages[6].getHeight(), 0, 3, 1, 20);
			graphics.setColor(15255190);
			graphics.fillRect(127 + weaponSlots[this.player.element] * 22, 219, 17, 17);
			graphics.drawRegion(this.hudImages[6], weaponSlots[this.player.element] * this.hudImages[6].getWidth() / 3, 0, this.hudImages[6].getWidth() / 3, this.hudImages[6].getHeight(), 0, 127 + weaponSlots[this.player.element] * 22, 220, 20);
			if (Hero.selectedItem != -1)
			{
				graphics.drawRegion(this.hudImages[3], 0 + Hero.selectedItem * 14, 0, 14, 14, 0, 300, 204, 20);
				Renderer.drawNumber(graphics, this.hudImages[8], 297, 216, this.hudImages[8].getWidth() / 10, this.hudImages[8].getHeight(), Hero.itemCounts[Hero.selectedItem], 3);
			}
			short digitOffset = 0;
			// Thresholds, frame widths and digit offsets for the money counter
			short[] moneySteps = { 10, 100, 1000, 42, 60, 72, 5, 15, 21 };
			hudWidth = 33;
			// The last threshold reached wins: 150 passes 10 and 100 and gives hudWidth 60 and
			// digitOffset 15, while anything under 10 keeps 33 and 0.
			for (int step = 0; step < moneySteps.length / 3; step++)
			{
				if (this.player.attributes[6].value >= moneySteps[step])
				{
					hudWidth = (byte) moneySteps[step + 3];
					digitOffset = moneySteps[step + 6];
				}
			}
			graphics.drawImage(this.hudImages[4], 320 - hudWidth, 3, 20);
			Renderer.drawNumber(graphics, this.hudImages[2], 313 - digitOffset, 5, this.hudImages[2].getWidth() / 10, this.hudImages[2].getHeight(), this.player.attributes[6].value, 1);
			Renderer.resetClip(graphics);
			debug = 3;
			graphics.setColor(10747904);
			graphics.fillRect(23, 3, this.player.attributes[0].value * Hero.barWidth / this.player.attributes[0].maxValue, 1);
			graphics.setColor(16711680);
			graphics.fillRect(23, 4, this.player.attributes[0].value * Hero.barWidth / this.player.attributes[0].maxValue, 3);
			graphics.setColor(10747904);
			graphics.fillRect(23, 6, this.player.attributes[0].value * Hero.barWidth / this.player.attributes[0].maxValue, 1);
			debug = 4;
			int energyWidth;
			// Energy is scaled to 45 px; when full, frames 0 and 1 alternate each call.
			if ((energyWidth = this.player.attributes[1].value * 45 / this.player.attributes[1].maxValue) > 0)
			{
				if (this.player.attributes[1].value >= this.player.attributes[1].maxValue)
				{
					energyBlinkFrame = energyBlinkFrame >= 1 ? 0 : energyBlinkFrame + 1;
					Renderer.drawFrame(graphics, 0, 17, energyWidth, this.hudImages[7].getHeight(), energyBlinkFrame, this.hudImages[7]);
				}
				else
				{
					Renderer.drawFrame(graphics, 0, 17, energyWidth, this.hudImages[7].getHeight(), 0, this.hudImages[7]);
				}
			}
			// The index climbs once per frame and then stays on the last colour until reset.
			if (hpColorIndex >= hpFlashColors.length - 1)
			{
				hpColorIndex = hpFlashColors.length - 1;
			}
			else
			{
				hpColorIndex++;
			}
			debug = 13;
			graphics.setColor(hpFlashColors[hpColorIndex]);
			debug = 10;
			// A pending heal raises health by 2 per frame until healBase + healAmount
			if (healProgress != -1)
			{
				if ((healProgress += 2) < healAmount)
				{
					this.player.attributes[0].value += 2;
				}
				else
				{
					debug = 11;
					this.player.attributes[0].value = (short) (healBase + healAmount);
					healProgress = -1;
				}
				debug = 12;
				if (this.player.attributes[0].value >= this.player.attributes[0].maxValue)
				{
					this.player.attributes[0].value = this.player.attributes[0].maxValue;
				}
			}
			debug = 5;
			// Fills the part of the bar from current health up to barWidth. attributes[0].maxValue must not
			// be 0 here or in the bars above.
			graphics.fillRect(23 + this.player.attributes[0].value * Hero.barWidth / this.player.attributes[0].maxValue, 4, Hero.barWidth - this.player.attributes[0].value * Hero.barWidth / this.player.attributes[0].maxValue, 2);
			debug = 6;
			int barDebug = 0;
			try
			{
				barDebug = 1;
				if (isBossStage())
				{
					// The last actor is never checked. Each living boss gets a 144 px bar, stacked
					// 30 px apart by its index.
					for (int index = 0; index < this.actors.length - 1; index++)
					{
						if (this.actors[index] instanceof Enemy && ((Enemy) this.actors[index]).kind == 1 && this.actors[index].attributes[0].value > 0)
						{
							Renderer.resetClip(graphics);
							barDebug = 2;
							graphics.drawRegion(this.hudImages[12], 0, 0, 192, 16, 0, 24, 32 + index * 30, 20);
							barDebug = 3;
							graphics.drawRegion(this.hudImages[12], 0, 16, this.actors[index].attributes[0].value * 144 / this.actors[index].attributes[0].maxValue, 10, 0, 48, 35 + index * 30, 20);
						}
					}
				}
			}
			catch (Exception exception)
			{
				System.out.println("drawBlood error  " + exception + ",debug " + barDebug);
			}
		}
		catch (Exception exception)
		{
			System.out.println("------------->ex1=  " + exception + " debug= " + debug);
		}
	}
	
	private void drawRollers(Graphics graphics)
	{
		try
		{
			Renderer.resetClip(graphics);
			for (int layer = 0; layer < this.animFrames.length; layer++)
			{
				// Copies start at minus the offset modulo the spacing; offset 50 with spacing 32
				// starts at -18, then 14, 46 and so on up to 320. A negative offset gives a
				// negative remainder and so a positive start.
				this.rollX[layer] = (short) -(this.rollOffsets[layer] % this.rollSpacing[layer]);
				// rollSpacing must be positive or this loop never ends.
				while (this.rollX[layer] < 320)
				{
					if (this.dirTable[layer] == -1)
					{
						graphics.drawImage(this.animFrames[layer], 0, this.heights[layer], 20);
					}
					else
					{
						graphics.drawImage(this.animFrames[layer], this.rollX[layer], this.heights[layer], 20);
					}
					this.rollX[layer] += this.rollSpacing[layer];
				}
			}
		}
		catch (Exception exception)
		{
			System.out.println("draw roll ex = " + exception);
		}
	}
	
	private void drawCollection(Graphics graphics)
	{
		int frameWidth = this.digits[0].getWidth();
		int frameHeight = this.digits[0].getHeight();
		int leftX = 320 - (frameWidth << 1) >> 1;
		int rightX = (320 - (frameWidth << 1) >> 1) + frameWidth;
		// cursor is the column and cellStep the row of a 3 by 2 grid, so col 1 row 1 selects
		// entry 4.
		int selected = this.cursor + this.cellStep * 3;
		graphics.drawImage(this.digits[0], leftX, 20, 20);
		// Transform 2 mirrors the frame, so the right half is the left half flipped.
		graphics.drawRegion(this.digits[0], 0, 0, frameWidth, frameHeight, 2, rightX, 20, 20);
		graphics.setColor(16777215);
		// Names, icons and descriptions show only for entries whose cellFlags is 1; the others get
		// a marker.
		if (cellFlags[selected] == 1)
		{
			graphics.drawString(petNames[selected], getWidth() / 2, 30, 17);
		}
		if (Renderer.frameIndex >= Renderer.frameSequences[0].length - 1)
		{
			Renderer.frameIndex = 0;
		}
		else
		{
			Renderer.frameIndex++;
		}
		for (int col = 0; col < 3; col++)
		{
			for (int row = 0; row < 2; row++)
			{
				Renderer.resetClip(graphics);
				graphics.drawImage(this.cachedImages[1], 60 + col * (Renderer.imageWidth(this.cachedImages[1]) + 40), 66 + row * (Renderer.imageHeight(this.cachedImages[1]) + 3), 20);
				if (cellFlags[col + row * 3] == 1)
				{
					graphics.setColor(16776960);
					Renderer.drawFrame(graphics, 65 + col * (Renderer.imageWidth(this.cachedImages[1]) + 40), 74 + row * (Renderer.imageHeight(this.cachedImages[1]) + 3), 32, 32, col + row * 3, this.cachedImages[15]);
				}
				else
				{
					Renderer.drawMarker(graphics, 62 + col * (Renderer.imageWidth(this.cachedImages[1]) + 40) + 20, 66 + row * (Renderer.imageHeight(this.cachedImages[1]) + 3) + 35, 0);
				}
			}
		}
		Renderer.resetClip(graphics);
		graphics.drawImage(this.cachedImages[2], this.cursor * (Renderer.imageWidth(this.cachedImages[1]) + 40) + 52, 85 + this.cellStep * (Renderer.imageHeight(this.cachedImages[1]) + 3), 20);
		graphics.setColor(16777215);
		String[] lines = splitString(petDescriptions[selected]);
		for (int line = 0; line < lines.length; line++)
		{
			if (cellFlags[selected] == 1)
			{
				if (line == 0)
				{
					graphics.setColor(16777215);
					graphics.drawString(lines[line], 56, 170, 20);
				}
				else
				{
					graphics.setColor(130573);
					graphics.drawString(lines[line], 60 + getWidth() / 2, 170, 17);
				}
			}
		}
	}

    private static int cursorX;
    private static int cursorY;
    static byte[] motionTable;
    byte[] tileFrames;
    static byte[] cellFlags = {1, 0, 0, 0, 0, 0};
    byte tilesetColumns;
    private int iconOffsetX;
    private static final int colorCycleLength;
    private int[] itemPositions;
    private byte[][] tileLayers;
    private static String currentScript;
    byte layerCount;
    Image[] uiImages;
    boolean ready;
    private int waveDelay;
    Spawner[] items;
    private byte gateIndex;
    boolean gameRunning;
    private byte pendingGate;
    private int gameTimer;
    boolean startSpawners;
    boolean loadWave;
    byte pendingDemo;
    private short dialogIndex;
    static String[] scripts;
    Projectile[] projectiles;
    short[] eventData;
    private short spawnedCount;
    static byte waveIndex;
    private int waveCount;
    static boolean autoScroll;
    static byte scrollMode;
    static boolean petPending;
    private static int petDelay;
    public static int rewardDelay;
    static boolean rewardPending;
    static short lockedTarget = -1;
    static boolean levelUpPending;
    private static int levelUpDelay;
    Projectile[] projectilePool;
    Image tilesetImage;
    private static int areaCount;
    private byte dialogWait;
    Enemy2[] mapEffects;
    private int activeSpawners;
    static short pendingTarget = -1;
    private byte dialogFace;
    private int clearTimer;
    private boolean stageCleared;
    static byte stageIndex;
    static short bonusTimer;
    Enemy[] enemies;
    private int animFrame;
    Image[] sceneImages;

    private void drawSelectScene(Graphics graphics) {
        // step records how far drawing got, so the catch message shows the step that failed.
        byte step = 0;
        try {
            Renderer.resetClip(graphics);
            graphics.setColor(0);
            step = 1;
            graphics.fillRect(0, 0, 320, 240);

            for (int i = 0; i < 3; i++) {
                Renderer.drawClipped(graphics, 0, 0, Renderer.imageWidth(sceneImages[5]), Renderer.imageHeight(sceneImages[5]), i * sceneImages[5].getWidth() - backdropScroll, 0, i % 2, sceneImages[5]);
            }

            // The background moves 2 pixels per frame and wraps after two image widths. The three
            // copies sit at i * width - backdropScroll.
            if (backdropScroll >= sceneImages[5].getWidth() << 1) {
                backdropScroll = 0;
            } else {
                backdropScroll += 2;
            }
            step = 2;
            Renderer.drawFrame(graphics, 0, 127, sceneImages[6].getWidth() / 7, sceneImages[6].getHeight(), Renderer.frameOffset(0, 4), sceneImages[6]);
            Renderer.drawFrame(graphics, 32, 127, sceneImages[6].getWidth() / 7, sceneImages[6].getHeight(), Renderer.frameOffset(0, 4), sceneImages[6]);
            Renderer.drawFrame(graphics, 256, 127, sceneImages[6].getWidth() / 7, sceneImages[6].getHeight(), Renderer.frameOffset(0, 4), sceneImages[6]);
            Renderer.drawFrame(graphics, 288, 127, sceneImages[6].getWidth() / 7, sceneImages[6].getHeight(), Renderer.frameOffset(1, 4), sceneImages[6]);

            Renderer.resetClip(graphics);
            graphics.drawImage(sceneImages[0], 0, 0, 20);
            Renderer.drawFrame(graphics, 84, 198, sceneImages[7].getWidth() / 4, sceneImages[7].getHeight(), Renderer.frameOffset(2, 1), sceneImages[7]);

            Renderer.resetClip(graphics);

            if (sceneId == 0) {
                graphics.drawRegion(sceneImages[1], 0 + iconOffsetX, 8, 10, 8, 0, cursorX, cursorY, 20);
            }

            // animFrame runs from 0 to 9, so animFrame / 5 gives two 5-frame phases. These pick
            // image 3 or 4 for the cursor and the blink frame of the markers.
            if (animFrame >= 10) {
                animFrame = 0;
            }

            graphics.drawImage(sceneImages[3 + animFrame / 5], cursorX - 4 + (animFrame / 5 == 0 ? 0 : -1), cursorY - 4 + (animFrame / 5 == 0 ? 0 : -1), 20);
            step = 3;
            graphics.setColor(65535);
            for (int j = 1; j < areaCount; j++) {
                if (MissionTracker.getState(j - 1) == 0) {
                    // itemPositions holds x, y pairs, with entry j at indices 2j and 2j + 1.
                    // Mission states are offset by one from j. State 0, state 1 and any other
                    // value each get their own icon.
                    graphics.drawRegion(sceneImages[1], 0 + iconOffsetX, 0, 10, 8, 0, itemPositions[(j << 1)], itemPositions[((j << 1) + 1)], 20);
                    if (animFrame / 5 == 0)
                        graphics.drawRegion(sceneImages[2], 0, 0, 9, 20, 0, itemPositions[(j << 1)], itemPositions[((j << 1) + 1)] - 24, 20);
                    else {
                        graphics.drawRegion(sceneImages[2], 9, 0, 9, 20, 0, itemPositions[(j << 1)], itemPositions[((j << 1) + 1)] - 24, 20);
                    }
                } else if (MissionTracker.getState(j - 1) == 1)
                    graphics.drawRegion(sceneImages[1], 0, 8, 10, 8, 0, itemPositions[(j << 1)], itemPositions[((j << 1) + 1)], 20);
                else {
                    graphics.drawRegion(sceneImages[1], 60, 0, 10, 8, 0, itemPositions[(j << 1)], itemPositions[((j << 1) + 1)], 20);
                }
            }

            step = 6;

            // Locked entries show the text at index 8 instead of their own
            String[] lines;
            // Group 0 always shows its own text. Any other group shows entry 8 unless the group is
            // positive and achievement group - 1 is unlocked.
            if (((findSceneGroup(sceneId) <= 0) || (!achievements.isUnlocked(findSceneGroup(sceneId) - 1))) && (findSceneGroup(sceneId) != 0)) {
                step = 7;
                lines = splitString(areaDescriptions[8]);
                graphics.setColor(0);
                graphics.drawString(areaNames[8], getWidth() / 2 + 1, 10, 17);
                graphics.setColor(14733480);
                graphics.drawString(areaNames[8], getWidth() / 2, 11, 17);
            } else {
                lines = splitString(areaDescriptions[findSceneGroup(sceneId)]);
                graphics.setColor(0);
                graphics.drawString(areaNames[findSceneGroup(sceneId)], getWidth() / 2 + 1, 10, 17);
                graphics.setColor(14733480);
                graphics.drawString(areaNames[findSceneGroup(sceneId)], getWidth() / 2, 11, 17);
            }

            step = 4;

            // This table is indexed by line count minus one to centre short text: one line moves
            // down 20, two lines move down 10, and three or four lines do not move. splitString
            // must return between one and four lines.
            byte[] lineOffsets = { 20, 10, 0, 0 };

            step = 5;
            for (int k = 0; k < lines.length; k++) {
                graphics.setColor(0);
                // Each line is drawn first in black, one pixel right and down, and then in colour
                // on top, giving a drop shadow.
                graphics.drawString(lines[k], 5, 160 + k * 20 + 1 + lineOffsets[(lines.length - 1)] + 3, 20);
                graphics.setColor(16766335);
                graphics.drawString(lines[k], 4, 160 + k * 20 + lineOffsets[(lines.length - 1)] + 3, 20);
            }

            animFrame += 1;
        }
        catch (Exception e) {
            System.out.println("drawSelectScene errror  " + e + ",debug " + step);
        }
    }

    private void drawReelScene(Graphics graphics)
    {
        // The frame image is drawn once and then again mirrored (transform 2 is
        // Sprite.TRANS_MIRROR). This centres twice its width on the 320-pixel screen.
        int frameX = (320 - (eggSheets[1].getWidth() << 1)) / 2;

        graphics.setClip(0, 0, 320, 240);

        int reelsWidth = cellWidth * 3 + 32;
        int maxHeight = 156 - cellHeight - 2;
        int reelsHeight;
        // The reel window is capped so the button row below still fits. With cellHeight 32 it
        // would be 132, but it is cut to 156 - 32 - 2 = 122.
        if ((reelsHeight = cellHeight * 3 + 36) > maxHeight) {
            reelsHeight = maxHeight;
        }
        int boxWidth = reelsWidth + 36 + 32;
        int boxHeight = reelsHeight + 36 + 32;
        int boxX = (320 - boxWidth) / 2;
        int boxY;
        int buttonY = (boxY = (240 - boxHeight - 16 - cellHeight) / 2) + boxHeight + 16;
        int reelsX = boxX + 16 + 18;
        int reelBaseY = 50 - (cellHeight - reelsHeight / 2);

        // Clipping to the reel window hides the neighbour symbols where they pass its top and
        // bottom.
        graphics.setClip(reelsX, 50, reelsWidth, reelsHeight + 20);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(reelsX, 50, reelsWidth, reelsHeight + 20);

        // Each reel shows its current symbol plus the neighbours above and below
        for (int reel = 0; reel < 3; reel++) {
            // Adding half a cell centres the current symbol. The quotient picks the symbol and the
            // remainder is its pixel offset. For example, cellHeight 32 and a path value of 70
            // give scroll 86, symbol 2 and offset 22.
            int scroll = reelPositions[reel] + cellHeight / 2;
            int reelX = reelsX + reel * (cellWidth + 16);
            int symbol = scroll / cellHeight % colorCycleLength;
            int symbolY = reelBaseY + scroll % cellHeight;

            graphics.drawImage(frameImages[colorTable[symbol]], reelX, symbolY, 20);

            int nextSymbol = (symbol + 1) % colorTable.length;
            // The following symbol is drawn one cell plus the 18-pixel gap above the current one,
            // and the previous symbol the same distance below.
            int nextY = symbolY - cellHeight - 18;

            graphics.drawImage(frameImages[colorTable[nextSymbol]], reelX, nextY, 20);

            int prevSymbol = (symbol + colorTable.length - 1) % colorTable.length;
            int prevY = symbolY + cellHeight + 18;
            graphics.drawImage(frameImages[colorTable[prevSymbol]], reelX, prevY, 20);
        }

        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(eggSheets[1], frameX, 20, 20);
        graphics.drawRegion(eggSheets[1], 0, 0, eggSheets[1].getWidth(), eggSheets[1].getHeight(), 2, frameX + eggSheets[1].getWidth(), 20, 20);

        Renderer.drawFrame(graphics, 144, buttonY, Renderer.imageWidth(eggSheets[3]) / 6, Renderer.imageHeight(eggSheets[3]), Renderer.frameOffset(1, 0), eggSheets[3]);

        for (int reel = 0; reel < 3; reel++) {
            Renderer.drawFrame(graphics, 97 + reel * 44, 97, Renderer.imageWidth(eggSheets[2]) / 5, Renderer.imageHeight(eggSheets[2]), Renderer.frameOffset(0, 3), eggSheets[2]);
        }

        Renderer.drawNumber(graphics, hudImages[2], 120, 215, hudImages[2].getWidth() / 10, hudImages[2].getHeight(), bonusTimer, 1);
        graphics.drawImage(coinImages[75], 123, 20, 20);
        graphics.drawImage(eggSheets[7], 161, 27, 20);

        Renderer.drawNumber(graphics, hudImages[2], 179, 26, hudImages[2].getWidth() / 10, hudImages[2].getHeight(), bonusDisplay, 2);

        if ((slotWon) && (reelsIdle)) {
            Renderer.resetClip(graphics);

            graphics.drawImage(eggSheets[4], 40, 20, 20);
            Renderer.drawClipped(graphics, 0, 0, eggSheets[4].getWidth(), eggSheets[4].getHeight(), eggSheets[4].getWidth() + 40, 20, 1, eggSheets[4]);

            Renderer.resetClip(graphics);
            graphics.drawImage(eggSheets[6], 40, slotResult * 18 + 55, 20);
            Renderer.drawClipped(graphics, 0, 0, eggSheets[6].getWidth(), eggSheets[6].getHeight(), eggSheets[6].getWidth() + 40, slotResult * 18 + 55, 1, eggSheets[6]);

            Renderer.resetClip(graphics);
            graphics.drawImage(eggSheets[5], getWidth() / 2, getHeight() / 2 - 5, 3);
        }

        if (slotOver) {
            Renderer.resetClip(graphics);

            graphics.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2, 17);
            graphics.setColor(16777215);
            graphics.drawString("\u4f60\u7684\u6e38\u620f\u7968\u5df2\u7ecf\u7528\u5149\uff01", getWidth() / 2, getHeight() / 2 + 8, 17);
        }
    }

    private static void drawOutlinedText(Graphics graphics, String value, int x, int y, int flags, int color, int outlineColor)
    {
        byte[] offsets = { -1, -1, -1, 0, -1, 1, 0, 1, 1, 1, 1, 0, 1, -1, 0, -1 };
        graphics.setColor(outlineColor);
        // The text is drawn at eight neighbour offsets in the outline colour first. Drawing the
        // plain text last keeps it on top.
        for (int i = 0; i < offsets.length >> 1; i++) {
            graphics.drawString(value, x + offsets[(i << 1)], y + offsets[((i << 1) + 1)], flags);
        }

        graphics.setColor(color);
        graphics.drawString(value, x, y, flags);
    }

    private void drawTile(Graphics graphics, int tile, int x, int y) {
        int frameX = 0;
        int frameY = 0;
        if (tile > 0) {
            // tileFrames holds 1-based frame numbers into a grid of 16-pixel tiles, tilesetColumns
            // wide. With 8 columns, frame 10 is index 9, which is source position (16, 16).
            Renderer.drawClipped(graphics, (tileFrames[tile] - 1) % tilesetColumns << 4, (tileFrames[tile] - 1) / tilesetColumns << 4, 16, 16, x, y, 0, tilesetImage);
            return;
        }
        // Non-positive tile values are drawn with transform 1
        Renderer.drawClipped(graphics, (tileFrames[Math.abs(tile)] - 1) % tilesetColumns << 4, (tileFrames[Math.abs(tile)] - 1) / tilesetColumns << 4, 16, 16, x, y, 1, tilesetImage);
    }

    private void drawMaxLevel(Graphics graphics) {
        graphics.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2 - 15, 17);
        graphics.setColor(16777215);
        graphics.drawString("\u7ea7\u522b\u5df2\u5347\u6ee1", getWidth() / 2, getHeight() / 2 - 10, 17);
    }

    private void drawLevelUp(Graphics graphics, String name, byte level) {
        graphics.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2 - 15, 17);
        graphics.setColor(16777215);
        graphics.drawString(new StringBuffer().append(name).append("\u5df2\u5347\u81f3").append(level).append("\u7ea7")
                .toString(), getWidth() / 2, getHeight() / 2 - 10, 17);
    }

    final void hitPlayer(int[] area) {
        // Action 26 is set only when the player can be hit and its bounds meet the area.
        if (player.canBeHit() && Sprite2.overlapsRect(player.getBounds(true), area)) {
            player.setAction((byte) 26);
        }
    }

    /** Boss levels (sceneIds) in order; Enemy.stageIndex looks the current scene up here (cellFlags[index + 1] opens the next pet). */
    static byte[] stageLevels = {10, 17, 24, 41, 49, 59};
    /** Levels (sceneIds) whose boss runs Records.bossProgress; indexes Records.bossesBeaten. */
    static byte[] bossLevels = {10, 17, 24, 41, 49, 59};
    /** Set by boss event 29; isEventDone reports it. */
    static boolean eventTriggered;
    /** Set when an animType-18 character snapped against a wall. */
    static boolean hitFlag;
    /** Scene the level goes on to after its boss falls (Enemy writes 28, 13, 30); -1 = none. */
    int nextStage = -1;
    /** Scroll position before the shift of a locked character (Character.updateDemo). */
    int prevScrollX, prevScrollY;

    /** Like hitPlayer(area), and the player loses damage points of stat 0; at 0 it falls (action 14, then game over). */
    final void hitPlayer(int[] area, int damage) {
        if (player.canBeHit() && Sprite2.overlapsRect(player.getBounds(true), area)) {
            player.setAction(player.changeProperty(0, -damage) <= 0 ? (byte) 14 : (byte) 26);
        }
    }

    /** Pushes the player force px per tick away from the area's centre when it meets the area. */
    final void knockPlayer(int[] area, int force) {
        if (Sprite2.overlapsRect(player.getBounds(true), area)) {
            player.velocityX = player.baseX < area[0] + area[2] / 2 ? -force : force;
        }
    }

    /** A grab: the player goes into the hit action 26; the enemy then drives the combo with placeAction. */
    final void grabPlayer(int[] area) {
        hitPlayer(area);
    }

    /** The level's last boss is down: its boss level is marked beaten. */
    final void onBossDefeated() {
        for (int i = 0; i < bossLevels.length; i++) {
            if (bossLevels[i] == sceneId) {
                Records.bossesBeaten[i] = 1;
            }
        }
    }

    /** True once the world event a boss waits for (command 110) has fired. */
    final boolean isEventDone() {
        return eventTriggered;
    }

    /** Replaces the actors with new minions built from GameLoader.eventData rows min..max (inclusive); the camera stays the last actor. */
    final void spawnWave(int min, int max) {
        actors = new Character[max - min + 2];
        for (int i = min; i <= max; i++) {
            actors[i - min] = new Enemy(2, i, 0);
        }
        actors[max - min + 1] = hero;
    }

    private void updateGameControl() {
        int debug = 0;
        try {
            debug = 1;
            if (events != null) {
                for (int i = 0; i < events.length; i++) {
                    // Triggers and enemies wake the first time they overlap the visible screen,
                    // and nothing here puts them back to sleep.
                    if (!events[i].isActive() && rectsOverlap(events[i].getBounds(), getScreenRect())) {
                        events[i].setActive(true);
                    }
                }
            }
            if (platforms != null) {
                for (int i = 0; i < platforms.length; i++) {
                    if (!platforms[i].active && rectsOverlap(platforms[i].getBounds(), getScreenRect())) {
                        platforms[i].active = true;
                    }
                }
            }
            // Fallen platforms (move type 11) are recreated after a delay
            if (platforms != null) {
                for (int i = 0; i < platforms.length; i++) {
                    // An inactive falling platform counts its timer up once per update. Once the
                    // timer passes 35, it is replaced by a fresh Mover in the same slot.
                    if (!platforms[i].active && platforms[i].moveType == 11 && platforms[i].timer++ >= 35) {
                        platforms[i] = new Mover(i, 0);
                    }
                }
            }
            if (doors != null) {
                for (int i = 0; i < doors.length; i++) {
                    int[] bounds;
                    if (!doors[i].active && Sprite2.overlapsScreen((bounds = doors[i].getBounds())[0], bounds[1], bounds[2], bounds[3], cameraX, cameraY, 320, 240)) {
                        doors[i].active = true;
                    }
                }
            }
            debug = 2;
            int spawnDebug = 0;
            try {
                spawnDebug = 1;
                // loadWave places the minion slots from the current wave (entry effects included).
                // startSpawners then fills them and counts each one in spawnedCount. Only non-null
                // slots take part.
                if (loadWave) {
                    short[][][] waves = LevelData.waveData;
                    spawnDebug = 2;
                    System.out.println(new StringBuffer().append("data=  ").append(waves[waveCount]).toString() == null);
                    short[][] wave = waves[waveCount];
                    spawnDebug = 20;
                    for (int i = 0; i < wave.length; i++) {
                        if (enemies[i] != null) {
                            spawnDebug = 3;
                            enemies[i].playEntrance(wave, i);
                        }
                    }
                    loadWave = false;
                }
                spawnDebug = 4;
                if (LevelData.waveData != null) {
                    if (startSpawners) {
                        short[][] wave = LevelData.waveData[waveCount];
                        for (int i = 0; i < wave.length; i++) {
                            if (enemies[i] != null) {
                                enemies[i].initMinion(wave, i);
                                spawnedCount++;
                            }
                        }
                        startSpawners = false;
                    }
                } else {
                    // When the level has no wave data, the minion slots are dropped and the count
                    // below stays 0.
                    enemies = null;
                }
                spawnDebug = 5;
                activeSpawners = 0;
                if (enemies != null) {
                    for (int i = 0; i < enemies.length; i++) {
                        if (enemies[i] != null && enemies[i].inPlay) {
                            activeSpawners++;
                        }
                    }
                }
                spawnDebug = 6;
                try {
                    // Once every spawner is done, either finish the stage or load the next wave
                    if (spawnedCount > 0) {
                        if (activeSpawners <= 0) {
                            if (waveCount >= LevelData.stageInfo[currentWave][7]) {
                                waveCount = 0;
                                spawnedCount = 0;
                                Renderer.levelStates[currentWave] = 2;
                                pendingTarget = -1;
                                lockedTarget = -1;
                                stageCleared = true;
                                Stage.current = null;
                                clearTimer = 0;
                                // An entry 8 of -1 means clearing the stage raises no event.
                                // Otherwise entries 8 to 10 raise that gate and its event.
                                if (LevelData.stageInfo[currentWave][8] != -1) {
                                    queueGate(LevelData.stageInfo[currentWave][8], LevelData.stageInfo[currentWave][9], LevelData.stageInfo[currentWave][10]);
                                }
                            } else if (waveDelay++ >= 20) {
                                waveCount++;
                                waveDelay = 0;
                                loadWave = true;
                                spawnedCount = 0;
                            }
                        }
                    } else {
                        spawnedCount = 0;
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("judgeGeneEnemy  errro =  ").append(e).toString());
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("generror=   ").append(e).append("debug  ").append(spawnDebug)
                        .toString());
            }
            debug = 3;
            // A pending gate waits until the player is no longer busy. Gate 100 (index 99) always
            // switches to state 8, and gate 101 (index 100) never does. Other gates switch only
            // when their gateData entry matches. The gate's event is triggered in every case.
            if (pendingGate != -1 && player.actionLock == 0) {
                byte gate = pendingGate;
                pendingGate = -1;
                gateIndex = (byte) (gate - 1);
                if (gateIndex != 100) {
                    if (gateIndex == 99) {
                        changeState((byte) 8);
                    } else if (LevelData.gateData[gateIndex][0] == gate) {
                        changeState((byte) 8);
                    }
                }
                triggerEvent(gateEventType, gateEventId);
            }
            if (pendingAction != -1 && Renderer.demoFlags[pendingAction] == 0) {
                System.out.println(" changeGameState<Demo> ");
                changeState((byte) 4);
                pendingAction = -1;
            }
            // The level-up, pet and reward screens open only from state 0, each after its own
            // delay counter passes 5 or 6 updates.
            if (gameState == 0) {
                if (levelUpPending && levelUpDelay++ >= 5) {
                    changeState((byte) 23);
                    System.out.println("\u5347\u7ea7\u4e86!!!!!!!!!!!!!!!!!!!!!!!!!!");
                }
                if (petPending && petDelay++ >= 6) {
                    changeState((byte) 24);
                    System.out.println("\u83b7\u5f97\u5ba0\u7269!!!!!!!!!!!!!!!!!!!!!!!!!!");
                }
                if (rewardPending && rewardDelay++ >= 5) {
                    changeState((byte) 25);
                }
                // A beaten stage boss names the scene the game goes on to: after a short wait the
                // stage is clear, and the world map then opens on that scene's area.
                if (nextStage != -1 && clearTimer++ >= 20) {
                    sceneId = (byte) nextStage;
                    nextStage = -1;
                    clearTimer = 0;
                    changeState((byte) 12);
                }
            }
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("gameControlUpdate error ex = ").append(e).append(" debug = ")
                    .append(debug).toString());
            return;
        }
    }

    final void spawnEffect(int x, int y, byte type) {
        // No effects start in state 16. Type -1 means no effect, and when the pool has no free
        // entry the request is dropped.
        if (gameState == 16) {
            return;
        }
        Enemy2 effect;
        if (type != -1 && (effect = (Enemy2) findFree(effectPool)) != null) {
            effect.init(x, y, type, 1);
        }
    }

    /**
     * Returns the first inactive entry, or null when every entry is active. Entries must not be
     * null.
     */
    static Sprite2 findFree(Sprite2[] objects) {
        for (int i = 0; i < objects.length; i++) {
            if (!objects[i].active) {
                return objects[i];
            }
        }
        return null;
    }

    public final int getKeyCode(int keyCode) {
        // Device key codes map to single-bit flags so several keys can be combined. Codes 98 to
        // 121 are ASCII lowercase letters. Of these, t, b, f and h give the same bits as -1, -2,
        // -3 and -4. Unlisted codes give 0.
        switch (keyCode) {
            case -7:
                return 8192;
            case -6:
                return 4096;
            case -5:
            case 103:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            case 98:
                return 2;
            case 102:
                return 4;
            case 104:
                return 8;
            case 106:
                return 2048;
            case 109:
                return 32;
            case 110:
                return 512;
            case 114:
                return 64;
            case 116:
                return 1;
            case 117:
                return 1024;
            case 118:
                return 256;
            case 121:
                return 128;
            default:
                return 0;
        }
    }

    /**
     * Integer division truncates toward zero, so a negative coordinate is moved one cell further
     * left. For example, -5 gives 0 - 1 = -1 instead of 0.
     */
    public static int toCellX(int x) {
        if (x < 0) {
            return x / 16 - 1;
        }
        return x / 16;
    }

    /**
     * Same rule as toCellX for the vertical axis, so -5 gives -1.
     */
    public static int toCellY(int y) {
        if (y < 0) {
            return y / 16 - 1;
        }
        return y / 16;
    }

    /**
     * Anything outside the map reads as attribute 0.
     */
    public final int tileAttributeAt(int col, int row) {
        if (col >= 0 && col < mapWidth && row >= 0 && row < mapHeight) {
            short cell = cellIds[row * mapWidth + col];
            // tileData holds two bytes per tile and the attribute is the second one. The sign of
            // the cell is ignored, so cells 3 and -3 both read index (3 - 1) * 2 + 1 = 5. The cell
            // is expected to be non-zero.
            return tileData[(Math.abs(cell) - 1 << 1) + 1];
        }
        return 0;
    }

    static int[] makeRect(int x, int y, int width, int height) {
        return new int[]{x, y, width, height};
    }

    public final int[] getScreenRect() {
        return new int[]{cameraX, cameraY, 320, 240};
    }

    public final int[] getViewRect() {
        // This is the screen rect grown by 100 pixels on every side: 320 + 200 = 520 wide and 240
        // + 200 = 440 high.
        return new int[]{cameraX - 100, cameraY - 100, 520, 440};
    }

    private void abortToTitle(byte reason) {
        // Only states 4, 5, 8 and 9 fall back to state 0. Any other state is left unchanged.
        switch (gameState) {
            case 4:
            case 5:
            case 8:
            case 9:
                gameRunning = false;
                changeState((byte) 0);
                player.waitTimer = 0;
                phaseTimer = 0;
                resetState();
                break;
            default:
                break;
        }
    }

    /**
     * MIDP calls hideNotify when the canvas leaves the display, so the game pauses whenever it is
     * hidden.
     */
    public final void hideNotify() {
        onPause();
    }

    public static boolean rectsOverlap(int[] first, int[] second) {
        if (first != null && second != null) {
            // Rects are {x, y, width, height}. The comparisons are strict, so rects that only
            // share an edge do not overlap. A null rect never overlaps.
            if (first[0] < second[0] + second[2] && first[0] + first[2] > second[0] && first[1] < second[1] + second[3] && first[1] + first[3] > second[1]) {
                return true;
            }
            return false;
        }
        return false;
    }

    final void deactivateProjectiles() {
        for (int i = 0; i < projectiles.length; i++) {
            projectiles[i].active = false;
        }
    }

    /**
     * Both pools are filled in place, so the arrays must already have their sizes.
     */
    private void createProjectiles() {
        for (int i = 0; i < projectilePool.length; i++) {
            projectilePool[i] = new Projectile();
        }
        for (int i = 0; i < projectiles.length; i++) {
            projectiles[i] = new Projectile();
        }
    }

    private static void resetStageStates() {
        // Every stage state goes back to -1. Clearing a stage later sets its entry to 2.
        for (int i = 0; i < Renderer.levelStates.length; i++) {
            Renderer.levelStates[i] = -1;
        }
    }

    // The first two characters of a script encode two ids ('a' = 0), the rest is the text
    final void startDialog(int index) {
        // The script must have at least two characters; a script starting with "bc" gives speaker
        // 1 and face 2. All pager state is reset so the dialog starts from its first page.
        dialogIndex = (short) index;
        currentScript = scripts[index];
        speakerIndex = (byte) (currentScript.charAt(0) - 97);
        dialogFace = (byte) (currentScript.charAt(1) - 97);
        dialogText = currentScript.substring(2);
        dialogDone = true;
        dialogPage = 0;
        pageShown = false;
        blinkIndex = 0;
        dialogLength = 0;
        dialogScroll = 0;
        dialogTimer = 0;
        dialogWait = 0;
    }

    /**
     * The mission dialog (nextPhase 6): a locked current mission starts running, then its lines
     * follow from column 0 of its row (column 2 once it has ended).
     */
    final void startMissionDialog() {
        int m = MissionTracker.getCurrentMission();
        if (!achievements.isUnlocked(m)) {
            MissionTracker.resetMission(m, (byte) 0);
        }
        introLine = (short) MissionTracker.missions[m][achievements.isEnded(m) ? 2 : 0];
        startDialog(introLine);
    }

    private void createBullets() {
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = new Bullet();
        }
    }

    final void resetScroll() {
        // Only scene 3 resets the camera and turns auto scroll off.
        if (sceneId == 3) {
            cameraX = 0;
            scrollMode = 2;
            autoScroll = false;
        }
    }

    /**
     * Each array matches the length of its level data, or is null when the level has none. Map
     * effects start at once with a last argument of 2, whereas spawnEffect passes 1.
     */
    private void createMapObjects() {
        if (GameLoader.objectFlags != null) {
            decorations = new Spawner[GameLoader.objectFlags.length];
            for (int i = 0; i < decorations.length; i++) {
                decorations[i] = new Spawner(i, 2);
            }
        } else {
            decorations = null;
        }
        if (GameLoader.objectSlots != null) {
            items = new Spawner[GameLoader.objectSlots.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Spawner(i, 3);
            }
        } else {
            items = null;
        }
        if (LevelData.effectData != null) {
            mapEffects = new Enemy2[LevelData.effectData.length];
            for (int i = 0; i < mapEffects.length; i++) {
                mapEffects[i] = new Enemy2();
                mapEffects[i].init(LevelData.effectData[i][0], LevelData.effectData[i][1], LevelData.effectData[i][2], 2);
            }
            return;
        }
        mapEffects = null;
    }

    /* Main game canvas: stage setup, actor and trap creation, and key input. */
  static byte[] stageTable;
  static byte[] stageSteps;
  short[] tileIds;
  byte[] tileFlags;
  /** Pet bonus rows {pet slot, attribute, amount}, one per pet slot (applyStatChange). */
  private static byte[][] petBonuses = {
      {0, 3, 2},      // pet 0: attack +2
      {1, 4, 2},      // pet 1: defence +2
      {2, 1, 120},    // pet 2: energy maximum 120 (row 2 sets a maximum; another pet puts it back to 100)
      {3, 0, 20},     // pet 3: health maximum +20 (row 3 adds to a maximum)
      {4, 3, 4},      // pet 4: attack +4
      {5, 4, 4}};     // pet 5: defence +4
  byte layer;
  private byte[][] rowTables;
  private byte spawnIndex;
  Image[] backImages;
  Graphics offscreen;
  boolean paintReady;
  private int dropCount;
  byte pendingAction;
  Bullet[] animations;
  PickupEffect[] shots;
  short[] heights;
  static byte menuIndex;
  private boolean tutorialOffered;
  private boolean playerReady;
  public static int globalTimer;
  static int[] damageTable = new int[4];
  short mapW;
  byte[] frameSpeeds;
  short mapH;
  static short[][] cellTable;
  private int startCameraX;
  private int startCameraY;
  public static int fadeLevel;
  byte[] dirTable;
  short[] rollSpeeds;
  private short lastItemId = -1;
  private short lastSkillId = -1;
  static short[] petBonusAmounts = new short[petBonuses.length];
  private short cameraBias;

  void initActors(int flag) {
    try {
      Vector list = new Vector();
      // The hero is added first, so actors[0] is always the hero. Enemies follow in actorData
      // order.
      list.addElement(hero);
      try {
        // This must run before the player fields are set, because it makes player the same object
        // as hero. The spawn position is therefore written onto hero.
        resetCamera();
        // The spawn point is packed into one int. Bits 21-31 hold X, bits 10-20 hold Y (11 bits
        // each, 0..2047), and bit 0 holds the facing. For example, X=100, Y=50, facing 1 packs as
        // (100<<21)|(50<<10)|1.
        player.baseX=player.positionX=GameLoader.spawnPoints[spawnIndex]>>21&0x7FF;
        player.baseY=player.positionY=GameLoader.spawnPoints[spawnIndex]>>10&0x7FF;
        player.setFacing((byte)0, (byte)(GameLoader.spawnPoints[spawnIndex]&0x01));
        player.setAction((byte)0);
        player.startDemo(2);
        player.visible=true;
        player.jumpAttackCount=0;
        Hero.mode=2;
        frameCount = 0;
        playerReady = true;
      } catch (Exception e) {
        System.out.println(new StringBuffer().append("initCgPlayer ex =").append(e).toString());
      }
      for (int i = 0; i < GameLoader.monsterData.length; i++) {
        // Only monsterData rows whose sixth field is 60 get an Enemy.
        if(60==GameLoader.monsterData[i][5])
        {
          list.addElement(new Enemy(1,i,0));
        }
      }    
      if (GameLoader.npcData != null) {
        npcs = new Npc[GameLoader.npcData.length];
        for (int i = 0; i < npcs.length; i++) {
          npcs[i] = new Npc(i);
        }
      }
      else {
        npcs = null;                  
      }
      actors = new Character[list.size()];
      for (int i = 0; i < actors.length; i++) {
        actors[i] = (Character) list.elementAt(i);
      }
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("initCgActor error =  ").append(e).toString());
    }
    initParticles();
    createBullets();
    initMapObjects();
    cameraX = 0;
    cameraY = 0;
    dropCount = 0;
    layoutOffsets[3] = 1;
    Renderer.alpha = 255;
    // The scene is set last, after every collection above has been rebuilt.
    sceneId = 60;
  }

  private void startIntro() {
    loader.releaseImages();
    loader.loadPhase(3,  true);
    changeScene((byte) 18,  (byte) 3);
  }

  private void initEffects()
  {
    for(int i=0; i<effectPool.length; i++)
        effectPool[i] = new Enemy2();
  }

  /** Refills the pickup pool with fresh, inactive entries; findFree needs every slot non-null. */
  private void initParticles()
  {
    for(int i=0; i<effects.length; i++)
        effects[i] = new PickupEffect();
  }

  private void resetCamera() {
    cameraTarget = hero;
    player = hero;
  }

  public final void initMonsterRange(int min, int max) {
    // The range is inclusive. For example, min=3 and max=5 gives three effects built from indices
    // 3, 4 and 5, stored at 0..2. max == min-1 gives an empty array, and a smaller max throws
    // NegativeArraySizeException.
    npcs = new Npc[max-min+1];        
    for (int i = min ; i < max+1; i++) {
      npcs[i-min] = new Npc(i);
    }
  }

  private static int actionValue;
  private boolean dirty;
  static boolean debugMode; 
  private boolean easingCamera;
  private int frameTimer;
  private short battleTick;
  private int equipSlot;
  private int easeOffset;
  private static int dialogTimer;
  
  static short cameraRightBound=-1;  
  private static int flagMask;
  static boolean holdFlag;
  
  private void resetLevel(int startSceneId) {

    // bug records the last step reached, so the log line in the catch shows where the reset
    // stopped.
    int bug = 0;
    try {
      dirty=easingCamera=false;
      autoPlay=(startSceneId==3?true:false);
      debugMode = false;
      active = false;
      busy = false;
      portalReady = false;
      Hero.selected=null;
      floatingTextActive = false;
      Renderer.overlayOn = false;
      Renderer.delay = 0x14;
      floatY = 0;
      flashStep = 0;
      blinkTick = 0;
      lastItemId = lastSkillId = lastKey = cameraRightBound = -1;
      battleTick = 0;
      currentWave = 0;
      demoBarHeight = patternStep = frameTimer = fadeColorIndex = 0;
      actionValue = actionCounter = 0;
      Renderer.alpha = 0;
      easeOffset = equipSlot = 0;
      player.setOwner((Sprite)null);
      bug = 1;
      // currentWave was just set to 0, so this always touches entry 0. A value of 2 is kept;
      // anything else becomes -1.
      if (Renderer.levelStates[currentWave]!= 2)
        Renderer.levelStates[currentWave] = -1;
      bug = 2;
      for (int li = 0; li < Hero.levels.length; li++) Hero.levels[li] = 1;      
      if(rollOffsets!=null)
      {
        for (int li = 0; li < rollOffsets.length; li++) rollOffsets[li] = 0;
      }
      bug = 3;
      for (int li = 0; li < layoutOffsets.length; li++) layoutOffsets[li] = 0;

      // This clears scriptStep on the target left from the previous level, before a new one is
      // chosen.
      cameraTarget.scriptStep = -1;
      Renderer.reset();
      bug = 4;
      switch (startSceneId){
        case 3:
        case 4:
        case 7:
        case 10:
        case 11:
        case 12:
        case 13:
          // There is no break, so the last alive match in array order becomes the target. If
          // nothing matches, cameraTarget keeps its previous value.
          for (int li = 0; li < actors.length; li++){
            if (actors[li] instanceof Enemy && ((Enemy)actors[li]).state==3 && actors[li].inPlay){
              cameraTarget=actors[li];
            }
          }
          break;
        case  5: 
        case  8: 
        case  9:
        {
          if (npcs!= null) 
            for (int li = 0; li < npcs.length; li++) 
              if (npcs[li]!= null && npcs[li].active
                  && (npcs[li].demoState==8 || npcs[li].demoState==9))
              {        
                cameraTarget = npcs[li];
              }
          break;
        }
        case  14: {
          if(pendingAction==35)
            for (int li = 0; li < actors.length; li++) 
              if (actors[li] instanceof Enemy && ((Enemy)actors[li]).kind==1 && actors[li].inPlay) 
              {
                cameraTarget=actors[li];
              }
          break;
        }
        default: cameraTarget = player;
        }

        try
        {
          // With a bias of 160 (fieldLimits[0]), both facings centre the target on the 320 px
          // width. For example, baseX=500 gives cameraX=340 either way.
          cameraBias= fieldLimits[0];
          {    
            if(cameraTarget.facingBits == 1)
            {
              cameraX = cameraTarget.baseX + cameraBias - 0x140;
            }
            else
            {
              cameraX =  cameraTarget.baseX- cameraBias;              
            }
            // The map size is in 16 px tiles and the view is 320x240. The right clamp runs after
            // the left one, so a map narrower than 320 px leaves cameraX negative.
            if(cameraX<0) 
                    cameraX=0;
            if(cameraX+320> (mapWidth<< 4) ) 
                          cameraX = (mapWidth<<4)-320;
            cameraY = (cameraTarget.baseY - 120);
            if (cameraY< 0) 
                    cameraY = 0;
            if (cameraY > (mapHeight<< 4) - 240) 
                      cameraY = (mapHeight<<4) - 240;
          } 
          // These keep the starting camera position computed above, before case 3 below can
          // overwrite cameraX.
          startCameraX= cameraX;
          startCameraY= cameraY;
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("get poss ex ").append(e).toString());
        }

        bug = 5;
        layoutOffsets[3] = 1;
        Renderer.alpha = 255;
        switch (startSceneId) {
          case 3:
            pendingAction = Renderer.sceneDemos[startSceneId];
                    // This recomputes cameraX without the map clamps applied above.
                    cameraX= player.baseX+ fieldLimits[0] -320;  
                    System.out.println(new StringBuffer().append("----------------<scx=  ").append(cameraX).toString());
            break;
          case 0:
            player.attributes[0].value=player.attributes[0].maxValue;
                  if(!achievements.isUnlocked(MissionTracker.getCurrentMission())) 
                          pendingAction = Renderer.taskDemos[MissionTracker.getCurrentMission()];
                  // The mission-6 demo overrides any demo chosen on the line before.
                  if(achievements.isEnded(6)) 
                          pendingAction = Renderer.taskDemos[6];
                System.out.println(new StringBuffer().append("=======================>demoDataIndex=  ").append(pendingAction).append(",task.getNewTaskId() = ").append(MissionTracker.getCurrentMission()).toString());
            break;
          case 1:
                    tutorialOffered = false;
            pendingAction = Renderer.sceneDemos[startSceneId];
            break;
          // This leaves pendingAction at whatever value it already had.
          case 2:
            break;
          case 10: 
          {
            if(MissionTracker.getState(0)==1)
                  {
                          pendingAction = 36;
                    break;
                  }
            pendingAction = Renderer.sceneDemos[startSceneId];
            break;
          }                          
          case 17:
          case 13: 
          case 11:                            
          // When mission state 1 equals 1, pendingAction keeps its previous value.
          if(MissionTracker.getState(1)!=1)
          {
                pendingAction = Renderer.sceneDemos[startSceneId];
                  }
          break;
          default: pendingAction = Renderer.sceneDemos[startSceneId];
        }
      } catch (Exception e) {
      System.out.println(new StringBuffer().append("initotherinfo  e  = ").append(e).append(" bug = ").append(bug).toString());
      // The method returns with the state partly reset. bug in the log tells how far it got.
      return;
    }
    bug = 6;
  }

  final void setCursorPos(int dx, int dy) {
    partner.baseX = dx - 20;
    partner.baseY = dy - 30;  
    partner.visible = true;
  }

  /**
   * Each cellTable row is read in five-entry groups: rollX at 0-4, dirTable at 5-9, rollSpeeds at
   * 10-14, heights at 15-19 and frameSpeeds at 20-24. The groups line up when animFrames.length is
   * at most five.
   */
  final void initRollMap(int index) {
    //初始化背景数据
    int debug = 0;
    try {
      debug = 1;
      for (int i = 0; i < animFrames.length; i++) {
        debug = 1;
        dirTable[i] = (byte)cellTable[index][i+ 5];
        debug = 2;
        rollSpeeds[i] = cellTable[index][i+ 10];
        debug = 3;
        heights[i] = cellTable[index][i+ 15];
        debug = 4;
        frameSpeeds[i] = (byte)cellTable[index][i+ 20];
        debug = 5;
        rollX[i] = cellTable[index][i];
        debug = 6;
        rollSpacing[i] = (short) animFrames[i].getWidth();        
      }
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("initRollMap error  ").append(e).append(" debug ").append(debug).toString());
    }
  }
  private void initMapObjects() 
  {
    if(GameLoader.platformData != null) {
      platforms = new Mover[GameLoader.platformData.length];
      for (int i = 0; i < platforms.length; i++) {
        platforms[i] = new Mover(i,0);
      }
    }
    else 
    {
      platforms = null;
    }
  }  
  private void initTraps() 
  {
    int debug = 0;
    try {
      // Locked entries with two lives in the old array are unlocked before the array is replaced.
      if(events != null) {
        for (int i = 0; i < events.length; i++) {
          if (events[i].getLives() == 2)
            events[i].setLocked( false);
        }
      }
      if(GameLoader.objectPositions != null) 
      {
        events = new Sprite[GameLoader.objectPositions.length];
        debug = 3;
        for (int li = 0; li < GameLoader.objectPositions.length; li++) 
        {
          short type = GameLoader.objectPositions[li][3];
          debug = 4;
          // objectPositions[li][3] must be one of the listed types. Any other type leaves the slot
          // null, and setAnimation throws, so the catch ends the method before platforms and
          // doors are built.
          switch (type) 
          {
            case 0:
              events[li] = new Shuttle();
              break;
            case 1:
              events[li] = new Projectile();
              break;
            case 2:
            case 5:
            case 11:
              events[li] = new Marker();
              break;
            case 3:
              events[li] = new FallingPlank();
              break;
            case 4:
              events[li] = new Slider();
              break;
            case 6:
              events[li] = new Boss();
              break;
            case 7:
              events[li] = new Bouncer();
              break;
            case 8:
              events[li] = new Trigger();
              break;
            case 9:
              events[li] = new SlidingBlock();
              break;
            case 10:
              debug = 5;
              events[li] = new OrganSwitch();
              break;
            case 12:
            case 14:
            case 15:
            case 16:
              events[li] = new MovingPlatform();
              break;
            case 13:
              events[li] = new OrganSwitch2();
              break;
          }
          debug = 6;
          events[li].setAnimation(li);
          debug = 7;
        }
      }
      else events = null;
      debug = 1;
      // This rebuilds platforms, so initActors and initTraps both leave it fresh.
      initMapObjects();
      debug = 2;
      if (GameLoader.doorData != null)
      {
        doors = new Mover[GameLoader.doorData.length];
        for (int i = 0; i < doors.length; i++) {
          doors[i] = new Mover( i, 100);
        }
      }
      else 
      {
        doors = null;
      }		  
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("initTrap  ex = ").append(e).append(" bug = ").append(debug).toString());
    }
  }

  private void applyStatChange(int key) 
  {
    // Only barDone 0 handles input; while the confirm popup shows (1) the action is ignored.
    switch (barDone) 
    {
      case 0: 
      {
        if ((key == 1) || (key == 2)) 
          adjustCounters(0, 1, key);
        else if ((key == 4) || (key == 8)) 
          adjustCounters(0, 2, key);
        else if ((key == 0x10) || (key == 0x1000)) 
        {
          try {
                  // Slots form a grid three wide. For example, column 1 and row 1 give slot 4.
                  // clearState sizes cellFlags to six, so this covers two rows, and only slot 0
                  // starts enabled.
                  int slot = cursor + cellStep * 3;
            if (cellFlags[slot] == 1) 
            {
              // The popup and flag change before the same-slot check, so reselecting the current
              // slot still shows the popup.
              dialogTimer = 0;
              barDone = 1;
              stateFlags[1] = 2;
              int chosenRow = -1;
              if (partner.slot == slot) //same item
                    return;
              for (int i = 0; i < petBonuses.length; i++)
              {
                if (petBonuses[i][0]== slot)
                {    
                  petBonusAmounts[i] = (short) petBonuses[i][2];                  
                  chosenRow = i;
                  // Row 2 sets a maximum outright, row 3 adds to a maximum, and every other row
                  // adds to the current value. The amount is kept in petBonusAmounts so it can be
                  // undone later.
                  switch(i){
                    case 2: {                      
                      player.attributes[petBonuses[i][1]].maxValue = petBonusAmounts[i]; 
                      break;
                    }
                    case 3: {                      
                      player.attributes[petBonuses[i][1]].maxValue += petBonusAmounts[i]; 
                      break;
                    }                    
                    default: {                      
                      player.attributes[petBonuses[i][1]].value += petBonusAmounts[i]; 
                    }
                  }                  
                  break;
                }
              }
              // This undoes the stored amount in the same three ways and zeroes it. Row 2 goes
              // back to a maximum of 100.
              for (int i = 0; i < petBonuses.length; i++) 
              {
                if (i != chosenRow)
                {
                  switch(i){
                    case 2: {                      
                      player.attributes[petBonuses[i][1]].maxValue = 100; 
                      petBonusAmounts[i] = 0;
                      break;
                    }
                    case 3: {                      
                      player.attributes[petBonuses[i][1]].maxValue -= petBonusAmounts[i]; 
                      petBonusAmounts[i] = 0;
                      break;
                    }                    
                    default: {                      
                      player.attributes[petBonuses[i][1]].value -= petBonusAmounts[i]; 
                      petBonusAmounts[i] = 0;
                    }
                  }
                }
              }
              partner.resetToPlayer(12 + slot, (byte) 2);
            }
          } 
          catch (Exception e) 
          {
            System.out.println(new StringBuffer().append("ex = ").append(e).toString());
          }
        } else if (key == 0x2000)
          changeState((byte) 0);
        return;
      }
    }
  }
  static boolean isBossLevel()
  {  
      // These scenes are the boss levels; the list is rebuilt on every call.
      byte[] bossScenes= new byte[]{10,17,24,41,49,59};
      for (int i = 0; i < bossScenes.length; i ++)
      if (bossScenes[i] == sceneId)
        return true;
    return false;
  }
  private int keyHoldCount;	
  

  public final void keyPressed(int key) 
  {
    // letter keys stand in for the number keys; '#' and '*' map to their bit codes
    int mapped;
    switch (key) {
      case -7:
        mapped = -7;
        break;
      case -6:
        mapped = -6;
        break;
      // '#' and '*' become single bit codes. The other letters map to ASCII digits, for example
      // 'r' (114) to 49, the code of '1'.
      case 35:
        mapped = 2048;
        break;
      case 42:
        mapped = 1024;
        break;
      case 98: // 'b'
        mapped = 56;
        break;
      case 102: // 'f'
        mapped = 52;
        break;
      case 103: // 'g'
        mapped = 53;
        break;
      case 104: // 'h'
        mapped = 54;
        break;
      case 109: // 'm'
        mapped = 48;
        break;
      case 110: // 'n'
        mapped = 57;
        break;
      case 114: // 'r'
        mapped = 49;
        break;
      case 116: // 't'
        mapped = 50;
        break;
      case 118: // 'v'
        mapped = 55;
        break;
      case 121: // 'y'
        mapped = 51;
        break;
      default:
        mapped = 0;
        break;
    }
    fadeLevel = mapped;
    int keyCode;
    activeSkill = keyCode = getKeyCode(key);
    // flagMask keeps every key currently held as bits. Release clears only that key's bits.
    flagMask |= keyCode;
    keyHoldCount = 1;
  }

  public final void keyReleased(int key) 
  {
    int keyCode=getKeyCode(key);
    flagMask &= ~keyCode;
    // Any release clears activeSkill, even when other keys are still held.
    activeSkill=0;
    // The check runs before the decrement. A press sets the count to 1, so fadeLevel clears only
    // on the third release without a press between them.
    if (keyHoldCount < 0) {
      fadeLevel =0;
    }
    keyHoldCount--;       
  }

  /**
   * Returns the index of the scene group that holds the scene id, or -1.
   */
  private int findSceneGroup(int scene) {
    // Only the first eight groups are scanned, so sceneGroups needs at least eight rows.
    for (int i = 0; i < 8; i++) 
    {
      for (int j = 0; j < sceneGroups[i].length; j++) if (scene == sceneGroups[i][j])
        return i;
    }
    return -1;
  }

  public final void enterStage(byte stage, byte scene) {
    changeScene(scene, scene);
    GameLoader.startAction(stage);
    this.battleStage = stage;
  }

  private void clearState() {
    achievements.progress = 0;
        tutorialOffered =true;
    partner = new Companion();
    partner.engaged=false;
    for (int i = 0; i < stateFlags.length; i++) stateFlags[i] = 0;
    for (int i = 0; i < petBonusAmounts.length; i++) petBonusAmounts[i] = 0;
    for (int i = 0; i < MissionTracker.missionState.length; i++) MissionTracker.missionState[i] = -1;
    MissionTracker.currentMission = 0;
    for (int i = 0; i < Hero.itemCounts.length; i++) Hero.itemCounts[i] = 0;
    for (int i = 0; i < flags.length; i++) flags[i] = false;
    // Only slot 0 starts enabled for selection in applyStatChange.
    cellFlags = new byte[]{ 1, 0, 0, 0, 0, 0 };
    for (int i = 0; i < Renderer.counters.length; i++) Renderer.counters[i] = 0;
    for (int i = 0; i < damageTable.length; i++) damageTable[i] = 0;    
    for (int i = 0; i < Records.bossesBeaten.length; i++) Records.bossesBeaten[i] = 0;
    }

    private static void tickAll(Sprite2 sprites[]) {
            if (sprites != null) {
                    for (int li = 0; li < sprites.length; li++) {
                            // Null and inactive entries are skipped, so arrays may hold empty
                            // slots.
                            if (sprites[li] != null && sprites[li].active) {
                                    sprites[li].update();
                            }
                    }
            }
    }


    static byte[] PRIMARY_TABLE;
    static byte[] SECONDARY_TABLE;
    Image[] tiles;
    short[] layerData;
    Image[] fontImages;
    static int[] globalValues;
    Bullet[] enemyBullets;

    /**
     * Checks the given area against bullets, actors and enemies.
     *
     * @return true if an enemy was hit
     */
    final boolean attackEnemy(int area[]) {
        // Records the last step reached, so the error message shows where an exception was thrown.
        int debug = 0;
        boolean foundHit;
        try {
            debug = 1;
            Bullet object = (Bullet) findSprite(area, bullets);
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
                for (int i = 0; i < actors.length; i++) {
                    // The null check comes before getBounds and the instanceof check before the
                    // cast. Every matching actor is attacked, not just the first.
                    if (actors[i] != null && Sprite2.overlapsRect(actors[i].getBounds(true), area) && actors[i] instanceof Enemy && actors[i].active && ((Enemy) actors[i]).canBeHit()) {
                        foundHit = true;

                        player.frozen = true;
                        ((Enemy) actors[i]).onHit();
                    }
                }
            }

            // Enemies are only checked while a stage is current.
            if (Stage.current != null && enemies != null) {
                for (int i = 0; i < enemies.length; i++) {
                    if (enemies[i] != null && enemies[i].active && Sprite2.overlapsRect(enemies[i].getBounds(true), area) && enemies[i].canBeHit()) {
                        foundHit = true;

                        player.frozen = true;
                        enemies[i].onHit();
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
     * @param unused not used
     * @param max the largest value a counter may take
     * @param direction 1 and 2 move cellStep down and up, stopping at the bounds;
     *                  4 and 8 move cursor down and up, wrapping around
     */
    private void adjustCounters(int unused, int max, int direction) {
        switch (direction) {
            case 1:
                {
                    if (cellStep > 0) {
                        cellStep--;
                    } else {
                        // A negative cellStep is also reset to 0.
                        cellStep = 0;
                    }
                    break;
                }case 2:
                {
                    if (cellStep < max) {
                        cellStep++;
                    } else {
                        cellStep = max;
                    }
                    break;
                }case 4:
                {
                    if (cursor > 0) {
                        cursor--;
                    } else {
                        // Wraps around, e.g. with max 3 an cursor of 0 becomes 3.
                        cursor = max;
                    }
                    break;
                }case 8:
                {
                    if (cursor < max) {
                        cursor++;
                    } else {
                        // Wraps around, e.g. with max 3 an cursor of 3 becomes 0.
                        cursor = 0;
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

    /*
     * Canvas that holds the game state and runs its own loop in run(), doing input, state update and
     * paint in that order on each pass.
     */
    private static short barLength;
    short[] textSizes;
    byte areaIndex;
    private int blinkPhase;
    byte stageNumber;
    private int[] itemCounts;
    private int menuFrame;
    private int[] cursorRow;
    boolean timeUp;
    private int waitLimit;
    short[] positions;
    static byte[] bitTable;
    static byte currentMusic;
    static byte nextMusic;
    static boolean missionClear;
    static byte screenMode;
    /**
     * 4 means no sub-page of the state 7 menu is open; values 0 to 3 are set from cellStep when
     * one is opened.
     */
   /**
    * In pause sub-state 0 this picks the page: 1 settings, 2 item list, 4 the four pause options.
    * Any other value draws nothing there.
    */
    private byte pauseSubPage = 4;
    private int[][] gridCounts;
    private boolean moveLeft;
    private boolean moveRight;
    private static int upgradeCost;
    private byte dialogPage;
    private byte nextGameState;
    private byte nextAState;
    private static int attackBarWidth;
    private static int pourAmount;
    private int soundCursor;
    private int navColumn;
    private static byte neighbourScene;
    private static byte navMode;

    // Main loop: handles the pending key, updates the current state and repaints at about 20 frames a second.
    public final void run() {
        try {
            // The loop runs until needUpdate is set.
            while (!needUpdate) {
                long startTime = System.currentTimeMillis();
                // Input, the state update and the repaint run on every pass. keyReleased(0) at the
                // end of the input block clears a press once handled, so a held key is seen
                // through flagMask (isFlagSet) and a release on the next pass.
                {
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
                                // While the confirmation dialog is open, 4096 clears continuing,
                                // calls initData and clearState and goes to scene 16. 8192 only
                                // closes the dialog. Both leave the block without calling
                                // keyReleased(0).
                                if (dialogOpen) {
                                    switch (activeSkill) {
                                        case 4096:
                                            continuing = false;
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
                                        // cursor picks the entry here, 0 to 5; any other
                                        // value does nothing.
                                        switch (cursor) {
                                            case 0:
                                                // For entry 0, the confirmation dialog opens first
                                                // when loadSceneId reports true. The reset below
                                                // runs at once only when it reports false.
                                                if (GameLoader.loadSceneId()) {
                                                    dialogOpen = true;
                                                    break;
                                                }
                                                continuing = false;
                                                initData();
                                                clearState();
                                                changeScene((byte) 18, (byte) 16);
                                                break;
                                            case 1:
                                                // Entry 1 always goes to scene 4. clearImageCache
                                                // and continuing are touched only when loadSceneId
                                                // reports true.
                                                if (GameLoader.loadSceneId()) {
                                                    clearImageCache();
                                                    continuing = true;
                                                }
                                                changeScene((byte) 18, (byte) 4);
                                                break;
                                            case 2:
                                                changeScene((byte) 18, (byte) 5);
                                                break;
                                            case 3:
                                                // The help pages' background (titleImages[0]).
                                                loader.loadStage(1, true);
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
                                        // guarded by musicOn, so choosing the current setting does
                                        // nothing.
                                        switch (cellStep) {
                                            case 0:
                                                if (!musicOn) {
                                                    GameLoader.playMusic();
                                                }
                                                break;
                                            case 1:
                                                if (musicOn) {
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
                                            switch (activeSkill) {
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
                                                case 2048:
                                                    // The next of the three weapons is taken in hand.
                                                    player.element = (byte) ((player.element + 1) % 3);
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
                                            // Fire on a townsperson talks to it (NPC state 5 opens its dialog).
                                            if (activeSkill == 16) {
                                                checkAreaTouch(player.getBounds(true), 0);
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
                                            if (activeSkill == 8192) {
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
                                                            // The value of the player's attribute 0 is set
                                                            // back to its maxValue before the mode change.
                                                            player.attributes[0].value = player.attributes[0].maxValue;
                                                            enterStage((byte) 0, (byte) 15);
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
                                            switch (activeSkill) {
                                                case 1:
                                                case 2:
                                                case 16:
                                                    try {
                                                        // A page is advanced while another one remains. With
                                                        // dialogLength 3, dialogPage goes from 0 to 1. At
                                                        // dialogPage 1 the test 1 + 2 - 1 < 3 fails, so the
                                                        // text counts as finished.
                                                        if (dialogPage + 2 - 1 < dialogLength) {
                                                            dialogPage++;
                                                            dialogScroll++;
                                                            pageShown = false;
                                                            break;
                                                        }
                                                        pageShown = true;
                                                        // pageShown was set just above, so each of these
                                                        // three checks only needs the text fully shown, that
                                                        // is blinkIndex equal to its length. The checks run
                                                        // in order and each reads gameState after the ones
                                                        // before it. 5 becomes 4, 19 becomes 16, and 3 can
                                                        // become 0; none of these results is tested again
                                                        // further down.
                                                        if (gameState == 5 && blinkIndex == dialogText.length() && pageShown) {
                                                            dialogDone = false;
                                                            gameState = 4;
                                                        }
                                                        if (gameState == 3 && blinkIndex == dialogText.length() && pageShown) {
                                                            // For nextPhase 6, introLine counts the lines shown
                                                            // for the current mission. Column 3 of the mission's
                                                            // row is the limit once the mission is ended, and
                                                            // column 1 is the limit while it is only unlocked.
                                                            // Below the limit, the next line (script introLine) follows.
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
                                                                        // Mission 7 is the after-game, so the closing lines of
                                                                        // mission 6, the last of the story, roll the credits.
                                                                        if (MissionTracker.getCurrentMission() == 7) {
                                                                            changeState((byte) 1);
                                                                        }
                                                                    } else {
                                                                        startDialog(introLine);
                                                                    }
                                                                } else if (achievements.isUnlocked(MissionTracker.getCurrentMission())) {
                                                                    if (introLine >= MissionTracker.missions[MissionTracker.getCurrentMission()][1]) {
                                                                        dialogDone = false;
                                                                        gameState = 0;
                                                                        // stateFlags[0] is set to 2 only when the lines of
                                                                        // an unlocked mission run out.
                                                                        stateFlags[0] = 2;
                                                                    } else {
                                                                        startDialog(introLine);
                                                                    }
                                                                }
                                                            } else {
                                                                // For any other nextPhase, clearing dialogDone lets
                                                                // the state update choose the follow-up state after
                                                                // its short delay.
                                                                dialogDone = false;
                                                            }
                                                        }
                                                        if (gameState == 19 && blinkIndex == dialogText.length() && pageShown) {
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
                                        // The right soft key skips the cut-scene: back to play.
                                        if (activeSkill == 8192) {
                                            abortToTitle((byte) 0);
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
                                                if (!moveLeft && !moveRight) {
                                                    // Codes 8 and 4 act only on the top list, and not
                                                    // while sub-page 1 or 2 is open. Note that code 8
                                                    // passes 4 to adjustCounters and code 4 passes 8.
                                                    // cursor wraps over the five strip names.
                                                    if (pauseSubPage != 1 && pauseSubPage != 2) {
                                                        if (key == 8) {
                                                            cellStep = 0;
                                                            moveRight = true;
                                                            adjustCounters(0, 4, 4);
                                                        } else if (key == 4) {
                                                            cellStep = 0;
                                                            moveLeft = true;
                                                            adjustCounters(0, 4, 8);
                                                        } else if (key == 8192) {
                                                            loader.loadStage(7, false);
                                                            cellStep = 0;
                                                            pauseSubPage = 4;
                                                            changeState((byte) 0);
                                                        }
                                                    }
                                                    // cursor maps to subState as 0→0, 1→3, 2→4,
                                                    // 3→5, 4→7 and 5→6. The last two are crossed.
                                                    switch (cursor) {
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
                                                        if (pauseSubPage == 4) {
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
                                                                    pauseSubPage = (byte) cellStep;
                                                                    // activeSkill is cleared so that this 16 or 4096
                                                                    // press is not handled a second time by the sub-page
                                                                    // switch below. Case 1 of that switch would
                                                                    // otherwise act on it.
                                                                    activeSkill = 0;
                                                                    if (pauseSubPage == 1) {
                                                                        // soundCursor starts on the entry that matches the
                                                                        // current sound setting: 0 when musicOn is true, 1
                                                                        // when it is false.
                                                                        soundCursor = musicOn ? 0 : 1;
                                                                    }
                                                                    // The item list pages' background (titleImages[0]).
                                                                    if (pauseSubPage == 2) {
                                                                        loader.loadStage(1, true);
                                                                    }
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                        // Sub-pages 0 and 3 act at once and set pauseSubPage
                                                        // back to 4. Sub-pages 1 and 2 stay open until 8192,
                                                        // which calls resetAnim and also sets pauseSubPage back
                                                        // to 4.
                                                        switch (pauseSubPage) {
                                                            case 0:
                                                                loader.loadStage(7, false);
                                                                pauseSubPage = 4;
                                                                changeState((byte) 0);
                                                                break;
                                                            case 1:
                                                                pauseSubPage = 1;
                                                                switch (activeSkill) {
                                                                    case 1:
                                                                    case 2:
                                                                    case 16:
                                                                    case 4096:
                                                                        adjustCounters(0, 1, activeSkill);
                                                                        soundCursor = cellStep;
                                                                        switch (soundCursor) {
                                                                            case 0:
                                                                                if (!musicOn) {
                                                                                    GameLoader.playMusic();
                                                                                }
                                                                                break;
                                                                            case 1:
                                                                                if (musicOn) {
                                                                                    GameLoader.stopMusic(true);
                                                                                }
                                                                                break;
                                                                            default:
                                                                                break;
                                                                        }
                                                                        break;
                                                                    case 8192:
                                                                        resetAnim(0, 1);
                                                                        pauseSubPage = 4;
                                                                        soundCursor = 0;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                break;
                                                            case 2:
                                                                pauseSubPage = 2;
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
                                                                        pauseSubPage = 4;
                                                                        detailPage = 0;
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                break;
                                                            case 3:
                                                                loader.releaseImages();
                                                                loader.loadPhase(6, true);
                                                                loader.loadPhase(3, true);
                                                                pauseSubPage = 4;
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
                                                        // While flag 16 is set, each pass takes 10 from attribute
                                                        // 5 (experience) and adds 10 to the selected cell's
                                                        // count. This needs that attribute above 0, the
                                                        // count below the target for the current row, and
                                                        // the row under 4. A target of 30 takes three
                                                        // passes.
                                                        if (isFlagSet(16)) {
                                                            if (player.attributes[5].value > 0
                                                                    && itemCounts[cellStep] < gridCounts[cellStep][cursorRow[cellStep]]
                                                                    && cursorRow[cellStep] < 4) {
                                                                player.attributes[5].addLimited(-10);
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
                                        // Any key ends this state, but only once pulseTick has
                                        // reached 5.
                                        if (activeSkill != 0 && pulseTick >= 5) {
                                            changeState((byte) 18);
                                            player.setStat(0, player.getMaxStat(0));
                                        }
                                        break;
                                    case 14:
                                        {
                                            switch (activeSkill) {
                                                case 16:
                                                    // The first 16 press starts the round through
                                                    // spinSlot. While the round is running, each
                                                    // further press stops the next reel, with slotTimer
                                                    // going from 0 to 2.
                                                    if (!reelsSpinning) {
                                                        spinSlot();
                                                        break;
                                                    }
                                                    // slotTimer is bounds-checked first, so reelHeld
                                                    // is never indexed past 2. reelHeld also stops
                                                    // the same reel from being stopped twice.
                                                    if (slotTimer <= 2 && !reelHeld[slotTimer]) {
                                                        int reel = slotTimer;
                                                        reelHeld[reel] = true;
                                                        switch (reel) {
                                                            case 0:
                                                                {
                                                                    int value = Renderer.random(6);
                                                                    reelResults[0] = value;
                                                                    // layoutRows gets value times cellHeight; a value of
                                                                    // 3 with cellHeight 20 gives 60.
                                                                    layoutRows(0, value * cellHeight);
                                                                    reelRunning[reel] = false;
                                                                    break;
                                                                }
                                                            case 1:
                                                                {
                                                                    // Reels 1 and 2 draw through randomBiased seeded
                                                                    // with the value of the reel stopped before them.
                                                                    int value = Renderer.randomBiased(reelResults[0], 5);
                                                                    reelResults[1] = value;
                                                                    layoutRows(1, value * cellHeight);
                                                                    reelRunning[reel] = false;
                                                                    break;
                                                                }
                                                            case 2:
                                                                {
                                                                    int value = Renderer.randomBiased(reelResults[1], 5);
                                                                    reelResults[2] = value;
                                                                    layoutRows(2, value * cellHeight);
                                                                    reelRunning[reel] = false;
                                                                    break;
                                                                }
                                                            default:
                                                                break;
                                                        }
                                                        // all three reels stopped: three equal values give that bonus, otherwise bonus 6
                                                        if (reelHeld[2]) {
                                                            if (reelResults[0] == reelResults[1] && reelResults[1] == reelResults[2]) {
                                                                slotResult = reelResults[0];
                                                                slotWon = true;
                                                            } else {
                                                                slotResult = 6;
                                                                slotWon = true;
                                                            }
                                                        }
                                                        // slotTimer advances only after a reel has stopped.
                                                        // Once it passes 2, further presses do nothing.
                                                        slotTimer++;
                                                    }
                                                    break;
                                                case 8192:
                                                    // Leaving resets reelStopped[0..2]; reelHeld and
                                                    // reelResults are not reset here.
                                                    reelStopped[0] = false;
                                                    reelStopped[1] = false;
                                                    reelStopped[2] = false;
                                                    loader.loadStage(14, false);
                                                    changeState((byte) 0);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                    case 16:
                                        {
                                            if (activeSkill == 8192) {
                                                // 8192 clears Hero.selectedIndex and goes back
                                                // to scene 0. Every key in this state ends with
                                                // keyReleased(0).
                                                Hero.selectedIndex = -1;
                                                loader.loadStage(16, false);
                                                sceneId = 0;
                                                enterStage((byte) 0, (byte) 15);
                                            }
                                            keyReleased(0);
                                            break;
                                        }
                                    case 17:
                                        {
                                            switch (activeSkill) {
                                                case 8192:
                                                    loader.loadStage(7, false);
                                                    changeState((byte) 0);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        }
                                    case 18:
                                        {
                                            int debug = 0;
                                            try {
                                                debug = 1;
                                                // navMode 0 moves between scenes, and 8192 switches
                                                // to navMode 1. In navMode 1, 16 or 4096 goes to
                                                // scene 3 and 8192 returns to navMode 0. navMode 2
                                                // is reached only by choosing scene 1.
                                                switch (navMode) {
                                                    case 0:
                                                        switch (activeSkill) {
                                                            case 1:
                                                                debug = 2;
                                                                navColumn = 0;
                                                                // gridData gives, per group, the neighbouring scene
                                                                // for codes 1, 2, 4 and 8 in columns 0 to 3; -1
                                                                // means there is none. neighbourScene only carries the
                                                                // looked-up value.
                                                                if ((neighbourScene = gridData[findSceneGroup(sceneId)][navColumn]) != -1) {
                                                                    sceneId = neighbourScene;
                                                                    // Without tutorialOffered, moving onto scene 1 lands on
                                                                    // scene 2 instead.
                                                                    if (!tutorialOffered && sceneId == 1) {
                                                                        sceneId = 2;
                                                                    }
                                                                    // itemPositions holds an x,y pair per group, so
                                                                    // group 3 reads indices 6 and 7.
                                                                    cursorX = itemPositions[findSceneGroup(sceneId) << 1];
                                                                    cursorY = itemPositions[(findSceneGroup(sceneId) << 1) + 1];
                                                                }
                                                                break;
                                                            case 2:
                                                                try {
                                                                    navColumn = 1;
                                                                    if ((neighbourScene = gridData[findSceneGroup(sceneId)][navColumn]) != -1) {
                                                                        sceneId = neighbourScene;
                                                                        if (!tutorialOffered && sceneId == 1) {
                                                                            sceneId = 2;
                                                                        }
                                                                        cursorX = itemPositions[findSceneGroup(sceneId) << 1];
                                                                        cursorY = itemPositions[(findSceneGroup(sceneId) << 1) + 1];
                                                                    }
                                                                    break;
                                                                } catch (Exception e) {
                                                                    System.out.println("input ex  " + e);
                                                                    break;
                                                                }
                                                            case 4:
                                                                navColumn = 2;
                                                                debug = 3;
                                                                if ((neighbourScene = gridData[findSceneGroup(sceneId)][navColumn]) != -1) {
                                                                    sceneId = neighbourScene;
                                                                    if (!tutorialOffered && sceneId == 1) {
                                                                        sceneId = 2;
                                                                    }
                                                                    cursorX = itemPositions[findSceneGroup(sceneId) << 1];
                                                                    cursorY = itemPositions[(findSceneGroup(sceneId) << 1) + 1];
                                                                }
                                                                break;
                                                            case 8:
                                                                navColumn = 3;
                                                                debug = 4;
                                                                neighbourScene = gridData[findSceneGroup(sceneId)][navColumn];
                                                                debug = 5;
                                                                if (neighbourScene != -1) {
                                                                    sceneId = neighbourScene;
                                                                    if (!tutorialOffered && sceneId == 1) {
                                                                        sceneId = 2;
                                                                    }
                                                                    cursorX = itemPositions[findSceneGroup(sceneId) << 1];
                                                                    cursorY = itemPositions[(findSceneGroup(sceneId) << 1) + 1];
                                                                }
                                                                break;
                                                            case 16:
                                                            case 4096:
                                                                // Scene 0 is entered without an unlock test. Every
                                                                // other scene needs the group before it to be
                                                                // unlocked; if it is not, the key does nothing.
                                                                if (sceneId == 0) {
                                                                    clearImageCache();
                                                                    spawnIndex = 0;
                                                                    loader.loadPhase(18, false);
                                                                    enterStage((byte) 0, (byte) 15);
                                                                    break;
                                                                }
                                                                if (achievements.isUnlocked(findSceneGroup(sceneId) - 1)) {
                                                                    if (sceneId == 1) {
                                                                        // Scene 1 asks once more in navMode 2 instead of
                                                                        // loading straight away. There, 16 or 4096 keeps
                                                                        // scene 1 and 8192 switches to scene 2.
                                                                        navMode = 2;
                                                                    } else {
                                                                        resetKeyStates();
                                                                        clearImageCache();
                                                                        spawnIndex = 0;
                                                                        loader.loadPhase(18, false);
                                                                        enterStage((byte) 0, (byte) 15);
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
                                                        switch (activeSkill) {
                                                            case 16:
                                                            case 4096:
                                                                loader.loadPhase(3, true);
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
                                                        switch (activeSkill) {
                                                            case 16:
                                                            case 4096:
                                                                sceneId = 1;
                                                                resetKeyStates();
                                                                clearImageCache();
                                                                spawnIndex = 0;
                                                                loader.loadPhase(18, false);
                                                                enterStage((byte) 0, (byte) 15);
                                                                break;
                                                            case 8192:
                                                                sceneId = 2;
                                                                resetKeyStates();
                                                                clearImageCache();
                                                                spawnIndex = 0;
                                                                loader.loadPhase(18, false);
                                                                enterStage((byte) 0, (byte) 15);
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
                                                    // While flag 16 is held, each pass moves pourAmount
                                                    // from attribute 6 into damageTable for the current
                                                    // entry. This needs attribute 6 above 0 and the
                                                    // level below 6. The state update turns the total
                                                    // into the bar width and the level.
                                                    if (isFlagSet(16) && player.attributes[6].value > 0 && Hero.levels[currentLevel] < 6) {
                                                        damageTable[currentLevel] += pourAmount;
                                                        player.attributes[6].addLimited(-pourAmount);
                                                    }
                                                    switch (key) {
                                                        case 4:
                                                        case 8:
                                                            adjustCounters(0, 2, key);
                                                            // currentLevel takes cursor after
                                                            // adjustCounters, so the bar then uses that entry's
                                                            // own damageTable total.
                                                            currentLevel = cursor;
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
                                                            if (Hero.levels[currentLevel] < 6) {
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
                                            switch (barDone) {
                                                case 0:
                                                    // Works the same as the case above, for the single
                                                    // defence entry, which keeps its total in
                                                    // damageTable[3] and its done mark in flags[3].
                                                    if (isFlagSet(16) && player.attributes[6].value > 0 && Hero.mainEquipLevel[0] < 6) {
                                                        damageTable[3] += pourAmount;
                                                        player.attributes[6].addLimited(-pourAmount);
                                                    }
                                                    switch (activeSkill) {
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
                                                    switch (activeSkill) {
                                                        case 16:
                                                            if (Hero.mainEquipLevel[0] < 6) {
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
                                                    switch (activeSkill) {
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
                                        enterStage((byte) 16, (byte) 1);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 16:
                                // 4096 goes back to the saved nextGameState and nextAState,
                                // restarting the music when musicOn is true. The gameplay states
                                // 0, 14 and 15 also set playerReady.
                                if (activeSkill == 4096) {
                                    if (musicOn) {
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
                                    spawnIndex = 0;
                                    changeScene((byte) 18, (byte) 2);
                                }
                                break;
                            case 1:
                                tickAll(effects);
                                // Once frameCount reaches 64 the scene changes. battleStage 16
                                // also prepares stage 60 and enters state 16.
                                if (frameCount >= 64) {
                                    loadComplete = false;
                                    changeScene((byte) 9, (byte) 9);
                                    System.out.println(" changeNextState = " + battleStage);
                                    switch (battleStage) {
                                        case 16:
                                            initActors(60);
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
                                        // The text rises by textScrollSpeed on each pass from 240. With
                                        // textScrollSpeed at 2 it is below -50 after 146 passes, and
                                        // startIntro runs on the pass after that.
                                        if (textY < -50) {
                                            startIntro();
                                            break;
                                        }
                                        textY -= textScrollSpeed;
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
                                                            + player.attributes[16].value);
                                                    // The bonus round, state 14, needs attribute 16
                                                    // above 0; otherwise play returns to state 0.
                                                    if (player.attributes[16].value > 0) {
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
                                                // updateMechanisms runs only in scene 60, and doors
                                                // tick only in scene 33.
                                                if (sceneId == 60) {
                                                    updateMechanisms();
                                                }
                                                debug = 3;
                                                updateCamera();
                                                debug = 4;
                                                updateGameControl();
                                                debug = 5;
                                                updatePet();
                                                tickAll(bullets);
                                                tickAll(effects);
                                                if (sceneId == 33) {
                                                    tickAll(doors);
                                                }
                                                debug = 6;
                                                tickAll(npcs);
                                                tickAll(platforms);
                                                tickAll(enemies);
                                                updateOtherInfo();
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
                                        updatePet();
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
                                        tickAll(effects);
                                        updateDemo();
                                        break;
                                    case 9:
                                        tickAll(mapEffects);
                                        tickAll(effectPool);
                                        tickAll(actors);
                                        tickAll(effects);
                                        tickAll(enemies);
                                        // barsClosing is set on the pass where blinkCounter reads more
                                        // than waitLimit. With waitLimit 100 that is the 102nd
                                        // pass, and the counter then restarts from 0.
                                        if (blinkCounter++ > waitLimit) {
                                            barsClosing = true;
                                            blinkCounter = 0;
                                        }
                                        tickAll(effects);
                                        tickAll(platforms);
                                        updateDemo();
                                        break;
                                    case 12:
                                        // Counts the passes that the input waits for (5).
                                        pulseTick++;
                                        player.update();
                                        tickAll(effects);
                                        break;
                                    case 14:
                                        if (reelsSpinning) {
                                            updateReels();
                                        }
                                        break;
                                    case 16:
                                        tickAll(actors);
                                        updateMechanisms();
                                        updateCamera();
                                        updateGameControl();
                                        tickAll(bullets);
                                        tickAll(sprites);
                                        tickAll(npcs);
                                        tickAll(mapEffects);
                                        tickAll(effects);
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
                                            // pourAmount is a fiftieth of it. Level 2 with factor
                                            // 100 gives a cost of 200 and a pourAmount of 4, so a
                                            // full bar takes 50 passes of holding. A cost under 50
                                            // gives pourAmount 0. A cost of 0 makes the division
                                            // below throw, and the catch at the end of the update
                                            // logs it.
                                            pourAmount = (upgradeCost = Hero.levels[currentLevel] * Hero.costFactors[currentLevel]) / 50;
                                            // At level 6 the total is pinned to the cost, so the
                                            // bar is drawn full.
                                            if (Hero.levels[currentLevel] >= 6) {
                                                damageTable[currentLevel] = upgradeCost;
                                            }
                                            // The bar width scales to barLength; barLength 80, a
                                            // total of 100 and a cost of 200 give 40. A full bar
                                            // raises the level, which is held at 6.
                                            if ((attackBarWidth = barLength * damageTable[currentLevel] / upgradeCost) >= barLength) {
                                                if (Hero.levels[currentLevel] >= 6) {
                                                    Hero.levels[currentLevel] = 6;
                                                } else {
                                                    Hero.levels[currentLevel]++;
                                                    // The bonus grows by the new level times 5, so going
                                                    // from level 2 to 3 adds 15.
                                                    Hero.bonuses[currentLevel] += Hero.levels[currentLevel] * 5;
                                                }
                                            }
                                        }
                                        break;
                                    case 21:
                                        if (barDone == 0) {
                                            pourAmount = (upgradeCost = Hero.mainEquipLevel[0] * Hero.defenceFactors[0]) / 50;
                                            if (Hero.mainEquipLevel[0] >= 6) {
                                                damageTable[3] = upgradeCost;
                                            }
                                            // The same bar as the entry upgrade above, for the
                                            // defence entry.
                                            if ((barWidth = barLength * damageTable[3] / upgradeCost) >= barLength) {
                                                if (Hero.mainEquipLevel[0] >= 6) {
                                                    Hero.mainEquipLevel[0] = 6;
                                                } else {
                                                    Hero.mainEquipLevel[0]++;
                                                    // Subtraction binds tighter than the shift, so this
                                                    // is (level - 1) * 2. Reaching level 3 gives 4,
                                                    // which is added to defenceBonuses[0] and to the
                                                    // base of attribute 4.
                                                    Hero.tempDefence = (short) (Hero.mainEquipLevel[0] - 1 << 1);
                                                    Hero.defenceBonuses[0] += Hero.mainEquipLevel[0] - 1 << 1;
                                                    player.attributes[4].value += Hero.tempDefence;
                                                    System.out.println("Actor.tempDefence=  " + Hero.tempDefence
                                                            + ",perObj.pro[PRO_DEFENCE].proBaseValue"
                                                            + player.attributes[4].value);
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
                                // before enterStage(16, 1).
                                if (textY < -70) {
                                    enterStage((byte) 16, (byte) 1);
                                    break;
                                }
                                textY -= textScrollSpeed;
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

    /*
     * 游戏主屏幕：继承自 Canvas 并实现 Runnable。
     */
	static byte[] levelTable;
	private static short[] creditTimes;
	/** 自动卷屏加速的分段位置 */
	private static short[] scrollLimits;
	static byte[] sceneTable;
	static byte[] sharedData;
	byte[] itemBytes;
	short[] itemShorts;
	byte[] stateBytes;
	/** 老虎机奖励表：[结果][属性索引, 增加值] */
	private static byte[][] rewardTable;
	/** 镜头超前距离 */
	private static final short[] fieldLimits = {160, 130, 130, 130, 130, 140};
	Image[] frameImages;
	boolean musicOn;
	private byte demoId;
	private int creditTimer;
	private int phaseTimer;
	private int fadeTimer;
	boolean hudVisible;
	private int demoValue;
	private boolean reelsIdle;
	static byte[] soundTable;
	static byte difficulty;
	static byte chapter;
	private int[] reelSpinTimes;
	private int scrollTick;
	static byte scrollSpeed;
	static boolean[] unlockFlags;
	Image panelImage;
	static boolean vibrationOn;
	Image[] menuIcons;
	public static int frameTick;
	static boolean resourcesLoaded;
	private boolean[] reelStopped;
	private static byte[] missionRanges;
	static short cameraLeftBound = -1;
	static boolean loadComplete;
	private static int pausePage;
	public static int pauseCursor;
	private int[] focusBounds = new int[4];
	private int focusX;
	private int focusY;
	public static int pauseScroll;
	private int infoFadeLevel;
	private static int[] reelResults;
	private int easeBaseX;
	private static short bonusDisplay;
	private int[] reelSlowTimes;
	private boolean slotOver;
	private int slotTimer;
	static short slotCredits;
	private static int slotResult;
	private static final int[] reelSpeeds;
	private int[] reelStopTimes;
	/**
	 * Volatile, so a write from another thread is seen by the loop; while it is false, a 16 press
	 * in state 14 starts the bonus round instead of stopping a reel.
	 */
	private volatile boolean reelsSpinning;
	private boolean[] reelRunning;
	private byte shakeTableX;
	private short shakeStepX = -1;
	private short shakeStepY = -1;
	private byte shakeTableY;
	private static boolean[] reelHeld;
	static short slotBet;
	private boolean slotWon;
	private int reelLength;
	private int[] reelPositions;
	static boolean cameraFollow = false;

	/** 镜头跟随：场景 3 为自动卷屏，其余场景跟随镜头目标 */
	private void updateCamera()
	{
		if (sceneId == 3)
		{
			if (gameState != 4)
			{
				// Scrolling stops while the player is in state 14 or 22. Debug mode sets action 14
				// below when the left edge passes the player.
				if (player.action == 14 || player.action == 22)
				{
					return;
				}
				// Scene 3 scrolls by itself, and scrollSpeed is the speed in px per frame. Before
				// the first limit the speed is fixed at 2. After it, the speed goes up by 1 every
				// 10 frames, capped at 6, then capped at 10 past the second limit.
				if (cameraX < scrollLimits[0])
				{
					scrollSpeed = 2;
					cameraX += scrollSpeed;
				} else if (cameraX < scrollLimits[1])
				{
					if (scrollTick++ % 10 == 0 && scrollSpeed < 6)
					{
						scrollSpeed++;
					}
					cameraX += scrollSpeed;
				} else
				{
					if (scrollTick++ % 10 == 0 && scrollSpeed < 10)
					{
						scrollSpeed++;
					}
					cameraX += scrollSpeed;
				}
				// Outside debug mode, player.baseX is held 16 px inside the left edge while
				// scrolling pushes it along, and 16 px inside the right edge when it runs ahead.
				if (player.baseX - 16 <= cameraX)
				{
					if (!debugMode)
					{
						hero.baseX = cameraX + 16;
					} else if (cameraX >= player.baseX + 16)
					{
						player.setStat(0, 0);
						player.setAction((byte) 14);
					}
				} else if (player.baseX + 16 >= cameraX + 320)
				{
					hero.baseX = cameraX + 320 - 16;
				}
			}
			if (cameraX < 0)
			{
				cameraX = 0;
			}
			// Maps are counted in 16 px tiles, and the view is 320x240. The right clamp runs after
			// the zero clamp, so a map narrower than 320 px gives a negative cameraX.
			if (cameraX + 320 > mapWidth << 4)
			{
				cameraX = (mapWidth << 4) - 320;
			}
			if (!player.landed)
			{
				cameraY = cameraTarget.baseY - 100;
			}
			if (cameraY < 0)
			{
				cameraY = 0;
			}
			if (cameraY + 240 > mapHeight << 4)
			{
				cameraY = (mapHeight << 4) - 240;
			}
			// Shake is applied after clamping, so it can move the view past the map edge for a
			// frame. It shifts the player's previous position by the same amount.
			applyShakeOffsets();
			return;
		} else if (sceneId == 60)
		{
			if (autoPlay)
			{
				return;
			}
			if (cameraFollow)
			{
				// The look-ahead grows by 8 px per frame up to fieldLimits[0] (160). At 160, the
				// target is centred whichever way it faces.
				cameraBias += 8;
				if (cameraBias >= fieldLimits[0])
				{
					cameraBias = fieldLimits[0];
				}
				if (!easingCamera)
				{
					// Facing 1 puts the target 320-cameraBias px from the left edge. Any other
					// facing puts it cameraBias px from the left edge.
					cameraX = cameraTarget.facingBits == 1
							? cameraTarget.baseX + cameraBias - 320 : cameraTarget.baseX - cameraBias;
				} else
				{
					// This eases the camera toward the follow position by 4 px per frame, relative
					// to the last base X stored in easeBaseX. Once the offset is reached, easing
					// stops and plain following resumes.
					int target = cameraTarget.facingBits == 1
							? cameraTarget.baseX + cameraBias - 320 - easeBaseX
							: cameraTarget.baseX - cameraBias - easeBaseX;
					if (target > 0)
					{
						if (easeOffset < target)
						{
							easeOffset += 4;
						} else
						{
							easingCamera = false;
							easeOffset = target;
						}
					} else
					{
						if (easeOffset > target)
						{
							easeOffset -= 4;
						} else
						{
							easingCamera = false;
							easeOffset = target;
						}
					}
					cameraX = easeBaseX + easeOffset;
				}
			}
			if (cameraX < 0)
			{
				cameraX = 0;
			}
			if (cameraX + 320 > mapWidth << 4)
			{
				cameraX = (mapWidth << 4) - 320;
			}
			cameraY = cameraTarget.baseY - 120;
			if (cameraY < 0)
			{
				cameraY = 0;
			}
			if (cameraY + 240 > mapHeight << 4)
			{
				cameraY = (mapHeight << 4) - 240;
			}
			applyShakeOffsets();
			return;
		}
		if (autoPlay)
		{
			return;
		}
		cameraBias += 8;
		if (cameraBias >= fieldLimits[0])
		{
			cameraBias = fieldLimits[0];
		}
		if (!easingCamera)
		{
			cameraX = cameraTarget.facingBits == 1
					? cameraTarget.baseX + cameraBias - 320 : cameraTarget.baseX - cameraBias;
		} else
		{
			int target = cameraTarget.facingBits == 1
					? cameraTarget.baseX + cameraBias - 320 - easeBaseX
					: cameraTarget.baseX - cameraBias - easeBaseX;
			if (target > 0)
			{
				if (easeOffset < target)
				{
					easeOffset += 4;
				} else
				{
					easingCamera = false;
					easeOffset = target;
				}
			} else
			{
				if (easeOffset > target)
				{
					easeOffset -= 4;
				} else
				{
					easingCamera = false;
					easeOffset = target;
				}
			}
			cameraX = easeBaseX + easeOffset;
		}

		// 镜头左右边界限制
		if (cameraLeftBound != -1 || cameraRightBound != -1)
		{
			if (cameraX < (cameraLeftBound + 16))
			{
				cameraX = easeBaseX = (cameraLeftBound + 16);
			} else
			{
				easeBaseX = cameraX;
			}
			if (cameraX + 320 >= cameraRightBound)
			{
				cameraX = easeBaseX = (cameraRightBound - 320);
			} else
			{
				easeBaseX = cameraX;
			}
		}

		if (cameraX < 0)
		{
			cameraX = 0;
		}
		if (cameraX + 320 > mapWidth << 4)
		{
			cameraX = (mapWidth << 4) - 320;
		}
		cameraY = cameraTarget.baseY - 120;

		if (cameraY < 0)
		{
			cameraY = 0;
		}
		if (cameraY + 240 > mapHeight << 4)
		{
			cameraY = (mapHeight << 4) - 240;
		}
		applyShakeOffsets();
	}

	final void setPlayerPosition(int x, int y)
	{
		player.positionX = player.baseX = x;
		player.positionY = player.baseY = y;
	}

	/** 设置震屏：水平/垂直震动表及剩余步数 */
	public final void setShake(int tableX, int tableY, int stepsX, int stepsY)
	{
		shakeTableX = (byte) tableX;
		shakeTableY = (byte) tableY;
		shakeStepX = (short) stepsX;
		shakeStepY = (short) stepsY;
	}

	final void flipScrollPosition()
	{
		// Mirrors the look-ahead. For example, 40 becomes 280, and the next camera update caps it
		// back at 160.
		cameraBias = (short) (320 - cameraBias);
	}

	/** 老虎机转轮更新，全部停下后结算奖励 */
	private void updateReels()
	{
		reelsIdle = true;
		// The phases run in priority order: held running, full-speed spin, one-slower spin, then
		// the easing stop.
		for (int i = 0; i < 3; i++)
		{
			if (!reelStopped[i])
			{
				if (reelRunning[i])
				{
					reelsIdle = false;
					advanceReel(i, reelSpeeds[i]);
				} else if (reelSpinTimes[i] > 0)
				{
					reelsIdle = false;
					advanceReel(i, reelSpeeds[i]);
					reelSpinTimes[i]--;
				} else if (reelSlowTimes[i] > 0)
				{
					reelsIdle = false;
					advanceReel(i, reelSpeeds[i] - 1);
					reelSlowTimes[i]--;
				} else if (reelStopTimes[i] > 0)
				{
					reelsIdle = false;
					// Rounds the remaining stop time up to a whole quarter, so the reel slows down
					// but still moves while any time is left. Times 8, 5 and 1 give steps of 2, 2
					// and 1.
					advanceReel(i, (reelStopTimes[i] + 4 - 1) / 4);
					reelStopTimes[i]--;
				}
			}
		}
		// This stays true only when every reel is stopped or has used up all its timers. Rewards
		// are paid once, on that frame.
		if (reelsIdle)
		{
			reelsSpinning = false;
			if (slotWon)
			{
				switch (slotResult)
				{
					case 0:
					case 1:
					case 2:
					case 3:
					case 5:
						player.attributes[rewardTable[slotResult][0]].value += rewardTable[slotResult][1];
						break;
					case 4:
						player.attributes[rewardTable[slotResult][0]].value += rewardTable[slotResult][1];
						// Integer division of the bet. With stat 16 at 10 and bet 5, the display
						// is 8 and credits become 15.
						bonusDisplay = (short) (player.attributes[16].value - slotBet / 2);
						slotCredits = (short) ((player.attributes[16].value << 1) - slotBet);
						break;
					default:
						break;
				}
				// On a win where the three reels are not all equal, stat 6 also gets 30.
				if (reelResults[0] != reelResults[1] || reelResults[1] != reelResults[2])
				{
					player.attributes[6].value += 30;
				}
			}
		}
	}

	/** 老虎机开始新一轮转动 */
	private void spinSlot()
	{
		// The first press after a win only clears the win flag, and the next press spins.
		if (!slotWon)
		{
			// When credits run out, stat 16 ends at 0 and the machine is over. After that, every
			// press does nothing.
			if (slotCredits <= 0)
			{
				if (player.attributes[16].value > 0)
				{
					player.attributes[16].value--;
				}
				player.attributes[16].value = 0;
				slotOver = true;
				slotBet = 0;
			}
			if (!slotOver)
			{
				slotCredits--;
				slotBet++;
				bonusDisplay = (short) (player.attributes[16].value - slotBet / 2);
				slotTimer = 0;
				reelsSpinning = true;
				for (int i = 0; i < reelHeld.length; i++)
				{
					reelHeld[i] = false;
					reelRunning[i] = true;
				}
				for (int i = 0; i < reelResults.length; i++)
				{
					reelResults[i] = 0;
				}
				return;
			}
			return;
		}
		slotWon = false;
	}

	private void advanceReel(int reel, int step)
	{
		// Positions wrap at reelLength. For example, position 30 plus step 5 on a 32-long reel
		// gives 3.
		reelPositions[reel] = (reelPositions[reel] + step) % reelLength;
	}

	/** 进入暂停：保存当前状态后切到状态 16 */
	final void onPause()
	{
		if (musicOn)
		{
			GameLoader.stopMusic(false);
		}
		// If already paused, this only mutes. The saved states are not overwritten.
		if (menuState != 16)
		{
			nextGameState = gameState;
			nextAState = menuState;
			pausePage = 0;
			pauseScroll = 0;
			pauseCursor = 0;
			changeScene((byte) 16, (byte) 16);
		}
	}

	private void updateMechanisms()
	{
		if (events != null)
		{
			for (int i = 0; i < events.length; i++)
			{
				if (events[i].isActive())
				{
					events[i].update();
				}
			}
		}
	}

	/** 触发场景事件 */
	public final void triggerEvent(int type, int id)
	{
		// An id of -1 means there is no target.
		if (id != -1)
		{
			switch (type)
			{
				case 0:
					events[id].setFlipped(!events[id].isFlipped());
					focusX = events[id].getPhase();
					focusY = events[id].getLayer() + events[id].getHealth();
					focusBounds = events[id].getBounds();
					return;
				case 1:
					if (platforms[id].active)
					{
						platforms[id].active = !platforms[id].active;
					}
					focusX = platforms[id].baseX;
					focusY = platforms[id].baseY + platforms[id].hitHeight;
					focusBounds = platforms[id].getBounds();
					return;
				case 2:
				{
					Spawner item = items[id];
					// Any nonzero state becomes 0.
					item.state = (byte) (item.state == 0 ? 1 : 0);
					return;
				}
				case 3:
				case 6:
				case 12:
					events[id].setBlocked(true);
					return;
				case 4:
					enabled = !enabled;
					break;
				case 5:
					events[id].setDelay(5);
					return;
				case 7:
					events[id].setDelay(1);
					return;
				case 8:
					events[id].setDelay(events[id].getScore());
					return;
				case 9:
				{
					// 高 4 位为起始索引，低 4 位为结束索引
					int from = id >> 4;
					int to = id & 0xf;
					for (int i = from; i <= to; i++)
					{
						events[i].setStage(events[i].getLayer() + i * 100);
					}
					return;
				}
				case 10:
					// Frames loop over the item's animation, first to last frame, both included.
					if (platforms[id].frameIndex >= GameLoader.animationFrames[platforms[id].state][platforms[id].animation].length - 1)
					{
						platforms[id].frameIndex = 0;
						return;
					}
					platforms[id].frameIndex++;
					return;
				case 11:
					System.out.println("autoId = " + id);
					if (id == 5 && sceneId == 1)
					{
						events[id].setLocked(true);
					}
					events[id].setBlocked(true);
					return;
				default:
					break;
			}
		}
	}

	/** 垂直震屏，震动结束时返回 true */
	public final boolean shakeVertical()
	{
		cameraY = cameraTarget.baseY - 120;
		if (cameraY < 0)
		{
			cameraY = 0;
		}
		if (cameraY > (mapHeight << 4) - 240)
		{
			cameraY = (mapHeight << 4) - 240;
		}
		// Shake steps count down to 0 and index Renderer.shakeY[table][step], so the start step must
		// be inside that row. -1 means no shake.
		if (shakeStepY >= 0)
		{
			cameraY -= Renderer.shakeY[shakeTableY][shakeStepY];
			player.prevY -= Renderer.shakeY[shakeTableY][shakeStepY];
			shakeStepY--;
			return false;
		}
		return true;
	}

	private void updateTransition()
	{
		// Waits until phaseTimer reaches 8 before acting. This method does not reset it.
		if (phaseTimer < 8)
		{
			phaseTimer++;
			return;
		}
		int debug = 0;
		try
		{
			debug = 1;
			if (battleStage == 4)
			{
				if (continuing)
				{
					debug = 2;
					initParticles();
					initData();
					debug = 3;
					debug = 4;
					spawnIndex = 0;
					debug = 5;
					enterStage((byte) 0, (byte) 15);
					debug = 6;
					return;
				}
				changeScene(battleStage, battleStage);
			} else
			{
				if (battleStage != 16)
				{
					changeScene(battleStage, battleStage);
					return;
				}
				enterStage((byte) 16, (byte) 1);
			}
		} catch (Exception e)
		{
			System.out.println("updateEffect error =  " + e + " debug = " + debug);
		}
	}

	/** 游戏中的更新 */
	private void updateGaming()
	{
		int debug = 0;
		try
		{
			debug = 1;
			// The camera is updated after every object, so it follows this frame's final
			// positions. The exit check runs last.
			tickAll(effects);
			debug = 2;
			updateGameControl();
			debug = 3;
			tickAll(bullets);
			tickAll(bulletPool);
			tickAll(npcs);
			tickAll((Sprite2[]) null);
			debug = 4;
			tickAll(actors);
			updatePet();
			debug = 5;
			tickAll(effectPool);
			tickAll(enemies);
			updateMechanisms();
			tickAll((Sprite2[]) null);
			tickAll((Sprite2[]) null);
			tickAll(decorations);
			tickAll(mapEffects);
			tickAll(platforms);
			tickAll(items);
			updateCamera();
			checkExit();
		} catch (Exception e)
		{
			System.out.println("updateGaming error " + e + " debug  " + debug);
		}
	}

	/** 滚动背景偏移 */
	private void scrollCredits()
	{
		if (mapScroll[0] > mapImages[0].getHeight())
		{
			mapScroll[0] = 1;
		} else
		{
			mapScroll[0]++;
		}
		if (mapScroll[1] > mapImages[1].getHeight())
		{
			mapScroll[1] = 2;
		} else
		{
			mapScroll[1] = mapScroll[1] + 2;
		}
		// The third offset wraps after 960 px, which is 15 rows of 64 px. A row (marker frame) is
		// added at most once per call, so one row passes every 8 frames.
		if (mapScroll[2] > 960)
		{
			mapScroll[2] = 8;
			markerFrame = 0;
		} else
		{
			mapScroll[2] = mapScroll[2] + 8;
		}
		if (mapScroll[2] > 64 * markerFrame)
		{
			markerFrame++;
		}
	}

	// 资源加载中心
	private void updateLoading()
	{
		int debug = 0;
		try
		{
			debug = 1;
			tickAll(effects);
			debug = 2;
			if (loadComplete)
			{
				debug = 3;
				// The scene is built only on the call where frameCount is exactly 10.
				if (frameCount == 10)
				{
					loadComplete = false;
					changeScene((byte) 9, (byte) 9);
					switch (battleStage)
					{
						case 0:
						{
							byte map = sceneId;
							int gamingDebug = 0;
							try
							{
								Vector vector = new Vector();
								int actorDebug = 0;
								try
								{
									actorDebug = 1;
									int playerDebug = 0;
									try
									{
										playerDebug = 1;
										resetCamera();
										playerDebug = 2;
										// Spawn points are packed into one int: bits 21–31 hold x,
										// bits 10–20 hold y (each 0–2047), and bit 0 holds facing.
										// For example, x=100, y=200, facing 1 is stored as
										// (100<<21)|(200<<10)|1.
										player.baseX = player.positionX = (GameLoader.spawnPoints[spawnIndex] >> 21) & 0x7FF;
										player.baseY = player.positionY = (GameLoader.spawnPoints[spawnIndex] >> 10) & 0x7FF;
										player.setFacing((byte) 0, (byte) (GameLoader.spawnPoints[spawnIndex] & 1));
										playerDebug = 3;
										if (sceneId == 3)
										{
											playerDebug = 6;
											player.animType = 18;
											player.setAction((byte) 51);
										} else
										{
											if (sceneId == 4)
											{
												player.animType = 0;
											}
											playerDebug = 5;
											player.setAction((byte) 0);
										}
										playerDebug = 4;
										System.out.println("----------------->pet.isLive=  " + partner.engaged);
										if (continuing && partner.engaged)
										{
											partner.launchFrom(player.baseX - (player.facingBits == 1 ? 20 : -20), player.baseY - 30, 21,
													partner.animType, 1, 37);
										}
										if (partner.engaged)
										{
											setCursorPos(player.baseX - (player.facingBits == 1 ? 20 : -20), player.baseY - 30);
										}
										playerDebug = 5;
										playerReady = true;
										player.visible = true;
										barsClosing = false;
										player.jumpAttackCount = 0;
										frameCount = 0;
									} catch (Exception e)
									{
										System.out.println("initPlayer = " + e + ",debug  = " + playerDebug);
									}
									actorDebug = 2;
									if (GameLoader.monsterData != null)
									{
										// Only monsters whose column 5 matches the current map are
										// created.
										Enemy.bossCount = 0;
										for (int i = 0; i < GameLoader.monsterData.length; i++)
										{
											if (map == GameLoader.monsterData[i][5])
											{
												vector.addElement(new Enemy(1, i, 0));
											}
										}
									}
									actorDebug = 3;
									if (GameLoader.eventData != null)
									{
										for (int i = 0; i < GameLoader.eventData.length; i++)
										{
											vector.addElement(new Enemy(2, i, 0));
										}
									}
									if (map == 0)
									{
										if (GameLoader.npcData != null)
										{
											if (MissionTracker.getState(MissionTracker.getCurrentMission()) == 1)
											{
												// Each mission has a pair of entries in missionRanges, at
												// indexes 2m and 2m+1. When the mission state is 1,
												// the next mission's pair is used. For mission 2
												// that is missionRanges[6] and [7] instead of [4] and [5].
												initMonsterRange((int) missionRanges[(MissionTracker.getCurrentMission() + 1) << 1],
														(int) missionRanges[((MissionTracker.getCurrentMission() + 1) << 1) + 1]);
											} else
											{
												initMonsterRange((int) missionRanges[MissionTracker.getCurrentMission() << 1],
														(int) missionRanges[(MissionTracker.getCurrentMission() << 1) + 1]);
											}
										}
									} else
									{
										if (GameLoader.npcData != null)
										{
											npcs = new Npc[GameLoader.npcData.length];
											// Scene 10 has no NPCs while mission 0 is in state 1.
											if (sceneId == 10 && MissionTracker.getState(0) == 1)
											{
												npcs = null;
											} else
											{
												for (int idx = 0; idx < npcs.length; idx++)
												{
													npcs[idx] = new Npc(idx);
												}
											}
										} else
										{
											npcs = null;
										}
									}
									actorDebug = 4;
									// A scene with waves starts its fight as it is built; the wave
									// minions can be hit while it runs (attackEnemy).
									Stage.current = LevelData.waveData != null ? new Stage() : null;
									loadWave = Stage.current != null;
									waveCount = spawnedCount = 0;
									if (GameLoader.mapLayers != null)
									{
										enemies = new Enemy[bonusSlotCount];
										for (int i = 0; i < enemies.length; i++)
										{
											if (enemies[i] == null)
											{
												enemies[i] = new Enemy();
											}
										}
									}
									actorDebug = 5;
									// The hero is appended last, so it is always the
									// final entry in actors.
									vector.addElement(hero);
									actorDebug = 6;
									actors = new Character[vector.size()];
									for (int i = 0; i < actors.length; i++)
									{
										actors[i] = (Character) vector.elementAt(i);
									}
								} catch (Exception e)
								{
									System.out.println(" init actor ex = " + e + " bug = " + actorDebug);
								}
								gamingDebug = 1;
								createMapObjects();
								gamingDebug = 2;
								initTraps();
								gamingDebug = 3;
								createBullets();
								initParticles();
								initEffects();
								gamingDebug = 4;
								resetLevel(map);
								GameLoader.saveSceneInfo();
								gamingDebug = 5;
								GameLoader.savePointInfo(player);
								gamingDebug = 6;
								GameLoader.savePersonInfo(player);
								gamingDebug = 7;
							} catch (Exception e)
							{
								System.out.println("initGameing error =  " + e + " debug = " + gamingDebug);
							}
							changeState((byte) 0);
							// -1 means no exit is pending. checkExit switches mode on any other
							// value.
							dropLevel = -1;
							break;
						}
						default:
							break;
					}
					frameCount = 0;
				}
			}
		} catch (Exception e)
		{
			System.out.println("updateLoading ex=  " + e + ", debug  " + debug);
		}
	}

	/** 更新镜头目标的附加信息（滚动、淡入、淡出），完成时返回 true */
	public final boolean updateOtherInfo()
	{
		int debug = 0;
		try
		{
			debug = 1;
			if (cameraTarget.demoState == -1)
			{
				return false;
			}
			debug = 2;
			switch (cameraTarget.demoState)
			{
				case 0:
					creditTimer++;
					scrollCredits();
					// The credits run until 50 frames past the last entry in creditTimes.
					if (creditTimer >= creditTimes[creditTimes.length - 1] + 50)
					{
						creditTimer = 0;
						return true;
					}
					return false;
				case 1:
					fadeTimer++;
					// fadeTimer is only reset when the fade ends, so after the first 5 frames
					// infoFadeLevel changes every frame. The level stays within 0–3.
					if (fadeTimer > 4)
					{
						infoFadeLevel++;
						if (infoFadeLevel >= 3)
						{
							infoFadeLevel = 3;
							fadeTimer = 0;
							return true;
						}
					}
					return false;
				case 2:
					fadeTimer++;
					if (fadeTimer > 4)
					{
						infoFadeLevel--;
						if (infoFadeLevel < 0)
						{
							infoFadeLevel = 0;
							fadeTimer = 0;
							return true;
						}
					}
					break;
				default:
					return false;
			}
			return false;
		} catch (Exception e)
		{
			System.out.println("updateother infor ex =  " + e + " debug = " + debug);
			return false;
		}
	}

	private void checkExit()
	{
		if (dropLevel != -1)
		{
			enterStage((byte) 0, (byte) 15);
		}
	}

	private void updatePet()
	{
		if (partner != null && partner.visible)
		{
			partner.update();
		}
	}

	/** 背景层滚动：自动滚动或随镜头视差滚动 */
	private void updateLayers()
	{
		if (animFrames != null)
		{
			for (int i = 0; i < animFrames.length; i++)
			{
				if (dirTable[i] != 0)
				{
					// Auto-scrolling layers wrap to 0 once they reach their spacing.
					rollOffsets[i] += rollSpeeds[i];
					if (rollOffsets[i] >= rollSpacing[i])
					{
						rollOffsets[i] = 0;
					}
				} else
				{
					// Parallax mode shifts the layer by the camera divided by a power of two. For
					// example, cameraX 400 with speed 2 gives 100.
					rollOffsets[i] = (short) (cameraX >> rollSpeeds[i]);
				}
			}
		}
	}

	/** 应用震屏偏移 */
	private void applyShakeOffsets()
	{
		if (shakeStepY >= 0)
		{
			cameraY -= Renderer.shakeY[shakeTableY][shakeStepY];
			player.prevY -= Renderer.shakeY[shakeTableY][shakeStepY];
			shakeStepY--;
		}
		if (shakeStepX >= 0)
		{
			cameraX -= Renderer.shakeX[shakeTableX][shakeStepX];
			player.prevX -= Renderer.shakeX[shakeTableX][shakeStepX];
			shakeStepX--;
		}
	}

	/** 演示镜头：99 为移向焦点，其余按演示表移动 */
	private void updateDemo()
	{
		try
		{
			updateGameControl();
			if (gateIndex == 99)
			{
				// Panning to the focus starts only after 20 frames in state 8. It stops once the
				// checked half-view touches the focus bounds or the view leaves the map.
				if (gameState == 8 && phaseTimer++ > 20)
				{
					int angle = Renderer.angleIndex(focusX - player.baseX, focusY - player.baseY);
					int stepX = 6 * GameLoader.sceneBytes[angle] >> 6;
					// Adding 10 to a 40-step angle index gives a quarter turn, so this is the
					// cosine component. A table value of 64 gives a 6 px step.
					int stepY = 6 * GameLoader.sceneBytes[(angle + 10) % 40] >> 6;
					cameraX += stepX;
					cameraY += stepY;
					int[] view = stepY < 0 ? new int[]{cameraX, cameraY + 120, 320, 120}
							: stepY > 0 ? new int[]{cameraX, cameraY, 320, 120}
							: stepX > 0 ? new int[]{cameraX, cameraY, 160, 240}
							: stepX < 0 ? new int[]{cameraX + 160, cameraY, 160, 240}
							: new int[]{cameraX, cameraY, 320, 240};
					if (!Sprite2.overlapsRect(view, focusBounds))
					{
						boolean inMap = cameraX >= 0 && cameraY >= 0 && cameraX + 320 <= mapWidth << 4
								&& cameraY + 240 <= mapHeight << 4;
						if (inMap)
						{
							return;
						}
					}
					changeState((byte) 9);
				}
				return;
			}
			if (gameState == 8)
			{
				byte dx = GameLoader.demoSteps[gateIndex][1];
				byte dy = GameLoader.demoSteps[gateIndex][2];
				byte end = GameLoader.demoSteps[gateIndex][4];
				waitLimit = GameLoader.demoSteps[gateIndex][5];
				phaseTimer++;
				// Demo rows hold dx, dy, start and end frame, and the passes state 9 waits. The
				// camera moves on frames start to end, both included, and state 9 begins at end.
				if (phaseTimer >= GameLoader.demoSteps[gateIndex][3] && phaseTimer <= end)
				{
					cameraX += dx;
					cameraY += dy;
				}
				if (phaseTimer >= end)
				{
					changeState((byte) 9);
				}
			}
		} catch (Exception e)
		{
			System.out.println("update demo error =  " + e);
		}
	}

    /*
     * Screen canvas. paint dispatches first on menuState and, while menuState is 9, on gameState;
     * coordinates assume a 320x240 screen.
     */
   static byte[] bytesA;
   byte pendingState2;
   private static String[] skillNames;
   boolean hasLoad;
   private int hintFrame;
   private static String[] pauseOptions;
   private int pageIndex;
   private int frameDelay;
   /**
    * Horizontal slide of the name strip, in steps of 20; reset to 0 once it reaches a multiple of
    * 60.
    */
   private static int scrollOffset;
   private int panelWidth;
   private static String[] settingNames;

   static {
      // Last scene id of each map area; area k + 1 is the first whose entry is not below sceneId.
      expTable = new byte[]{0, 10, 17, 24, 33, 41, 49, 59};
      // Reel symbol k shows frame k, so a reel stopped on value v shows and pays symbol v.
      colorTable = new int[]{0, 1, 2, 3, 4, 5};
      colorCycleLength = 6;
      reelSpeeds = new int[]{8, 8, 8};
      // Three equal symbols pay: HP, MP, gold, experience, one ticket, more gold.
      rewardTable = new byte[][]{{0, 50}, {1, 50}, {6, 100}, {5, 100}, {16, 1}, {6, 120}};
      // Full width of the upgrade bars drawn from x 78 (states 20 and 21).
      barLength = 164;
      blinkPattern = new byte[]{1, 1, 1, 0, 0, 0};
      customColor = new String[0];
      captions = new String[]{"New Game", "Continue", "Sound", "Help", "About", "Exit"};
      settingNames = new String[]{"Sound On", "Sound Off"};
      pauseOptions = new String[]{"Resume", "Sound", "Help", "Main Menu"};
      skillNames = new String[]{"Skill 1", "Skill 2", "Skill 3"};
      equipNames = new String[]{"Armor"};
      // Names of the six pets in the pet select grid (state 22).
      petNames = new String[]{"Pet 1", "Pet 2", "Pet 3", "Pet 4", "Pet 5", "Pet 6"};
      // Their descriptions, two parts split at '&'.
      petDescriptions = new String[]{"Pet:&follows and fights", "Pet:&follows and fights", "Pet:&follows and fights",
          "Pet:&follows and fights", "Pet:&follows and fights", "Pet:&follows and fights"};
      optionNames = new String[]{"Level", "Exp", "HP", "MP", "Attack", "Defense"};
      // Name colour of each speaker in the dialog box.
      colorPalette = new int[]{16777215, 16776960, 65535, 16744448, 16711935, 65280, 16711680, 16777215, 16777215};
      // Scene-0 NPC rows (first, last) shown during each mission 0..8: all five townspeople.
      missionRanges = new byte[]{0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4, 0, 4};
      // The scene-0 fire: one effectTable row of one part, texture 0 clipped by spriteRects rect 1.
      firePattern = new byte[]{0, 0};
      effectTable = new short[][]{{0, 1, 0, 0}};
      spriteRects = new short[]{0, 0, 16, 16};
      // HUD: weapon k shows column k of the weapon icons; the lost part of the health bar steps
      // from white to dark red.
      weaponSlots = new int[]{0, 1, 2};
      hpFlashColors = new int[]{16777215, 16744576, 4194304};
      // The scene-0 portal icon over the player: a small bob and the four frames of coinImages[66].
      shakeTable = new byte[]{0, -1, -2, -1};
      bodyFrames = new byte[]{0, 1, 2, 3};
   }

   /**
    * Every exception from drawing is caught and logged with both states. A failing frame is left
    * part-drawn and the next repaint tries again.
    */
   public final void paint(Graphics graphics) {
      try {
         graphics.setFont(font);
         // States 10 and 17 draw nothing here.
         switch(menuState) {
            case 0:
               // The logo, loaded by loadPhase(0), centred on black.
               graphics.setColor(0);
               graphics.fillRect(0, 0, 320, 240);
               graphics.drawImage(actImages[0], 160, 120, 3);
               break;
            case 10:
            case 17:
               break;
            case 1:
               drawLoading(graphics);
               break;
            case 2:
               // Anchor 20 is TOP|LEFT, 17 is TOP|HCENTER and 3 is HCENTER|VCENTER.
               graphics.drawImage(menuBackgrounds[0], 0, 0, 20);
               drawOutlinedText(graphics, GameLoader.labels[17],
                  getWidth() / 2, getHeight() / 2 - 30, 17, 10270463, 2713071);
               drawOutlinedText(graphics, GameLoader.labels[18], 10, 217, 20, 10270463, 2713071);
               drawOutlinedText(graphics, GameLoader.labels[19],
                  320 - font.stringWidth(GameLoader.labels[19]) - 10, 217, 20, 10270463, 2713071);
               break;
            case 3:
               if (dialogOpen) {
                  drawCaption(graphics);
                  Renderer.resetClip(graphics);
                  graphics.drawImage(gameOverImage, 0, 105, 20);
                  Renderer.drawClipped(graphics, 0, 0, gameOverImage.getWidth(),
                     gameOverImage.getHeight(), gameOverImage.getWidth(), 105, 1, gameOverImage);
                  Renderer.resetClip(graphics);
                  graphics.drawImage(dialogImages[0], 0, 240 - dialogImages[0].getHeight(), 20);
                  graphics.setColor(15067600);
                  graphics.drawString("重新开始游戏会覆盖原有记录", getWidth() / 2, 125, 17);
                  graphics.setColor(16777215);
                  graphics.drawString("确定", 5, 240 - font.getHeight() - 5, 20);
                  // The right label is placed by twice the width of one sample glyph because it is
                  // two glyphs wide.
                  graphics.drawString("取消", 320 - (font.stringWidth("刘") << 1) - 5, 240 - font.getHeight() - 5, 20);
               } else {
                  drawCaption(graphics);
               }
               break;
            case 4:
               graphics.drawImage(menuBackgrounds[0], 0, 0, 20);
               graphics.setColor(8026746);
               graphics.drawString(GameLoader.labels[30], getWidth() / 2, getHeight() / 2, 17);
               drawBottomIcon(graphics);
               break;
            case 5:
               graphics.drawImage(menuBackgrounds[0], 0, 0, 20);

               try {
                  Renderer.resetClip(graphics);
                  // The highlight follows the stored sound setting, not a cursor: 0 when on, 1
                  // when off. The marker's y, 113 + 36 * cellStep, uses the same 36-pixel row
                  // spacing.
                  cellStep = musicOn ? 0 : 1;

                  for (int i = 0; i < settingNames.length; i++) {
                     int color = i == cellStep ? 15725445 : 6316341;
                     drawOutlinedText(graphics, settingNames[i], getWidth() / 2,
                        (240 - digits[0].getHeight() >> 1) + 76 + i * 36, 17, 0, color);
                  }

                  graphics.drawImage(cachedImages[4], 60, 113 + 36 * cellStep, 20);
                  drawBottomIcon(graphics);
               } catch (Exception e) {
                  System.out.println("drawSetting =  " + e);
               }
               break;
            case 6:
               drawTextPages(graphics, GameLoader.itemSprites);
               break;
            case 7: {
               String[] lines = GameLoader.helpLines;
               String[] contact = {"客服电话：400-555-0199"};
               graphics.drawImage(menuBackgrounds[0], 0, 0, 20);
               graphics.setColor(16777215);
               graphics.drawString(contact[0], 160, 60, 17);
               // page number out of the page count
               graphics.drawString(String.valueOf(pageIndex + 1), 148, 207, 20);
               graphics.drawString("/", 160, 207, 20);
               // Rounds the page count up. 23 lines at 10 per page gives 3, and 20 lines gives 2.
               graphics.drawString(String.valueOf(lines.length % linesPerPage != 0 ? lines.length / linesPerPage + 1
                  : lines.length / linesPerPage), 170, 207, 20);
               int tick;
               // Yields 0, 1, 2, 0 and repeats. The two arrows shift by tick in opposite
               // directions, so they pulse apart by up to 2 pixels.
               if (pulseTick <= 2) {
                  tick = pulseTick++;
               } else {
                  tick = 0;
                  pulseTick = 0;
               }

               Renderer.drawClipped(graphics, 0, 0, 18, 21, 66 - tick + 40, 207, 1, cachedImages[6]);
               graphics.setClip(0, 0, 320, 240);
               graphics.drawImage(cachedImages[6], tick + 156 + 40, 207, 20);
               drawBottomIcon(graphics);
               break;
            }
            case 9:
               switch(gameState) {
                  case 0:
                  case 3:
                  case 4:
                  case 5:
                  case 8:
                  case 9:
                     drawGaming(graphics);
                     // animated key hint over the map
                     if (Hero.keyHint != null && Hero.keyHint[0] == 108 && Hero.keyHint[1] != 0) {
                        // Wraps before indexing, so the lookup below stays inside the frame
                        // sequence.
                        if (frameDelay > Renderer.frameIndexes[Hero.keyHint[1] - 48].length - 1) {
                           frameDelay = 0;
                        }

                        hintFrame = Renderer.frameIndexes[Hero.keyHint[1] - 48][frameDelay];

                        try {
                           short[] info = Renderer.hintParts[hintFrame];

                           // Each part takes four shorts. [0] and [1] give the transform through
                           // signQuadrant. abs([1]) - 1 is the picture index, so [1] is 1-based
                           // and carries a sign. [2] and [3] offset the part from the world
                           // position in keyHint[2] and keyHint[3].
                           for (int index = 0; index < info.length / 4; index++) {
                              int base = index << 2;
                              short[] p = Renderer.hintClips[Math.abs(info[base + 1]) - 1];
                              byte trans = Sprite2.signQuadrant(info[base], info[base + 1]);
                              Renderer.draw(graphics, p,
                                 Hero.keyHint[2] - cameraX + info[base + 2],
                                 Hero.keyHint[3] + info[base + 3] - cameraY, trans,
                                 actImages[28]);
                           }
                        } catch (Exception e) {
                           System.out.println(" drawKey paint = " + e + " pic = " + 0);
                        }

                        // Advances once per paint, so the hint's speed follows the repaint rate.
                        frameDelay++;
                     }
                     break;
                  case 1:
                     drawCredits(graphics);
                     break;
                  case 2:
                     drawGaming(graphics);
                     Renderer.resetClip(graphics);
                     graphics.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2, 3);
                     graphics.setColor(16777215);
                     graphics.drawString("再次挑战", getWidth() / 2, getHeight() / 2 - 15, 17);
                     graphics.drawString("退出游戏", getWidth() / 2, getHeight() / 2 + 15, 17);
                     graphics.drawImage(buttonImages[1], 97, 105 + cellStep * 30, 20);
                     break;
                  case 7: {
                     drawGaming(graphics);
                     graphics.setClip(0, 0, 320, 240);
                     // the panel opens by 8 pixels a frame; keys act once it is open
                     if (blinkIndex >= digits[0].getWidth() - 8) {
                        panelWidth = digits[0].getWidth();
                     } else {
                        blinkIndex += 8;
                        panelWidth = blinkIndex;
                     }

                     graphics.setClip(160 - panelWidth, 240 - digits[0].getHeight() >> 1, panelWidth << 1, digits[0].getHeight());
                     // The left half is drawn as is and the right half mirrored (transform 2)
                     // right after it, so the panel is twice the image width and centred.
                     graphics.drawImage(digits[0], (320 - (digits[0].getWidth() << 1)) / 2, (240 - digits[0].getHeight()) / 2, 20);
                     graphics.drawRegion(digits[0], 0, 0, digits[0].getWidth(), digits[0].getHeight(), 2,
                        (320 - (digits[0].getWidth() << 1)) / 2 + digits[0].getWidth(),
                        (240 - digits[0].getHeight()) / 2, 20);
                     int length = Renderer.names.length;
                     // A slide moves 20 pixels a frame. After three frames the offset reaches -60,
                     // the slide stops and the selection steps forward, wrapping to 0.
                     if (moveLeft && (scrollOffset -= 20) % 60 == 0) {
                        moveLeft = false;
                        scrollOffset = 0;
                        nameIndex = nameIndex != length - 1 ? nameIndex + 1 : 0;
                     }

                     // The same slide in the other direction; the selection steps back, wrapping
                     // to the last name.
                     if (moveRight && (scrollOffset += 20) % 60 == 0) {
                        moveRight = false;
                        scrollOffset = 0;
                        nameIndex = nameIndex != 0 ? nameIndex - 1 : length - 1;
                     }

                     // Adding length - 2 keeps the modulo non-negative while drawing from two
                     // names before the selection. With 5 names and selection 0, the columns show
                     // 3, 4, 0, 1, 2, each 60 pixels apart.
                     int count = length - 2;

                     for (int index = 0; index < length; index++) {
                        graphics.setColor(6316341);
                        graphics.drawString(
                           Renderer.names[(index + count + nameIndex) % length],
                           104 + (index - 2) * 60 + scrollOffset + 40, 44, 20);
                     }

                     graphics.setColor(15725445);
                     // Redraws the selected name in the highlight colour over its grey copy in the
                     // centre column.
                     graphics.drawString(Renderer.names[nameIndex], 104 + scrollOffset + 40, 44, 20);
                     // Arrows show only while the strip is at rest.
                     if (scrollOffset == 0) {
                        int tick;
                        if (pulseTick <= 2) {
                           tick = pulseTick++;
                        } else {
                           tick = 0;
                           pulseTick = 0;
                        }

                        Renderer.drawArrow(graphics, tick + 104 - 10 + 40, 54, 2, 15725445);
                        Renderer.drawArrow(graphics, 146 - tick + 40, 54, 3, 15725445);
                     }

                     // A 9-pixel strip of the panel image is drawn at each edge of the current
                     // opening.
                     Renderer.drawClipped(graphics, 0, 0, 9, digits[0].getHeight(), 160 - panelWidth,
                        240 - digits[0].getHeight() >> 1, 0, digits[0]);
                     Renderer.drawClipped(graphics, 0, 0, 9, digits[0].getHeight(), 160 + panelWidth - 9,
                        240 - digits[0].getHeight() >> 1, 1, digits[0]);
                     switch(subState) {
                        case 0:
                           switch(pauseSubPage) {
                              case 1:
                                 try {
                                    Renderer.resetClip(graphics);

                                    for (int i = 0; i < settingNames.length; i++) {
                                       int color = i == soundCursor ? 15725445 : 6316341;
                                       drawOutlinedText(graphics, settingNames[i], getWidth() / 2,
                                          (240 - digits[0].getHeight() >> 1) + 76 + i * 36, 17, 0, color);
                                    }

                                    graphics.drawImage(cachedImages[4], 60, 114 + 36 * soundCursor, 20);
                                 } catch (Exception e) {
                                    System.out.println("drawSetting =  " + e);
                                 }
                                 break;
                              case 2:
                                 drawTextPages(graphics, GameLoader.itemSprites);
                                 break;
                              case 4:
                                 graphics.setClip(0, 0, 320, 240);
                                 // Options appear only once the panel is fully open.
                                 if (panelWidth >= digits[0].getWidth()) {
                                    graphics.drawImage(menuBackgrounds[1], 96, 93 + cellStep * 24, 20);
                                    Renderer.drawClipped(graphics, 0, 0, menuBackgrounds[1].getWidth(), menuBackgrounds[1].getHeight(),
                                       196, 93 + cellStep * 24, 1, menuBackgrounds[1]);
                                    graphics.setClip(0, 0, 320, 240);

                                    for (int i = 0; i < 4; i++) {
                                       int color = i == cellStep ? 15725445 : 6316341;
                                       drawOutlinedText(graphics, pauseOptions[i], getWidth() / 2, 91 + i * 24, 17, 0, color);
                                    }
                                 }
                                 break;
                              default:
                                 break;
                           }
                           break;
                        case 3:
                           drawPauseItems(graphics);
                           break;
                        case 4:
                           drawStats(graphics);
                           break;
                        case 5:
                           drawPage(graphics, GameLoader.helpLines, 0);
                           break;
                        case 7:
                           drawSkills(graphics);
                           break;
                        default:
                           break;
                     }
                     break;
                  }
                  case 12:
                     drawGaming(graphics);
                     break;
                  case 13:
                     break;
                  case 14:
                     drawGaming(graphics);
                     drawReelScene(graphics);
                     break;
                  case 15:
                     drawGaming(graphics);
                     break;
                  case 16:
                  case 19: {
                     // step records the last stage reached, so the log names the failing draw. The
                     // values are not in drawing order: 14 falls between 5 and 6.
                     int step = 0;

                     try {
                        step = 1;
                        viewRect = getViewRect();
                        step = 2;
                        drawWorld(graphics);
                        step = 3;
                        drawMovers(graphics, platforms);
                        step = 4;
                        drawBackground(graphics);
                        // Layer layoutOffsets[0] is drawn under the actors and layoutOffsets[3]
                        // after flushFrame, on top.
                        drawOverlay(graphics, layoutOffsets[0], 25);
                        drawActors(graphics);
                        step = 5;
                        drawVisibleSprites(graphics, sprites);
                        step = 14;
                        drawEnemies(graphics, enemies);
                        drawPickups(graphics, effects);
                        step = 6;
                        drawNpcs(graphics, npcs);
                        step = 7;
                        drawIntroText(graphics);
                        Renderer.drawPopups(graphics);
                        drawOverlay(graphics, layoutOffsets[3], 25);
                        step = 8;
                     } catch (Exception e) {
                        System.out.println("draw  " + e + ",debug = " + step);
                     }
                     break;
                  }
                  case 17:
                     drawGaming(graphics);
                     drawMap(graphics);
                     break;
                  case 18:
                     switch(navMode) {
                        case 0:
                           drawSelectScene(graphics);
                           Renderer.resetClip(graphics);
                           String skip = GameLoader.labels[9];
                           String next = GameLoader.labels[11];
                           // Shadowed text: a black copy one pixel right and down, then the
                           // coloured copy.
                           graphics.setColor(0);
                           graphics.drawString(skip, 11, 220, 20);
                           graphics.setColor(14733480);
                           graphics.drawString(skip, 10, 219, 20);
                           graphics.setColor(0);
                           graphics.drawString(next, 320 - font.stringWidth(next) - 10 + 2 + 1, 220, 20);
                           graphics.setColor(14733480);
                           graphics.drawString(next, 320 - font.stringWidth(next) - 10 + 2, 219, 20);
                           break;
                        case 1:
                           drawSelectScene(graphics);
                           Renderer.resetClip(graphics);
                           graphics.drawImage(gameOverImage, 0, 30, 20);
                           Renderer.drawClipped(graphics, 0, 0, gameOverImage.getWidth(),
                              gameOverImage.getHeight(), gameOverImage.getWidth(), 30, 1, gameOverImage);
                           Renderer.resetClip(graphics);
                           graphics.drawImage(dialogImages[0], 0, 240 - dialogImages[0].getHeight(), 20);
                           graphics.setColor(15067600);
                           graphics.drawString("是否返回主界面？", getWidth() / 2, 50, 17);
                           graphics.setColor(16777215);
                           graphics.drawString("是", 5, 240 - font.getHeight() - 5, 20);
                           // The right label here is one glyph wide.
                           graphics.drawString("否", 320 - font.stringWidth("刘") - 5, 240 - font.getHeight() - 5, 20);
                           break;
                        case 2:
                           drawSelectScene(graphics);
                           Renderer.resetClip(graphics);
                           graphics.drawImage(gameOverImage, 0, 30, 20);
                           Renderer.drawClipped(graphics, 0, 0, gameOverImage.getWidth(),
                              gameOverImage.getHeight(), gameOverImage.getWidth(), 30, 1, gameOverImage);
                           Renderer.resetClip(graphics);
                           graphics.drawImage(dialogImages[0], 0, 240 - dialogImages[0].getHeight(), 20);
                           graphics.setColor(15067600);
                           graphics.drawString("是否进入教学关？", getWidth() / 2, 50, 17);
                           graphics.setColor(16777215);
                           graphics.drawString("是", 5, 240 - font.getHeight() - 5, 20);
                           graphics.drawString("否", 320 - font.stringWidth("刘") - 5, 240 - font.getHeight() - 5, 20);
                           break;
                        default:
                           break;
                     }
                     break;
                  case 20:
                     drawGaming(graphics);
                     Renderer.resetClip(graphics);
                     switch(barDone) {
                        case 0:
                           drawHeader(graphics, skillNames);
                           drawStatusPanel(graphics);
                           break;
                        case 1:
                           drawHeader(graphics, skillNames);
                           drawStatusPanel(graphics);
                           // currentLevel selects both the label and the matching levels entry,
                           // so the two arrays are read in step.
                           drawLevelUp(graphics, skillNames[currentLevel], Hero.levels[currentLevel]);
                           break;
                        case 2:
                           drawHeader(graphics, skillNames);
                           drawStatusPanel(graphics);
                           drawMaxLevel(graphics);
                           break;
                        default:
                           break;
                     }
                     break;
                  case 21:
                     drawGaming(graphics);
                     Renderer.resetClip(graphics);
                     switch(barDone) {
                        case 0:
                           drawStatus(graphics);
                           break;
                        case 1:
                           drawStatus(graphics);
                           drawLevelUp(graphics, equipNames[0], Hero.mainEquipLevel[0]);
                           break;
                        case 2:
                           drawStatus(graphics);
                           drawMaxLevel(graphics);
                           break;
                        default:
                           break;
                     }
                     break;
                  case 22:
                     drawGaming(graphics);
                     Renderer.resetClip(graphics);
                     switch(barDone) {
                        case 0:
                           drawCollection(graphics);
                           break;
                        case 1:
                           drawCollection(graphics);
                           Renderer.resetClip(graphics);
                           graphics.drawImage(upgradeImages[10], getWidth() / 2, getHeight() / 2 - 15, 17);
                           graphics.setColor(16777215);
                           graphics.drawString("选择了该宠物", getWidth() / 2, getHeight() / 2 - 10, 17);
                           // The post-increment makes the dialog last 11 paints (old values 0 to
                           // 10) before changeState(0) runs from inside paint.
                           if (dialogTimer++ >= 10) {
                              dialogTimer = 0;
                              changeState((byte)0);
                           }
                           break;
                        default:
                           break;
                     }
                     break;
                  case 23:
                     drawGaming(graphics);
                     Renderer.resetClip(graphics);
                     graphics.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2, 17);
                     graphics.setColor(16777215);
                     graphics.drawString("人物等级提升至" + player.attributes[7].value + "级", getWidth() / 2, getHeight() / 2 + 8, 17);
                     break;
                  case 24:
                     drawGaming(graphics);
                     Renderer.resetClip(graphics);
                     graphics.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2, 17);
                     graphics.setColor(16777215);
                     graphics.drawString("获得新的宠物！", getWidth() / 2, getHeight() / 2 + 8, 17);
                     break;
                  case 25:
                     drawGaming(graphics);
                     Renderer.resetClip(graphics);
                     graphics.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2, 17);
                     graphics.setColor(16777215);
                     graphics.drawString("获得小游戏的入场票", getWidth() / 2, getHeight() / 2 + 8, 17);
                     break;
                  default:
                     break;
               }
               break;
            case 15:
               drawLoading(graphics);
               break;
            case 16:
               graphics.setColor(0);
               graphics.fillRect(0, 0, 320, 240);
               graphics.setColor(16777215);
               graphics.drawString(GameLoader.labels[0], getWidth() / 2, getHeight() / 2, 17);
               graphics.drawString(GameLoader.labels[1], 10, 220, 20);
               graphics.drawString(GameLoader.labels[2], 320 - font.stringWidth(GameLoader.labels[2]) - 10, 220, 20);
               break;
            case 18:
               drawTransition(graphics);
               break;
            default:
               break;
         }
      } catch (Exception e) {
         System.out.println("paint error " + e + " state = " + menuState + ",gameState = " + gameState);
      }

   }
}
