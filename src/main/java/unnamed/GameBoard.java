package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameBoard {
	// Grid state: each grid[i] is a flat array of cell bitmasks
	// Flags: 0x01=visited, 0x02=secret room, 0x04=save point, 0x08=not visited,
	//        0x10=teleport, 0x20=boss, 0x40/0x80/0x100/0x200=no top/bottom/left/right wall,
	//        0x400/0x800/0x1000/0x2000=opening in the top/bottom/left/right wall
	public static int[][] grids = new int[20][];

	/**
	 * rows and cols always hold the shape of currentLevel, and every cell index is row * cols +
	 * col, so all three must change together.
	 */
	private static int rows = 0;
	private static int cols = 0;
	private static int currentLevel = 0;

	// Level templates: first int = rows, second = cols, rest = cell data
	public static int[][] levels = new int[][] {
		{ 3, 17, 0, 0, 0, 522, 8456, 4232, 0, 522, 8456, 4616, 8456, 4616, 8456, 12424, 4616, 8456, 4120, 8216, 4616, 8456, 4616, 8456, 12360, 4744, 392, 0, 0, 0, 648, 8584, 4168, 0, 0, 0, 0, 0, 0, 0, 0, 0, 584, 8520, 4616, 776, 8456, 4680, 8520, 4108, 0, 0, 0 },
		{ 3, 17, 0, 0, 0, 0, 0, 8328, 4616, 4616, 4616, 8456, 4616, 8456, 12424, 4616, 8456, 4616, 266, 8216, 4616, 8456, 4616, 8456, 12488, 4616, 264, 0, 8328, 4616, 8456, 12360, 4108, 0, 0, 0, 0, 0, 0, 522, 8456, 12360, 4104, 0, 0, 8264, 4616, 8456, 4616, 8456, 4648, 8488, 4120 },
		{ 4, 17, 648, 8584, 4616, 776, 8456, 4616, 776, 8456, 4744, 8584, 4616, 776, 8456, 4616, 776, 8456, 4120, 584, 8520, 4232, 0, 0, 0, 0, 0, 584, 8520, 4616, 8456, 4616, 8456, 4106, 0, 0, 648, 8584, 12360, 4616, 776, 8456, 4106, 8204, 4744, 8584, 4616, 8456, 4616, 8458, 680, 424, 0, 584, 8520, 4616, 776, 8456, 4616, 776, 8456, 4680, 8520, 4616, 8456, 4616, 8456, 4712, 8552, 4120 },
		{ 4, 16, 0, 0, 0, 0, 0, 8328, 4616, 8456, 4616, 266, 520, 8456, 12424, 4616, 264, 0, 8328, 4616, 8456, 4616, 8456, 12488, 4616, 8456, 4744, 8584, 4616, 8456, 12360, 4616, 8456, 280, 8264, 4744, 392, 520, 8456, 4168, 648, 392, 584, 328, 648, 8584, 4616, 8456, 4120, 0, 8202, 4680, 8520, 4616, 776, 8456, 4680, 8520, 4616, 8456, 4680, 8520, 4108, 0, 0, 0 },
		{ 4, 17, 648, 8584, 4616, 776, 8456, 4616, 776, 8456, 4744, 8584, 4616, 776, 8456, 4616, 8456, 4106, 0, 584, 8520, 4232, 0, 0, 0, 0, 8204, 4680, 8520, 4616, 8456, 4616, 8456, 4648, 8488, 4120, 648, 8584, 12360, 4616, 8456, 4106, 520, 8456, 4744, 8584, 4616, 8456, 4616, 8456, 4744, 392, 0, 584, 8520, 4616, 776, 8456, 4616, 776, 8456, 4680, 328, 522, 8456, 4616, 8456, 4680, 8520, 4120 },
		{ 4, 16, 0, 0, 0, 0, 0, 8328, 4616, 8456, 4616, 266, 0, 8204, 4232, 680, 424, 0, 8328, 4616, 8456, 4616, 8456, 12360, 4616, 8456, 4744, 8584, 4616, 8456, 12360, 4712, 8552, 4120, 8264, 4744, 392, 0, 0, 0, 648, 392, 584, 328, 648, 8584, 4616, 8456, 4106, 0, 8202, 4680, 8520, 4616, 776, 8456, 4680, 8520, 4616, 8456, 4680, 8520, 4616, 776, 8456, 4120 }
	};

	public static int originX = 50;
	public static int originY = 35;
	public static int stubSize = 3; // length of the wall stubs beside an opening
	private static int pulseRadius = 2;

	/**
	 * The first visit copies the template cells into grids, and later visits reuse that copy, so
	 * visited flags survive switching levels.
	 */
	public static void loadLevel(int levelIdx) {
		if (grids[levelIdx] != null) {
			// Already initialized, just switch to it
			rows = levels[levelIdx][0];
			cols = levels[levelIdx][1];
			currentLevel = levelIdx;
			return;
		}
		currentLevel = levelIdx;
		rows = levels[levelIdx][0];
		cols = levels[levelIdx][1];
		// A level with rows 3 and cols 17 gets 51 cells; the template carries 53 ints, and the two
		// header ints are skipped below.
		grids[levelIdx] = new int[rows * cols];
		for (int i = 2; i < levels[levelIdx].length; i++) {
			grids[levelIdx][i - 2] = levels[levelIdx][i];
		}
	}

	public static void revealCell(int col, int row) {
		// Only cells still marked not visited change, so cells with neither flag stay hidden and
		// calling this twice does nothing more.
		if ((grids[currentLevel][row * cols + col] & 0x08) != 0) {
			grids[currentLevel][row * cols + col] &= ~0x08; // clear not-visited flag
			grids[currentLevel][row * cols + col] |= 0x01;  // set visited flag
		}
	}

	public static void revealAll() {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				revealCell(x, y);
			}
		}
	}

	public static void handleKeyInput() {
		if (KeyState.isPressed(8192) || KeyState.isPressed(16)) {
			if (MenuScreen.isActive) {
				MenuScreen.changeState(0);
				MenuScreen.isActive = false;
			} else {
				MainCanvas.changeScene(4);
			}
		}
	}

	private static void drawCursor(Graphics g) {
		// Calculate grid position from player pixel position
		int gridX = (MainCanvas.player.posX >> 8) / 240;
		int gridY = (MainCanvas.player.posY >> 8) / 320;
		// The arc centre is one pixel right and one pixel down from the cell corner.
		int x = originX + gridX * 5 + 1;
		int y = originY + gridY * 5 + 1;
		int cx = x - pulseRadius;
		int cy = y - pulseRadius;
		g.setColor(0xffffff);
		g.drawArc(cx, cy, pulseRadius * 2, pulseRadius * 2, 0, 360);
		// Expand and reset pulse animation
		pulseRadius++;
		if (pulseRadius >= 12) {
			pulseRadius = 2;
		}
	}

	public static void drawBoard(Graphics g) {
		MainCanvas.drawGameWorld(g);
		g.setClip(0, 0, 128, 160);
		GameUtil.fillRectPolygon(g, 0, 0, 128, 160, Integer.MIN_VALUE);
		PanelRenderer.drawPanel(g, 15, 10, 98, 160 - (originY - 20) - 90, Integer.MIN_VALUE, 0);

		// Center the grid horizontally based on column count
		originX = (128 - ((cols + 1) * 4)) / 2;

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				int cellX = originX + c * 5;
				int cellY = originY + r * 5;
				int flags = grids[currentLevel][r * cols + c];

				// Set color based on cell contents (priority order)
				if ((flags & 0x08) != 0) {
					g.setColor(0x808080); // not visited - gray
				} else if ((flags & 0x04) != 0) {
					g.setColor(0xff0000); // save point - red
				} else if ((flags & 0x02) != 0) {
					g.setColor(0x00ffff); // secret room - cyan
				} else if ((flags & 0x10) != 0) {
					g.setColor(0xffff00); // teleport - yellow
				} else if ((flags & 0x20) != 0) {
					g.setColor(0xff00ff); // boss - magenta
				} else if ((flags & 0x01) != 0) {
					g.setColor(0x8000ff); // visited - purple
				} else {
					continue; // no flag to show, skip drawing
				}

				// Draw cell fill (offset by 1px to sit inside grid lines)
				g.fillRect(cellX - 1, cellY - 1, 6, 6);
				g.setColor(0xffffff);

				// Draw wall segments (skip if the side is open)
				// Top wall
				if ((flags & 0x40) == 0) {
					if ((flags & 0x400) != 0) {
						// Split wall with door stub gaps
						g.fillRect(cellX - 2, cellY - 2, stubSize, 2);
						// The second stub starts at cellX + 5 - stubSize; with stubSize 3 the 7 px
						// wall becomes 3 px, a 1 px gap, then 3 px.
						g.fillRect(cellX + 4 - stubSize + 1, cellY - 2, stubSize, 2);
					} else {
						g.fillRect(cellX - 2, cellY - 2, 7, 2);
					}
				}
				// Bottom wall
				if ((flags & 0x80) == 0) {
					// Top and left walls start at offset -2 and bottom and right walls at +3, so
					// neighbouring cells' walls overlap at the shared edges.
					if ((flags & 0x800) != 0) {
						g.fillRect(cellX - 2, cellY + 4 - 1, stubSize, 2);
						g.fillRect(cellX + 4 - stubSize + 1, cellY + 4 - 1, stubSize, 2);
					} else {
						g.fillRect(cellX - 2, cellY + 4 - 1, 7, 2);
					}
				}
				// Left wall
				if ((flags & 0x100) == 0) {
					if ((flags & 0x1000) != 0) {
						g.fillRect(cellX - 2, cellY - 2, 2, stubSize);
						g.fillRect(cellX - 2, cellY + 4 - stubSize + 1, 2, stubSize);
					} else {
						g.fillRect(cellX - 2, cellY - 2, 2, 7);
					}
				}
				// Right wall
				if ((flags & 0x200) == 0) {
					if ((flags & 0x2000) != 0) {
						g.fillRect(cellX + 4 - 1, cellY - 2, 2, stubSize);
						g.fillRect(cellX + 4 - 1, cellY + 4 - stubSize + 1, 2, stubSize);
					} else {
						g.fillRect(cellX + 4 - 1, cellY - 2, 2, 7);
					}
				}
			}
		}
		// Draw pulsing position cursor
		drawCursor(g);
		// Draw legend: color key for map symbols
		g.setColor(0x00ffff);
		// The legend text is drawn with negative offsets through a 47 by 20 clip, and each label
		// sits beside its colour square.
		g.fillRect(3, 120, 10, 10);
		short[] clip = new short[] { 0, 0, 47, 20 };
		TextRenderer.drawScrollString(g, "Mật thất", 0, 0xffffff, 0, clip, -15, -119);
		g.setColor(0xff00ff);
		g.fillRect(64, 120, 10, 10);
		TextRenderer.drawScrollString(g, "Đầu mục", 0, 0xffffff, 0, clip, -80, -119);
		g.setColor(0xff0000);
		g.fillRect(3, 98, 10, 10);
		TextRenderer.drawScrollString(g, "Lưu trữ", 0, 0xffffff, 0, clip, -15, -96);
		g.setColor(0xffff00);
		g.fillRect(64, 98, 10, 10);
		TextRenderer.drawScrollString(g, "Chuyển dịch", 0, 0xffffff, 0, clip, -80, -96);
		g.setColor(0x808080);
		g.fillRect(3, 78, 10, 10);
		TextRenderer.drawScrollString(g, "Chưa vào", 0, 0xffffff, 0, clip, -15, -75);
		g.setColor(0x8000ff);
		g.fillRect(64, 78, 10, 10);
		TextRenderer.drawScrollString(g, "Đã vào", 0, 0xffffff, 0, clip, -80, -75);
		g.drawString("Q.lại", 128, 157, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
