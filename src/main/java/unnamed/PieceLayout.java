package unnamed;

/**
 * Geometry for drawing piece stacks in one cell, built from a fixed sprite array. Index 4 must be
 * non-null, and so must index 12 or 13.
 */
public final class PieceLayout
{

private final SpriteImage[] images;
private final int offset;
private final int gap;
private final int[] spacings;

public final int background;
public final CellMetrics fullSize;
private final CellMetrics pieceSize;

private final int[] stackHeights;


public PieceLayout(SpriteImage[] images, int background,
            int offset, int gap, int[] spacings,
            int[] spacings2, int[] spacings3)
{
	// Stack heights for 0 to 23 pieces, so getStackHeight needs count below 24.
	stackHeights = new int[24];
	// The cell size comes from sprite 12, or from sprite 13 when 12 is absent.
	SpriteImage cellImage = (images[12] != null ? images[12] : images[13]);
	fullSize = new CellMetrics(
                     cellImage.getWidth(),
                     cellImage.getHeight());
	this.images = images;

	// a negative offset centres the piece vertically in the cell
	this.offset = (offset >= 0
	               ? offset
	               : (fullSize.cellHeight - images[4].getHeight()) / 2);

	this.gap = gap;
	this.spacings = spacings;
	this.background = background;

	SpriteImage bounds;
	if ((bounds = images[19]) != null)
		new Padding(
		    bounds.getHeight(), bounds.getWidth(),
		    bounds.getHeight(), bounds.getWidth());

	SpriteImage image;

	image = images[4];
	pieceSize = new CellMetrics(
	                image.getWidth(),
	                image.getHeight());

	stackHeights[0] = 0;

	// height of a stack of k pieces
	for (int k = 1; k < stackHeights.length; k++)
	{
		// One full piece height plus the k - 1 spacings between pieces. With a piece height of 20,
		// gap 4 and no spacings, stackHeights[3] = 20 + 2 * 4 = 28.
		stackHeights[k] = images[4].getHeight();

		for (int i = 0; i < k - 1; i++)
			stackHeights[k] += getSpacing(i, k);
	}
}


public final SpriteImage getImage(int index)
{
	return images[index];
}

public final int getStackHeight(int count)
{
	// Never reports less than the full cell height.
	return MathUtil.max(fullSize.cellHeight, stackHeights[count] + offset);
}


public final void draw(int dx, int dy, CaptureMask mask, boolean stacks, Painter painter)
{
	int whiteCount = mask.whiteCount;
	int blackCount = mask.blackCount;
	int kingBits = mask.kingBits;

	if (!stacks)
	{
		boolean king = ((kingBits & 1) != 0);

		if (hasPieceImages())
		{
			int index;
			if (king)
				index = (mask.whiteOnTop ? 1 : 3);
			else
				index = (mask.whiteOnTop ? 0 : 2);

			SpriteImage pieceImage = images[index];

			painter.drawSprite(pieceImage,
			                   dx + (fullSize.cellWidth - pieceImage.getWidth()) / 2,
			                   dy + (fullSize.cellHeight - pieceImage.getHeight()) / 2);
			// When all four piece sprites (0 to 3) exist they replace the stack entirely.
			return;
		}

		if (king)
		{
			// Both counts are doubled and the king bits are cleared, so the stack draws twice as many
			// plain pieces (sprites 4 and 6).
			whiteCount <<= 1;
			blackCount <<= 1;
			kingBits = 0x0;
		}
	}

	dx = dx + (fullSize.cellWidth - pieceSize.cellWidth) / 2;
	dy = dy + (fullSize.cellHeight - offset - pieceSize.cellHeight);

	// Reversed so the first, bottom piece reads the highest bit of the run.
	int bottomUpKings = MathUtil.reverseBits(kingBits, whiteCount + blackCount);
	int belowWhite = 0;

	// draw the stack bottom-up, one piece per bit
	for (int k = 0; k < whiteCount + blackCount; k++)
	{
		boolean white
		    = (mask.whiteOnTop && k >= blackCount)
		      || (!mask.whiteOnTop && k < whiteCount);

		int index;
		if ((bottomUpKings & 1) == 0)
		{
			index = (white ? 4 : 6);
		} else
		{
			index = (white ? 5 : 7);
		}

		painter.drawSprite(images[index], dx, dy);

		if (k > 0)
		{
			int spike;
			// Spike sprites 8 to 11 are optional and are drawn over every piece but the bottom
			// one.
			if (belowWhite != 0)
			{
				spike = (white ? 8 : 10);
			} else
			{
				spike = (white ? 9 : 11);
			}

			SpriteImage spikeImage;
			if ((spikeImage = images[spike]) != null)
				painter.drawSprite(spikeImage, dx, dy);
		}

		bottomUpKings >>>= 1;
		belowWhite = white ? 1 : 0;
		dy -= getSpacing(k, whiteCount + blackCount);
	}
}


/**
 * Returns the gap for the top piece, when there is no table, or when size is below spacings[0].
 * Otherwise it reads spacings by distance from the top, clamped to the last entry. spacings[0] is
 * only a threshold. With {3,5,2} and size 4, indexes 0, 1 and 2 give 2, 2 and 5.
 */
private int getSpacing(int index, int size)
{
	if (index + 1 == size
	    || spacings == null
	    || spacings.length < 2
	    || size < spacings[0])
	{
		return gap;
	}

	int fromTop = size - (index + 1);

	if (fromTop < spacings.length)
		return spacings[fromTop];

	return spacings[spacings.length - 1];
}


private boolean hasPieceImages()
{
	return (images[0] != null
	        && images[1] != null
	        && images[2] != null
	        && images[3] != null);
}

}
