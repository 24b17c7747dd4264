/*
 * Loads and releases the game's images, binary data tables, string tables and music, and saves and
 * restores progress. Results go into static fields here or into slots of the shared GameScreen
 * object. Each table file is read whole into data, its header of offsets is read first, and the
 * typed read helpers then parse from those offsets by advancing dataPointer. Because data and
 * dataPointer are shared instance state, one table load has to finish before the next starts.
 * Scene loading runs in run() on a thread started by startAction, which clears
 * GameScreen.loadComplete and sets it again when done. Saves use three RecordStores, each read and
 * written as a single record.
 */
package saint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable so that run() can do a whole load on the thread that startAction creates,
 * using the instance the constructor registers.
 */
public final class GameLoader implements Runnable {

    /**
     * The fields from here to trackIds are overwritten by the table loaders below. A table whose
     * reader finds no entry is stored as null. If a loader fails partway, the fields it has not
     * yet reached keep their previous values.
     */
    static  byte[][]      otherList;
    public static byte[][]      dialogBytes;
    static  byte[]        sceneBytes;
    static  byte[][]      drawIds;
    /**
     * One row per scene from loadOtherData. Element 0 names the tileset resource and also goes to
     * initRollMap. The remaining elements are background layer image ids, and a second element of
     * -1 means the scene has no layers.
     */
    private static byte[][] imageTable;
    static  byte[][]      actionRemaps;
    /**
     * Per-scene ints from loadObjectData. This is the only table here read with readIntArray, so
     * it is the only one stored as 4-byte values.
     */
    static  int[]         spawnPoints;
    static  short[][][]   attackBoxes;
    static  byte[][]      frameSizes;
    /**
     * Read by loadSceneTile. Each row holds an act image id and then the scene indexes that need
     * that image.
     */
    private static byte[][] actImageScenes;
    static  short[][]     monsterData;
    /**
     * One row per scene listing the texture ids that loadTextureImages reloads for that scene, on
     * top of keptTextureIds.
     */
    private static byte[][] sceneTextureIds;
    /**
     * labels, itemSprites, npcNames, loadingTips, creditLines and helpLines are filled by
     * loadStringData from the string resource.
     */
    static  String[]      labels;
    static  String[]      itemSprites;
    static  byte[][][]    drawBitmaps;
    public static short[][]    objectPositions;
    public static short[][]    animationSizes;
    static  String[]      npcNames;
    static  short[][][]   drawFramesK;
    static  String[]      loadingTips;
    static  short[][][]   drawFramesL;
    public static short[][][]  animationFrames;
    static  short[][][]   frameParts;
    static  short[][][]   clipRects;
    static  byte[][]      mapPairs;
    static  short[][]     objectFlags;
    static  short[][]     objectTypes;
    static  short[][]     objectSlots;
    static  short[][]     doorData;
    static  short[][]     objectsV;
    static  short[][]     platformData;
    static  short[][]     doorTilePositions;
    static  short[][]     objectExtraS;
    static  String[]      creditLines;
    static  short[][]     mapLayers;
    static  short[][]     npcData;
    static  short[][]     portals;
    static  short[][]     areas;
    static  short[][]     eventData;
    static  short[][]     platformBoxes;
    static  short[][]     slopeTables;
    static  byte[][]      demoSteps;
    static  String[]      helpLines;
    static  byte[][]      drawFramesO;
    static  short[][]     otherArrayP;
    static  short[][]     otherShorts;
    static  short[][][]   otherShortTables;
    static  short[][][]   actionFrames;
    static  short[][][]   drawActorTable;
    static  short[][][]   bossScripts;
    static  short[][][]   drawActorExtra;
    static  short[][][]   drawActorFrames;
    static  short[][][]   drawActorParts;
    static  short[][][]   drawActorTiles;
    static  short[][][]   minionScripts;
    static  short[][][]   trackFramesJ      = null;
    static  short[][][]   personFramesK;
    static  short[][][]   personFramesL;
    static  short[][][][] demoScripts  = null;
    static  short[][]     personCounts;
    static  short[][]     trackIds;

    /**
     * Byte positions in the string resource where the tables start. readStringTable skips this
     * many bytes before reading a table's count.
     */
    private static final short stringTableOffsets[];

    /**
     * Read cursor into data. The read helpers advance it past what they consume, and checkReadFlag
     * moves it to the start of a table or entry.
     */
    private int dataPointer;
    /**
     * The complete contents of the table file being parsed. Loaders set it to null after parsing
     * so the bytes can be freed.
     */
    private byte[] data;
    
    /**
     * The GameScreen singleton, captured by the constructor. Every static method that touches
     * image slots needs the constructor to have run first, or it fails on null.
     */
    private static GameScreen gameState;
    private static GameLoader instance;
    /**
     * Chooses the work run() does. It starts at -1, which takes the default branch and does
     * nothing.
     */
    private static int nStartAction;
    /**
     * Created and prefetched in loadPhase case 2. playMusic and stopMusic use it and log any
     * exception, including one caused by the player never having been created.
     */
    private static Player musicPlayer;
    /**
     * Act images loaded unchanged by loadActImages on every scene load.
     */
    private static final byte[] commonActIds = {1, 3, 4, 23, 25, 27, 28, 30, 31};
    /**
     * Act image ids for the armour set, which are recoloured to match Hero.mainEquipLevel[0].
     */
    private static final byte[] armIndexList = {0, 2, 26, 29, 32};
    /**
     * Entries are addressed by index. Short folder names are appended after "/res/" by
     * resourcePath, so pathPrefixes[1] with id 3 becomes "/res/act/3", and readPngBytes then adds
     * ".png". Entries that begin with "/res/" are full paths to the binary table files.
     */
    private static final String[] pathPrefixes = {
        "/res/",
        "act/",
        "back/",
        "data/",
        "gm/",
        "menu/",
        "project/",
        "role/",
        "select/",
        "tell/",
        "/res/SpData",
        "/res/DrawActorData",
        "/res/DrawOtherData",
        "/res/OtherData",
        "/res/StringData",
        "/res/PersonData",
        "smallgame/",
        "tip/",
        "/res/trackInfor",
        "house/",
        "/res/CgInfor",
        "cg/",
        "treasure/",
        "armament/",
        "map/",
        "worldmap/",
        "statusBar/",
        "head/",
        "music/",
        "armLevel/",
        "pet/"
    };
    /**
     * The act images that releaseSceneImages keeps. This is exactly the union of commonActIds and
     * armIndexList, so it should change whenever those lists change.
     */
    private static final byte[] keptActIds = {0, 1, 2, 3, 4, 23, 25, 26, 27, 28, 29, 30, 31, 32};
    /**
     * Textures that loadTextureImages loads once and releaseSceneImages never clears.
     */
    private static final byte[] keptTextureIds = {0, 1, 2, 3, 4, 5, 6, 17, 18, 19, 20, 21, 24, 25, 26, 29, 30, 31, 34, 36, 37, 40, 41, 42, 56, 58, 59, 60, 61, 62, 63, 68, 70, 71, 72, 75, 76, 77};
    
    static {
        nStartAction = -1;
        // Seven start offsets. For example, the npcNames table begins 236 bytes into the file.
        stringTableOffsets = new short[] {
            0, 236, 392, 713, 1303, 2093, 2258
        };
    }

    /**
     * Registers this object as the Runnable for startAction and caches the screen. It must run
     * before any static loader is used.
     */
    public GameLoader() {
        gameState = GameScreen.getInstance();
        instance = this;
    }
    /**
     * Map image mapIndex comes from "/res/map/<mapIndex>.png"; load false releases the slot.
     */
    static void loadMapImage(int mapIndex, boolean load) {
        // For example, mapIndex 9 reads "/res/map/9.png".
        gameState.backgrounds[mapIndex] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[24]).append(mapIndex).toString())) : null;
    }
    /**
     * group selects an image group; load true loads it, load false releases it. Several groups
     * load only slots that are still null, so they must be released before they can be reloaded.
     * Cases 3, 5, 12, 13, 15 and 19 do nothing.
     */
    final void loadStage(int group, boolean load) {
        switch (group) {
        // This group releases its images whatever load says, clearing the tileset, the offscreen
        // buffers, and every act, texture, HUD, dialog, bar and map slot.
        case 0:
            gameState.bufferImage = null;
            gameState.offscreen = null;
            gameState.tilesetImage = null;
            int k5 = 0;
            do {
                if (k5 >= gameState.actImages.length)
                    break;
                gameState.actImages[k5] = null;
                k5++;
            } while (true);
            k5 = 0;
            do {
                if (k5 >= gameState.coinImages.length)
                    break;
                gameState.coinImages[k5] = null;
                k5++;
            } while (true);
            k5 = 0;
            do {
                if (k5 >= gameState.hudImages.length)
                    break;
                gameState.hudImages[k5] = null;
                k5++;
            } while (true);
            k5 = 0;
            do {
                if (k5 >= gameState.dialogImages.length)
                    break;
                gameState.dialogImages[k5] = null;
                k5++;
            } while (true);
            k5 = 0;
            do {
                if (k5 >= gameState.barImages.length)
                    break;
                gameState.barImages[k5] = null;
                k5++;
            } while (true);
            releaseMapImages();
            return;

        case 1:
            // The title image comes from "/res/win".
            gameState.titleImages[0] = load ? loadImage(resourcePath((new StringBuffer()).append("win").toString())) : null;
            return;

        case 2:
            int l5 = 0;
            do {
                if (l5 >= gameState.buttonImages.length)
                    break;
                // Button images are read from the "project/" folder, one for each slot.
                gameState.buttonImages[l5] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[6]).append(l5).toString())) : null;
                l5++;
            } while (true);
            break;

        case 3:
        case 5:
        case 19:
            return;

        case 7:
            int j3 = 0;
            do {
                if (j3 >= gameState.digits.length)
                    break;
                // Only an empty slot is loaded, but a release clears every digit slot.
                if (gameState.digits[j3] == null || !load)
                    gameState.digits[j3] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[4]).append(j3).toString())) : null;
                j3++;
            } while (true);
            // Map images 0 and 9 are always handled. One more is picked by scanning expTable for
            // the first entry that is not below sceneId: a match at k3 = 0 handles map 1, and a
            // match at k3 = 2 handles map 3. If sceneId is above every entry, no third map is
            // touched.
            loadMapImage(0, load);
            loadMapImage(9, load);
            for (int k3 = 0; k3 < GameScreen.expTable.length; k3++)
                if (GameScreen.sceneId <= GameScreen.expTable[k3]) {
                    loadMapImage(k3 + 1, load);
                    break;
                }

            // Menu images 4, 7 and 6 are handled individually rather than the whole menu set.
            gameState.cachedImages[4] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[5]).append(4).toString())) : null;
            gameState.cachedImages[7] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[5]).append(7).toString())) : null;
            gameState.cachedImages[6] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[5]).append(6).toString())) : null;
            return;

        case 12:
        case 13:
            return;

        case 14:
            // Egg sheets come from "smallgame/", and only empty slots are touched. A loaded sheet
            // is left as it is even when load is false, and case 21 is what clears these slots.
            for (int i4 = 0; i4 < gameState.eggSheets.length; i4++)
                if (gameState.eggSheets[i4] == null)
                    gameState.eggSheets[i4] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[16]).append(i4).toString())) : null;

            return;

        case 15:
            return;

        case 16:
            // Fills the "cg/" image slots, skipping slot 3. Whatever load says, it then clears
            // every act image and the background layer frames.
            int l3 = 0;
            do {
                if (l3 >= gameState.mapImages.length)
                    break;
                if (l3 != 3)
                    gameState.mapImages[l3] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[21]).append(l3).toString())) : null;
                l3++;
            } while (true);
            int i4 = 0;
            do {
                if (i4 >= gameState.actImages.length)
                    break;
                gameState.actImages[i4] = null;
                i4++;
            } while (true);
            gameState.animFrames = null;
            return;

        case 18:
            // Every world map image slot is loaded from, or released to, the "worldmap/" folder.
            for (int j4 = 0; j4 < gameState.sceneImages.length; j4++)
                gameState.sceneImages[j4] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[25]).append(j4).toString())) : null;

            return;

        case 20:
            // Digit 0 plus the "armLevel/" upgrade images. Upgrade slots are loaded only when
            // empty.
            gameState.digits[0] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[4]).append(0).toString())) : null;
            int k4 = 0;
            do {
                if (k4 >= gameState.upgradeImages.length)
                    break;
                if (gameState.upgradeImages[k4] == null)
                    gameState.upgradeImages[k4] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[29]).append(k4).toString())) : null;
                k4++;
            } while (true);
            return;

        case 21:
            // Unlike case 20, this reloads or releases every upgrade and egg sheet slot
            // unconditionally.
            gameState.digits[0] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[4]).append(0).toString())) : null;
            int l4 = 0;
            do {
                if (l4 >= gameState.upgradeImages.length)
                    break;
                gameState.upgradeImages[l4] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[29]).append(l4).toString())) : null;
                l4++;
            } while (true);
            for (int i5 = 0; i5 < gameState.eggSheets.length; i5++)
                gameState.eggSheets[i5] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[16]).append(i5).toString())) : null;

            return;

        case 22:
            // Only digit 0 and the three menu cells used by the pet grid are restored.
            gameState.digits[0] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[4]).append(0).toString())) : null;
            // The pet grid (drawCollection) draws cells 1, 2 and 15, which a world-map trip clears.
            gameState.cachedImages[1] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[5]).append(1).toString())) : null;
            gameState.cachedImages[2] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[5]).append(2).toString())) : null;
            gameState.cachedImages[15] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[5]).append(15).toString())) : null;
            return;

        default:
            break;
        }
    }

    /**
     * Prefixes the first entry of pathPrefixes. For example, "logo" becomes "/res/logo".
     */
    static String resourcePath(String s) {
        return new StringBuffer().append(pathPrefixes[0]).append(s).toString();
    }

    /**
     * Loads or releases the images for each front-end phase. Some branches load whatever load
     * says, while others honour the flag.
     */
    final void loadPhase(int phase, boolean load) {
        switch (phase) {
        case 0:
            // The two logo images borrow act slots 0 and 1. Phase 2 clears them before any act
            // images are loaded.
            gameState.actImages[0] = load ? loadImage(resourcePath((new StringBuffer()).append("logo").toString())) : null;
            gameState.actImages[1] = load ? loadImage(resourcePath((new StringBuffer()).append("logo1").toString())) : null;
            System.out.println("load LOGO");
            return;

        case 1:
            System.out.println("m_loading");
            int j1 = 0;
            do {
                if (j1 >= gameState.menuBackgrounds.length)
                    break;
                // Menu backgrounds and all menu images are loaded here whatever load says.
                gameState.menuBackgrounds[j1] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[28]).append(j1).toString()));
                j1++;
            } while (true);
            j1 = 0;
            do {
                if (j1 >= gameState.cachedImages.length)
                    break;
                gameState.cachedImages[j1] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[5]).append(j1).toString()));
                j1++;
            } while (true);
            gameState.iconBank[0] = load ? loadImage(resourcePath((new StringBuffer()).append("loading").toString())) : null;
            // Textures 34 and 56 are in keptTextureIds, so scene changes keep them.
            gameState.coinImages[34] = loadImage(resourcePath((new StringBuffer()).append("t34").toString()));
            gameState.coinImages[56] = loadImage(resourcePath((new StringBuffer()).append("t56").toString()));
            return;

        case 2:
            gameState.actImages[0] = gameState.actImages[1] = null;
            // Resolves to "/res/music/music.mid".
            InputStream musicStream = getClass().getResourceAsStream(resourcePath((new StringBuffer()).append(pathPrefixes[28]).append("music.mid").toString()));
            try {
                musicPlayer = Manager.createPlayer(musicStream, "audio/midi");
                // realize and then prefetch acquire the player's resources now, so that a later
                // start in playMusic begins without that delay. Any failure is only logged, and
                // musicPlayer keeps its previous value.
                musicPlayer.realize();
                musicPlayer.prefetch();
                musicStream.close();
            } catch (Exception exception1) {
                System.out.println((new StringBuffer()).append("loadMusic = ").append(exception1).toString());
            }
            System.out.println("kkkkkkkkkkkkkkkkkkkkkkkkkkkkkkk");
            int k1 = 0;
            do {
                if (k1 >= gameState.menuBackgrounds.length)
                    break;
                gameState.menuBackgrounds[k1] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[28]).append(k1).toString())) : null;
                k1++;
            } while (true);
            return;

        case 3:
            // Digit 0, texture 35, the game-over dialog and tip image 0 load whatever load says.
            // Only the menu image loop below honours the flag.
            gameState.digits[0] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[4]).append(0).toString()));
            gameState.coinImages[35] = loadImage(resourcePath((new StringBuffer()).append("t35").toString()));
            gameState.gameOverImage = loadImage(resourcePath((new StringBuffer()).append("dialog0").toString()));
            gameState.dialogImages[0] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[17]).append(0).toString()));
            int i2 = 0;
            do {
                if (i2 >= gameState.cachedImages.length)
                    break;
                gameState.cachedImages[i2] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[5]).append(i2).toString())) : null;
                i2++;
            } while (true);
            break;

        case 4:
        case 5:
        case 6:
        case 7:
            int j2 = 0;
            // Phases 4 to 7 share this path, and each of them skips menu background 2.
            do {
                if (j2 >= gameState.menuBackgrounds.length)
                    break;
                if (j2 != 2)
                    gameState.menuBackgrounds[j2] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[28]).append(j2).toString())) : null;
                j2++;
            } while (true);
            break;

        case 10:
            return;

        case 15:
            // Skips menu background 1, then restores textures 34 and 56 and the loading icon only
            // if an earlier release emptied them.
            int l1 = 0;
            do {
                if (l1 >= gameState.menuBackgrounds.length)
                    break;
                if (l1 != 1)
                    gameState.menuBackgrounds[l1] = load ? loadImage(resourcePath(new StringBuffer().append(pathPrefixes[28]).append(l1).toString())) : null;
                l1++;
            } while (true);
            if (gameState.coinImages[34] == null)
                gameState.coinImages[34] = loadImage(resourcePath(new StringBuffer().append("t34").toString()));

            if (gameState.coinImages[56] == null)
                gameState.coinImages[56] = loadImage(resourcePath(new StringBuffer().append("t56").toString()));

            if (gameState.iconBank[0] == null)
                gameState.iconBank[0] = load ? loadImage(resourcePath((new StringBuffer()).append("loading").toString())) : null;
            break;

        default:
            break;
        }
    }

    final void releaseMapImages() {
        // Releases each background slot through loadMapImage with load false.
        for (int i1 = 0; i1 < gameState.backgrounds.length; i1++)
            loadMapImage(i1, false);

    }

    final void releaseImages() {
        // The groups are released in this order. Group 5 does nothing, and System.gc only asks the
        // VM to reclaim the dropped images.
        loadStage(18, false);
        loadStage(21, false);
        loadStage(0, false);
        loadStage(5, false);
        loadStage(7, false);
        loadStage(1, false);
        loadStage(2, false);
        System.gc();
    }

    /**
     * Keeps act images listed in keptActIds and textures listed in keptTextureIds, and clears
     * every other slot.
     */
    private void releaseSceneImages() {
        // For each act slot, a linear search of keptActIds decides whether the slot stays. Every
        // unlisted slot is cleared, including the recoloured variants stored at 33 and above.
        for (int i1 = 0; i1 < gameState.actImages.length; i1++) {
            boolean kept = false;
            for (int l = 0; l < keptActIds.length; l++)
                if (keptActIds[l] != i1)
                    continue;
                else {
                    kept = true;
                    break;
                }

            if (!kept)
                gameState.actImages[i1] = null;
        }

        // The same search applied to texture slots against keptTextureIds.
        for (int j1 = 0; j1 < gameState.coinImages.length; j1++) {
            boolean kept = false;
            for (int i2 = 0; i2 < keptTextureIds.length; i2++)
                if (keptTextureIds[i2] != j1)
                    continue;
                else {
                    kept = true;
                    break;
                }

            if (!kept)
                gameState.coinImages[j1] = null;
        }

        // Then drops the world map, digit, map, menu, title and button groups, so that run() can
        // load the next scene into emptied slots.
        loadStage(18, false);
        loadStage(7, false);
        loadStage(1, false);
        loadStage(2, false);
    }

    /**
     * If the resource is missing or damaged, readPngBytes returns null. The null length check and
     * any createImage error are caught inside the try, so the method logs the problem and returns
     * null.
     */
    private static Image loadImage(String filename) {
        byte pngBytes[] = readPngBytes(filename);
        Image image = null;
        try {
            image = Image.createImage(pngBytes, 0, pngBytes.length);
        } catch (Exception exception) {
            System.out.println((new StringBuffer()).append("create image error ex = ").append(exception).append("  filename = ").append(filename).toString());
        }
        return image;
    }

    /**
     * Layout is one unsigned count byte (0 to 255) followed by that many signed bytes.
     */
    private byte[] readByteArray(int index, int offset) {
        if(!checkReadFlag(-1, offset)) {
            return null;
        }
        int k = readUnsignedByte();
        byte result[] = new byte[k];
        for(int l = 0; l < result.length; l++) {
            result[l] = readByte();
        }
        return result;
    }

    /**
     * Layout is an unsigned row count, then for each row an unsigned length byte followed by its
     * bytes.
     */
    private byte[][] readByteMatrix(int index, int offset) {
        if(!checkReadFlag(-1, offset)) {
            return null;
        }
        int k = readUnsignedByte();
        byte result[][] = new byte[k][];
        for(int l = 0; l < result.length; l++) {
            int i1 = readUnsignedByte();
            result[l] = new byte[i1];
            for(int j1 = 0; j1 < result[l].length; j1++) {
                result[l][j1] = readByte();
            }
        }
        return result;
    }

    /**
     * Three nested levels, each introduced by an unsigned count byte, with signed bytes at the
     * innermost level.
     */
    private byte[][][] readByteCube(int index, int offset) {
        if(!checkReadFlag(-1, offset)) {
            return null;
        }
        int k = readUnsignedByte();
        byte result[][][] = new byte[k][][];
        for(int l = 0; l < result.length; l++) {
            int i1 = readUnsignedByte();
            result[l] = new byte[i1][];
            for(int j1 = 0; j1 < result[l].length; j1++) {
                int k1 = readUnsignedByte();
                result[l][j1] = new byte[k1];
                for(int l1 = 0; l1 < result[l][j1].length; l1++) {
                    result[l][j1][l1] = readByte();
                }
            }
        }
        return result;
    }

    /**
     * Swaps palette colours directly in the PNG bytes and rewrites the palette chunk's CRC, so
     * that createImage decodes the recoloured image. Colours are packed as 0xRRGGBB.
     */
    private Image recolorImage(String filename, int fromColors[], int toColors[], boolean flag) {
        Image image;        
        try {
            byte png[] = readPngBytes(filename);
            int j = 0;
            int step = 0;
            try {
                int paletteStart = 0;
                int crc = -1;
                step = 2;
                // locate the "PLTE" chunk tag
                for(int k = 0; k < png.length; k++) {
                    // Scans for the four-byte chunk tag. If the tag is not found, paletteStart
                    // stays 0 and the length read below indexes before the array, which the inner
                    // catch logs.
                    if(png[k] == 80 && png[k + 1] == 76 && png[k + 2] == 84 && png[k + 3] == 69) {
                        paletteStart = k;
                        break;
                    }
                }
                step = 3;
                // the chunk length is stored just before the tag
                int paletteLength = (png[paletteStart - 4] & 0xff) << 24 | (png[paletteStart - 3] & 0xff) << 16 | (png[paletteStart - 2] & 0xff) << 8 | png[paletteStart - 1] & 0xff;
                step = 30;
                if(j == 0) {
                    step = 4;
                    // Each fromColors entry is compared against every palette entry, and matches
                    // are rewritten with the toColors entry at the same index. For example,
                    // fromColors[0] = 0xFF0000 matches the palette triple (255, 0, 0), which
                    // becomes toColors[0]'s red, green and blue.
                    for(int l1 = 0; l1 < fromColors.length; l1++) {
                        for(int i3 = 0; i3 < paletteLength / 3; i3++) {
                            // Palette data begins right after the 4-byte tag, and each entry takes
                            // 3 bytes.
                            int entry = paletteStart + 4 + i3 * 3;
                            int red = png[entry] & 0xff;
                            int green = png[entry + 1] & 0xff;
                            int blue = png[entry + 2] & 0xff;
                            if(red == (fromColors[l1] >> 16 & 0xff) && green == (fromColors[l1] >> 8 & 0xff) && blue == (fromColors[l1] & 0xff)) {
                                png[entry] = (byte)(toColors[l1] >> 16);
                                png[entry + 1] = (byte)(toColors[l1] >> 8);
                                png[entry + 2] = (byte)toColors[l1];
                            }
                        }

                    }

                } else {
                    step = 5;
                    for(int i2 = 0; i2 < paletteLength / 3; i2++) {
                        int entry = paletteStart + 4 + i2 * 3;
                        png[entry] = (byte)(toColors[0] >> 16);
                        png[entry + 1] = (byte)(toColors[0] >> 8);
                        png[entry + 2] = (byte)toColors[0];
                    }

                }
                step = 6;
                // CRC-32 over the chunk tag and palette data
                for(int k3 = paletteStart; k3 < paletteStart + paletteLength + 4; k3++) {
                    crc ^= png[k3] & 0xff;
                    for(int i4 = 0; i4 < 8; i4++) {
                        if((crc & 1) == 0) {
                            crc >>>= 1;
                        } else {
                            crc = crc >>> 1 ^ 0xedb88320;
                        }
                    }
                    
                }
                int crcValue = ~crc;
                step = 7;
                // The CRC is stored big-endian right after the palette data, where the chunk's CRC
                // field sits.
                png[paletteStart + 4 + paletteLength] = (byte)(crcValue >> 24);
                png[paletteStart + 4 + paletteLength + 1] = (byte)(crcValue >> 16);
                png[paletteStart + 4 + paletteLength + 2] = (byte)(crcValue >> 8);
                png[paletteStart + 4 + paletteLength + 3] = (byte)crcValue;
            }
            catch(Exception exception) {
                System.out.println((new StringBuffer()).append("imgConvert error ").append(exception).append(" debug= ").append(step).toString());
            }
            image = Image.createImage(png, 0, png.length);
        } catch(Exception exception1) {
            System.out.println((new StringBuffer()).append("getColoredImage error ").append(exception1).toString());
            return null;
        }
        return image;
    }

    /**
     * The stored resource starts with a 4-byte big-endian total length in place of the usual file
     * header. The remaining bytes are read into position 8 onward, which leaves room to restore
     * the header.
     */
    private static byte[] readPngBytes(String s) {
        byte pngBytes[] = null;
        byte signature[] = { -119, 80, 78, 71, 13, 10, 26, 10 };
        try {
            // The name gets ".png" appended. The path must be absolute because it is resolved
            // through the system Runtime class.
            DataInputStream stream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream((new StringBuffer()).append(s).append(".png").toString()));
            pngBytes = new byte[stream.readInt()];
            stream.readFully(pngBytes, 8, pngBytes.length - 8);
            stream.close();
            stream = null;
            System.gc();
            // undo the length-based mask, then restore the PNG signature
            int l = pngBytes.length;
            // XORs the four bytes starting at length/4 with the big-endian length. For a length of
            // 1000 (0x3E8), bytes 250 to 253 are XORed with 0, 0, 3 and 232.
            pngBytes[l >> 2] ^= l >>> 24;
            pngBytes[(l >> 2) + 1] ^= l >>> 16;
            pngBytes[(l >> 2) + 2] ^= l >>> 8;
            pngBytes[(l >> 2) + 3] ^= l;
            System.arraycopy(signature, 0, pngBytes, 0, 8);
        } catch(Exception ioexception) {
            System.out.println((new StringBuffer()).append("create image error ex = ").append(ioexception).append("  filename = ").append(s).toString());
            return null;
        }
        return pngBytes;
    }

    /**
     * Unlike most readers here, this passes index on, so it returns only that scene's entry, or
     * null when the scene has no entry.
     */
    private int[] readIntArray(int index, int offset) {
        if(!checkReadFlag(index, offset))
            return null;
        int j = readUnsignedByte();
        int result[] = new int[j];
        for(int k = 0; k < result.length; k++) {
            result[k] = readInt();
        }
        return result;
    }

    /**
     * Rows of 4-byte ints, with an unsigned byte for the row count and for each row's length.
     */
    private int[][] readIntMatrix(int index, int offset) {
        if(!checkReadFlag(-1, offset))
            return null;
        int j = readUnsignedByte();
        int result[][] = new int[j][];
        for(int k = 0; k < result.length; k++) {
            int l = readUnsignedByte();
            result[k] = new int[l];
            for(int i1 = 0; i1 < result[k].length; i1++) {
                result[k][i1] = readInt();
            }
        }
        return result;
    }

    /**
     * Innermost lengths are read as signed shorts, so a row can exceed 255 values.
     * readShortCubeSized instead reads each innermost length as a byte.
     */
    private short[][][] readShortCube(int index, int offset) {
        if(!checkReadFlag(-1, offset))
            return null;
        int j = readUnsignedByte();
        short result[][][] = new short[j][][];
        for(int k = 0; k < result.length; k++) {
            int l = readUnsignedByte();
            result[k] = new short[l][];
            for(int i1 = 0; i1 < result[k].length; i1++) {
                short rowLength = readShort();
                result[k][i1] = new short[rowLength];
                for(int j1 = 0; j1 < result[k][i1].length; j1++) {
                    result[k][i1][j1] = readShort();
                }
            }
        }
        return result;
    }

    /**
     * Fields must be read in exactly the order savePersonInfo writes them. Loop lengths come from
     * the current arrays, so changing any array's length makes older records misread. Returns
     * false for an empty store or any failure, and fields read before the failure keep their new
     * values.
     */
    static boolean loadPersonInfo(Character actor) {
        try {
            // Opening with create true makes a missing store an empty one, and that case returns
            // false below.
            RecordStore recordstore = RecordStore.openRecordStore("savePer", true);
            if(recordstore.getNumRecords() == 0) {
                recordstore.closeRecordStore();
                return false;
            }
            byte record[] = recordstore.getRecord(1);
            recordstore.closeRecordStore();
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);

            actor.baseX = datainputstream.readShort();

            actor.baseY = datainputstream.readShort();

            actor.facingBits = datainputstream.readByte();
            // The partner's animType is stored right after the player's facing bits.
            gameState.partner.animType = datainputstream.readByte();
            Hero.stamina = datainputstream.readShort();

            MissionTracker.currentMission = datainputstream.readByte();
            for(int j = 0; j < Hero.attributeIds.length; j++) {
                actor.attributes[j].value = datainputstream.readShort();
            }
            for(int k = 0; k < GameScreen.damageTable.length; k++) {
                GameScreen.damageTable[k] = datainputstream.readInt();
            }
            for(int l = 0; l < GameScreen.flags.length; l++) {
                GameScreen.flags[l] = datainputstream.readBoolean();
            }
            for(int i1 = 0; i1 < Hero.itemCounts.length; i1++) {
                Hero.itemCounts[i1] = datainputstream.readByte();
            }
            for(int j1 = 0; j1 < GameScreen.stateFlags.length; j1++) {
                GameScreen.stateFlags[j1] = datainputstream.readByte();
            }
            for(int k1 = 0; k1 < Renderer.levelStates.length; k1++) {
                Renderer.levelStates[k1] = datainputstream.readByte();
            }
            for(int l1 = 0; l1 < GameScreen.cellFlags.length; l1++) {
                GameScreen.cellFlags[l1] = datainputstream.readByte();
            }
            for(int i2 = 0; i2 < MissionTracker.missionState.length; i2++) {
                MissionTracker.missionState[i2] = datainputstream.readByte();
            }
            for(int j2 = 0; j2 < Hero.skillStates.length; j2++) {
                Hero.skillStates[j2] = datainputstream.readByte();
            }

            for(int k2 = 0; k2 < Hero.mainEquipLevel.length; k2++) {
                Hero.mainEquipLevel[k2] = datainputstream.readByte();
            }
            for(int l2 = 0; l2 < GameScreen.petBonusAmounts.length; l2++) {
                GameScreen.petBonusAmounts[l2] = datainputstream.readShort();
            }
            actor.animType = datainputstream.readByte();
            Hero.modeIndex = datainputstream.readByte();
            for(int i3 = 0; i3 < Hero.extraStates.length; i3++) {
                Hero.extraStates[i3] = datainputstream.readByte();
            }

            // Only element 0 of defenceBonuses is persisted.
            Hero.defenceBonuses[0] = datainputstream.readShort();

            Hero.barWidth = datainputstream.readShort();

            actor.grounded = datainputstream.readBoolean();

            gameState.partner.engaged = datainputstream.readBoolean();
            return true;
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("getPersonInfo error = ").append(exception).append(" debug = ").append(0).toString());
            return false;
        }
    }

    /**
     * Reads the x, y and facing fields that savePointInfo writes, in the same order.
     */
    static boolean loadPointInfo(Hero actor) {
        try {
            RecordStore recordstore = RecordStore.openRecordStore("savePoint", true);
            if(recordstore.getNumRecords() == 0) {
                recordstore.closeRecordStore();
                return false;
            }
            byte record[] = recordstore.getRecord(1);
            recordstore.closeRecordStore();
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);

            actor.baseX = datainputstream.readShort();

            actor.baseY = datainputstream.readShort();
            actor.facingBits = datainputstream.readByte();
            return true;
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("getSavePointInfor error = ").append(exception).toString());
            return false;
        }
    }

    /**
     * Reads the single byte that saveSceneInfo writes and applies it to both sceneId and
     * dropLevel.
     */
    static boolean loadSceneId() {
        try {
            RecordStore saveSceneStore = RecordStore.openRecordStore("saveScene", true);
            if(saveSceneStore.getNumRecords() == 0) {
                saveSceneStore.closeRecordStore();
                return false;
            }
            byte record[] = saveSceneStore.getRecord(1);
            saveSceneStore.closeRecordStore();
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);

            GameScreen.sceneId = gameState.dropLevel = datainputstream.readByte();
            return true;
        }
        catch(Exception exception) {
            System.out.println(new StringBuffer().append("getSceneId error ").append(exception).toString());
            return false;
        }
    }

    /**
     * Returns the bytes it stored, or null if any step fails. The layout must stay in step with
     * loadPersonInfo.
     */
    static byte[] savePersonInfo(Character actor) {
    	int step = 0;
        ByteArrayOutputStream byteOut = null;
        java.io.DataOutputStream output = null;
        try {
            // 创建输出流
            byteOut = new ByteArrayOutputStream();
            output = new java.io.DataOutputStream(byteOut);
            
            // 写入基本位置信息
            output.writeShort(actor.baseX);
            output.writeShort(actor.baseY);
            output.writeByte(actor.facingBits);
            output.writeByte(gameState.partner.animType);
            output.writeShort(Hero.stamina);
            output.writeByte(MissionTracker.currentMission);
            
            // 写入属性数据
            for (int i = 0; i < Hero.attributeIds.length; i++) {
                output.writeShort(actor.attributes[i].value);
            }
            
            for (int i = 0; i < GameScreen.damageTable.length; i++) {
                output.writeInt(GameScreen.damageTable[i]);
            }
            
            for (int i = 0; i < GameScreen.flags.length; i++) {
                output.writeBoolean(GameScreen.flags[i]);
            }
            
            // 写入各种游戏状态数组
            for (int i = 0; i < Hero.itemCounts.length; i++) {
                output.writeByte(Hero.itemCounts[i]);
            }
            
            for (int i = 0; i < GameScreen.stateFlags.length; i++) {
                output.writeByte(GameScreen.stateFlags[i]);
            }
            
            for (int i = 0; i < Renderer.levelStates.length; i++) {
                output.writeByte(Renderer.levelStates[i]);
            }
            
            for (int i = 0; i < GameScreen.cellFlags.length; i++) {
                output.writeByte(GameScreen.cellFlags[i]);
            }
            
            for (int i = 0; i < MissionTracker.missionState.length; i++) {
                output.writeByte(MissionTracker.missionState[i]);
            }
            
            for (int i = 0; i < Hero.skillStates.length; i++) {
                output.writeByte(Hero.skillStates[i]);
            }
            
            for (int i = 0; i < Hero.mainEquipLevel.length; i++) {
                output.writeByte(Hero.mainEquipLevel[i]);
            }
            
            for (int i = 0; i < GameScreen.petBonusAmounts.length; i++) {
                output.writeShort(GameScreen.petBonusAmounts[i]);
            }
            
            output.writeByte(actor.animType);
            output.writeByte(Hero.modeIndex);
            
            for (int i = 0; i < Hero.extraStates.length; i++) {
                output.writeByte(Hero.extraStates[i]);
            }

            output.writeShort(Hero.defenceBonuses[0]);
            output.writeShort(Hero.barWidth);
            output.writeBoolean(actor.grounded);
            output.writeBoolean(gameState.partner.engaged);

            
            // 获取保存数据
            byte[] saveData = byteOut.toByteArray();
            
            // 打开或创建记录存储
            RecordStore store = RecordStore.openRecordStore("savePer", true);
            
            // 检查是否已有记录
            int recordCount = store.getNumRecords();
            // A new store receives its first record, and later saves overwrite record 1, the
            // record every load reads.
            if (recordCount == 0) {
                // 添加新记录
                store.addRecord(saveData, 0, saveData.length);
            } else {
                // 更新现有记录
                store.setRecord(1, saveData, 0, saveData.length);
            }
            
            store.closeRecordStore();
            byteOut.close();
            output.close();
            return saveData;
            
        } catch (Exception e) {
            System.out.println(new StringBuffer()
                .append("savePersonInfo error ")
                .append(e)
                .append(" debug = ")
                .append(step)
                .toString());
        }
		return null;
    }

    /**
     * Stores only the actor's position and facing in the "savePoint" store.
     */
    static void savePointInfo(Character actor) {
        ByteArrayOutputStream bytearrayoutputstream = null;
        java.io.DataOutputStream dataoutputstream = null;
        try {
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeShort(actor.baseX);
            dataoutputstream.writeShort(actor.baseY);
            dataoutputstream.writeByte(actor.facingBits);
            byte record[] = bytearrayoutputstream.toByteArray();
            RecordStore recordstore = RecordStore.openRecordStore("savePoint", true);
            if(recordstore.getNumRecords() == 0)
                recordstore.addRecord(record, 0, record.length);
            else
                recordstore.setRecord(1, record, 0, record.length);
            recordstore.closeRecordStore();
            bytearrayoutputstream.close();
            dataoutputstream.close();
        } catch(RecordStoreException recordstoreexception) {
            System.out.println((new StringBuffer()).append("savePointInfor error = ").append(recordstoreexception).toString());
        } catch(IOException ioexception) {
            System.out.println((new StringBuffer()).append("savePointInfor error = ").append(ioexception).toString());
        }
    }

    /**
     * sceneId is written as one byte, so only values from -128 to 127 come back unchanged through
     * loadSceneId's signed read.
     */
    static void saveSceneInfo() {
        ByteArrayOutputStream bytearrayoutputstream = null;
        java.io.DataOutputStream dataoutputstream = null;
        try {
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new java.io.DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeByte(GameScreen.sceneId);
            byte record[] = bytearrayoutputstream.toByteArray();
            RecordStore recordstore = RecordStore.openRecordStore("saveScene", true);
            if(recordstore.getNumRecords() == 0)
                recordstore.addRecord(record, 0, record.length);
            else
                recordstore.setRecord(1, record, 0, record.length);
            recordstore.closeRecordStore();
            bytearrayoutputstream.close();
            dataoutputstream.close();
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("saveSceneInfor error = ").append(exception).toString());
        }
    }

    /**
     * Passes index on, so per-scene tables yield just that scene's rows. Row count and row lengths
     * are unsigned bytes, and values are signed shorts.
     */
    private short[][] readShortMatrix(int index, int offset) {
        if(!checkReadFlag(index, offset))
            return null;
        int j = readUnsignedByte();
        short result[][] = new short[j][];
        for(int k = 0; k < result.length; k++) {
            int l = readUnsignedByte();
            result[k] = new short[l];
            for(int i1 = 0; i1 < result[k].length; i1++) {
                result[k][i1] = readShort();
            }
        }
        return result;
    }

    /**
     * All three levels of length are unsigned bytes, so no level can hold more than 255 items.
     */
    private short[][][] readShortCubeSized(int index, int offset) {
        if(!checkReadFlag(index, offset))
            return null;
        int j = readUnsignedByte();
        short result[][][] = new short[j][][];
        for(int k = 0; k < result.length; k++) {
            int l = readUnsignedByte();
            result[k] = new short[l][];
            for(int i1 = 0; i1 < result[k].length; i1++) {
                int j1 = readUnsignedByte();
                result[k][i1] = new short[j1];
                for(int k1 = 0; k1 < result[k][i1].length; k1++) {
                    result[k][i1][k1] = readShort();
                }
            }
        }
        return result;
    }

    /**
     * Four nested levels. Every count is an unsigned byte, and the leaf values are shorts.
     */
    private short[][][][] readShortQuad(int index, int offset) {
        if(!checkReadFlag(-1, offset))
            return null;
        int j = readUnsignedByte();
        short result[][][][] = new short[j][][][];
        for(int l = 0; l < result.length; l++) {
            int i1 = readUnsignedByte();
            result[l] = new short[i1][][];
            for(int j1 = 0; j1 < result[l].length; j1++) {
                int k = readUnsignedByte();
                result[l][j1] = new short[k][];
                for(int l1 = 0; l1 < result[l][j1].length; l1++) {
                    int k1 = readUnsignedByte();
                    result[l][j1][l1] = new short[k1];
                    for(int i2 = 0; i2 < result[l][j1][l1].length; i2++) {
                        result[l][j1][l1][i2] = readShort();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each row length is a signed short, so a row can be longer than 255 values.
     */
    private short[][] readShortJagged(int index, int offset) {
        if(!checkReadFlag(-1, offset))
            return null;
        int j = readUnsignedByte();
        short result[][] = new short[j][];
        for(int l = 0; l < result.length; l++) {
            short rowLength = readShort();
            result[l] = new short[rowLength];
            for(int i1 = 0; i1 < result[l].length; i1++) {
                result[l][i1] = readShort();
            }
        }
        return result;
    }

    // Moves the read position to offset; with an index, reads the per-entry presence flags and
    // jumps to that entry's data, returning false if the entry is absent.
    private boolean checkReadFlag(int index, int offset) {
        // Index layout at offset is a count byte k, then k presence bytes, then k big-endian int
        // offsets that are relative to the end of that offset list. For example, with k = 3 at
        // offset 100 the flags sit at 101 to 103 and the ints at 104 to 115, so dataPointer
        // reaches 116, and an entry offset of 40 puts the read at 156.
        int step = 0;
        try {
            step = 0;
            dataPointer = offset;
            if(index == -1)
                return true;
            step = 1;
            int k = readUnsignedByte();
            step = 2;
            byte flags[] = new byte[k];
            for(int l = 0; l < flags.length; l++) {
                flags[l] = readByte();
            }
            step = 3;
            // An index at or beyond k throws, and the exception is logged and reported as false,
            // the same as a missing entry.
            if(flags[index] == 0)
                return false;
            step = 4;
            int[] entryOffsets = new int[k];
            step = 5;
            for(int i1 = 0; i1 < entryOffsets.length; i1++) {
                entryOffsets[i1] = readInt();
            }
            step = 6;
            dataPointer += entryOffsets[index];
            return true;
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("Error in beforeReadProcess = ").append(" start = ").append(offset).append("bug = ").append(step).append(" sp = ").append(index).append("ex=  ").append(exception).toString());
        }
        return false;
    }

    /**
     * Images go into act slots that match their own ids, for example act image 23 into slot 23.
     */
    private static void loadActImages() {
        for(int i1 = 0; i1 < commonActIds.length; i1++)
            gameState.actImages[commonActIds[i1]] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(commonActIds[i1]).toString()));

    }

    /**
     * mainEquipLevel[0] selects the armour images. Level 1 recolours the base set with
     * armorColors[8] and [9], and level 4 loads it unchanged. Any other level L uses loadArmor(L -
     * 2), so level 2 uses colours 0 and 1 and level 3 uses 2 and 3. Armour slots and commonActIds
     * slots do not overlap, so the load order never overwrites either set.
     */
    private void loadArmorImages() {
        if(Hero.mainEquipLevel[0] != 1) {
            System.out.println((new StringBuffer()).append("Actor.MAIN_EQUIP_LEVEL[0]=  ").append(Hero.mainEquipLevel[0]).toString());
            if(Hero.mainEquipLevel[0] == 4) {
                for(int i1 = 0; i1 < armIndexList.length; i1++)
                    gameState.actImages[armIndexList[i1]] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(armIndexList[i1]).toString()));

            } else {
                // This also covers level 0, which becomes armType -2 and makes the negative colour
                // index throw, while level 5 gives armType 3, which uses colours 6 and 7.
                loadArmor(Hero.mainEquipLevel[0] - 2);
            }
            loadActImages();
        } else {
            loadActImages();
            for(int j1 = 0; j1 < armIndexList.length; j1++)
                gameState.actImages[armIndexList[j1]] = recolorImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(armIndexList[j1]).toString()), Renderer.armorColors[8], Renderer.armorColors[9], false);

        }
    }

    /**
     * armType t recolours from armorColors[2t] to armorColors[2t + 1]; type 4 loads the images
     * unchanged.
     */
    final void loadArmor(int armType) {
        // For example, armType 1 recolours from armorColors[2] to armorColors[3].
        System.out.println((new StringBuffer()).append("======================>armType = ").append(armType).toString());
        if(armType == 4) {
            for(int i1 = 0; i1 < armIndexList.length; i1++)
                gameState.actImages[armIndexList[i1]] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(armIndexList[i1]).toString()));
        } else {
            for(int i1 = 0; i1 < armIndexList.length; i1++)
                gameState.actImages[armIndexList[i1]] = recolorImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(armIndexList[i1]).toString()), Renderer.armorColors[armType << 1], Renderer.armorColors[(armType << 1) + 1], false);

        }
    }

    /**
     * The four readers consume big-endian values at dataPointer with no bounds check. Running past
     * data throws, and the loader's catch handles it.
     */
    private byte readByte() {
        return data[dataPointer++];
    }

    private int readUnsignedByte() {
        return data[dataPointer++] & 0xff;
    }

    private int readInt() {
        return (data[dataPointer++] & 255) << 24 | (data[dataPointer++] & 255) << 16 | (data[dataPointer++] & 255) << 8 | data[dataPointer++] & 255;
    }

    /**
     * Values are signed, so the stored bytes 0xFF 0xFE read back as -2.
     */
    private short readShort() {
        return (short)((data[dataPointer++] & 255) << 8 | data[dataPointer++] & 255);
    }

    /**
     * Skips offset bytes, reads a short count, then that many readUTF strings, each prefixed by
     * its own 2-byte length. Any failure returns null for the whole table.
     */
    static String[] readStringTable(String path, int offset) {
        String strings[] = null;
        try {
            DataInputStream datainputstream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
            datainputstream.skip(offset);
            strings = new String[datainputstream.readShort()];
            for(int i1 = 0; i1 < strings.length; i1++)
                strings[i1] = datainputstream.readUTF();

            datainputstream.close();
            datainputstream = null;
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("Read Dialog Error: ").append(exception).append(" path = ").append(path).toString());
            return null;
        }
        return strings;
    }

    /**
     * The header holds seven int offsets, one for each table that follows.
     */
    final void loadDrawActorData() {
        System.out.println(" <loadDrawActorData> ");
        try {
            // The cursor is reset before reading so that the header offsets are read from byte 0.
            dataPointer = 0;
            DataInputStream datainputstream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(pathPrefixes[11]));
            data = new byte[datainputstream.available()];
            datainputstream.readFully(data);

            int offsets[] = new int[7];
            for(int i1 = 0; i1 < offsets.length; i1++)
                offsets[i1] = readInt();

            actionFrames = readShortCubeSized(-1, offsets[0]);
            drawActorTable = readShortCubeSized(-1, offsets[1]);
            bossScripts = readShortCubeSized(-1, offsets[2]);
            drawActorFrames = readShortCube(-1, offsets[3]);
            drawActorTiles = readShortCube(-1, offsets[4]);
            drawActorExtra = readShortCube(-1, offsets[5]);
            drawActorParts = readShortCube(-1, offsets[6]);
            // Drops the file contents once every table has been copied into arrays.
            data = null;
            datainputstream.close();
            datainputstream = null;
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("loadDrawData error ex = ").append(exception).toString());
        }
    }

    /**
     * The header holds twelve int offsets, and the tables are read in header order.
     */
    final void loadDrawData() {
        System.out.println(" <loadDrawData> ");
        try {
            dataPointer = 0;
            DataInputStream datainputstream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(pathPrefixes[12]));
            data = new byte[datainputstream.available()];
            datainputstream.readFully(data);

            int offsets[] = new int[12];
            for(int i1 = 0; i1 < offsets.length; i1++)
                offsets[i1] = readInt();

            clipRects = readShortCubeSized(-1, offsets[0]);
            frameParts = readShortCubeSized(-1, offsets[1]);
            animationFrames = readShortCubeSized(-1, offsets[2]);
            animationSizes = readShortMatrix(-1, offsets[3]);
            dialogBytes = readByteMatrix(-1, offsets[4]);
            frameSizes = readByteMatrix(-1, offsets[5]);
            drawIds = readByteMatrix(-1, offsets[6]);
            drawBitmaps = readByteCube(-1, offsets[7]);
            attackBoxes = readShortCubeSized(-1, offsets[8]);
            mapPairs = readByteMatrix(-1, offsets[9]);
            drawFramesK = readShortCube(-1, offsets[10]);
            drawFramesL = readShortCube(-1, offsets[11]);
            data = null;
            datainputstream.close();
            datainputstream = null;
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("loadDrawData error ex = ").append(exception).toString());
        }
    }

    /**
     * Each actImageScenes row starts with an act image id, followed by the scenes that need it. The
     * image is loaded when sceneIndex appears after element 0.
     */
    private void loadSceneTile(int sceneIndex) {
        // One image can appear in several rows, and all matching rows are handled.
        for(int row = 0; row < actImageScenes.length; row++)
            for(int i = 1; i < actImageScenes[row].length; i++) {
                if(actImageScenes[row][i] != sceneIndex)
                    continue;
                if(Enemy.bossLevelIndex() != -1) {
                    int actId = actImageScenes[row][0];
                    int colorIndex = -1;
                    byte recolorIds[] = {
                        8, 12, 9
                    };
                    // On a boss level, ids 8, 12 and 9 use the actorColors pairs starting at 2,
                    // 4 and 6. For example, id 12 is recoloured from actorColors[4] to
                    // actorColors[5].
                    for(int j = 0; j < recolorIds.length; j++)
                        if(actId == recolorIds[j])
                            colorIndex = (j << 1) + 2;

                    if(colorIndex != -1)
                        gameState.actImages[actImageScenes[row][0]] = recolorImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(actImageScenes[row][0]).toString()), Renderer.actorColors[colorIndex], Renderer.actorColors[colorIndex + 1], false);
                    else
                        gameState.actImages[actImageScenes[row][0]] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(actImageScenes[row][0]).toString()));
                } else {
                    gameState.actImages[actImageScenes[row][0]] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(actImageScenes[row][0]).toString()));
                }
                // Scene 17 also puts a recoloured copy of act image 33 into slot 10, using
                // actorColors 0 and 1.
                if(sceneIndex == 17)
                    gameState.actImages[10] = recolorImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(33).toString()), Renderer.actorColors[0], Renderer.actorColors[1], false);
                // A recoloured variant goes 33 slots above the source image. For example, act
                // image 12 with source colours defined fills slot 45.
                if(Renderer.sourceColors[actImageScenes[row][0]] != null)
                    gameState.actImages[33 + actImageScenes[row][0]] = recolorImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(actImageScenes[row][0]).toString()), Renderer.sourceColors[actImageScenes[row][0]], Renderer.targetColors[actImageScenes[row][0]], false);
            }

    }

    /**
     * The last status bar image (the boss bar) is loaded only on a boss level.
     */
    private static void loadStatusBarImages() {
        boolean bossLevel = Enemy.bossLevelIndex() != -1;
        // With five HUD slots, a non-boss level loads slots 0 to 3, and a boss level loads all
        // five.
        int count = ((bossLevel) ? gameState.hudImages.length : gameState.hudImages.length - 1);
        for(int i = 0; i < count; i++)
            if(gameState.hudImages[i] == null)
                gameState.hudImages[i] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[26]).append(i).toString()));

    }

    private static void loadTipImages() {
        // Fills only empty slots, so images kept from earlier scenes are not read again.
        if(gameState.upgradeImages[10] == null)
            gameState.upgradeImages[10] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[29]).append(10).toString()));
        if(gameState.gameOverImage == null)
            gameState.gameOverImage = loadImage(resourcePath((new StringBuffer()).append("dialog0").toString()));
        for(int i1 = 0; i1 < gameState.dialogImages.length; i1++)
            if(gameState.dialogImages[i1] == null)
                gameState.dialogImages[i1] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[17]).append(i1).toString()));

    }

    private static void loadBackground(int sceneIndex) {
        // The tileset is split into 16-pixel-wide tiles, so an image 256 pixels wide gives 16
        // columns.
        gameState.tilesetImage = loadImage(resourcePath(String.valueOf(imageTable[sceneIndex][0])));
        gameState.tilesetColumns = (byte)(gameState.tilesetImage.getWidth() / 16);
        switch(imageTable[sceneIndex][1]) {
        case -1: 
            break;

        default:
            // One slot in each parallel layer array for every element after the first. A row such
            // as {5, 7, 8} gives two layers, loaded from "back/7" and "back/8".
            int layerCount = imageTable[sceneIndex].length - 1;
            gameState.animFrames = new Image[layerCount];
            gameState.rollOffsets = new short[layerCount];
            gameState.heights = new short[layerCount];
            gameState.rollSpacing = new short[layerCount];
            gameState.rollX = new short[layerCount];
            gameState.rollSpeeds = new short[layerCount];
            gameState.dirTable = new byte[layerCount];
            gameState.frameSpeeds = new byte[layerCount];
            for(int i = 1; i < imageTable[sceneIndex].length; i++) {
                gameState.animFrames[i - 1] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[2]).append(imageTable[sceneIndex][i]).toString()));
            }

            // Scene 2 seeds the roll map with 0 instead of its tileset id.
            if(sceneIndex == 2) {
                gameState.initRollMap(0);
                break;
            }
            gameState.initRollMap(imageTable[sceneIndex][0]);
            break;
        }
    }

    /**
     * The header holds 20 offsets. Every table here is indexed by sceneIndex, so a table whose
     * entry is absent for that scene becomes null. step marks progress for the log.
     */
    private void loadObjectData(int sceneIndex) {
        System.out.println(" <loadObjectData>");
        int step = 0;
        try {
            dataPointer = 0;
            DataInputStream dis = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(pathPrefixes[10]));
            data = new byte[dis.available()];
            dis.readFully(data);
            step = 1;
            int offsets[] = new int[20];
            for(int i = 0; i < offsets.length; i++)
                offsets[i] = readInt();
            step = 2;
            // Each reader seeks to its own offset, so the order of these calls does not change the
            // results, and step only marks progress for the log.
            monsterData = readShortMatrix(sceneIndex, offsets[0]);
            step = 3;
            spawnPoints = readIntArray(sceneIndex, offsets[1]);
            npcData = readShortMatrix(sceneIndex, offsets[2]);
            portals = readShortMatrix(sceneIndex, offsets[3]);
            areas = readShortMatrix(sceneIndex, offsets[4]);
            eventData = readShortMatrix(sceneIndex, offsets[5]);
            objectFlags = readShortMatrix(sceneIndex, offsets[6]);
            step = 4;
            objectTypes = readShortMatrix(sceneIndex, offsets[7]);
            step = 5;
            objectSlots = readShortMatrix(sceneIndex, offsets[9]);
            // The effect and gate tables go to LevelData rather than fields of this class.
            LevelData.effectData = readShortMatrix(sceneIndex, offsets[10]);
            step = 7;
            objectPositions = readShortMatrix(sceneIndex, offsets[11]);
            step = 8;
            platformBoxes = readShortMatrix(sceneIndex, offsets[12]);
            platformData = readShortMatrix(sceneIndex, offsets[13]);
            step = 9;
            doorData = readShortMatrix(sceneIndex, offsets[14]);
            step = 10;
            doorTilePositions = readShortMatrix(sceneIndex, offsets[15]);
            slopeTables = readShortMatrix(sceneIndex, offsets[16]);
            step = 12;
            LevelData.gateData = readShortMatrix(sceneIndex, offsets[17]);
            step = 13;
            mapLayers = readShortMatrix(sceneIndex, offsets[18]);
            step = 15;
            data = null;
            dis.close();
            dis = null;

        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("loadObjectData error ex = ").append(exception).append(" debug = ").append(step).toString());
        }
    }

    /**
     * Shared textures are loaded once and kept. The scene's own textures, listed in sceneTextureIds,
     * are reloaded every time.
     */
    private static void loadTextureImages(int sceneIndex) {
        // Texture files are named "t" followed by the id, for example "/res/t17".
        for(int i1 = 0; i1 < keptTextureIds.length; i1++)
            if(gameState.coinImages[keptTextureIds[i1]] == null)
                gameState.coinImages[keptTextureIds[i1]] = loadImage(resourcePath(new StringBuffer().append("t").append(keptTextureIds[i1]).toString()));

        // Scene textures are reloaded even when they are already present, replacing any copy from
        // before.
        for(int j1 = 0; j1 < sceneTextureIds[sceneIndex].length; j1++)
            gameState.coinImages[sceneTextureIds[sceneIndex][j1]] = loadImage(resourcePath(new StringBuffer().append("t").append(sceneTextureIds[sceneIndex][j1]).toString()));

    }

    /**
     * The header has 22 offsets. The tables here are global, so every reader is passed -1 and
     * returns the whole table.
     */
    final void loadOtherData() {
        System.out.println(" <loadOtherData> ");
        try {
            dataPointer = 0;
            DataInputStream datainputstream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(pathPrefixes[13]));
            data = new byte[datainputstream.available()];
            datainputstream.readFully(data);

            int offsets[] = new int[22];
            for(int i1 = 0; i1 < offsets.length; i1++)
                offsets[i1] = readInt();

            otherList = readByteMatrix(-1, offsets[0]);
            imageTable = readByteMatrix(-1, offsets[1]);
            readIntMatrix(-1, offsets[2]);
            readIntMatrix(-1, offsets[3]);
            sceneBytes = readByteArray(-1, offsets[4]);
            actImageScenes = readByteMatrix(-1, offsets[5]);
            otherShorts = readShortJagged(-1, offsets[6]);
            otherShortTables = readShortCubeSized(-1, offsets[7]);
            drawFramesO = readByteMatrix(-1, offsets[8]);
            objectsV = readShortMatrix(-1, offsets[9]);
            actionRemaps = readByteMatrix(-1, offsets[10]);
            sceneTextureIds = readByteMatrix(-1, offsets[12]);
            readShortMatrix(-1, offsets[13]);
            readShortMatrix(-1, offsets[14]);
            demoSteps = readByteMatrix(-1, offsets[15]);
            GameScreen.cellTable = readShortMatrix(-1, offsets[16]);
            readByteArray(-1, offsets[17]);
            readByteMatrix(-1, offsets[18]);
            readByteMatrix(-1, offsets[19]);
            readShortMatrix(-1, offsets[20]);
            otherArrayP = readShortJagged(-1, offsets[21]);
            data = null;
            datainputstream.close();
            datainputstream = null;
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("loadOtherData error ex = ").append(exception).toString());
        }
    }

    /**
     * The header has five offsets. The first four give the person frame tables, the demo scripts
     * and the counts.
     */
    final void loadPersonData() {
        System.out.println(" <loadPersonData> ");
        try {
            dataPointer = 0;
            DataInputStream datainputstream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(pathPrefixes[15]));
            data = new byte[datainputstream.available()];
            datainputstream.readFully(data);

            int offsets[] = new int[5];
            for(int i1 = 0; i1 < offsets.length; i1++)
                offsets[i1] = readInt();

            personFramesK = readShortCubeSized(-1, offsets[0]);
            personFramesL = readShortCubeSized(-1, offsets[1]);
            demoScripts = readShortQuad(-1, offsets[2]);
            personCounts = readShortMatrix(-1, offsets[3]);
            data = null;
            datainputstream.close();
            datainputstream= null;
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("loadPersonData error ex = ").append(exception).toString());
        }
    }

    /**
     * All tables come from the same resource, each read by a separate open that skips to its
     * offset. A table that fails to read becomes null without stopping the rest.
     */
    static void loadStringData() {
        try {
            String path = pathPrefixes[14];
            helpLines = readStringTable(path, stringTableOffsets[0]);
            npcNames = readStringTable(path, stringTableOffsets[1]);
            loadingTips = readStringTable(path, stringTableOffsets[2]);
            labels = readStringTable(path, stringTableOffsets[3]);
            creditLines = readStringTable(path, stringTableOffsets[4]);
            itemSprites = readStringTable(path, stringTableOffsets[5]);
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("loadStringData error ex = ").append(exception).toString());
        }
    }

    /**
     * Each of the three tables is looked up by index through its presence table, so only that
     * scene's track entry is kept.
     */
    private void loadTrackData(int index) {
        try {
            dataPointer = 0;
            DataInputStream datainputstream = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(pathPrefixes[18]));
            data = new byte[datainputstream.available()];
            datainputstream.readFully(data);

            int offsets[] = new int[3];
            for(int i1 = 0; i1 < offsets.length; i1++)
                offsets[i1] = readInt();

            LevelData.stageInfo = readShortMatrix(index, offsets[0]);
            minionScripts = readShortCubeSized(index, offsets[1]);
            LevelData.waveData = readShortCubeSized(index, offsets[2]);
            data = null;
            datainputstream.close();
            datainputstream = null;
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("loadTrackData error ex = ").append(exception).append(" debug = ").append(0).toString());
        }
    }

    /**
     * A loop count of -1 repeats until stopped. This uses the player created by loadPhase
     * case 2.
     */
    static void playMusic() {
        try {
            // Calls that come before loadPhase case 2 has created the player, or that follow a
            // failed creation, end in the catch.
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
            gameState.musicOn = true;
            System.out.println((new StringBuffer()).append("player   ").append(gameState.musicOn).toString());
        } catch(Exception mediaexception) {
            System.out.println((new StringBuffer()).append("playeMusic = ").append(mediaexception).toString());
        }
    }

    public final void run() {
        // Cleared first so that code waiting on loadComplete holds off until the load below
        // finishes.
        GameScreen.loadComplete = false;
        switch(nStartAction) {
        case 0: {
            System.out.println((new StringBuffer()).append(" ***********************     game.sceneIndex = ").append(GameScreen.sceneId).toString());
            // Old scene images are released before loading, so the new scene's images are not
            // added on top of the previous set.
            releaseSceneImages();
            int step = 0;
            try {
                step = 1;
                loadMapData(GameScreen.sceneId);
                step = 2;
                int sceneIdx = GameScreen.sceneId;
                System.out.println(" <loadGameImage> ");
                int imageStep = 0;
                // The inner try means a failed image step is logged with imageStep and the object
                // and track data still load.
                try {
                    loadBackground(sceneIdx);
                    imageStep = 1;
                    loadArmorImages();
                    imageStep = 2;
                    for(int i = 0; i < gameState.barImages.length; i++)
                        if(gameState.barImages[i] == null)
                            gameState.barImages[i] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[27]).append(i).toString()));

                    imageStep = 4;
                    loadTipImages();
                    imageStep = 5;
                    loadStatusBarImages();
                    imageStep = 6;
                    // Scene 0 also gets the upgrade and egg-sheet images.
                    if(sceneIdx == 0) {
                        loadStage(20, true);
                        loadStage(14, true);
                    }
                    imageStep = 7;
                    loadTextureImages(sceneIdx);
                    imageStep = 8;
                    loadSceneTile(sceneIdx);
                } catch(Exception exception2) {
                    System.out.println((new StringBuffer()).append("loadgame = ").append(exception2).append(" sp =  ").append(sceneIdx).append("debug =  ").append(imageStep).toString());
                }
                step = 3;
                loadObjectData(GameScreen.sceneId);
                step = 4;
                loadTrackData(GameScreen.sceneId);
            } catch(Exception exception) {
                System.out.println((new StringBuffer()).append("run error debug = ").append(exception).append("debug=  ").append(step).toString());
            }
            System.gc();
        }
        break;

        case 16: {
            // Action 16 always loads map and object data number 60, whatever sceneId is.
            loadMapData(60);
            try {
                loadBackground(60);
                loadStage(16, true);
                gameState.barImages[0] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[27]).append(0).toString()));
                gameState.barImages[1] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[27]).append(1).toString()));
                gameState.gameOverImage = loadImage(resourcePath((new StringBuffer()).append("dialog0").toString()));
                byte actIds[] = {
                    15, 16
                };
                byte armSlots[] = {
                    5, 6, 7, 8, 9
                };
                // The unrecoloured armour images are copied into act slots 5 to 9, pairing each
                // armIndexList entry with the armSlots entry at the same position.
                for(int i1 = 0; i1 < armIndexList.length; i1++) {
                    gameState.actImages[armSlots[i1]] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(armIndexList[i1]).toString()));
                }

                byte textureIds[] = {
                    17, 18, 20, 22, 42, 58, 65, 73, 74, 77
                };
                // Then the armour slots themselves and the common act images are filled for the
                // current equipment level.
                loadArmorImages();
                for(int j1 = 0; j1 < actIds.length; j1++) {
                    gameState.actImages[actIds[j1]] = loadImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(actIds[j1]).toString()));
                    if(Renderer.sourceColors[actIds[j1]] != null)
                        gameState.actImages[33 + actIds[j1]] = recolorImage(resourcePath(new StringBuffer().append(pathPrefixes[1]).append(actIds[j1]).toString()), Renderer.sourceColors[actIds[j1]], Renderer.targetColors[actIds[j1]], false);
                }
                for(int k1 = 0; k1 < textureIds.length; k1++)
                    gameState.coinImages[textureIds[k1]] = loadImage(resourcePath(new StringBuffer().append("t").append(textureIds[k1]).toString()));

            } catch(Exception exception1) {
                System.out.println((new StringBuffer()).append("ex=  ").append(exception1).toString());
            }
            loadObjectData(60);
            gameState.initActors(60);
            break;
        }

        case 18:
            loadStage(18, true);
            break;

        default:
            break;
        }
        // Set even when a step above failed, so waiting code resumes and must cope with null
        // tables or images.
        GameScreen.loadComplete = true;
        return;
    }

    /**
     * Reads "/res/data/newbig<mapIndex>.bin": width and height as shorts, then four sections that
     * each begin with an int count.
     */
    private void loadMapData(int mapIndex) {
        System.out.println(" <readMapData>");
        try {
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(resourcePath(new StringBuffer().append(pathPrefixes[3]).append("newbig").append(mapIndex).append(".bin").toString())));
            gameState.mapWidth = datainputstream.readShort();
            gameState.mapHeight = datainputstream.readShort();
            int count = datainputstream.readInt();
            gameState.cellIds = new short[count];
            // Map 3 stores cells as shorts. Every other map stores signed bytes, so stored cell
            // values from 128 to 255 arrive negative.
            switch(mapIndex) {
            case 3: 
                for(int j1 = 0; j1 < gameState.cellIds.length; j1++)
                    gameState.cellIds[j1] = datainputstream.readShort();

                break;

            default:
                for(int l1 = 0; l1 < gameState.cellIds.length; l1++)
                    gameState.cellIds[l1] = datainputstream.readByte();

                break;
            }
            count = datainputstream.readInt();
            // This count is in bytes, read as count/2 rows of two bytes each.
            gameState.layeredTiles = new byte[count / 2][2];
            for(int i1 = 0; i1 < count / 2; i1++)
                datainputstream.readFully(gameState.layeredTiles[i1]);

            count = datainputstream.readInt();
            gameState.tileFrames = new byte[count];
            datainputstream.readFully(gameState.tileFrames);

            count = datainputstream.readInt();
            gameState.tileData = new byte[count];
            datainputstream.readFully(gameState.tileData);
            datainputstream.close();
            datainputstream = null;
        } catch(IOException ioexception) {
            System.out.println((new StringBuffer()).append("readMapData error ex = ").append(ioexception).toString());
        }
    }

    /**
     * Every call starts a new thread on the shared instance. Because loads share data and
     * dataPointer, the next action is started only after GameScreen.loadComplete is true again.
     */
    static void startAction(int action) {
        nStartAction = action;
        (new Thread(instance)).start();
    }

    /**
     * With recordOff true the music is also recorded as off; with false, playback only stops.
     */
    static void stopMusic(boolean recordOff) {
        try {
            // Stopping keeps the player prefetched, so playMusic can start it again.
            musicPlayer.stop();
            if(recordOff)
                gameState.musicOn = false;
        } catch(Exception exception) {
            System.out.println((new StringBuffer()).append("stopMusic = ").append(exception).toString());
        }
    }
}
