/*
 * Holds an 11-row hexagonal bubble grid loaded from a level resource and works out what a shot
 * hits, clears and leaves hanging. Slots are indexed x + y * 8; even rows use columns 0-7, and odd
 * rows use columns 0-6 shifted half a cell right. cellFlags holds bit marks shared by the matching
 * and dropping steps. moveShot calls locateCell, which stores the target column and row that
 * moveShot then snaps to. placeBubble flood-fills the color group and fires adjacent special
 * cells; when anything clears, dropFloatingCells marks the cells no longer linked to row 0.
 */
package com.fenvalix.space_bubble;

import com.fenvalix.space_bubble.mobiles.canvas.BubbleScreens;

public final class Board {
	/**
	 * 0 is empty, level values 1-6 are mapped through the shuffled palette, and a value with bit
	 * 64 set is a special cell that triggerCell acts on.
	 */
	public int[] cells;
	/**
	 * Bit marks: 32 on cells taken by a match, a special cell or a pierce shot; 64 on cells linked
	 * to row 0; 128 on touched or taken cells; 256 on the newly placed cell. A dropped cell's
	 * marks become 144 (128 + 16).
	 */
	public int[] cellFlags;
	public int pierceCharges;
	public int guideShots;
	public int poppedCount;
	public int matchResult;
	public int column;
	public int row;
	public int rowOffset;
	public int nextShotType;
	public int aimX;
	public int aimY;
	public int aimDx;
	public int aimDy;
	public boolean shotFired;
	public boolean hasBombCell;
	public boolean hasLightningCell;
	public int shotType;
	private int animFrame;
	private PseudoRandom rng;
	private byte[] colorPalette;
	private boolean[] visited;
	/**
	 * Copy of the placed cell's neighbors, since neighborsOf returns adjacentCells, which the next
	 * call overwrites.
	 */
	private int[] neighborsBuffer;
	private int[] adjacentCells;
	private int[] floodStack;
	private int stackSize;
	private static final int INITIAL_SEED = SineTable.sin(1536);

	public Board(int level) {
		reset();
		this.rng = PseudoRandom.shared;
		this.colorPalette = new byte[6];
		for(int i = 0; i < 6; i++)
			this.colorPalette[i] = -1;

		// Gives colors 1-6 one slot each: the probe starts at rng.nextShort(6) and steps right,
		// wrapping after slot 5, until it meets a slot still holding -1.
		for(int i = 0; i < 6; i++) {
			int j = rng.nextShort(6);
			while(this.colorPalette[j] != -1)
				if(j >= 5)
					j = 0;
				else
					j++;
			this.colorPalette[j] = (byte)(i + 1);
		}

		this.cells = new int[88];
		this.cellFlags = new int[88];

		// Ten levels share a file: level 23 gives levelFile 2 and levelOffset 2, so character 5
		// becomes '3' (49 is '1') and the loop below reads three ints.
		int levelFile = (level - 1) / 10;
		int levelOffset = (level - 1) % 10;
		StringBuffer stringbuffer = new StringBuffer("Group*.bin");
		stringbuffer.setCharAt(5, (char)(49 + levelFile));
		ResourceReader mfile = ResourceReader.open(stringbuffer.toString());
		for(int skip = levelOffset; skip >= 0; skip--)
			mfile.readInt();

		// Two little-endian 16-bit values; after the skip below, the cursor sits at wrapWidth + 4,
		// as (levelOffset + 1) * 4 + 4 bytes were read before it.
		int wrapWidth = (mfile.readByte() & 0xff) + ((mfile.readByte() & 0xff) << 8);
		int cellCount = (mfile.readByte() & 0xff) + ((mfile.readByte() & 0xff) << 8);
		for(int skip = wrapWidth - (levelOffset + 1) * 4; skip > 0; skip--)
			mfile.readByte();

		byte[] levelbyte = mfile.readBytes(cellCount);
		mfile.close();
		mfile = null;
		
		int byteIdx = 0;

		for(int y = 0; y < 11; y++) {
			int maxX = 8 - (y & 1);
			for(int x = 0; x < maxX; x++) {
				int cellIdx = x + y * 8;
				// Slots beyond the end of the level data are left empty.
				if(byteIdx < levelbyte.length) {
					byte cellValue = levelbyte[byteIdx++];
					if(cellValue > 0 && cellValue <= 6)
						cells[cellIdx] = colorPalette[cellValue - 1];
					else
						cells[cellIdx] = cellValue;
					if(cellValue != 0)
						cellFlags[cellIdx] = 64;
					else
						cellFlags[cellIdx] = 0;
				} else {
					cells[cellIdx] = 0;
					cellFlags[cellIdx] = 0;
				}
			}
		}

		levelbyte = null;

		if(BubbleGameCanvas.paused)
			rowOffset = 1;
		else
			rowOffset = 0;
		animFrame = 0;
		neighborsBuffer = new int[6];
	}

	private void reset() {
		this.visited = new boolean[15];
		this.floodStack = new int[75];
		this.stackSize = 0;
		this.adjacentCells = new int[6];
		this.neighborsBuffer = new int[6];
		this.hasBombCell = false;
		this.hasLightningCell = false;
		this.pierceCharges = 0;
		this.poppedCount = 0;
		this.matchResult = 0;

		BubbleScreens.resetAnimationState();
	}

	public final void clearCell(int cellX, int cellY) {
		int i = cellX + cellY * 8;
		cells[i] = 0;
		cellFlags[i] = 0;
	}

	public int countCells() {
		int n = 0;
		for(int y = 0; y < 11; y++) {
			int maxX = 8 - (y & 1);
			for(int x = 0; x < maxX; x++) {
				int i = x + y * 8;
				if(cells[i] != 0)
					n++;
			}
		}

		return n;
	}

	/**
	 * Picks a random color still on the grid: colorPalette is reused to list the values 1-15
	 * found, in ascending order, so with only 2 and 5 left, rng.nextShort(2) chooses between them.
	 */
	public int nextColor() {
		for(int i = 0; i < 15; i++)
			visited[i] = false;

		for(int i = 0; i < 6; i++)
			colorPalette[i] = 0;

		for(int y = 0; y < 11; y++) {
			int maxX = 8 - (y & 1);
			for(int x = 0; x < maxX; x++) {
				int i = x + y * 8;
				int j = cells[i];
				if(j > 0 && j <= 15)
					visited[j - 1] = true;
			}
		}

		int i = 0;
		for(int j = 0; j < 15; j++)
			if(visited[j]) {
				colorPalette[i] = (byte)(j + 1);
				i++;
			}
		int j = rng.nextShort(i);
		return colorPalette[j];
	}

	public void resetMatchFlags() {
		for(int i = 0; i < 88; i++)
			cellFlags[i] &= ~64;
		matchResult = dropFloatingCells();
	}

	/**
	 * poppedCount ends as the matched group size, if three or more, plus the cells taken by
	 * adjacent special cells. matchResult ends as the number of cells left hanging, or 0 when
	 * nothing cleared.
	 */
	public void placeBubble(int col, int row, int c) {
		int index = col + row * 8;
		for(int i = 0; i < 88; i++)
			cellFlags[i] = cellFlags[i] & ~496;

		poppedCount = 0;
		matchResult = 0;
		int neighbors[] = neighborsOf(col, row);
		for(int j = 0; j < 6; j++)
			neighborsBuffer[j] = neighbors[j];

		markAttached(neighborsBuffer);
		cells[index] = c;
		// 416 is 256 + 128 + 32; bit 32 stops floodFillColor from counting the new cell twice.
		cellFlags[index] = cellFlags[index] | 416;
		// The count starts at 1 for the new cell, so a 3 placed beside an isolated pair of 3s
		// gives 3.
		poppedCount = floodFillColor(neighbors, c);
		// Below three, bit 32 is wiped from every slot, the new cell included, so nothing is
		// taken; bit 128 marks stay.
		if(poppedCount < 3) {
			for(int k = 0; k < 88; k++)
				cellFlags[k] &= ~32;
			poppedCount = 0;
		}
		int bonus = applyGroupEffects(neighborsBuffer, c);
		if(poppedCount >= 3 || bonus > 0) {
			poppedCount += bonus;
			matchResult = dropFloatingCells();
		}
	}

	private int applyGroupEffects(int neighbors[], int color) {
		int couldExplode = 0;
		for(int index = 0; index < 6; index++) {
			int currentCell = neighbors[index];
			if(currentCell > -1)
				couldExplode += triggerCell(currentCell, color);
		}
		return couldExplode;
	}

	/**
	 * Acts only on cells whose value has bit 64 set: the cell itself is taken (160 = 128 + 32) and
	 * counts 1. Value 64 also takes each occupied neighbor, 66 takes every cell of the shot's
	 * color, and 65 and 67 set hasLightningCell and hasBombCell.
	 */
	private int triggerCell(int index, int color) {
		int couldExplode = 0;
		if((cells[index] & 64) == 64) {
			cellFlags[index] |= 160;
			couldExplode = 1;
			switch(cells[index]) {
				case 64:
					int neigh[] = neighborsOf(index & 7, index >> 3);
					for(int n = 0; n < 6; n++) {
						int neighborIndex = neigh[n];
						if(neighborIndex > -1 && cells[neighborIndex] != 0) {
							cellFlags[neighborIndex] |= 160;
							couldExplode++;
						}
					}
					break;
				case 65:
					hasLightningCell = true;
					break;
				case 66:
					for(int k = 0; k < 88; k++) {
						if(cells[k] == color) {
							cellFlags[k] |= 160;
							couldExplode++;
						}
					}
					break;
				case 67:
					hasBombCell = true;
					break;
				default:
					break;
			}
		}

		return couldExplode;
	}

	public int lowestRow() {
		for(int y = 10; y >= 0; y--) {
			int maxX = 7 - (y & 1);
			for(int x = maxX; x >= 0; x--) {
				int i = x + y * 8;
				if(cells[i] != 0)
					return y + 1;
			}
		}
		return 0;
	}

	/**
	 * Returns the slots up-left, up-right, left, right, down-left and down-right, with -1 where
	 * off the grid. Odd rows sit half a cell right, so (3, 2) gives 10, 11, 18, 20, 26, 27, while
	 * (3, 3) gives 19, 20, 26, 28, 35, 36.
	 */
	private int[] neighborsOf(int col, int row) {
		int r = row & 1;
		int adjustL = 1 - r;
		int adjustR = r == 0 ? 1 : 0;
		boolean upLeft = true;
		boolean upRight = true;
		boolean left = true;
		boolean right = true;
		boolean downLeft = true;
		boolean downRight = true;
		if(row <= 0) {
			upLeft = upRight = false;
		} else if(row >= 10) {
			downLeft = downRight = false;
		}
		if(col == 0) {
			if(adjustR != 0)
				upLeft = downLeft = false;
			left = false;
		} else if(col == 7 && adjustR != 0) {
			upRight = right = downRight = false;
		} else if(col == 6 && adjustR == 0) {
			right = false;
		}
		adjacentCells[0] = upLeft ? (col - adjustL) + (row - 1) * 8 : -1;
		adjacentCells[1] = upRight ? (col + 1 - adjustL) + (row - 1) * 8 : -1;
		adjacentCells[2] = left ? (col - 1) + row * 8 : -1;
		adjacentCells[3] = right ? (col + 1) + row * 8 : -1;
		adjacentCells[4] = downLeft ? (col - adjustL) + (row + 1) * 8 : -1;
		adjacentCells[5] = downRight ? (col - adjustL + 1) + (row + 1) * 8 : -1;
		return adjacentCells;
	}

	private void markAttached(int neighbors[]) {
		for(int n = 0; n < 6; n++) {
			int i = neighbors[n];
			if(i > -1 && cells[i] != 0)
				cellFlags[i] |= 128;
		}
	}

	// Returns the index of an occupied cell touched at (px, py), or -1
	private int findTouchedCell(int px, int py, int column, int row) {
		if(row >= 11)
			return -1;
		int cellIdx = column + row * 8;
		if(cells[cellIdx] != 0)
			return cellIdx;
		// Positions are 256 units per cell, and py is relative to the grid top. After the target
		// slot, it tries the side neighbor nearer the point, then both diagonal neighbors in the
		// row above or below.
		int rowParity = row & 1;
		int rowShift = rowParity * 128;
		boolean evenRow = rowParity == 0;
		int cellX = (column << 8) + rowShift;
		int cellY = row << 8;
		int dx = px - cellX;
		int dy = py - cellY;
		int shiftedX = px - rowShift;
		boolean towardLeft;
		if(shiftedX < 128)
			towardLeft = false;
		else if(shiftedX >= 1664)
			towardLeft = true;
		else
			towardLeft = dx < 0;
		int sideDy = dy;
		int sideIdx;
		int sideDx;
		if(towardLeft) {
			sideIdx = cellIdx - 1;
			sideDx = dx + 256;
		} else {
			sideIdx = cellIdx + 1;
			sideDx = dx - 256;
		}
		// Contact needs a squared center distance under 59049 (243 squared). For (3, 2) with slot
		// 19 empty, px 800 and py 560 give dx 32 and dy 48, so slot 20 at sideDx -224 scores 52480
		// and counts if occupied.
		if(cells[sideIdx] != 0 && sideDy * sideDy + sideDx * sideDx < 59049)
			return sideIdx;
		boolean towardBelow = dy > 0 && row < 10 || py < 128;
		boolean towardRight = !towardLeft && (!evenRow || column != 0) || evenRow && column == 7;
		int nextDy;
		if(towardBelow)
			nextDy = dy - 256;
		else
			nextDy = dy + 256;
		int nextDx;
		if(towardRight)
			nextDx = dx + 128;
		else
			nextDx = dx - 128;
		int nextIdx;
		if(towardBelow)
			nextIdx = cellIdx + 8;
		else
			nextIdx = cellIdx - 8;
		if(towardRight) {
			if(evenRow)
				nextIdx--;
		} else if(!evenRow)
			nextIdx++;
		if(cells[nextIdx] != 0 && nextDy * nextDy + nextDx * nextDx < 59049)
			return nextIdx;
		int otherDx;
		if(towardLeft) {
			otherDx = nextDx + 256;
			nextIdx--;
		} else {
			otherDx = nextDx - 256;
			nextIdx++;
		}
		if(cells[nextIdx] != 0 && nextDy * nextDy + otherDx * otherDx < 59049)
			return nextIdx;
		else
			return -1;
	}

	/**
	 * Stack-based search from the new cell's neighbors: each same-color cell without bit 32 gets
	 * 160 and is pushed, so no cell is counted twice. Returns 1 for the new cell plus every cell
	 * reached.
	 */
	private int floodFillColor(int neighbors[], int color) {
		int count = 1;
		stackSize = 0;
		for(int k = 0; k < 6; k++) {
			int i = neighbors[k];
			if(i > -1 && cells[i] == color && (cellFlags[i] & 32) != 32) {
				cellFlags[i] |= 160;
				count++;
				floodStack[stackSize++] = i;
			}
		}
		while(stackSize > 0) {
			int j = floodStack[--stackSize];
			int col = j & 7;
			int row = j >> 3;
			int around[] = neighborsOf(col, row);
			for(int n = 0; n < 6; n++) {
				int next = around[n];
				if(next > -1 && cells[next] == color && (cellFlags[next] & 32) != 32) {
					cellFlags[next] |= 160;
					count++;
					floodStack[stackSize++] = next;
				}
			}
		}
		return count;
	}

	/**
	 * Spreads bit 64 along one row of width slots starting at start, left to right and then right
	 * to left, never into empty slots or cells with bit 32. Returns 0 when no slot had bit 64 on
	 * entry, -1 when the second pass finds no occupied cell unlinked, and 1 otherwise; a cell with
	 * bit 32 counts as unlinked only in the first slot.
	 */
	private int checkFloating(int start, int width) {
		boolean	noneAttached = true;
		boolean allAttached = true;
		for(int k = 0; k < width - 1; k++) {
			int idx = start + k;
			if((cellFlags[idx] & 64) != 0) {
				if(cells[idx + 1] != 0 && (cellFlags[idx + 1] & 32) == 0)
					cellFlags[idx + 1] |= 64;
				noneAttached = false;
			}
		}

		if((cellFlags[(start + width) - 1] & 64) != 0)
			noneAttached = false;
		if(noneAttached)
			return 0;
		for(int k = width - 1; k > 0; k--) {
			int idx = start + k;
			if((cellFlags[idx] & 64) != 0) {
				if(cells[idx - 1] != 0 && (cellFlags[idx - 1] & 32) == 0)
					cellFlags[idx - 1] |= 64;
				continue;
			}
			if(cells[idx] != 0 && (cellFlags[idx] & 32) == 0)
				allAttached = false;
		}

		if(cells[start] != 0 && (cellFlags[start] & 64) == 0)
			allAttached = false;
		if(allAttached)
			return -1;
		else
			return 1;
	}

	/**
	 * Alternates downward and upward sweeps that pass bit 64 between rows and along them, until a
	 * sweep links nothing new or finds no row with loose cells. Each occupied cell still lacking
	 * bits 32 and 64 then has its marks replaced by 144 and is counted; the count is returned.
	 */
	private int dropFloatingCells() {
		int count = 0;
		for(int x = 0; x < 8; x++)
			if(cells[x] != 0 && (cellFlags[x] & 32) == 0)
				cellFlags[x] |= 64;

		int firstFloat = -1;
		int firstKeep = 1;
		int lastKeep = 10;
		while(firstKeep < lastKeep) {
			int idx = firstKeep * 8;
			// oddRow is true on even rows, as the first pass starts at row 1. Even rows look up at
			// i - 9 and i - 8, and odd rows at i - 8 and i - 7.
			boolean oddRow = (firstKeep & 1) == 0;
			boolean allIsolated = true;
			for(int y = firstKeep; y <= lastKeep; y++) {
				int maxX = 8 - (y & 1);
				if(oddRow) {
					if(cells[idx] != 0 && (cellFlags[idx] & 32) == 0 && (cellFlags[idx - 8] & 64) != 0) {
						cellFlags[idx] |= 64;
						allIsolated = false;
					}
					// Column 7 of an even row has one cell above it, column 6 of the odd row at
					// idx - 2, since odd rows stop at 6.
					int rightEdge = idx + 7;
					if(cells[rightEdge] != 0 && (cellFlags[rightEdge] & 32) == 0 && (cellFlags[idx - 2] & 64) != 0) {
						cellFlags[idx + 7] |= 64;
						allIsolated = false;
					}
					for(int x = 1; x < 7; x++) {
						int i = idx + x;
						if(cells[i] != 0 && (cellFlags[i] & 32) == 0 && ((cellFlags[i - 8] & 64) != 0 || (cellFlags[i - 9] & 64) != 0)) {
							cellFlags[i] |= 64;
							allIsolated = false;
						}
					}

				} else {
					for(int x = 0; x < 7; x++) {
						int i = idx + x;
						if(cells[i] != 0 && (cellFlags[i] & 32) == 0 && ((cellFlags[i - 7] & 64) != 0 || (cellFlags[i - 8] & 64) != 0)) {
							cellFlags[i] |= 64;
							allIsolated = false;
						}
					}
				}

				// A row with no linked cell cuts off every row under it, so the sweep stops and
				// those rows leave the range.
				int stripResult = checkFloating(idx, maxX);
				if(stripResult == 0) {
					lastKeep = y - 1;
					break;
				}
				if(stripResult == -1) {
					if(firstFloat == -1)
						firstKeep = y + 1;
				} else {
					firstFloat = y;
				}
				oddRow = !oddRow;
				idx += 8;
			}

			if(allIsolated || firstFloat == -1)
				break;
			// Row 10 has no row below it to look at, so the upward pass starts at row 9 at most.
			lastKeep = Math.min(firstFloat, 9);
			firstFloat = -1;
			idx = lastKeep * 8;
			oddRow = (lastKeep & 1) == 0;
			boolean reachedTop = true;
			// Passes links up from the row below into cells still without bits 32 and 64;
			// reachedTop stays true only if none is marked.
			for(int y = lastKeep; y >= firstKeep; y--) {
				int maxX = 8 - (y & 1);
				if(oddRow) {
					if(cells[idx] != 0 && (cellFlags[idx] & 96) == 0 && (cellFlags[idx + 8] & 64) != 0) {
						cellFlags[idx] |= 64;
						reachedTop = false;
					}
					int rightEdge = idx + 7;
					if(cells[rightEdge] != 0 && (cellFlags[rightEdge] & 96) == 0 && (cellFlags[(idx + 8) + 6] & 64) != 0) {
						cellFlags[rightEdge] |= 64;
						reachedTop = false;
					}
					for(int x = 1; x < 7; x++) {
						int i = idx + x;
						if(cells[i] != 0 && (cellFlags[i] & 96) == 0 && ((cellFlags[i + 7] & 64) != 0 || (cellFlags[i + 8] & 64) != 0)) {
							cellFlags[i] |= 64;
							reachedTop = false;
						}
					}

				} else {
					for(int x = 0; x < 7; x++) {
						int i = idx + x;
						if(cells[i] != 0 && (cellFlags[i] & 96) == 0 && ((cellFlags[i + 8] & 64) != 0 || (cellFlags[i + 9] & 64) != 0)) {
							cellFlags[i] |= 64;
							reachedTop = false;
						}
					}
				}
				boolean stripFloating = checkFloating(idx, maxX) == -1;
				for(int x = 0; x < maxX; x++) {
					int i = idx + x;
					if(cells[i] != 0 && (cellFlags[i] & 96) == 0)
						stripFloating = false;
				}

				if(stripFloating) {
					if(firstFloat == -1)
						lastKeep = y - 1;
				} else {
					firstFloat = y;
				}
				oddRow = !oddRow;
				idx -= 8;
			}

			// A cell newly marked from below may hold up cells under it, so the downward pass runs
			// again, down to row 10.
			if(reachedTop)
				break;
			lastKeep = 10;
		}


		int dropFlags = 144;
		for(int i = 0; i < 88; i++) {
			if(cells[i] != 0 && (cellFlags[i] & 96) == 0) {
				cellFlags[i] = dropFlags;
				count++;
			}
		}
		return count;
	}

	/**
	 * Counts calls in a cycle of five. The third and fourth calls set warning levels 1 and 2, and
	 * the fifth pushes the grid down a row, sets level 3, restarts the cycle and returns true;
	 * other calls return false.
	 */
	public boolean stepAnimation() {
		animFrame++;
		switch(5 - animFrame) {
			case 0:
				rowOffset++;
				animFrame = 0;
				BubbleScreens.setWarningLevel(3);
				return true;

			case 1:
			case 2:
				BubbleScreens.setWarningLevel(animFrame + 3 - 5);
				return animFrame == 0;
		}
		return false;
	}

	/**
	 * Moves the shot through one frame of 600 ticks in 60-tick steps. It returns 0 after snapping
	 * a shot other than type 67 to the slot locateCell chose (setting shotFired) or when nothing
	 * was touched, and 1 when a type-67 shot took a cell this frame without returning 2.
	 */
	public int moveShot() {
		int ticksInFrame = 600;
		boolean didStick = false;
		int elapsed = 0;
		int sx = aimX;
		int sy = aimY;
		while(elapsed < ticksInFrame) {
			elapsed += 60;
			if(elapsed > ticksInFrame)
				elapsed = ticksInFrame;
			int offsetX = aimDx * elapsed >> 16;
			int offsetY = aimDy * elapsed >> 16;
			sx = aimX + offsetX;
			sy = aimY + offsetY;
			if(sx < 0)
			{
				// At a side wall, the crossing point becomes the new start, the x velocity flips
				// and the frame ends. slope is dy/dx with 8 fraction bits: aimX 100, aimDx -512
				// and aimDy -1024 give slope 512 and sy = aimY - 200.
				int slope = (aimDy << 8) / aimDx;
				sx = 0;
				sy = aimY - ((slope * aimX) >> 8);
				aimDx = -aimDx;
				aimX = sx;
				aimY = sy;
				elapsed = ticksInFrame;
			} else
			if(sx > 1792)
			{
				int distance = 1792 - aimX;
				int slope = (aimDy << 8) / aimDx;
				sx = 1792;
				sy = aimY + ((slope * distance) >> 8);
				aimDx = -aimDx;
				aimX = sx;
				aimY = sy;
				elapsed = ticksInFrame;
			}
			int i = locateCell(sx, sy);
			if(0 <= i)
			{
				if(shotType != 67)
				{
					int pixelX = BubbleGameCanvas.gridToPixel(column, row);
					int pixelY = BubbleGameCanvas.rowToPixel(row) + 256 * rowOffset;
					aimX = pixelX;
					aimY = pixelY;
					shotFired = true;
					return 0;
				}
				// A type-67 shot marks the hit cell and spends one of its pierceCharges. It returns 2
				// when they reach 0 here or when locateCell reports a point above the grid.
				if(i < 88)
				{
					cellFlags[i] |= 160;
					pierceCharges--;
					poppedCount = 1;
					didStick = true;
					if(pierceCharges > 0)
						break;
				}
				if(i <= 88 && pierceCharges != 0)
					continue;
				return 2;
			}
		}
		aimX = sx;
		aimY = sy;
		return didStick ? 1 : 0;
	}

	/**
	 * Stores row and column for the slot under the point and returns findTouchedCell's result. It
	 * returns Integer.MAX_VALUE, leaving row and column unchanged, when the point lies above the
	 * grid.
	 */
	public int locateCell(int fixedX, int fixedY) {
		int adjustedY = fixedY - 256 * rowOffset - 128;
		if(adjustedY <= 0)
			return Integer.MAX_VALUE;
		row = (adjustedY + 128) >> 8;
		int alignedX = fixedX + (128 * (1 - (row & 1)));
		column = alignedX >> 8;
		// Odd-row centers sit 128 units right, so truncating finds the nearest one, capped at
		// column 6; even rows round instead. An x of 700 gives column 2 on odd rows and 3 on even
		// ones.
		if((row & 1) != 0)
		{
			column = fixedX >> 8;
			if(column > 6)
				column = 6;
		} else
		{
			column = (fixedX + 128) >> 8;
		}
		return findTouchedCell(fixedX, adjustedY, column, row);
	}
}
