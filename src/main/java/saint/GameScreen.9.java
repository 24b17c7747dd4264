package saint;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * 游戏主屏幕：继承自 Canvas 并实现 Runnable。
 */
public final class GameScreen extends Canvas implements Runnable
{
	static final byte[] levelTable;
	private static short[] creditTimes;
	/** 自动卷屏加速的分段位置 */
	private static short[] scrollLimits;
	static final byte[] sceneTable;
	static byte[] sharedData;
	byte[] itemBytes;
	short[] itemShorts;
	byte[] stateBytes;
	/** 老虎机奖励表：[结果][属性索引, 增加值] */
	private static byte[][] rewardTable;
	/** 镜头超前距离 */
	private static final short[] fieldLimits = {160, 130, 130, 130, 130, 140};
	private byte pageIndex;
	Image[] tileImages;
	public Actor[] actors;
	byte subState;
	Image[] frameImages;
	boolean musicOn;
	Image backgroundImage;
	private Trap[] traps;
	private byte demoId;
	boolean paused2;
	private int creditTimer;
	Image[] scrollImages;
	private int scrollRow;
	private byte battleStage;
	private boolean bossAlive;
	private int nextPhase;
	private int fadeTimer;
	boolean hudVisible;
	private int demoValue;
	byte menuIndex;
	static String[] texts;
	Monster[] monsters;
	private int[] scrollOffsets;
	public Effect[] actors2;
	short[] mapData;
	private boolean reelsIdle;
	static final byte[] soundTable;
	public Enemy[] effects;
	static byte difficulty;
	private byte bonusSlotCount;
	static byte chapter;
	private int[] reelSpinTimes;
	private boolean playerReady;
	static boolean debugMode;
	private int eventIndex;
	static byte gameState2;
	static boolean[] unlockFlags;
	Image panelImage;
	Image[] iconImages;
	Image[] digitImages;
	Image[] buttonImages;
	byte gameState;
	static boolean vibrationOn;
	Image[] menuIcons;
	Image[] hudImages;
	public static int frameTick;
	static boolean resourcesLoaded;
	private Decoration[] decorations;
	public Mechanism[] mechanisms;
	private boolean[] reelStopped;
	private static byte[] cellIds;
	static short cameraLeftBound = -1;
	private int frameCount;
	static boolean running;
	Monster[] monsterGroup;
	short mapWidth;
	byte[] layerModes;
	Image[] layerImages;
	short mapHeight;
	Image[] effectImages;
	private static int pausePage;
	public static int pauseCursor;
	public Npc[] npcs;
	Actor cameraTarget;
	private int[] focusBounds = new int[4];
	private int focusX;
	private int focusY;
	public static int pauseScroll;
	byte stageIndex;
	public Actor player;
	Companion buffer;
	private int fadeLevel;
	public Inventory camera;
	Decoration[] foregroundDecorations;
	static short cameraRightBound = -1;
	private short cameraBias;
	short[] rollOffsets;
	byte[] rollSpeeds;
	short[] rollSpacing;
	private byte savedGameState;
	private static int[] reelResults;
	private int cooldown;
	private byte savedScreenState;
	public static byte sceneId = -1;
	private int hover;
	private boolean hasSave;
	static boolean autoPlay = false;
	public int cameraX;
	public int cameraY;
	private static short bonusDisplay;
	private int[] reelSlowTimes;
	private boolean slotOver;
	private int slotTimer;
	static short slotCredits;
	private static int slotResult;
	private static final int[] reelSpeeds;
	private int[] reelStopTimes;
	private volatile boolean reelsSpinning;
	private boolean[] reelRunning;
	private byte shakeTableX;
	private short shakeStepX = -1;
	private short shakeStepY = -1;
	private byte shakeTableY;
	byte screenState;
	private static boolean[] reelHeld;
	byte pendingExit;
	SceneItem[] items;
	SceneItem[] animatedItems;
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
				if (player.stateId == 14 || player.stateId == 22)
				{
					return;
				}
				// Scene 3 scrolls by itself, and gameState2 is the speed in px per frame. Before
				// the first limit the speed is fixed at 2. After it, the speed goes up by 1 every
				// 10 frames, capped at 6, then capped at 10 past the second limit.
				if (cameraX < scrollLimits[0])
				{
					gameState2 = 2;
					cameraX += gameState2;
				} else if (cameraX < scrollLimits[1])
				{
					if (eventIndex++ % 10 == 0 && gameState2 < 6)
					{
						gameState2++;
					}
					cameraX += gameState2;
				} else
				{
					if (eventIndex++ % 10 == 0 && gameState2 < 10)
					{
						gameState2++;
					}
					cameraX += gameState2;
				}
				// Outside debug mode, camera.posX is held 16 px inside the left edge while
				// scrolling pushes it along, and 16 px inside the right edge when it runs ahead.
				if (player.posX - 16 <= cameraX)
				{
					if (!debugMode)
					{
						camera.posX = cameraX + 16;
					} else if (cameraX >= player.posX + 16)
					{
						player.setStat(0, 0);
						player.setAction((byte) 14);
					}
				} else if (player.posX + 16 >= cameraX + 320)
				{
					camera.posX = cameraX + 320 - 16;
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
			if (player.airborne != 0)
			{
				cameraY = cameraTarget.posY - 100;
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
				if (!hasSave)
				{
					// Facing 1 puts the target 320-cameraBias px from the left edge. Any other
					// facing puts it cameraBias px from the left edge.
					cameraX = cameraTarget.facingBits == 1
							? cameraTarget.posX + cameraBias - 320 : cameraTarget.posX - cameraBias;
				} else
				{
					// This eases the camera toward the follow position by 4 px per frame, relative
					// to the last base X stored in cooldown. Once the offset is reached, easing
					// stops and plain following resumes.
					int xx = cameraTarget.facingBits == 1
							? cameraTarget.posX + cameraBias - 320 - cooldown
							: cameraTarget.posX - cameraBias - cooldown;
					if (xx > 0)
					{
						if (hover < xx)
						{
							hover += 4;
						} else
						{
							hasSave = false;
							hover = xx;
						}
					} else
					{
						if (hover > xx)
						{
							hover -= 4;
						} else
						{
							hasSave = false;
							hover = xx;
						}
					}
					cameraX = cooldown + hover;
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
			cameraY = cameraTarget.posY - 120;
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
		if (!hasSave)
		{
			cameraX = cameraTarget.facingBits == 1
					? cameraTarget.posX + cameraBias - 320 : cameraTarget.posX - cameraBias;
		} else
		{
			int xx = cameraTarget.facingBits == 1
					? cameraTarget.posX + cameraBias - 320 - cooldown
					: cameraTarget.posX - cameraBias - cooldown;
			if (xx > 0)
			{
				if (hover < xx)
				{
					hover += 4;
				} else
				{
					hasSave = false;
					hover = xx;
				}
			} else
			{
				if (hover > xx)
				{
					hover -= 4;
				} else
				{
					hasSave = false;
					hover = xx;
				}
			}
			cameraX = cooldown + hover;
		}

		// 镜头左右边界限制
		if (cameraLeftBound != -1 || cameraRightBound != -1)
		{
			if (cameraX < (cameraLeftBound + 16))
			{
				cameraX = cooldown = (cameraLeftBound + 16);
			} else
			{
				cooldown = cameraX;
			}
			if (cameraX + 320 >= cameraRightBound)
			{
				cameraX = cooldown = (cameraRightBound - 320);
			} else
			{
				cooldown = cameraX;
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
		cameraY = cameraTarget.posY - 120;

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
		player.prevX = player.posX = x;
		player.prevY = player.posY = y;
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
						player.stats[rewardTable[slotResult][0]].value += rewardTable[slotResult][1];
						break;
					case 4:
						player.stats[rewardTable[slotResult][0]].value += rewardTable[slotResult][1];
						// Integer division of the bet. With stat 16 at 10 and bet 5, the display
						// is 8 and credits become 15.
						bonusDisplay = (short) (player.stats[16].value - slotBet / 2);
						slotCredits = (short) ((player.stats[16].value << 1) - slotBet);
						break;
					default:
						break;
				}
				// On a win where the three reels are not all equal, stat 6 also gets 30.
				if (reelResults[0] != reelResults[1] || reelResults[1] != reelResults[2])
				{
					player.stats[6].value += 30;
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
				if (player.stats[16].value > 0)
				{
					player.stats[16].value--;
				}
				player.stats[16].value = 0;
				slotOver = true;
				slotBet = 0;
			}
			if (!slotOver)
			{
				slotCredits--;
				slotBet++;
				bonusDisplay = (short) (player.stats[16].value - slotBet / 2);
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
	final void pause()
	{
		if (musicOn)
		{
			GameLoader.setSoundOn(false);
		}
		// If already paused, this only mutes. The saved states are not overwritten.
		if (screenState != 16)
		{
			savedGameState = gameState;
			savedScreenState = screenState;
			pausePage = 0;
			pauseScroll = 0;
			pauseCursor = 0;
			changeScene((byte) 16, (byte) 16);
		}
	}

	private void updateMechanisms()
	{
		if (mechanisms != null)
		{
			for (int i = 0; i < mechanisms.length; i++)
			{
				if (mechanisms[i].isActive())
				{
					mechanisms[i].update();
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
					mechanisms[id].setOpen(!mechanisms[id].isOpen());
					focusX = mechanisms[id].getX();
					focusY = mechanisms[id].getY() + mechanisms[id].getHeight();
					focusBounds = mechanisms[id].getBounds();
					return;
				case 1:
					if (animatedItems[id].active)
					{
						animatedItems[id].active = !animatedItems[id].active;
					}
					focusX = animatedItems[id].posX;
					focusY = animatedItems[id].posY + animatedItems[id].height;
					focusBounds = animatedItems[id].getBounds();
					return;
				case 2:
				{
					SceneItem item = items[id];
					// Any nonzero state becomes 0.
					item.state = (byte) (item.state == 0 ? 1 : 0);
					return;
				}
				case 3:
				case 6:
				case 12:
					mechanisms[id].setTriggered(true);
					return;
				case 4:
					((Options) null).enabled = !((Options) null).enabled;
					break;
				case 5:
					mechanisms[id].setState(5);
					return;
				case 7:
					mechanisms[id].setState(1);
					return;
				case 8:
					mechanisms[id].setState(mechanisms[id].getState());
					return;
				case 9:
				{
					// 高 4 位为起始索引，低 4 位为结束索引
					int from = id >> 4;
					int to = id & 0xf;
					for (int i = from; i <= to; i++)
					{
						mechanisms[i].setY(mechanisms[i].getY() + i * 100);
					}
					return;
				}
				case 10:
					// Frames loop from frameRange[0] to frameRange[1], both included.
					if (animatedItems[id].frame >= animatedItems[id].frameRange[1])
					{
						animatedItems[id].frame = animatedItems[id].frameRange[0];
						return;
					}
					animatedItems[id].frame++;
					return;
				case 11:
					System.out.println("autoId = " + id);
					if (id == 5 && sceneId == 1)
					{
						mechanisms[id].setAuto(true);
					}
					mechanisms[id].setTriggered(true);
					return;
				default:
					break;
			}
		}
	}

	/** 垂直震屏，震动结束时返回 true */
	public final boolean shakeVertical()
	{
		cameraY = cameraTarget.posY - 120;
		if (cameraY < 0)
		{
			cameraY = 0;
		}
		if (cameraY > (mapHeight << 4) - 240)
		{
			cameraY = (mapHeight << 4) - 240;
		}
		// Shake steps count down to 0 and index MATH.shakeY[table][step], so the start step must
		// be inside that row. -1 means no shake.
		if (shakeStepY >= 0)
		{
			cameraY -= MATH.shakeY[shakeTableY][shakeStepY];
			player.prevY -= MATH.shakeY[shakeTableY][shakeStepY];
			shakeStepY--;
			return false;
		}
		return true;
	}

	private void updateTransition()
	{
		// Waits until nextPhase reaches 8 before acting. This method does not reset it.
		if (nextPhase < 8)
		{
			nextPhase++;
			return;
		}
		int debug = 0;
		try
		{
			debug = 1;
			if (battleStage == 4)
			{
				if (bossAlive)
				{
					debug = 2;
					initParticles();
					initData();
					debug = 3;
					debug = 4;
					pageIndex = 0;
					debug = 5;
					setMode((byte) 0, (byte) 15);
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
				setMode((byte) 16, (byte) 1);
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
			updateObjects(actors2);
			debug = 2;
			updateControls();
			debug = 3;
			updateObjects(monsterGroup);
			updateObjects(monsters);
			updateObjects(npcs);
			updateObjects((GameObject[]) null);
			debug = 4;
			updateObjects(actors);
			updatePet();
			debug = 5;
			updateObjects(decorations);
			updateObjects(effects);
			updateMechanisms();
			updateObjects((GameObject[]) null);
			updateObjects((GameObject[]) null);
			updateObjects(traps);
			updateObjects(foregroundDecorations);
			updateObjects(animatedItems);
			updateObjects(items);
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
		if (scrollOffsets[0] > scrollImages[0].getHeight())
		{
			scrollOffsets[0] = 1;
		} else
		{
			scrollOffsets[0]++;
		}
		if (scrollOffsets[1] > scrollImages[1].getHeight())
		{
			scrollOffsets[1] = 2;
		} else
		{
			scrollOffsets[1] = scrollOffsets[1] + 2;
		}
		// The third offset wraps after 960 px, which is 15 rows of 64 px. A row is added at most
		// once per call, so one row passes every 8 frames.
		if (scrollOffsets[2] > 960)
		{
			scrollOffsets[2] = 8;
			scrollRow = 0;
		} else
		{
			scrollOffsets[2] = scrollOffsets[2] + 8;
		}
		if (scrollOffsets[2] > 64 * scrollRow)
		{
			scrollRow++;
		}
	}

	// 资源加载中心
	private void updateLoading()
	{
		int debug = 0;
		try
		{
			debug = 1;
			updateObjects(actors2);
			debug = 2;
			if (running)
			{
				debug = 3;
				// The scene is built only on the call where frameCount is exactly 10.
				if (frameCount == 10)
				{
					running = false;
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
										player.posX = player.prevX = (GameLoader.spawnPoints[pageIndex] >> 21) & 0x7FF;
										player.posY = player.prevY = (GameLoader.spawnPoints[pageIndex] >> 10) & 0x7FF;
										player.setFacing((byte) 0, (byte) (GameLoader.spawnPoints[pageIndex] & 1));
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
										System.out.println("----------------->pet.isLive=  " + buffer.engaged);
										if (bossAlive && buffer.engaged)
										{
											buffer.launchFrom(player.posX - (player.dir == 1 ? 20 : -20), player.posY - 30, 21,
													buffer.animType, 1, 37);
										}
										if (buffer.engaged)
										{
											setCursorPos(player.posX - (player.dir == 1 ? 20 : -20), player.posY - 30);
										}
										playerDebug = 5;
										playerReady = true;
										player.visible = true;
										paused2 = false;
										player.cooldownAttack = 0;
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
										Enemy.activeCount = 0;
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
												// Each mission has a pair of entries in cellIds, at
												// indexes 2m and 2m+1. When the mission state is 1,
												// the next mission's pair is used. For mission 2
												// that is cellIds[6] and [7] instead of [4] and [5].
												setMonsterRangeOrPos((int) cellIds[(MissionTracker.getCurrentMission() + 1) << 1],
														(int) cellIds[((MissionTracker.getCurrentMission() + 1) << 1) + 1]);
											} else
											{
												setMonsterRangeOrPos((int) cellIds[MissionTracker.getCurrentMission() << 1],
														(int) cellIds[(MissionTracker.getCurrentMission() << 1) + 1]);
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
									if (GameLoader.mapLayers != null)
									{
										effects = new Enemy[bonusSlotCount];
										for (int i = 0; i < effects.length; i++)
										{
											if (effects[i] == null)
											{
												effects[i] = new Enemy();
											}
										}
									}
									actorDebug = 5;
									// The camera object is appended last, so it is always the
									// final entry in actors.
									vector.addElement(camera);
									actorDebug = 6;
									actors = new Actor[vector.size()];
									for (int i = 0; i < actors.length; i++)
									{
										actors[i] = (Actor) vector.elementAt(i);
									}
								} catch (Exception e)
								{
									System.out.println(" init actor ex = " + e + " bug = " + actorDebug);
								}
								gamingDebug = 1;
								initObjects();
								gamingDebug = 2;
								initTraps();
								gamingDebug = 3;
								initObstacles();
								initParticles();
								initEffects();
								gamingDebug = 4;
								resetLevel(map);
								GameLoader.prepareScene();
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
							pendingExit = -1;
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
			if (cameraTarget.infoMode == -1)
			{
				return false;
			}
			debug = 2;
			switch (cameraTarget.infoMode)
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
					// fadeLevel changes every frame. The level stays within 0–3.
					if (fadeTimer > 4)
					{
						fadeLevel++;
						if (fadeLevel >= 3)
						{
							fadeLevel = 3;
							fadeTimer = 0;
							return true;
						}
					}
					return false;
				case 2:
					fadeTimer++;
					if (fadeTimer > 4)
					{
						fadeLevel--;
						if (fadeLevel < 0)
						{
							fadeLevel = 0;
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
		if (pendingExit != -1)
		{
			setMode((byte) 0, (byte) 15);
		}
	}

	private void updatePet()
	{
		if (buffer != null && buffer.visible)
		{
			buffer.update();
		}
	}

	/** 背景层滚动：自动滚动或随镜头视差滚动 */
	private void updateLayers()
	{
		if (layerImages != null)
		{
			for (int i = 0; i < layerImages.length; i++)
			{
				if (layerModes[i] != 0)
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
			cameraY -= MATH.shakeY[shakeTableY][shakeStepY];
			player.prevY -= MATH.shakeY[shakeTableY][shakeStepY];
			shakeStepY--;
		}
		if (shakeStepX >= 0)
		{
			cameraX -= MATH.shakeX[shakeTableX][shakeStepX];
			player.prevX -= MATH.shakeX[shakeTableX][shakeStepX];
			shakeStepX--;
		}
	}

	/** 演示镜头：99 为移向焦点，其余按演示表移动 */
	private void updateDemo()
	{
		try
		{
			updateControls();
			if (demoId == 99)
			{
				// Panning to the focus starts only after 20 frames in state 8. It stops once the
				// checked half-view touches the focus bounds or the view leaves the map.
				if (gameState == 8 && nextPhase++ > 20)
				{
					int angle = MATH.angleIndex(focusX - player.posX, focusY - player.posY);
					int stepX = 6 * GameLoader.sinTable[angle] >> 6;
					// Adding 10 to a 40-step angle index gives a quarter turn, so this is the
					// cosine component. A table value of 64 gives a 6 px step.
					int stepY = 6 * GameLoader.sinTable[(angle + 10) % 40] >> 6;
					cameraX += stepX;
					cameraY += stepY;
					int[] view = stepY < 0 ? new int[]{cameraX, cameraY + 120, 320, 120}
							: stepY > 0 ? new int[]{cameraX, cameraY, 320, 120}
							: stepX > 0 ? new int[]{cameraX, cameraY, 160, 240}
							: stepX < 0 ? new int[]{cameraX + 160, cameraY, 160, 240}
							: new int[]{cameraX, cameraY, 320, 240};
					if (!GameObject.intersects(view, focusBounds))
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
				byte dx = GameLoader.demoSteps[demoId][1];
				byte dy = GameLoader.demoSteps[demoId][2];
				byte end = GameLoader.demoSteps[demoId][4];
				demoValue = GameLoader.demoSteps[demoId][5];
				nextPhase++;
				// Demo rows hold dx, dy, start and end frame, and a value. The camera moves on
				// frames start to end, both included, and state 9 begins at end.
				if (nextPhase >= GameLoader.demoSteps[demoId][3] && nextPhase <= end)
				{
					cameraX += dx;
					cameraY += dy;
				}
				if (nextPhase >= end)
				{
					changeState((byte) 9);
				}
			}
		} catch (Exception e)
		{
			System.out.println("update demo error =  " + e);
		}
	}
}
