package unnamed;

public final class CaptureMask {
	public boolean whiteOnTop;
	public int whiteCount;
	public int blackCount;
	public int kingBits;

	public final int total() {
		return this.whiteCount + this.blackCount;
	}

	public final boolean isEmpty() {
		if (this.total() == 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * kingBits and whiteOnTop are left unchanged.
	 */
	public final void clear() {
		this.whiteCount = 0;
		this.blackCount = 0;
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		int remainingBits = this.kingBits;
		int lower = this.whiteOnTop ? 119 : 98;

		// King bits are read low first: 'b' pieces, then 'w' pieces, swapped when whiteOnTop. A set bit
		// gives upper case. Example: kingBits 1, both counts 1, black on top gives "Bw".
		for (int i = 0; i < (this.whiteOnTop ? this.whiteCount : this.blackCount); ++i) {
			buffer.append((remainingBits & 1) == 0 ? (char) lower : Character.toUpperCase((char) lower));
			remainingBits >>>= 1;
		}

		lower = this.whiteOnTop ? 98 : 119;

		for (int i = 0; i < (this.whiteOnTop ? this.blackCount : this.whiteCount); ++i) {
			buffer.append((remainingBits & 1) == 0 ? (char) lower : Character.toUpperCase((char) lower));
			remainingBits >>>= 1;
		}

		return buffer.toString();
	}
}
