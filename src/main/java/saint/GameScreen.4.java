package saint;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable
{
	private static String[] speakerNames;
	static final byte[] lookupBytes;
	private static int[] hpFlashColors;
	static final byte[] offsetBytes;
	static byte[] sharedBytes;
	byte[] tileData;
	short[] cellIds;
	byte[][] layeredTiles;
	byte[] animData;
	static byte[] cell_type;
	byte mode;
	Image[] extraImages;
	Actor[] actors;
	byte nextPhase;
	Image[] menuImages;
	boolean enabled;
	Image overlayImage;
	private SceneObject[] sceneObjects;
	Image[] mapImages;
	private int markerFrame;
	private int hitCount;
	private int blinkIndex;
	boolean running;
	private int attackCount;
	static String[] texts;
	static byte hudWidth;
	private int[] mapScroll;
	short[] rollModes;
	private static Font font;
	private static final byte[] blinkPattern;
	Image backgroundImage;
	Image[] digits;
	byte slideOffset;
	Image[] panelImages;
	private int detailPage;
	Image[] barImages;
	private int attackTimer;
	private static int energyBlinkFrame;
	short mapWidth;
	Image[] animFrames;
	short mapHeight;
	Image[] titleImages;
	Image[] cachedImages;
	private static int[] colorPalette;
	public static int sharedCounter;
	Actor currentActor;
	byte choice;
	private byte dialogScroll;
	private byte dialogLength;
	public Actor player;
	private static String[] co_des;
	private static String[] co_name;
	private int mapCountdown;
	private byte attackSpeed;
	private byte speakerIndex;
	short[] rollOffsets;
	short[] rollSpacing;
	short[] accel;
	short[] rollY;
	private int priceCaptLenth;
	public static byte sceneId = -1;
	private int[] viewRect;
	public int cameraX;
	public int cameraY;
	private static final String[] customColor;
	static int hpColorIndex;
	byte pageMode;
	Image[] gameOverImage;
	static short healAmount;
	static short healProgress;
	static short healBase;
	private int fillPhase;
	private static int[] weaponSlots;

	private void drawWorld(Graphics graphics)
	{
		switch (sceneId)
		{
		case 0:
		{
			updateRollers();
			drawRollers(graphics);
			SceneObject[] objects = this.sceneObjects;
			if (objects != null)
			{
				for (int index = 0; index < objects.length; index++)
				{
					// Only kinds 7, 9 and 10 are drawn here, between the rollers and the tiles, so
					// tiles cover them.
					if (objects[index].active && objects[index].shown && rectsOverlap(objects[index].getBounds(), this.viewRect)
							&& (objects[index].kind == 7 || objects[index].kind == 9 || objects[index].kind == 10))
					{
						objects[index].draw(graphics);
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
				Gfx.resetClip(graphics);
				// The 162 + 222 offset places this image at world y 384.
				graphics.drawImage(this.mapImages[4], 64 - this.cameraX, 162 - this.cameraY + 222, 20);
				debug = 4;
				if (this.mapCountdown <= 0)
				{
					graphics.drawImage(this.mapImages[5], 208 - this.cameraX, 367 - this.cameraY, 20);
				}
				if (this.currentActor.dialogState != -1)
				{
					switch (this.currentActor.dialogState)
					{
					case 1:
					case 2:
						drawActorDialog(graphics);
						break;
					default:
						break;
					}
				}
				debug = 5;
				Gfx.resetClip(graphics);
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
			updateRollers();
			drawRollers(graphics);
			drawVisibleTiles(graphics);
			break;
		}
	}
	
	private void drawTextPages(Graphics graphics, String[] lines)
	{
		switch (this.pageMode)
		{
		case 6:
		{
			graphics.drawImage(this.titleImages[0], 0, 0, 20);
			drawPage(graphics, lines, this.attackTimer);
			graphics.setColor(16777215);
			graphics.drawString(String.valueOf(this.attackTimer + 1), 148, 207, 20);
			graphics.drawString("/", 160, 207, 20);
			// Page count rounds up: 7 lines at 3 per page gives 3. priceCaptLenth must not be 0.
			graphics.drawString(String.valueOf(lines.length % this.priceCaptLenth != 0 ? lines.length / this.priceCaptLenth + 1 : lines.length / this.priceCaptLenth), 170, 207, 20);
			int arrowFrame;
			// arrowFrame runs 0, 1, 2, 0 and then repeats, because the call that finds 3 shows
			// frame 0 and resets the count.
			if (this.attackCount <= 2)
			{
				arrowFrame = this.attackCount;
				this.attackCount += 1;
			}
			else
			{
				arrowFrame = 0;
				this.attackCount = 0;
			}
			Gfx.drawClipped(graphics, 0, 0, 18, 21, 66 - arrowFrame + 40, 207, 1, this.cachedImages[6]);
			graphics.setClip(0, 0, 320, 240);
			// The left arrow moves left and the right one moves right as arrowFrame grows, so the
			// two drift apart and snap back.
			graphics.drawImage(this.cachedImages[6], arrowFrame + 196, 207, 20);
			drawSoftKeys(graphics);
			break;
		}
		case 9:
		{
			Gfx.resetClip(graphics);
			graphics.drawImage(this.titleImages[0], 0, 0, 20);
			drawPage(graphics, lines, this.detailPage);
			graphics.setColor(16777215);
			graphics.drawString(String.valueOf(this.detailPage + 1), 148, 207, 20);
			graphics.drawString("/", 160, 207, 20);
			graphics.drawString(String.valueOf(lines.length % this.priceCaptLenth != 0 ? lines.length / this.priceCaptLenth + 1 : lines.length / this.priceCaptLenth), 170, 207, 20);
			int arrowFrame;
			if (this.attackCount <= 2)
			{
				arrowFrame = this.attackCount;
				this.attackCount += 1;
			}
			else
			{
				arrowFrame = 0;
				this.attackCount = 0;
			}
			Gfx.drawClipped(graphics, 0, 0, 18, 21, 66 - arrowFrame + 40, 207, 1, this.cachedImages[6]);
			graphics.setClip(0, 0, 320, 240);
			graphics.drawImage(this.cachedImages[6], arrowFrame + 196, 207, 20);
			drawSoftKeys(graphics);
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
					// Tile 0 draws nothing, and a positive tile at or past animData.length is
					// skipped as well.
					if ((Math.abs(tile) < this.animData.length) & (tile != 0))
					{
						drawTile(graphics, tile, screenX, screenY);
					}
					else if (tile <= -this.animData.length)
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
			int boxHeight = this.backgroundImage.getHeight() - 3;
			int portraitHeight = this.barImages[this.attackSpeed].getHeight();
			// Rows past the last whole 10 px strip are never drawn.
			int stripCount = portraitHeight / 10;
			int portraitWidth = this.barImages[this.attackSpeed].getWidth();
			int portraitX = this.nextPhase == 1 ? 320 - this.barImages[this.attackSpeed].getWidth() : 0;
			// hitCount stops at 10, which is the strip height, so the portrait is fully shown
			// after ten frames.
			if (++this.hitCount >= 10)
			{
				this.hitCount = 10;
			}
			debug = 2;
			// The portrait is revealed strip by strip as hitCount grows
			for (int strip = 0; strip < stripCount; strip++)
			{
				Gfx.drawClipped(graphics, 0, strip * 10, portraitWidth, this.hitCount, portraitX, 240 - boxHeight - portraitHeight + strip * 10, this.nextPhase, this.barImages[this.attackSpeed]);
			}
			debug = 3;
			graphics.setClip(0, 0, 320, 240);
			graphics.drawImage(this.backgroundImage, 0, 240 - this.backgroundImage.getHeight(), 20);
			Gfx.drawClipped(graphics, 0, 0, Gfx.imageWidth(this.backgroundImage), Gfx.imageHeight(this.backgroundImage), Gfx.imageWidth(this.backgroundImage), 240 - this.backgroundImage.getHeight(), 1, this.backgroundImage);
			debug = 4;
			Gfx.resetClip(graphics);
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
					if (column == 22 - font.stringWidth(speakerNames[this.speakerIndex]) / font.stringWidth("\u4efb"))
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
			int nameWidth = font.stringWidth(speakerNames[this.speakerIndex]);
			for (int line = 0; line < lineCount; line++)
			{
				// dialogScroll plus lineCount must stay within the 30 slots, or the exception is
				// caught below and the dialog stops drawing part way.
				if (lines[this.dialogScroll + line] != null)
				{
					if (this.dialogScroll + line == 0)
					{
						graphics.setColor(0);
						graphics.drawString(speakerNames[this.speakerIndex], x + 1, y + line * lineHeight + 1, 20);
						graphics.setColor(colorPalette[this.attackSpeed]);
						graphics.drawString(speakerNames[this.speakerIndex], x, y + line * lineHeight, 20);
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
		int end = (page + 1) * this.priceCaptLenth > lines.length ? lines.length : (page + 1) * this.priceCaptLenth;
		for (int line = page * this.priceCaptLenth; line < end; line++)
		{
			graphics.setColor(0);
			// Text gets a 1 px black shadow first; anchor 17 centres it on x.
			graphics.drawString(lines[line], getWidth() / 2 + 1, 41 + (line - page * this.priceCaptLenth) * 30, 17);
			graphics.setColor(16777215);
			graphics.drawString(lines[line], getWidth() / 2, 40 + (line - page * this.priceCaptLenth) * 30, 17);
		}
		// Keywords found in a line are drawn again over it in the highlight color
		for (int line = page * this.priceCaptLenth; line < end; line++)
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
						graphics.drawString(lines[line].substring(start, start + customColor[keyword].length()), (320 - font.stringWidth(lines[line])) / 2 + font.stringWidth(prefix) + 1, 41 + (line - page * this.priceCaptLenth) * 30, 20);
						graphics.setColor(5350142);
						graphics.drawString(lines[line].substring(start, start + customColor[keyword].length()), (320 - font.stringWidth(lines[line])) / 2 + font.stringWidth(prefix), 40 + (line - page * this.priceCaptLenth) * 30, 20);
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
	
	private void drawEffects(Graphics graphics, Effect[] effects)
	{
		if (effects != null)
		{
			for (int index = 0; index < effects.length; index++)
			{
				// Only active effects inside viewRect are drawn.
				if (effects[index].active && rectsOverlap(effects[index].getBounds(false), this.viewRect))
				{
					effects[index].draw(graphics);
				}
			}
		}
	}

	private void drawBullets(Graphics graphics, Bullet[] bullets)
	{
		if (bullets != null)
		{
			for (int index = 0; index < bullets.length; index++)
			{
				if (bullets[index].active && rectsOverlap(bullets[index].getBounds(), this.viewRect))
				{
					bullets[index].draw(graphics);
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
			Gfx.resetClip(graphics);
			graphics.drawImage(this.gameOverImage[0], 0, 0, 20);
			graphics.drawImage(this.gameOverImage[5], 0, 240 - this.gameOverImage[5].getHeight(), 20);
			if (sceneId != 1)
			{
				graphics.drawImage(this.gameOverImage[10], 0, 240 - this.gameOverImage[10].getHeight() - 2, 20);
			}
			graphics.drawImage(this.gameOverImage[1], 320 - this.gameOverImage[1].getWidth() - 2, 223 - this.gameOverImage[1].getHeight() - 1, 20);
			debug = 2;
			// weaponSlots picks one of three equal columns of image 6.
			graphics.drawRegion(this.gameOverImage[6], weaponSlots[this.player.elementIndex] * this.gameOverImage[6].getWidth() / 3, 0, this.gameOverImage[6].getWidth() / 3, this.gameOverImage[6].getHeight(), 0, 3, 1, 20);
			graphics.setColor(15255190);
			graphics.fillRect(127 + weaponSlots[this.player.elementIndex] * 22, 219, 17, 17);
			graphics.drawRegion(this.gameOverImage[6], weaponSlots[this.player.elementIndex] * this.gameOverImage[6].getWidth() / 3, 0, this.gameOverImage[6].getWidth() / 3, this.gameOverImage[6].getHeight(), 0, 127 + weaponSlots[this.player.elementIndex] * 22, 220, 20);
			if (Inventory.selectedItem != -1)
			{
				graphics.drawRegion(this.gameOverImage[3], 0 + Inventory.selectedItem * 14, 0, 14, 14, 0, 300, 204, 20);
				Gfx.drawNumber(graphics, this.gameOverImage[8], 297, 216, this.gameOverImage[8].getWidth() / 10, this.gameOverImage[8].getHeight(), Inventory.itemCounts[Inventory.selectedItem], 3);
			}
			short digitOffset = 0;
			// Thresholds, frame widths and digit offsets for the money counter
			short[] moneySteps = { 10, 100, 1000, 42, 60, 72, 5, 15, 21 };
			hudWidth = 33;
			// The last threshold reached wins: 150 passes 10 and 100 and gives hudWidth 60 and
			// digitOffset 15, while anything under 10 keeps 33 and 0.
			for (int step = 0; step < moneySteps.length / 3; step++)
			{
				if (this.player.stats[6].value >= moneySteps[step])
				{
					hudWidth = (byte) moneySteps[step + 3];
					digitOffset = moneySteps[step + 6];
				}
			}
			graphics.drawImage(this.gameOverImage[4], 320 - hudWidth, 3, 20);
			Gfx.drawNumber(graphics, this.gameOverImage[2], 313 - digitOffset, 5, this.gameOverImage[2].getWidth() / 10, this.gameOverImage[2].getHeight(), this.player.stats[6].value, 1);
			Gfx.resetClip(graphics);
			debug = 3;
			graphics.setColor(10747904);
			graphics.fillRect(23, 3, this.player.stats[0].value * Inventory.barWidth / this.player.stats[0].max, 1);
			graphics.setColor(16711680);
			graphics.fillRect(23, 4, this.player.stats[0].value * Inventory.barWidth / this.player.stats[0].max, 3);
			graphics.setColor(10747904);
			graphics.fillRect(23, 6, this.player.stats[0].value * Inventory.barWidth / this.player.stats[0].max, 1);
			debug = 4;
			int energyWidth;
			// Energy is scaled to 45 px; when full, frames 0 and 1 alternate each call.
			if ((energyWidth = this.player.stats[1].value * 45 / this.player.stats[1].max) > 0)
			{
				if (this.player.stats[1].value >= this.player.stats[1].max)
				{
					energyBlinkFrame = energyBlinkFrame >= 1 ? 0 : energyBlinkFrame + 1;
					Gfx.drawFrame(graphics, 0, 17, energyWidth, this.gameOverImage[7].getHeight(), energyBlinkFrame, this.gameOverImage[7]);
				}
				else
				{
					Gfx.drawFrame(graphics, 0, 17, energyWidth, this.gameOverImage[7].getHeight(), 0, this.gameOverImage[7]);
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
					this.player.stats[0].value += 2;
				}
				else
				{
					debug = 11;
					this.player.stats[0].value = (short) (healBase + healAmount);
					healProgress = -1;
				}
				debug = 12;
				if (this.player.stats[0].value >= this.player.stats[0].max)
				{
					this.player.stats[0].value = this.player.stats[0].max;
				}
			}
			debug = 5;
			// Fills the part of the bar from current health up to barWidth. stats[0].max must not
			// be 0 here or in the bars above.
			graphics.fillRect(23 + this.player.stats[0].value * Inventory.barWidth / this.player.stats[0].max, 4, Inventory.barWidth - this.player.stats[0].value * Inventory.barWidth / this.player.stats[0].max, 2);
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
						if (this.actors[index] instanceof Boss && this.actors[index].stats[0].value > 0)
						{
							Gfx.resetClip(graphics);
							barDebug = 2;
							graphics.drawRegion(this.gameOverImage[12], 0, 0, 192, 16, 0, 24, 32 + index * 30, 20);
							barDebug = 3;
							graphics.drawRegion(this.gameOverImage[12], 0, 16, this.actors[index].stats[0].value * 144 / this.actors[index].stats[0].max, 10, 0, 48, 35 + index * 30, 20);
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
			Gfx.resetClip(graphics);
			for (int layer = 0; layer < this.animFrames.length; layer++)
			{
				// Copies start at minus the offset modulo the spacing; offset 50 with spacing 32
				// starts at -18, then 14, 46 and so on up to 320. A negative offset gives a
				// negative remainder and so a positive start.
				this.accel[layer] = (short) -(this.rollOffsets[layer] % this.rollSpacing[layer]);
				// rollSpacing must be positive or this loop never ends.
				while (this.accel[layer] < 320)
				{
					if (this.rollModes[layer] == -1)
					{
						graphics.drawImage(this.animFrames[layer], 0, this.rollY[layer], 20);
					}
					else
					{
						graphics.drawImage(this.animFrames[layer], this.accel[layer], this.rollY[layer], 20);
					}
					this.accel[layer] += this.rollSpacing[layer];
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
		// attackTimer is the column and fillPhase the row of a 3 by 2 grid, so col 1 row 1 selects
		// entry 4.
		int selected = this.attackTimer + this.fillPhase * 3;
		graphics.drawImage(this.digits[0], leftX, 20, 20);
		// Transform 2 mirrors the frame, so the right half is the left half flipped.
		graphics.drawRegion(this.digits[0], 0, 0, frameWidth, frameHeight, 2, rightX, 20, 20);
		graphics.setColor(16777215);
		// Names, icons and descriptions show only for entries whose cell_type is 1; the others get
		// a marker.
		if (cell_type[selected] == 1)
		{
			graphics.drawString(co_name[selected], getWidth() / 2, 30, 17);
		}
		if (Gfx.frameIndex >= Gfx.frameSequences[0].length - 1)
		{
			Gfx.frameIndex = 0;
		}
		else
		{
			Gfx.frameIndex++;
		}
		for (int col = 0; col < 3; col++)
		{
			for (int row = 0; row < 2; row++)
			{
				Gfx.resetClip(graphics);
				graphics.drawImage(this.menuImages[1], 60 + col * (Gfx.imageWidth(this.menuImages[1]) + 40), 66 + row * (Gfx.imageHeight(this.menuImages[1]) + 3), 20);
				if (cell_type[col + row * 3] == 1)
				{
					graphics.setColor(16776960);
					Gfx.drawFrame(graphics, 65 + col * (Gfx.imageWidth(this.menuImages[1]) + 40), 74 + row * (Gfx.imageHeight(this.menuImages[1]) + 3), 32, 32, col + row * 3, this.menuImages[15]);
				}
				else
				{
					Gfx.drawMarker(graphics, 62 + col * (Gfx.imageWidth(this.menuImages[1]) + 40) + 20, 66 + row * (Gfx.imageHeight(this.menuImages[1]) + 3) + 35, 0);
				}
			}
		}
		Gfx.resetClip(graphics);
		graphics.drawImage(this.menuImages[2], this.attackTimer * (Gfx.imageWidth(this.menuImages[1]) + 40) + 52, 85 + this.fillPhase * (Gfx.imageHeight(this.menuImages[1]) + 3), 20);
		graphics.setColor(16777215);
		String[] lines = splitText(co_des[selected]);
		for (int line = 0; line < lines.length; line++)
		{
			if (cell_type[selected] == 1)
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
}
