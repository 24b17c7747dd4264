package saint;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen canvas. paint dispatches first on menuState and, while menuState is 9, on gameState;
 * coordinates assume a 320x240 screen.
 */
public final class GameCanvas extends Canvas implements Runnable {
   static final byte[] dataTable;
   static final byte[] bytesA;
   /**
    * Index of the name highlighted in the pause-panel name strip; it wraps at both ends of
    * Renderer.names.
    */
   private static int pendingState;
   static byte[] stateFlags;
   byte[] tileData;
   short[] cellIds;
   byte[] animData;
   byte phase;
   private static byte barDone;
   Image[] menuImages;
   Character[] actors;
   byte pendingState2;
   Image[] buttonImages2;
   private static String[] menuLabels2;
   private boolean dialogOpen;
   boolean soundOn;
   Graphics graphics;
   Image backgroundImage;
   boolean hasLoad;
   Image[] effectImages;
   /**
    * Counts the pause panel's half-width up in steps of 8 while it opens.
    */
   private int attackTimer;
   private int blinkTick2;
   static String[] labels;
   Bullet[] sprites;
   Sprite2[] actors2;
   private static String[] equipNames;
   static boolean debugMode;
   private static Font font;
   private int cameraY2;
   Image gameOverImage;
   Image[] digits;
   private byte subState;
   private static String[] pauseOptions;
   Image[] spriteImages;
   byte gameState;
   /**
    * In pause sub-state 0 this picks the page: 1 settings, 2 item list, 4 the four pause options.
    * Any other value draws nothing there.
    */
   private byte jumpPower = 4;
   Image[] dialogImages;
   Image[] coinImages;
   private int pageIndex;
   private int frameDelay;
   Image[] buttonImages;
   Bullet[] enemies;
   Image[] backgrounds2;
   Image[] cachedImages;
   private boolean moveLeft;
   private boolean flashing;
   public static int activeSkill;
   public Npc[] npcs;
   /**
    * Horizontal slide of the name strip, in steps of 20; reset to 0 once it reaches a multiple of
    * 60.
    */
   private static int scrollOffset;
   private int panelWidth;
   public Character player;
   private static int dialogTimer;
   private int pageSize;
   private int[] viewRect;
   public int cameraX;
   public int cameraY;
   byte[] layoutOffsets;
   byte menuState;
   private static String[] settingNames;
   private static int itemIndex;
   Mover[] dropItems;
   private int settingIndex;
   /**
    * Highlighted row. The settings screen rewrites it from soundOn on every paint.
    */
   private int cellStep;
   private static byte navMode;

   /**
    * Every exception from drawing is caught and logged with both states. A failing frame is left
    * part-drawn and the next repaint tries again.
    */
   public final void paint(Graphics graphics) {
      try {
         graphics.setFont(font);
         // States 0, 10 and 17 draw nothing here.
         switch(menuState) {
            case 0:
            case 10:
            case 17:
               break;
            case 1:
               drawLoading(graphics);
               break;
            case 2:
               // Anchor 20 is TOP|LEFT, 17 is TOP|HCENTER and 3 is HCENTER|VCENTER.
               graphics.drawImage(backgrounds2[0], 0, 0, 20);
               drawOutlinedText(graphics, GameLoader.labels[17],
                  getWidth() / 2, getHeight() / 2 - 30, 17, 10270463, 2713071);
               drawOutlinedText(graphics, GameLoader.labels[18], 10, 217, 20, 10270463, 2713071);
               drawOutlinedText(graphics, GameLoader.labels[19],
                  320 - font.stringWidth(GameLoader.labels[19]) - 10, 217, 20, 10270463, 2713071);
               break;
            case 3:
               if (dialogOpen) {
                  drawCaption(graphics);
                  Renderer.clearScreen(graphics);
                  graphics.drawImage(gameOverImage, 0, 105, 20);
                  Renderer.drawScaled(graphics, 0, 0, gameOverImage.getWidth(),
                     gameOverImage.getHeight(), gameOverImage.getWidth(), 105, 1, gameOverImage);
                  Renderer.clearScreen(graphics);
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
               graphics.drawImage(backgrounds2[0], 0, 0, 20);
               graphics.setColor(8026746);
               graphics.drawString(GameLoader.labels[30], getWidth() / 2, getHeight() / 2, 17);
               drawBottomIcon(graphics);
               break;
            case 5:
               graphics.drawImage(backgrounds2[0], 0, 0, 20);

               try {
                  Renderer.clearScreen(graphics);
                  // The highlight follows the stored sound setting, not a cursor: 0 when on, 1
                  // when off. The marker's y, 113 + 36 * cellStep, uses the same 36-pixel row
                  // spacing.
                  cellStep = soundOn ? 0 : 1;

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
               drawItemList(graphics, GameLoader.itemSprites);
               break;
            case 7: {
               String[] lines = GameLoader.helpLines;
               String[] contact = {"客服电话：400-555-0199"};
               graphics.drawImage(backgrounds2[0], 0, 0, 20);
               graphics.setColor(16777215);
               graphics.drawString(contact[0], 160, 60, 17);
               // page number out of the page count
               graphics.drawString(String.valueOf(pageIndex + 1), 148, 207, 20);
               graphics.drawString("/", 160, 207, 20);
               // Rounds the page count up. 23 lines at 10 per page gives 3, and 20 lines gives 2.
               // A pageSize of 0 throws and ends in the outer catch.
               graphics.drawString(String.valueOf(lines.length % pageSize != 0 ? lines.length / pageSize + 1
                  : lines.length / pageSize), 170, 207, 20);
               int tick;
               // Yields 0, 1, 2, 0 and repeats. The two arrows shift by tick in opposite
               // directions, so they pulse apart by up to 2 pixels.
               if (blinkTick2 <= 2) {
                  tick = blinkTick2++;
               } else {
                  tick = 0;
                  blinkTick2 = 0;
               }

               Renderer.drawScaled(graphics, 0, 0, 18, 21, 66 - tick + 40, 207, 1, cachedImages[6]);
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
                     if (Inventory.codeBytes != null && Inventory.codeBytes[0] == 108 && Inventory.codeBytes[1] != 0) {
                        // Wraps before indexing, so the lookup below stays inside the frame
                        // sequence.
                        if (frameDelay > Renderer.frameIndexes[Inventory.codeBytes[1] - 48].length - 1) {
                           frameDelay = 0;
                        }

                        cameraY2 = Renderer.frameIndexes[Inventory.codeBytes[1] - 48][frameDelay];

                        try {
                           short[] info = Renderer.shortTable[cameraY2];

                           // Each part takes four shorts. [0] and [1] give the transform through
                           // signQuadrant. abs([1]) - 1 is the picture index, so [1] is 1-based
                           // and carries a sign. [2] and [3] offset the part from the world
                           // position in codeBytes[2] and codeBytes[3].
                           for (int index = 0; index < info.length / 4; index++) {
                              int base = index << 2;
                              short[] p = Renderer.pictures[Math.abs(info[base + 1]) - 1];
                              byte trans = Sprite.signQuadrant(info[base], info[base + 1]);
                              Renderer.drawSpriteFrame(graphics, p,
                                 Inventory.codeBytes[2] - cameraX + info[base + 2],
                                 Inventory.codeBytes[3] + info[base + 3] - cameraY, trans,
                                 spriteImages[28]);
                           }
                        } catch (Exception e) {
                           System.out.println(" drawKey paint = " + e + " pic = " + 0);
                        }

                        // Advances once per paint, so the hint's speed follows the repaint rate.
                        frameDelay++;
                     }
                     break;
                  case 1:
                     drawMenu(graphics);
                     break;
                  case 2:
                     drawGaming(graphics);
                     Renderer.clearScreen(graphics);
                     graphics.drawImage(buttonImages[0], getWidth() / 2, getHeight() / 2, 3);
                     graphics.setColor(16777215);
                     graphics.drawString("再次挑战", getWidth() / 2, getHeight() / 2 - 15, 17);
                     graphics.drawString("退出游戏", getWidth() / 2, getHeight() / 2 + 15, 17);
                     graphics.drawImage(buttonImages[1], 97, 105 + cellStep * 30, 20);
                     break;
                  case 7: {
                     drawGaming(graphics);
                     graphics.setClip(0, 0, 320, 240);
                     // the panel opens by 8 pixels a frame
                     if (attackTimer >= digits[0].getWidth() - 8) {
                        panelWidth = digits[0].getWidth();
                     } else {
                        attackTimer += 8;
                        panelWidth = attackTimer;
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
                        pendingState = pendingState != length - 1 ? pendingState + 1 : 0;
                     }

                     // The same slide in the other direction; the selection steps back, wrapping
                     // to the last name.
                     if (flashing && (scrollOffset += 20) % 60 == 0) {
                        flashing = false;
                        scrollOffset = 0;
                        pendingState = pendingState != 0 ? pendingState - 1 : length - 1;
                     }

                     // Adding length - 2 keeps the modulo non-negative while drawing from two
                     // names before the selection. With 5 names and selection 0, the columns show
                     // 3, 4, 0, 1, 2, each 60 pixels apart.
                     int count = length - 2;

                     for (int index = 0; index < length; index++) {
                        graphics.setColor(6316341);
                        graphics.drawString(
                           Renderer.names[(index + count + pendingState) % length],
                           104 + (index - 2) * 60 + scrollOffset + 40, 44, 20);
                     }

                     graphics.setColor(15725445);
                     // Redraws the selected name in the highlight colour over its grey copy in the
                     // centre column.
                     graphics.drawString(Renderer.names[pendingState], 104 + scrollOffset + 40, 44, 20);
                     // Arrows show only while the strip is at rest.
                     if (scrollOffset == 0) {
                        int tick;
                        if (blinkTick2 <= 2) {
                           tick = blinkTick2++;
                        } else {
                           tick = 0;
                           blinkTick2 = 0;
                        }

                        Renderer.drawSelector(graphics, tick + 104 - 10 + 40, 54, 2, 15725445);
                        Renderer.drawSelector(graphics, 146 - tick + 40, 54, 3, 15725445);
                     }

                     // A 9-pixel strip of the panel image is drawn at each edge of the current
                     // opening.
                     Renderer.drawScaled(graphics, 0, 0, 9, digits[0].getHeight(), 160 - panelWidth,
                        240 - digits[0].getHeight() >> 1, 0, digits[0]);
                     Renderer.drawScaled(graphics, 0, 0, 9, digits[0].getHeight(), 160 + panelWidth - 9,
                        240 - digits[0].getHeight() >> 1, 1, digits[0]);
                     switch(subState) {
                        case 0:
                           switch(jumpPower) {
                              case 1:
                                 try {
                                    Renderer.clearScreen(graphics);

                                    for (int i = 0; i < settingNames.length; i++) {
                                       int color = i == settingIndex ? 15725445 : 6316341;
                                       drawOutlinedText(graphics, settingNames[i], getWidth() / 2,
                                          (240 - digits[0].getHeight() >> 1) + 76 + i * 36, 17, 0, color);
                                    }

                                    graphics.drawImage(cachedImages[4], 60, 114 + 36 * settingIndex, 20);
                                 } catch (Exception e) {
                                    System.out.println("drawSetting =  " + e);
                                 }
                                 break;
                              case 2:
                                 drawItemList(graphics, GameLoader.itemSprites);
                                 break;
                              case 4:
                                 graphics.setClip(0, 0, 320, 240);
                                 // Options appear only once the panel is fully open.
                                 if (panelWidth >= digits[0].getWidth()) {
                                    graphics.drawImage(backgrounds2[1], 96, 93 + cellStep * 24, 20);
                                    Renderer.drawScaled(graphics, 0, 0, backgrounds2[1].getWidth(), backgrounds2[1].getHeight(),
                                       196, 93 + cellStep * 24, 1, backgrounds2[1]);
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
                           drawPauseRoles(graphics);
                           break;
                        case 5:
                           drawPauseHelp(graphics);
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
                        renderScreen(graphics);
                        step = 3;
                        drawObjects(graphics, dropItems);
                        step = 4;
                        drawBackground(graphics);
                        // Layer layoutOffsets[0] is drawn under the actors and layoutOffsets[3]
                        // after flushFrame, on top.
                        drawOverlay(graphics, layoutOffsets[0], 25);
                        drawActors(graphics);
                        step = 5;
                        drawVisibleSprites(graphics, sprites);
                        step = 14;
                        drawObjects(graphics, enemies);
                        drawObjects(graphics, actors2);
                        step = 6;
                        drawNpcs(graphics, npcs);
                        step = 7;
                        drawIntroText(graphics);
                        Renderer.flushFrame(graphics);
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
                           Renderer.clearScreen(graphics);
                           String skip = GameLoader.labels[9];
                           String next = GameLoader.labels[11];
                           // Shadowed text: a black copy one pixel right and down, then the
                           // coloured copy.
                           graphics.setColor(0);
                           graphics.drawString(skip, 11, 220, 20);
                           graphics.setColor(14733480);
                           graphics.drawString(skip, 10, 219, 20);
                           graphics.setColor(0);
                           graphics.drawString(next, 320 - font.stringWidth(next) - 10 + 1 - 2, 219, 20);
                           graphics.setColor(14733480);
                           graphics.drawString(next, 320 - font.stringWidth(next) - 10 + 2, 219, 20);
                           break;
                        case 1:
                           drawSelectScene(graphics);
                           Renderer.clearScreen(graphics);
                           graphics.drawImage(gameOverImage, 0, 30, 20);
                           Renderer.drawScaled(graphics, 0, 0, gameOverImage.getWidth(),
                              gameOverImage.getHeight(), gameOverImage.getWidth(), 30, 1, gameOverImage);
                           Renderer.clearScreen(graphics);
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
                           Renderer.clearScreen(graphics);
                           graphics.drawImage(gameOverImage, 0, 30, 20);
                           Renderer.drawScaled(graphics, 0, 0, gameOverImage.getWidth(),
                              gameOverImage.getHeight(), gameOverImage.getWidth(), 30, 1, gameOverImage);
                           Renderer.clearScreen(graphics);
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
                     Renderer.clearScreen(graphics);
                     switch(barDone) {
                        case 0:
                           drawHeader(graphics, menuLabels2);
                           drawStatusPanel(graphics);
                           break;
                        case 1:
                           drawHeader(graphics, menuLabels2);
                           drawStatusPanel(graphics);
                           // itemIndex selects both the label and the matching codeBytes2 entry,
                           // so the two arrays are read in step.
                           drawLevelUpText(graphics, menuLabels2[itemIndex], Inventory.codeBytes2[itemIndex]);
                           break;
                        case 2:
                           drawHeader(graphics, menuLabels2);
                           drawStatusPanel(graphics);
                           drawPanel(graphics);
                           break;
                        default:
                           break;
                     }
                     break;
                  case 21:
                     drawGaming(graphics);
                     Renderer.clearScreen(graphics);
                     switch(barDone) {
                        case 0:
                           drawStatus(graphics);
                           break;
                        case 1:
                           drawStatus(graphics);
                           drawLevelUpText(graphics, equipNames[0], Inventory.codeBytes3[0]);
                           break;
                        case 2:
                           drawStatus(graphics);
                           drawPanel(graphics);
                           break;
                        default:
                           break;
                     }
                     break;
                  case 22:
                     drawGaming(graphics);
                     Renderer.clearScreen(graphics);
                     switch(barDone) {
                        case 0:
                           drawPetList(graphics);
                           break;
                        case 1:
                           drawPetList(graphics);
                           Renderer.clearScreen(graphics);
                           graphics.drawImage(buttonImages2[10], getWidth() / 2, getHeight() / 2 - 15, 17);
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
                     Renderer.clearScreen(graphics);
                     graphics.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2, 17);
                     graphics.setColor(16777215);
                     graphics.drawString("人物等级提升至" + player.attributes[7].level + "级", getWidth() / 2, getHeight() / 2 + 8, 17);
                     break;
                  case 24:
                     drawGaming(graphics);
                     Renderer.clearScreen(graphics);
                     graphics.drawImage(dialogImages[0], getWidth() / 2, getHeight() / 2, 17);
                     graphics.setColor(16777215);
                     graphics.drawString("获得新的宠物！", getWidth() / 2, getHeight() / 2 + 8, 17);
                     break;
                  case 25:
                     drawGaming(graphics);
                     Renderer.clearScreen(graphics);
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
