package saint;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Main game canvas: stage setup, actor and trap creation, and key input. */
public final class GameScreen extends Canvas implements Runnable
{
  static final byte[] stageTable;
  static final byte[] stageSteps;
  static byte[] stateFlags;
  byte[] tileData;
  short[] tileIds;
  byte[] tileFlags;
  private static byte[][] enemyTable;
  static byte[] cellFlags;
  byte layer;
  private static byte phase;
  private static final short[] cameraOffsets = {160, 130, 130, 130, 130, 140};
  private byte[][] rowTables;
  private byte spawnIndex;
  Image[] tileImages;
  Actor[] actors;
  byte stageIndex;
  Image[] backImages;
  private boolean keyHit;
  Graphics offscreen;
  boolean paintReady;
  private int dropCount;
  Image[] spriteImages;
  boolean active;
  boolean busy;
  byte pendingAction;
  static String[] texts;
  Animation[] animations;
  Shot[] shots;
  short[] heights;
  static byte menuIndex;
  private boolean hasSound;
  private boolean playerReady;
  static boolean[] flags;
  static boolean floatingTextActive;
  Image[] iconImages;
  public static int globalTimer;
  private EffectSlot[] effects2;
  private GameLoader soundPlayer;
  static int[] damageTable;
  private int frameCount;
  short mapW;
  byte[] frameSpeeds;
  Image[] animFrames;
  short mapH;
  Image[] cachedImages;
  private static short[][] cellTable;
  public Effect[] npcs;
  Actor cameraTarget;
  private int playerY;
  private int playerDir;
  public static int fadeLevel;
  public Actor player;
  public Inventory camera;
  short[] rollOffsets;
  byte[] dirTable;
  short[] rollSpacing;
  short[] rollSpeeds;
  short[] accel;
  public static byte currentState = -1;
  public int cameraX;
  public int cameraY;
  static byte currentWave;
  byte[] layoutOffsets;
  private short lastItemId = -1;
  private short lastSkillId = -1;
  MissionTracker achievements;
  private int cellStep;
  static short[] stageWidths;
  private short cameraBias;

  private void initActors(int flag) {
    try {
      Vector hqr = new Vector();
      // Camera is added first, so actors[0] is always the camera. Enemies follow in actorData
      // order.
      hqr.addElement(camera);
      try {
        // This must run before the player fields are set, because it makes player the same object
        // as camera. The spawn position is therefore written onto camera.
        resetCamera();
        // The spawn point is packed into one int. Bits 21-31 hold X, bits 10-20 hold Y (11 bits
        // each, 0..2047), and bit 0 holds the facing. For example, X=100, Y=50, facing 1 packs as
        // (100<<21)|(50<<10)|1.
        player.baseX=player.positionX=GameLoader.spawnPoints[spawnIndex]>>21&0x7FF;
        player.baseY=player.positionY=GameLoader.spawnPoints[spawnIndex]>>10&0x7FF;
        player.setFacing((byte)0, (byte)(GameLoader.spawnPoints[spawnIndex]&0x01));
        player.setAction((byte)0);
        player.startAction(2);
        player.visible=true;
        player.subState=0;
        Inventory.mode=2;
        frameCount = 0;
        playerReady = true;
      } catch (Exception e) {
        System.out.println(new StringBuffer().append("initCgPlayer ex =").append(e).toString());
      }
      for (int i = 0; i < GameLoader.actorData.length; i++) {
        // Only actorData rows whose sixth field is 60 get an Enemy.
        if(60==GameLoader.actorData[i][5])
        {
          hqr.addElement(new Enemy(1,i,0));
        }
      }    
      if (GameLoader.effectData != null) {
        npcs = new Effect[GameLoader.effectData.length];
        for (int i = 0; i < npcs.length; i++) {
          npcs[i] = new Effect(i);
        }
      }
      else {
        npcs = null;                  
      }
      actors = new Actor[hqr.size()];
      for (int i = 0; i < actors.length; i++) {
        actors[i] = (Actor) hqr.elementAt(i);
      }
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("initCgActor error =  ").append(e).toString());
    }
    initParticles();
    initObstacles();
    initMapObjects();
    cameraX = 0;
    cameraY = 0;
    dropCount = 0;
    layoutOffsets[3] = 1;
    Gfx.alpha = 255;
    // The state is set last, after every collection above has been rebuilt.
    currentState = 60;
  }

  private void startIntro() {
    soundPlayer.unloadResources();
    soundPlayer.loadPhase(3,  true);
    changeScene((byte) 18,  (byte) 3);
  }

  private void initEffects()
  {
    for(int i=0; i<effects2.length; i++)
        effects2[i] = new EffectSlot();
  }

  private void resetCamera() {
    cameraTarget = camera;
    player = camera;
  }

  public final void initMonsterRange(int min, int max) {
    // The range is inclusive. For example, min=3 and max=5 gives three effects built from indices
    // 3, 4 and 5, stored at 0..2. max == min-1 gives an empty array, and a smaller max throws
    // NegativeArraySizeException.
    npcs = new Effect[max-min+1];        
    for (int i = min ; i < max+1; i++) {
      npcs[i-min] = new Effect(i);
    }
  }

  private static int actionCounter;
  private static int actionValue;
  private int bonusCount;
  static boolean autoPlay=false;
  private boolean dirty;
  private int comboValue;
  Companion buffer;  
  static boolean debugMode; 
  private int attackTimer;
  private boolean loaded;
  static int floatY;
  private boolean hasSave;
  static short lastKey=-1;  
  private int frameTimer;
  private int actionTimer;
  private int bonusTimer2;
  static int blinkTick;  
  private short battleTick;
  private int equipSlot;
  private int hover;
  private byte battleStage;
  private static int dialogTimer;
  
  static short cameraRightBound=-1;  
  public static int activeSkill;
  private static int flagMask;
  static boolean holdFlag;
  
  private void resetLevel(int startSceneId) {

    // bug records the last step reached, so the log line in the catch shows where the reset
    // stopped.
    int bug = 0;
    try {
      dirty=hasSave=false;
      autoPlay=(startSceneId==3?true:false);
      debugMode = false;
      active = false;
      busy = false;
      loaded = false;
      Inventory.selected=null;
      floatingTextActive = false;
      Gfx.overlayOn = false;
      Gfx.delay = 0x14;
      floatY = 0;
      bonusTimer2 = 0;
      blinkTick = 0;
      lastItemId = lastSkillId = lastKey = cameraRightBound = -1;
      battleTick = 0;
      currentWave = 0;
      actionTimer = bonusCount = frameTimer = comboValue = 0;
      actionValue = actionCounter = 0;
      Gfx.alpha = 0;
      hover = equipSlot = 0;
      player.setOwner((Sprite)null);
      bug = 1;
      // currentWave was just set to 0, so this always touches entry 0. A value of 2 is kept;
      // anything else becomes -1.
      if (Gfx.sceneStates[currentWave]!= 2)
        Gfx.sceneStates[currentWave] = -1;
      bug = 2;
      for (int li = 0; li < Inventory.levels.length; li++) Inventory.levels[li] = 1;      
      if(rollOffsets!=null)
      {
        for (int li = 0; li < rollOffsets.length; li++) rollOffsets[li] = 0;
      }
      bug = 3;
      for (int li = 0; li < layoutOffsets.length; li++) layoutOffsets[li] = 0;

      // This clears targetId on the target left from the previous level, before a new one is
      // chosen.
      cameraTarget.targetId = -1;
      Gfx.reset();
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
            if (actors[li] instanceof Enemy && ((Enemy)actors[li]).offsetIndex==3 && actors[li].alive){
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
                  && (npcs[li].stateCode==8 || npcs[li].stateCode==9))
              {        
                cameraTarget = npcs[li];
              }
          break;
        }
        case  14: {
          if(pendingAction==35)
            for (int li = 0; li < actors.length; li++) 
              if (actors[li] instanceof Enemy && ((Enemy)actors[li]).subKind==1 && actors[li].alive) 
              {
                cameraTarget=actors[li];
              }
          break;
        }
        default: cameraTarget = player;
        }

        try
        {
          // With a bias of 160 (cameraOffsets[0]), both facings centre the target on the 320 px
          // width. For example, baseX=500 gives cameraX=340 either way.
          cameraBias= cameraOffsets[0];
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
            if(cameraX+320> (mapW<< 4) ) 
                          cameraX = (mapW<<4)-320;
            cameraY = (cameraTarget.baseY - 120);
            if (cameraY< 0) 
                    cameraY = 0;
            if (cameraY > (mapH<< 4) - 240) 
                      cameraY = (mapH<<4) - 240;
          } 
          // These keep the starting camera position computed above, before case 3 below can
          // overwrite cameraX.
          playerY= cameraX;
          playerDir= cameraY;
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("get poss ex ").append(e).toString());
        }

        bug = 5;
        layoutOffsets[3] = 1;
        Gfx.alpha = 255;
        switch (startSceneId) {
          case 3:
            pendingAction = Gfx.sceneDemos[startSceneId];
                    // This recomputes cameraX without the map clamps applied above.
                    cameraX= player.baseX+ cameraOffsets[0] -320;  
                    System.out.println(new StringBuffer().append("----------------<scx=  ").append(cameraX).toString());
            break;
          case 0:
            player.attributes[0].current=player.attributes[0].max;
                  if(!achievements.isUnlocked(MissionTracker.getCurrentMission())) 
                          pendingAction = Gfx.taskDemos[MissionTracker.getCurrentMission()];
                  // The mission-6 demo overrides any demo chosen on the line before.
                  if(achievements.isEnded(6)) 
                          pendingAction = Gfx.taskDemos[6];
                System.out.println(new StringBuffer().append("=======================>demoDataIndex=  ").append(pendingAction).append(",task.getNewTaskId() = ").append(MissionTracker.getCurrentMission()).toString());
            break;
          case 1:
                    hasSound = false;
            pendingAction = Gfx.sceneDemos[startSceneId];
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
            pendingAction = Gfx.sceneDemos[startSceneId];
            break;
          }                          
          case 17:
          case 13: 
          case 11:                            
          // When mission state 1 equals 1, pendingAction keeps its previous value.
          if(MissionTracker.getState(1)!=1)
          {
                pendingAction = Gfx.sceneDemos[startSceneId];
                  }
          break;
          default: pendingAction = Gfx.sceneDemos[startSceneId];
        }
      } catch (Exception e) {
      System.out.println(new StringBuffer().append("initotherinfo  e  = ").append(e).append(" bug = ").append(bug).toString());
      // The method returns with the state partly reset. bug in the log tells how far it got.
      return;
    }
    bug = 6;
  }

  final void setCursorPos(int dx, int dy) {
    buffer.baseX = dx - 20;
    buffer.baseY = dy - 30;  
    buffer.visible = true;
  }

  /**
   * Each cellTable row is read in five-entry groups: accel at 0-4, dirTable at 5-9, rollSpeeds at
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
        accel[i] = cellTable[index][i];
        debug = 6;
        rollSpacing[i] = (short) animFrames[i].getWidth();        
      }
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("initRollMap error  ").append(e).append(" debug ").append(debug).toString());
    }
  }
  Mover[] dropItems;
  private void initMapObjects() 
  {
    if(GameLoader.dropData != null) {
      dropItems = new Mover[GameLoader.dropData.length];
      for (int i = 0; i < dropItems.length; i++) {
        dropItems[i] = new Mover(i,0);
      }
    }
    else 
    {
      dropItems = null;
    }
  }  
  Mover[] doors;
  public Sprite[] events;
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
      if(GameLoader.trapData != null) 
      {
        events = new Sprite[GameLoader.trapData.length];
        debug = 3;
        for (int li = 0; li < GameLoader.trapData.length; li++) 
        {
          short type = GameLoader.trapData[li][3];
          debug = 4;
          // trapData[li][3] must be one of the listed types. Any other type leaves the slot null,
          // and setStage throws, so the catch ends the method before drop items and doors are
          // built.
          switch (type) 
          {
            case 0:
              events[li] = new Shuttle();
              break;
            case 1:
              events[li] = new Projectile();
              break;
            case 2:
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
          events[li].setStage(li);
          debug = 7;
        }
      }
      else events = null;
      debug = 1;
      // This rebuilds dropItems, so initActors and initTraps both leave it fresh.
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

  private void applyStatChange(int action_id) 
  {
    // Only phase 0 handles input; in any other phase the action is ignored.
    switch (phase) 
    {
      case 0: 
      {
        if ((action_id == 1) || (action_id == 2)) 
          adjustCounters(0, 1, action_id);
        else if ((action_id == 4) || (action_id == 8)) 
          adjustCounters(0, 2, action_id);
        else if ((action_id == 0x10) || (action_id == 0x1000)) 
        {
          try {
                  // Slots form a grid three wide. For example, column 1 and row 1 give slot 4.
                  // clearState sizes cellFlags to six, so this covers two rows, and only slot 0
                  // starts enabled.
                  int hi = attackTimer + cellStep * 3;
            if (cellFlags[hi] == 1) 
            {
              // The phase and flag change before the same-slot check, so reselecting the current
              // slot still moves to phase 1.
              dialogTimer = 0;
              phase = 1;
              stateFlags[1] = 2;
              int ia = -1;
              if (buffer.slot == hi) //same item
                    return;
              for (int i = 0; i < enemyTable.length; i++)
              {
                if (enemyTable[i][0]== hi)
                {    
                  stageWidths[i] = (short) enemyTable[i][2];                  
                  ia = i;
                  // Row 2 sets a maximum outright, row 3 adds to a maximum, and every other row
                  // adds to the current value. The amount is kept in stageWidths so it can be
                  // undone later.
                  switch(i){
                    case 2: {                      
                      player.attributes[enemyTable[i][1]].max = stageWidths[i]; 
                      break;
                    }
                    case 3: {                      
                      player.attributes[enemyTable[i][1]].max += stageWidths[i]; 
                      break;
                    }                    
                    default: {                      
                      player.attributes[enemyTable[i][1]].current += stageWidths[i]; 
                    }
                  }                  
                  break;
                }
              }
              // This undoes the stored amount in the same three ways and zeroes it. Row 2 goes
              // back to a maximum of 100.
              for (int i = 0; i < enemyTable.length; i++) 
              {
                if (enemyTable[i][0]!= ia)
                {
                  switch(i){
                    case 2: {                      
                      player.attributes[enemyTable[i][1]].max = 100; 
                      stageWidths[i] = 0;
                      break;
                    }
                    case 3: {                      
                      player.attributes[enemyTable[i][1]].max -= stageWidths[i]; 
                      stageWidths[i] = 0;
                      break;
                    }                    
                    default: {                      
                      player.attributes[enemyTable[i][1]].current -= stageWidths[i]; 
                      stageWidths[i] = 0;
                    }
                  }
                }
              }
              buffer.resetToPlayer(12 + hi, (byte) 2);
            }
          } 
          catch (Exception e) 
          {
            System.out.println(new StringBuffer().append("ex = ").append(e).toString());
          }
        } else if (action_id == 0x2000)
          changeState((byte) 0);
        return;
      }
    }
  }
  static boolean isPauseState()
  {  
      // These states count as paused; the list is rebuilt on every call.
      byte[] pauseState= new byte[]{10,17,24,41,49,59};
      for (int i = 0; i < pauseState.length; i ++)
      if (pauseState[i] == currentState)
        return true;
    return false;
  }
  private int keyHoldCount;	
  
  private int[][] keyGroups;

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
    keyHit = true;
  }

  public final void keyReleased(int key) 
  {
    int dd=getKeyCode(key);
    flagMask &= ~dd;
    // Any release clears activeSkill, even when other keys are still held.
    activeSkill=0;
    // The check runs before the decrement. A press sets the count to 1, so fadeLevel clears only
    // after two releases without a press between them.
    if (keyHoldCount < 0) {
      fadeLevel =0;
    }
    keyHoldCount--;       
  }

  /**
   * Returns the index of the key group that holds the code, or -1.
   */
  private int findKeyGroup(int code) {
    // Only the first eight groups are scanned, so keyGroups needs at least eight rows.
    for (int i = 0; i < 8; i++) 
    {
      for (int j = 0; j < keyGroups[i].length; j++) if (code == keyGroups[i][j])
        return i;
    }
    return -1;
  }

  public final void enterStage(byte stage, byte scene) {
    changeScene(scene, scene);
    GameLoader.selectStage(stage);
    this.battleStage = stage;
  }

  private void clearState() {
    MissionTracker.progress = 0;
        hasSound =true;
    buffer = new Companion();
    buffer.engaged=false;
    for (int i = 0; i < stateFlags.length; i++) stateFlags[i] = 0;
    for (int i = 0; i < stageWidths.length; i++) stageWidths[i] = 0;
    for (int i = 0; i < MissionTracker.taskIds.length; i++) MissionTracker.taskIds[i] = -1;
    for (int i = 0; i < Inventory.counts.length; i++) Inventory.counts[i] = 0;
    for (int i = 0; i < flags.length; i++) flags[i] = false;
    // Only slot 0 starts enabled for selection in applyStatChange.
    cellFlags = new byte[]{ 1, 0, 0, 0, 0, 0 };
    for (int i = 0; i < Gfx.counters.length; i++) Gfx.counters[i] = 0;
    for (int i = 0; i < damageTable.length; i++) damageTable[i] = 0;    
    }

    private static void tickAll(Bullet ary[]) {
            if (ary != null) {
                    for (int li = 0; li < ary.length; li++) {
                            // Null and inactive entries are skipped, so arrays may hold empty
                            // slots.
                            if (ary[li] != null && ary[li].active) {
                                    ary[li].update();
                            }
                    }
            }
    }
}
