package unnamed;

public final class CaptureMask {
	public boolean flipped;
	public int leftRun;
	public int rightRun;
	public int bits;

	public final int total() {
		return this.leftRun + this.rightRun;
	}

	public final boolean isEmpty() {
		if (this.total() == 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * bits and flipped are left unchanged.
	 */
	public final void clear() {
		this.leftRun = 0;
		this.rightRun = 0;
	}

	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		int remainingBits = this.bits;
		int lower = this.flipped ? 119 : 98;

		// Bits are read low first: 'b' runs, then 'w' runs, swapped when flipped. A set bit gives
		// upper case. Example: bits 1, both runs 1, unflipped gives "Bw".
		for (int i = 0; i < (this.flipped ? this.leftRun : this.rightRun); ++i) {
			buffer.append((remainingBits & 1) == 0 ? (char) lower : Character.toUpperCase((char) lower));
			remainingBits >>>= 1;
		}

		lower = this.flipped ? 98 : 119;

		for (int i = 0; i < (this.flipped ? this.rightRun : this.leftRun); ++i) {
			buffer.append((remainingBits & 1) == 0 ? (char) lower : Character.toUpperCase((char) lower));
			remainingBits >>>= 1;
		}

		return buffer.toString();
	}
}
