package unnamed;

/**
 * Width and height of a sprite: a whole cell, or one piece.
 */
public final class CellMetrics {
	public final int cellWidth;
	public final int cellHeight;

	public CellMetrics(int width, int height) {
		this.cellWidth = width;
		this.cellHeight = height;
	}
}
