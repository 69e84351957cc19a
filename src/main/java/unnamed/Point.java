/*
 * Immutable board cell compared by value, so it can be found in Vectors of moves and selections.
 * Example hash: (2,5) gives 67.
 */
package unnamed;

public final class Point {
	public final int x;
	public final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final boolean equals(Object obj) {
		if (obj instanceof Point) {
			Point point;
			if ((point = (Point) obj).x == this.x && point.y == this.y) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public final int hashCode() {
		return 31 * this.x + this.y;
	}
}
