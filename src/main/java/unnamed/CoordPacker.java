/*
 * Packs two 16-bit signed coordinates into one int: x in the high half, y in the low half, with
 * each sign kept in that half's top bit and restored by sign-extension when unpacking.
 */
package unnamed;

public final class CoordPacker {
	private CoordPacker() {
	}

	public static final int pack(int x, int y) {
		// Example: pack(3,-2) puts 3 in the high half and 32766 plus sign bit 32768 in the low
		// half; unpackY gives -2 back.
		int packed = ((x & 32767) << 16) + (y & 32767);
		if (x < 0) {
			packed |= Integer.MIN_VALUE;
		}

		if (y < 0) {
			packed |= 32768;
		}

		return packed;
	}

	public static final Point unpackPoint(int packed) {
		return new Point(unpackX(packed), unpackY(packed));
	}

	public static final int unpackX(int packed) {
		int x = packed >> 16 & 32767;
		if ((packed & Integer.MIN_VALUE) != 0) {
			x |= -32768;
		}

		return x;
	}

	public static final int unpackY(int packed) {
		int y = packed & 32767;
		if ((packed & 32768) != 0) {
			y |= -32768;
		}

		return y;
	}
}
