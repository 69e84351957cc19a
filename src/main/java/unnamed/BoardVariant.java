/*
 * Maps an integer kind to the rules, board size, starting layout, cell weights and time limits of
 * one board variant, each answered by a switch on kind with a default branch. setKind stores kind
 * and then counts the starting cells of both sides through isPlayable and getCellType, throwing
 * when the counts differ, so the constructor rejects an unbalanced layout. The geometry methods
 * build on each other: isInside reads getWidth and getHeight, isPlayable and isDark call isInside,
 * and getCellType calls isPlayable. fillStackScores is static and does not read kind.
 */
package unnamed;

public final class BoardVariant
{

/**
 * Rows are looked up by mirrored y. The four-wide tables take x / 2.
 */
private static final byte[][] weightsSmall =
{
	{ 0,  0,  0,  0 },
	{ 1, 10, 10, 10 },
	{ 1,  2,  2,  0 },
	{ -1, 1,  0,  0 },
	{ 0,  1,  1, -1 },
	{ -1, 1,  1, -2 },
	{ -2, 1,  1, -1 },
	{ -1, 1,  2,  1 }
};
/**
 * Used only by kind 3, read at x / 2 like weightsSmall.
 */
private static final byte[][] weightsCase3 =
{
	{   0,  0,  0,  0 },
	{ -30,  5,  5,  5 },
	{ -10, -1, -1,-40 },
	{ -10,  0,  0, -2 },
	{ -1, -1, -1, -2 },
	{  -2,  0, -1,  0 },
	{ -1, -1, -1, -2 },
	{ -2,  0,  0,  0 }
};
private static final byte[][] weightsCase1 =
{
	{ 0,  0,  0,  0 },
	{ -2, 10, 10, 10 },
	{ 0,  0,  0,  0 },
	{ 0,  0,  0,  0 },
	{ 0,  0,  0,  0 },
	{ 0,  1,  1, -1 },
	{ 0,  1,  1,  0 },
	{ -1, 1,  2,  1 }
};
/**
 * Eight columns, read at x directly, for kinds 15 and 16.
 */
private static final byte[][] weightsGrid =
{
	{ 0, 0, 0, 0, 0, 0, 0, 0 },
	{ 5, 5, 5, 5, 5, 5, 5, 5 },
	{ 3, 2, 2, 2, 2, 2, 2, 3 },
	{ 1, 1, 1, 1, 1, 1, 1, 1 },
	{ 0, 0, 0, 0, 0, 0, 0, 0 },
	{ 0, 0, 0, 0, 0, 0, 0, 0 },
	{ 0, 0, 0, 0, 0, 0, 0, 0 },
	{ 0, 0, 0, 0, 0, 0, 0, 0 }
};

/**
 * Used for kind 19, as weightsCase20 is for kind 20; both are eight columns wide and read at x
 * directly.
 */
private static final byte[][] weightsCase19 =
{
	{ 9, 12, 15, 18, 21, 24, 26, 28 },
	{ 8, 11, 14, 17, 20, 22, 24, 26 },
	{ 7, 10, 13, 16, 18, 22, 22, 24 },
	{ 6, 9, 12, 14, 16, 18, 20, 21 },
	{ 5, 8, 10, 12, 14, 16, 17, 18 },
	{ 4, 6, 8, 10, 12, 13, 14, 15 },
	{ 2, 4, 6, 8, 9, 10, 11, 12 },
	{ 0, 2, 4, 5, 6, 7, 8, 9 }
};
private static final byte[][] weightsCase20 =
{
	{ 9, 12, 16, 19, 23, 24, 26, 28 },
	{ 8, 11, 15, 18, 22, 23, 24, 26 },
	{ 7, 10, 14, 17, 20, 22, 23, 24 },
	{ 6, 9, 12, 14, 17, 18, 19, 21 },
	{ 5, 8, 10, 12, 14, 16, 17, 18 },
	{ 4, 6, 8, 10, 12, 14, 15, 16 },
	{ 2, 4, 6, 8, 10, 11, 12, 13 },
	{ 0, 2, 4, 6, 7, 8, 9, 10 }
};

/**
 * Only table row 0 is nonzero; after mirroring on eight rows it applies to y 7, where kind 22
 * scores 10 - 2 = 8.
 */
private static final byte[][] weightsCase22 =
{
	{ -2, -2, -2, -2 },
	{  0,  0,  0,  0 },
	{  0,  0,  0,  0 },
	{  0,  0,  0,  0 },
	{  0,  0,  0,  0 },
	{  0,  0,  0,  0 },
	{  0,  0,  0,  0 },
	{  0,  0,  0,  0 }
};


/**
 * Seconds for each difficulty; getTiming converts them to milliseconds.
 */
private static final int[] durations =
{ 2, 3, 4, 5, 10, 20, 30, 60 };

/**
 * Each row gives the first two TimeControl arguments for one difficulty; kinds without their own
 * table use this one.
 */
private static final int[][] timingsDefault =
{
	{ 3,  3 },
	{ 3,  5 },
	{ 4,  8 },
	{ 6, 10 },
	{ 8, 12 },
	{ 10, 14 },
	{ 12, 16 },
	{ 14, 18 }
};

private static final int[][] timingsCase5 =
{
	{ 3,  3 },
	{ 3,  5 },
	{ 3,  9 },
	{ 6, 12 },
	{ 9, 15 },
	{ 12, 18 },
	{ 15, 22 },
	{ 18, 26 }
};

private static final int[][] timingsCase1 =
{
	{ 3,  3 },
	{ 3,  5 },
	{ 3,  9 },
	{ 5, 11 },
	{ 7, 13 },
	{ 9, 15 },
	{ 11, 17 },
	{ 13, 19 }
};

private static final int[][] timingsCase6 =
{
	{ 3,  3 },
	{ 3,  5 },
	{ 4,  8 },
	{ 5,  9 },
	{ 6, 10 },
	{ 8, 12 },
	{ 10, 14 },
	{ 12, 16 }
};

private static final int[][] timingsCase11 =
{
	{ 3,  3 },
	{ 3,  5 },
	{ 4,  8 },
	{ 4, 10 },
	{ 5, 11 },
	{ 6, 12 },
	{ 7, 14 },
	{ 8, 16 }
};

private static final int[][] timingsCase3 =
{
	{ 3,  3 },
	{ 3,  5 },
	{ 4,  8 },
	{ 5, 10 },
	{ 7, 12 },
	{ 8, 16 },
	{ 9, 20 },
	{ 10, 24 }
};

private static final int[][] timingsCase15 =
{
	{ 3,  3 },
	{ 3,  5 },
	{ 4,  7 },
	{ 5,  8 },
	{ 6, 10 },
	{ 7, 11 },
	{ 8, 12 },
	{ 9, 13 }
};

/**
 * Here and in timingsCase20 the two values of each row are equal.
 */
private static final int[][] timingsCase19 =
{
	{ 3, 3 },
	{ 3, 3 },
	{ 4, 4 },
	{ 4, 4 },
	{ 5, 5 },
	{ 6, 6 },
	{ 7, 7 },
	{ 8, 8 }
};

private static final int[][] timingsCase20 =
{
	{ 3, 3 },
	{ 3, 3 },
	{ 4, 4 },
	{ 4, 4 },
	{ 5, 5 },
	{ 5, 5 },
	{ 6, 6 },
	{ 7, 7 }
};

private static final int[][] timingsCase21 =
{
	{ 3,  3 },
	{ 3,  6 },
	{ 4,  8 },
	{ 4, 10 },
	{ 5, 10 },
	{ 6, 12 },
	{ 7, 14 },
	{ 8, 16 }
};


/**
 * Public and writable; assigning it directly skips the balance check in setKind and leaves
 * primaryCount unchanged.
 */
public int kind;
/**
 * Starting cells of side 1; setKind guarantees that side 2 has the same number.
 */
public int primaryCount;


public BoardVariant(int kind)
{
	setKind(kind);
}


public final void setKind(int kind)
{
	// Stored first because every geometry method the loop calls switches on kind.
	this.kind = kind;
	int other = 0;
	primaryCount = 0;

	// both sides must start with the same number of pieces
	for (int x = 0; x < getWidth(); ++x)
		for (int y = 0; y < getHeight(); ++y)
			if (isPlayable(x, y))
			{
				switch (getCellType(x, y))
				{
				case 1:
					++primaryCount;
					break;
				case 2:
					++other;
					break;
				}
			}

	// On failure kind has already been changed, and an unchecked exception with no message is
	// thrown.
	MathUtil.requireTrue(primaryCount == other);
}


public final int getGameType()
{
	switch (kind)
	{
	case 1:
	case 5:
		return 2;
	case 19:
	case 20:
		return 1;
	case 21:
		return 3;
	case 22:
		return 4;
	default:
		return 0;
	}
}

public final boolean whiteMovesFirst()
{
	switch (kind)
	{
	case 4:
	case 10:
		return false;
	default:
		return true;
	}
}

public final boolean hasKings()
{
	switch (kind)
	{
	case 20:
	case 19:
	case 22:
		return false;
	default:
		return true;
	}
}

public final boolean keepsCapturedPieces()
{
	switch (kind)
	{
	case 22:
	case 4:
	case 5:
	case 1:
	case 9:
	case 18:
	case 15:
		return false;
	default:
		return true;
	}
}


public final int getManStepMode()
{
	switch (kind)
	{
	case 15:
	case 16:
		return 1;
	default:
		return 0;
	}
}


public final int getManCaptureMode()
{
	switch (kind)
	{
	case 14:
	case 22:
	case 18:
	case 9:
	case 5:
	case 4:
	case 8:
		return 0;
	case 16:
	case 15:
		return 2;
	default:
		return 1;
	}
}

public final int getPromotionMode()
{
	switch (kind)
	{
	case 15:
	case 8:
	case 18:
	case 14:
	case 9:
	case 22:
	case 5:
	case 4:
		return 1;
	case 17:
	case 11:
	case 7:
	case 10:
	case 6:
		return 2;
	default:
		return 0;
	}
}

public final int getKingDirMode()
{
	switch (kind)
	{
	case 16:
		return 2;
	case 15:
		return 1;
	default:
		return 0;
	}
}

public final int getPattern()
{
	switch (kind)
	{
	case 17:
	case 16:
	case 15:
	case 11:
	case 7:
	case 6:
	case 22:
		return 1;
	case 8:
		return 2;
	case 14:
		return 3;
	case 9:
		return 4;
	default:
		return 0;
	}
}

public final boolean hasShortKingMoves()
{
	switch (kind)
	{
	case 4:
	case 5:
	case 9:
		return true;
	default:
		return false;
	}
}

public final boolean hasShortKingCaptures()
{
	switch (kind)
	{
	case 5:
	case 9:
	case 4:
		return true;
	default:
		return false;
	}
}

public final boolean kingsLandRightBehind()
{
	switch (kind)
	{
	case 18:
		return true;
	default:
		return false;
	}
}


/**
 * Width and height differ only for kind 12, which is 10 wide and 8 tall.
 */
public final int getWidth()
{
	switch (kind)
	{
	case 12:
	case 6:
		return 10;
	case 17:
	case 11:
		return 12;
	case 5:
		return 7;
	default:
		return 8;
	}
}

public final int getHeight()
{
	switch (kind)
	{
	case 17:
	case 11:
		return 12;
	case 6:
		return 10;
	case 5:
		return 7;
	default:
		return 8;
	}
}


public final boolean isGiveAway()
{
	switch (kind)
	{
	case 3:
		return true;
	default:
		return false;
	}
}

public final boolean menCaptureKings()
{
	switch (kind)
	{
	case 9:
		return false;
	default:
		return true;
	}
}


public final boolean isPlayable(int x, int y)
{
	if (!isInside(x, y))
		return false;

	// True when x + y is even.
	boolean even = (((x + y) & 1) == 0);

	// Kinds 8, 9 and 17 use the odd squares, so (0, 0) is not playable there; kinds 15, 16, 19 and
	// 20 use every cell.
	switch (kind)
	{
	case 8:
	case 9:
	case 17:
		return !even;
	case 15:
	case 16:
		return true;
	case 20:
	case 19:
		return true;
	default:
		return even;
	}
}

/**
 * Keeps the checkered colouring even for kinds whose every cell is playable.
 */
public final boolean isDark(int x, int y)
{
	if (!isInside(x, y))
		return false;

	boolean even = (((x + y) & 1) == 0);

	switch (kind)
	{
	case 17:
	case 9:
	case 8:
		return !even;
	default:
		return even;
	}
}

// 0 = empty, 1 and 2 = starting cell of either side
public final int getCellType(int x, int y)
{
	// Cells off the board also return 0, since isPlayable checks bounds.
	if (!isPlayable(x, y))
		return 0;

	// Rows 0 to edge go to side 1 and the last edge + 1 rows to side 2. With 8 rows and
	// edge 2, that is rows 0-2 and 5-7.
	int edge = 2;

	// Kinds 13, 15, 16, 19 and 20 decide directly; the rest only set edge and use the row test
	// below.
	switch (kind)
	{
	case 11:
	case 17:
		edge = 4;
		break;
	case 6:
		edge = 3;
		break;
	case 18:
		edge = 1;
		break;
	case 13:
		// On 8 by 8 even squares the diagonal takes 8 cells and the other 24 split evenly, 12 per
		// side.
		if (x == y)
			return 0;
		else if (x > y)
			return 1;
		else
			return 2;
	case 20:
		// Side 1 gets a 4 by 3 block and side 2 a 4 by 3 block in the opposite corner, 12 cells
		// each.
		if (x < 4 && y < 3)
			return 1;
		else if (x > 3 && y > 4)
			return 2;
		else
			return 0;
	case 19:
		// A 3 by 3 corner block for each side, 9 cells each.
		if (x < 3 && y < 3)
			return 1;
		else if (x > 4 && y > 4)
			return 2;
		else
			return 0;
	case 16:
	case 15:
		// All eight cells of each listed row are playable here, so each side starts with 16.
		if (y == 1 || y == 2)
			return 1;
		else if (y == 5 || y == 6)
			return 2;
		else
			return 0;
	}

	// Kind 11 (12 rows, edge 4) gives side 1 rows 0-4 and side 2 rows 7-11; kind 18 (edge 1) gives
	// rows 0-1 and 6-7.
	if (y <= edge)
		return 1;
	else if (y >= getHeight() - edge - 1)
		return 2;
	else
		return 0;
}


public final TimeControl getTiming(int difficulty)
{
	int[][] table;

	// Kinds 17 and 11, 15 and 16, and 6 and 12 share a table; every other kind uses
	// timingsDefault.
	switch (kind)
	{
	case 21:
		table = timingsCase21;
		break;
	case 20:
		table = timingsCase20;
		break;
	case 19:
		table = timingsCase19;
		break;
	case 17:
	case 11:
		table = timingsCase11;
		break;
	case 15:
	case 16:
		table = timingsCase15;
		break;
	case 3:
		table = timingsCase3;
		break;
	case 6:
	case 12:
		table = timingsCase6;
		break;
	case 1:
		table = timingsCase1;
		break;
	case 5:
		table = timingsCase5;
		break;
	default:
		table = timingsDefault;
		break;
	}

	// difficulty must be 0 to 7, because durations and every table have eight rows. Difficulty 4
	// gives 10000 ms.
	int[] timing = table[difficulty];
	// With timingsDefault, difficulty 4 builds TimeControl(8, 12, 10000).
	return new TimeControl(timing[0], timing[1], durations[difficulty] * 1000);
}


// fills a score table indexed by packed bit fields of the entry index
public final static void fillStackScores(int[] table)
{
	// Index bits: bit 0 adds 40, bit 1 adds the 20-point bonus, bit 2 clears whiteOnTop, bits 3-6
	// and 7-10 hold the two counts; higher bits are masked off, so only 2048 entries are distinct.
	for (int idx = 0; idx < table.length; ++idx)
	{
		boolean whiteOnTop = (idx & 0x4) == 0;

		int topCount = (idx >>> 7) & 0xf;
		int underCount = (idx >>> 3) & 0xf;

		// When bit 2 is set, topCount comes from bits 3-6, and the final score is negated.
		if (!whiteOnTop)
		{
			int temp = topCount;
			topCount = underCount;
			underCount = temp;
		}

		int score = 0;

		// Each step of topCount above 4 costs 2.
		if (topCount > 4)
			score += (topCount - 4) * (-2);

		// Example idx 264 (top 2, under 1, no flags): 10 + 10 - 4 * 1 = 16.
		score += (topCount - 1) * 10;
		score += underCount * 10;


		if (topCount <= 3)
		{
			int accum = 0;
			// A topCount of 0 has no case, so accum stays 0.
			switch (topCount)
			{
			case 1:
				accum = 6;
				break;
			case 2:
				accum = 4;
				break;
			case 3:
				accum = 2;
				break;
			}

			score -= accum * underCount;
		}

		if ((idx & 0x1) != 0)
			score += 40;

		// The bonus applies only when topCount + underCount exceeds 1, and it is negative when
		// topCount is at most 1.
		if ((idx & 0x2) != 0 && topCount + underCount > 1)
		{
			score += (topCount > 1 ? 20 : (-20));
		}


		table[idx] = (whiteOnTop ? score : (-score));
	}
}


public final int getCellWeight(int x, int y)
{
	// y is mirrored before lookup, so on 8 rows y 0 reads table row 7. Kinds 19 and 20
	// add no base of 10.
	y = getHeight() - y - 1;

	// Every listed kind has the default 8 by 8 board, so x / 2 stays within the four-column
	// tables.
	switch (kind)
	{
	case 10:
	case 7:
	case 13:
	case 2:
		// Example kind 2, x 3, y 6: row 1, column 1 gives 10 + 10 = 20.
		return weightsSmall[y][x / 2] + 10;
	case 15:
	case 16:
		return weightsGrid[y][x] + 10;
	case 1:
		return weightsCase1[y][x / 2] + 10;
	case 22:
		return weightsCase22[y][x / 2] + 10;
	case 19:
		return weightsCase19[y][x];
	case 20:
		return weightsCase20[y][x];
	case 3:
		return weightsCase3[y][x / 2] + 10;
	}

	// Kinds not listed weigh every cell the same.
	return 10;
}

/**
 * Zero for kinds 19 and 20, which also report no kings.
 */
public final int getKingValue()
{
	switch (kind)
	{
	case 20:
	case 19:
		return 0;
	default:
		return 30;
	}
}


public final int getRandomBonus(int difficulty)
{
	switch (kind)
	{
	case 5:
	case 1:
		// Difficulties of 5 or more floor the bonus at 3. The default with difficulty 2 gives 2 + 2 = 4.
		return 3 + MathUtil.max(5 - difficulty, 0);
	case 20:
	case 19:
		// For kinds 19 and 20, difficulty 0 gives 3, 1 gives 2, and 2 or more gives 1.
		return 1 + MathUtil.max(2 - difficulty, 0);
	default:
		return 2 + MathUtil.max(4 - difficulty, 0);
	}
}


private boolean isInside(int x, int y)
{
	// isPlayable and isDark return false through this before any parity test.
	return x >= 0 && x < getWidth()
	       && y >= 0 && y < getHeight();
}

}
