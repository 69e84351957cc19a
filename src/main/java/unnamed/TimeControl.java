package unnamed;

/**
 * Search limits of one difficulty: the depth that deepening stops at, the depth that captures may
 * extend to, and the think time in milliseconds.
 */
public final class TimeControl {
	public final int maxDepth;
	public final int extendedDepth;
	public final int duration;

	public TimeControl(int maxDepth, int extendedDepth, int duration) {
		this.maxDepth = maxDepth;
		this.extendedDepth = extendedDepth;
		this.duration = duration;
	}
}
