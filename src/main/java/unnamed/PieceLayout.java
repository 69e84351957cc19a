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

public final int size;
public final CellMetrics fullSize;
private final CellMetrics pieceSize;

private final int[] offsets;


public PieceLayout(SpriteImage[] images, int size,
            int offset, int gap, int[] spacings,
            int[] spacings2, int[] spacings3)
{
	// Stack heights for 0 to 23 pieces, so getOffset needs count below 24.
	offsets = new int[24];
	// The cell size comes from sprite 12, or from sprite 13 when 12 is absent.
	SpriteImage playerImage = (images[12] != null ? images[12] : images[13]);
	fullSize = new CellMetrics(
                     playerImage.getWidth(),
                     playerImage.getHeight());
	this.images = images;

	// a negative offset centres the piece vertically in the cell
	this.offset = (offset >= 0
	               ? offset
	               : (fullSize.cellHeight - images[4].getHeight()) / 2);

	this.gap = gap;
	this.spacings = spacings;
	this.size = size;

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

	offsets[0] = 0;

	// height of a stack of k pieces
	for (int k = 1; k < offsets.length; k++)
	{
		// One full piece height plus the k - 1 spacings between pieces. With a piece height of 20,
		// gap 4 and no spacings, offsets[3] = 20 + 2 * 4 = 28.
		offsets[k] = images[4].getHeight();

		for (int i = 0; i < k - 1; i++)
			offsets[k] += getSpacing(i, k);
	}
}


public final SpriteImage getImage(int index)
{
	return images[index];
}

public final int getOffset(int count)
{
	// Never reports less than the full cell height.
	return MathUtil.max(fullSize.cellHeight, offsets[count] + offset);
}


public final void draw(int dx, int dy, CaptureMask mask, boolean shifted, Painter painter)
{
	int spikesLeft = mask.leftRun;
	int spikesRight = mask.rightRun;
	int pieces = mask.bits;

	if (!shifted)
	{
		boolean special = ((pieces & 1) != 0);

		if (hasCornerImages())
		{
			int index;
			if (special)
				index = (mask.flipped ? 1 : 3);
			else
				index = (mask.flipped ? 0 : 2);

			SpriteImage corner = images[index];

			painter.drawSprite(corner,
			                   dx + (fullSize.cellWidth - corner.getWidth()) / 2,
			                   dy + (fullSize.cellHeight - corner.getHeight()) / 2);
			// When all four corner sprites exist they replace the stack entirely.
			return;
		}

		if (special)
		{
			// Both runs are doubled and the bits are cleared, so the stack draws twice as many
			// plain pieces (sprites 4 and 6).
			spikesLeft <<= 1;
			spikesRight <<= 1;
			pieces = 0x0;
		}
	}

	dx = dx + (fullSize.cellWidth - pieceSize.cellWidth) / 2;
	dy = dy + (fullSize.cellHeight - offset - pieceSize.cellHeight);

	// Reversed so the first, bottom piece reads the highest bit of the run.
	int column = MathUtil.reverseBits(pieces, spikesLeft + spikesRight);
	int oldColumn = 0;

	// draw the stack bottom-up, one piece per bit
	for (int k = 0; k < spikesLeft + spikesRight; k++)
	{
		boolean right
		    = (mask.flipped && k >= spikesRight)
		      || (!mask.flipped && k < spikesLeft);

		int index;
		if ((column & 1) == 0)
		{
			index = (right ? 4 : 6);
		} else
		{
			index = (right ? 5 : 7);
		}

		painter.drawSprite(images[index], dx, dy);

		if (k > 0)
		{
			int spike;
			// Spike sprites 8 to 11 are optional and are drawn over every piece but the bottom
			// one.
			if (oldColumn != 0)
			{
				spike = (right ? 8 : 10);
			} else
			{
				spike = (right ? 9 : 11);
			}

			SpriteImage spikeImage;
			if ((spikeImage = images[spike]) != null)
				painter.drawSprite(spikeImage, dx, dy);
		}

		column >>>= 1;
		oldColumn = right ? 1 : 0;
		dy -= getSpacing(k, spikesLeft + spikesRight);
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

	int type = size - (index + 1);

	if (type < spacings.length)
		return spacings[type];

	return spacings[spacings.length - 1];
}


private boolean hasCornerImages()
{
	return (images[0] != null
	        && images[1] != null
	        && images[2] != null
	        && images[3] != null);
}

}
