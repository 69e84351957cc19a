/*
 * Stores nothing: the constructors accept insets but keep none of them.
 */
package unnamed;

public final class Padding {
	static {
		new Padding(0);
	}

	public Padding(int value) {
		this(value, value, value, value);
	}

	public Padding(int top, int right, int bottom, int left) {
	}
}
