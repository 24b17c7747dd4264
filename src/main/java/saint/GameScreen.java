package saint;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {
    static final byte[] layoutBytes;
    private static int selectX;
    private static int selectY;
    static final byte[] frameBytes;
    private static int pendingState;
    private int[][] sceneGroups;
    static byte[] stateFlags;
    byte[] tileData;
    short[] cellIds;
    byte[] animData;
    byte subMode;
    private int frameCounter;
    private static byte barDone;
    private int[] posTable;
    private byte[][] buff;
    private byte pendingAction;
    Image[] iconImages;
    Character[] characters;
    private int[] weaponLevels;
    Image[] menuImages;
    private int scrollOffset;
    private int[] slotValues;
    private boolean dialogOpen;
    private boolean showHint;
    private boolean locked;
    boolean visible;
    Graphics graphics;
    private int counter;
    Image bufferImage;
    private byte demoStep;
    boolean loadingDone;
    private byte lastDemoStep;
    private int fadeOffset;
    private int bonusIndex;
    Image[] npcImages;
    private int bonusCursor;
    private byte battleStage;
    private boolean hasSaved;
    private int blinkIndex;
    private int blinkCounter;
    boolean busy;
    boolean active;
    private int bonusScore;
    private int blinkTick2;
    byte demoIndex;
    static String[] messages;
    Bullet[] bulletPool;
    private int[] speedSteps;
    PickupEffect[] actors2;
    static final byte[] expTable;
    private Enemy[] effects;
    private short stepCount;
    private byte bonusSlotCount;
    private boolean loaded;
    private int tickCount;
    private int[] layOffRank;
    private int eggScore;
    private boolean needUpdate;
    private boolean inputLoaded;
    private boolean menuOpen;
    private static Font font;
    private short cameraX2;
    private int frameIndex;
    Image[] skillImages;
    Image[] digitImages;
    private byte subState;
    Image[] tileImages;
    private boolean soundEnabled;
    byte gameState;
    Image[] titleImages;
    Image[] logoImages;
    static boolean promptVisible;
    private static int promptTimer;
    static boolean noticeVisible;
    private Enemy2[] effects2;
    Image[] effectImages;
    private boolean[] checked;
    private int attackTimer;
    private int cellHeight;
    private int cellWidth;
    private Image[] frameImages;
    private int[] charPosX;
    private int[] charPosY;
    private int[][] weaponCosts;
    private static GameScreen instance;
    private GameLoader soundPlayer;
    private int baseX;
    private int gapX;
    private int baseY;
    private int gapY;
    private int frameTick;
    private boolean musicOn;
    static boolean rewardVisible;
    private static int rewardTimer;
    Image[] arrowImages;
    private byte loadTextIndex;
    Image[] cursorImages;
    Bullet[] bullets;
    private String[] dialogLines;
    private String[] helpLines;
    Image[] panelImages;
    Image[] buttonImages;
    private int lastFrame;
    private static int mask;
    public static int activeSkill;
    public Effect[] npcs;
    private byte spawnRow;
    private byte spawnCol;
    public Character player;
    SceneData sceneData;
    private int eggTimer;
    public Inventory camera;
    private int layOffCoolDown;
    private int cellSize;
    private byte pauseState;
    private int questProgress;
    private static int[] counters;
    private byte menuIndex;
    public static byte sceneId = -1;
    private int comboValue;
    private boolean inputActive;
    public int cameraX;
    public int cameraY;
    static byte currentWave;
    boolean fadeIn;
    byte[] inputBuffer;
    private static short hudBarX;
    private int[] startRows;
    private boolean bonusComplete;
    Image[] eggSheets;
    private int gameEggCount;
    static short shopBuyCount;
    private static final int[] dropIntervals;
    private int[] levelCounts;
    private volatile boolean alreadySend;
    private boolean[] eggFlags;
    private short selectedRow = -1;
    private short selectedCol = -1;
    byte menuState;
    Image[] hudImages;
    private static boolean[] eggShown;
    private short textY = 240;
    private Gfx animator;
    boolean exitRequested;
    private int ticketCount;
    MissionTracker achievements;
    private static int actionCounter;
    private int nextSave;
    byte dropLevel;
    private byte bonusRound;
    private int[] buffTimers;
    int lastLevel;
    static short bonusPoints;
    private int cellStep;
    private boolean needAmbush;
    private int dirIndex;
    private int[] pathTable;
    private static final int[] colorTable;
    private int scoreTotal;
    private String pendingText;
    Image[] starImages;
    private static byte selectIndex;

    GameScreen() {
        cameraX2 = 2;
        pendingText = null;
        demoStep = -1;
        lastDemoStep = -1;
        pauseState = 0;
        menuIndex = 0;
        bonusSlotCount = 8;
        inputBuffer = new byte[4];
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
        sceneData = new SceneData();
        achievements = null;
        actors2 = new PickupEffect[20];
        bullets = new Bullet[10];
        bulletPool = new Bullet[40];
        effects2 = new Enemy2[20];
        bufferImage = null;
        graphics = null;
        cursorImages = new Image[2];
        eggSheets = new Image[8];
        titleImages = new Image[2];
        buttonImages = new Image[8];
        logoImages = new Image[1];
        tileImages = new Image[81];
        effectImages = new Image[13];
        arrowImages = new Image[2];
        digitImages = new Image[4];
        iconImages = new Image[60];
        hudImages = new Image[13];
        panelImages = new Image[4];
        npcImages = new Image[9];
        menuImages = new Image[16];
        skillImages = new Image[10];
        starImages = new Image[8];
        speedSteps = new int[]{1, 2, 8};
        bonusCursor = 0;
        bonusIndex = 0;
        bonusRound = 0;
        menuOpen = false;
        locked = false;
        // Eight rows of four.
        buff = new byte[][] {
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
        posTable = new int[] {
            158, 99,
            181, 164,
            210, 132,
            202, 79,
            158, 58,
            114, 79,
            106, 132,
            135, 164
        };
        // Eight groups that together cover ids 0 to 59 with no gaps or repeats; posTable has one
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
        frameImages = new Image[7];
        alreadySend = false;
        boolean[] slowFlags = {false, false, false};
        slotValues = new int[]{0, 0, 0, 0};
        scrollOffset = 0;
        frameCounter = 0;
        frameTick = 0;
        frameIndex = 0;
        String[] slowLabels = {"inputSlow\uff08\u5730\u56fe\uff09", "paintSlow(other1)", "updateSlow(act1)",
                "otherslow(other2)"};
        // helpLines and dialogLines both hold nine entries and end with the same string.
        helpLines = new String[] {
            "\u661f\u6e90\u51c0\u571f", "\u6708\u795e\u5821", "\u4ea1\u7075\u9b3c\u5c4b",
            "\u661f\u4f53\u5de5\u5382", "\u6728\u661f\u683c\u5c42", "\u83ab\u7d22\u91cc\u57ce",
            "\u5723\u7075\u9b54\u5c4b", "\u7206\u6bc1\u5de5\u5382", "\u672a\u5f00\u542f"
        };
        dialogLines = new String[] {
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
        loaded = false;
        exitRequested = false;
        ticketCount = 0;
        buffTimers = new int[6];
        lastLevel = 0;
        setFullScreenMode(true);
        // instance must be set before Sprite2.world takes it.
        instance = this;
        this.animator = new Gfx();
        this.soundPlayer = new GameLoader();
        achievements = new MissionTracker();
        Sprite2.world = instance;
        Sprite2.renderer = this.animator;
        Sprite2.gameData = this.soundPlayer;
        // Uses the MIDP system face, plain style and small size.
        font = Font.getFont(0, 0, 8);
        activeSkill = 0;
        // This uses soundPlayer, so the loader must be created above first.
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
            blinkTick2 = 0;
            tickCount = 0;

            if(effects != null)
            {
                for(int k = 0; k < effects.length; k++)
                    if(effects[k] != null && effects[k].active)
                        effects[k].active = false;

            }

            fadeIn = false;
            // A slot already at 2 keeps its value; any other value is marked -1.
            if(Gfx.slotStates[currentWave] != 2)
                Gfx.slotStates[currentWave] = -1;
            return;
        }
        catch(Exception exception)
        {
            System.out.println("afreshInfor error  = " + exception + " debug =  " + tag);
        }
    }

    final void checkAreaTouch(int[] ai, int i)
    {
        // Only scenes 0 and 60 react. NPCs in state 3 are skipped, and the overlapping ones move
        // to state 5.
        if(npcs != null && (sceneId == 0 || sceneId == 60))
        {
            for(int j = 0; j < npcs.length; j++)
                if(npcs[j].state != 3 && Sprite2.overlapsRect(npcs[j].getBounds(true), ai))
                    npcs[j].setState(5);

        }
    }

    final void checkTouchAction(int[] ai, int i)
    {
        // Touches register only while the player can act and its bounds overlap the area.
        if(player.canAct() && Sprite2.overlapsRect(player.getBounds(true), ai))
            camera.onTouch(i);
    }

    /**
     * Loops until a row fits, adding dirIndex to j on each miss. dirIndex must be positive, or a j
     * that never fits keeps the loop running forever.
     */
    private void layoutRows(int i, int j)
    {
        int k = 0;
        int l;
        // l is one less than the drop interval, and k = 4 * l(l+1)/2. Interval 3 gives l = 2 and k
        // = 12; interval 1 or less leaves k at 0.
        if((l = dropIntervals[i] - 1) > 0)
            k = l * 4 * (l + 1) / 2;
        // Minus binds tighter than shift, so this is (interval - 1) * 4; interval 3 gives 8.
        levelCounts[i] = dropIntervals[i] - 1 << 2;
        do
        {
            int i1;
            if((i1 = j - pathTable[i] - k) >= 0)
            {
                // Rounds i1 up to a whole number of intervals, so startRows falls in 0 ..
                // interval-1. With interval 3, pathTable 5 and j 22: i1 = 5, j1 = 2, startRows =
                // 1, layOffRank = 1.
                int j1 = (i1 + dropIntervals[i] - 1) / dropIntervals[i];
                startRows[i] = j1 * dropIntervals[i] - i1;
                layOffRank[i] = j1 - startRows[i];
                if(layOffRank[i] >= 0)
                    break;
            }
            j += dirIndex;
        } while(true);
    }

    static boolean isFlagSet(int i)
    {
        // True if any bit of i is set in mask, so a multi-bit i means "any of".
        if((mask & i) != 0)
            return true;
        else
            return false;
    }

    public final void setDirection(int i, int j, int k)
    {
        // Both fields take the same step.
        lastDemoStep = demoStep = (byte)i;
        spawnCol = (byte)j;
        spawnRow = (byte)k;
    }

    private void resetAnim(int i, int j)
    {
        subState = 0;
        cellStep = j;
        attackTimer = 0;
        blinkTick2 = 0;
    }

    final void changeState(byte byte0)
    {
        blinkIndex = 0;
        blinkCounter = 0;
        switch(byte0)
        {
        case 0:
            selectedRow = -1;
            selectedCol = -1;
            break;

        case 1:
            textY = 245;
            cameraX2 = 1;
            break;

        case 2:
            cellStep = 0;
            soundPlayer.loadStage(2, true);
            break;

        case 3:
            player.setAction((byte)0);
            soundPlayer.loadStage(3, true);
            break;

        case 4:
            player.startAction(demoIndex);
            break;

        case 5:
            soundPlayer.loadStage(5, true);
            break;

        case 7:
            soundPlayer.loadStage(7, true);
            subState = 0;
            pendingState = 0;
            cellStep = 0;
            attackTimer = 0;
            break;

        case 8:
            comboValue = 0;
            fadeOffset = 0;
            player.setAction((byte)0);
            break;

        case 12:
            initObstacles();
            comboValue = 0;
            player.setAction((byte)0);
            blinkTick2 = 0;
            break;

        case 14:
            player.setAction((byte)0);
            soundPlayer.loadStage(14, true);
            checked = new boolean[3];
            pathTable = new int[3];
            layOffRank = new int[3];
            startRows = new int[3];
            levelCounts = new int[3];
            eggShown = new boolean[3];
            eggFlags = new boolean[3];
            counters = new int[3];
            needAmbush = false;
            alreadySend = false;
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
            dirIndex = colorTable.length * cellHeight;
            bonusComplete = false;
            // Example: a base value of 10 with bonusPoints 5 gives shopBuyCount 15 and hudBarX 10
            // - 2 = 8. bonusPoints / 2 is integer division.
            shopBuyCount = (short)((player.properties[16].baseValue << 1) - bonusPoints);
            hudBarX = (short)(player.properties[16].baseValue - bonusPoints / 2);
            System.out.println("---------------->smallGameNum=  " + shopBuyCount + ",perObj.pro[PRO_TICKET_GOODS].proBaseValue= " + player.properties[16].baseValue + ",useSmallGameNum =" + bonusPoints + ".showGameTicket= " + hudBarX);
            break;

        case 15:
            blinkTick2 = 0;
            break;

        case 17:
            soundPlayer.loadStage(7, true);
            GameLoader.loadOptionalImage(0, true);
            GameLoader.loadOptionalImage(9, true);
            // Loads the image for only the first index whose expTable entry is at or above
            // sceneId. If sceneId exceeds every entry, only images 0 and 9 are loaded.
            for(int i = 0; i < expTable.length; i++)
                if(sceneId <= expTable[i])
                {
                    GameLoader.loadOptionalImage(i + 1, true);
                    break;
                }

            break;

        case 18:
            // This sets menuState to 18 and battleStage to 15 before the selection fields are
            // reset.
            changeScene((byte)18, (byte)15);
            try
            {
                lastFrame = 0;
                selectIndex = 0;
                // Each group takes one x,y pair in posTable: the pair starts at twice the group
                // number, and the y is the entry after the x. If this throws, the message is
                // printed but the state still switches to 18.
                selectX = posTable[findKeyGroup(sceneId) << 1];
                selectY = posTable[(findKeyGroup(sceneId) << 1) + 1];
                cellStep = 0;
                attackTimer = 0;
            }
            catch(Exception exception)
            {
                System.out.println("initSceneSelect error = " + exception);
            }
            break;

        case 19:
            soundPlayer.loadStage(19, true);
            break;

        case 20:
        case 21:
            attackTimer = 0;
            actionCounter = 0;
            Gfx.reset();
            barDone = 0;
            soundPlayer.loadStage(22, true);
            System.out.println("\u5347\u7ea7");
            break;

        case 22:
            cellStep = 0;
            attackTimer = 0;
            barDone = 0;
            Gfx.reset();
            soundPlayer.loadStage(22, true);
            break;

        case 23:
            player.changeProperty(7, 1);
            if(Inventory.gold >= 119)
                Inventory.gold = 119;
            else
                Inventory.gold += 4;
            // Boosting comes before the refill, so setStat fills up to the raised maximum.
            player.boostStat(0, 20);
            player.setStat(0, player.getMaxStat(0));
            rewardTimer = 0;
            rewardVisible = false;
            break;

        case 24:
            promptVisible = false;
            promptTimer = 0;
            break;

        case 25:
            noticeVisible = false;
            break;

        default:
            break;
        }
        // gameState is written only after the case work, so code inside the switch still sees the
        // previous state.
        gameState = byte0;
    }

    private void changeScene(byte byte0, byte byte1)
    {
        // Scene 16 keeps the blink counters running; every other scene restarts them.
        if(byte0 != 16)
        {
            blinkTick2 = 0;
            blinkIndex = 0;
            blinkCounter = 0;
        }
        switch(byte0)
        {
        case 0:
            soundPlayer.loadPhase(0, true);
            break;

        case 1:
            initParticles();
            nextSave = 0;
            PickupEffect.spawnPickup(2 + cameraX, 0 + cameraY, 1, 5, 0, 0, 0, 20);
            loadTextIndex = (byte)Gfx.nextRandom(GameLoader.loadingTips.length);
            soundPlayer.loadPhase(1, true);
            break;

        case 2:
            soundPlayer.loadPhase(2, true);
            break;

        case 3:
            cellStep = 0;
            dialogOpen = false;
            soundPlayer.loadPhase(3, true);
            // Restores the step saved by scenes 4 to 7. The zeroing just above has no lasting
            // effect.
            cellStep = questProgress;
            break;

        case 4:
        case 5:
        case 6:
        case 7:
            // Saves the current step so that a later return to scene 3 can restore it.
            questProgress = cellStep;
            attackTimer = 0;
            cellStep = 0;
            textY = 240;
            break;

        case 8:
            needUpdate = true;
            break;

        case 10:
            textY = 260;
            cameraX2 = 1;
            soundPlayer.loadPhase(10, true);
            break;

        case 15:
            blinkCounter = 9;
            nextSave = 0;
            // Every slot of actors2 must be filled, because a null slot throws here.
            for(int i = 0; i < actors2.length; i++)
                actors2[i].active = false;

            PickupEffect.spawnPickup(2 + cameraX, 0 + cameraY, 1, 5, 0, 0, 0, 20);
            loadTextIndex = (byte)Gfx.nextRandom(GameLoader.loadingTips.length);
            soundPlayer.loadPhase(15, true);
            break;

        case 18:
            this.battleStage = byte1;
            break;

        default:
            break;
        }
        // menuState changes only after the scene setup, so case code still sees the old value.
        this.menuState = byte0;
    }

    final boolean checkSlotTouch(int ai[])
    {
        // Each area row holds a rectangle in 0..4 and a scene id in 5. Several rows may share a
        // scene, and the first overlap wins. buffTimers is overwritten as scratch space.
        for(int i = 0; i < GameLoader.areas.length; i++)
            if(sceneId == GameLoader.areas[i][5])
            {
                buffTimers[0] = GameLoader.areas[i][0];
                buffTimers[1] = GameLoader.areas[i][1];
                buffTimers[2] = GameLoader.areas[i][2];
                buffTimers[3] = GameLoader.areas[i][3];
                buffTimers[4] = GameLoader.areas[i][4];
                if(Sprite2.overlapsRect(ai, buffTimers))
                    return true;
            }

        return false;
    }

    final void checkPortal(int ai[])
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

                if(Sprite2.overlapsRect(ai, j))
                {
                    // In scene 0, a portal never changes the scene. It sets loaded only when
                    // stateFlags[1] is 2, and opens scene select only when activeSkill is 16.
                    if(sceneId == 0)
                    {
                        if(stateFlags[1] == 2)
                        {
                            loaded = true;
                            if(activeSkill == 16)
                            {
                                changeState((byte)18);
                                stateFlags[2] = 2;
                            }
                        }
                        return;
                    }

                    // The scene change is only recorded here, through sceneId, dropLevel and
                    // pendingAction, and the player's owner is cleared.
                    sceneId = dropLevel = (byte)GameLoader.portals[i][4];
                    pendingAction = (byte)GameLoader.portals[i][5];
                    player.setOwner((Sprite)null);
                    return;
                }

                // Runs after each portal the player misses, so loaded ends false unless a scene-0
                // portal returned first.
                loaded = false;
            }

            return;
        } else
        {
            return;
        }
    }

    final PickupEffect findActorAt(int[] ai, int i)
    {
        // Returns the first active actor of the given kind whose bounds overlap, or null.
        for(int j = 0; j < actors2.length; j++)
            if(actors2[j] != null && actors2[j].active && actors2[j].kind == i && Sprite2.overlapsRect(ai, actors2[j].getBounds()))
                return actors2[j];

        return null;
    }
}
