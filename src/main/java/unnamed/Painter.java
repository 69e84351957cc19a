/*
 * Wraps one Graphics, here the board image's, so BoardCanvas can fill with a colour in one call
 * and draw sprites anchored top-left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Painter {
	private final Graphics graphics;

	public Painter(Graphics graphics) {
		this.graphics = graphics;
	}

	public final void fillRect(int x, int y, int width, int height, int color) {
		this.graphics.setColor(color);
		this.graphics.fillRect(x, y, width, height);
	}

	/**
	 * A throwing drawImage is retried up to 20 times, 100 ms apart. Interruption gives up
	 * silently.
	 */
	public final void drawSprite(SpriteImage sprite, int x, int y) {
		// Null sprites are skipped, so a missing sprite slot just leaves nothing drawn.
		if (sprite == null) {
			return;
		}

		int attempts = 0;
		while (attempts < 20) {
			try {
				this.graphics.drawImage(sprite.image, x, y, Graphics.TOP | Graphics.LEFT);
				return;
			} catch (Exception e) {
				try {
					Thread.sleep(100L);
					// Only failures counted after a finished sleep count toward the 20 attempts.
					++attempts;
				} catch (InterruptedException interrupted) {
					return;
				}
			}
		}

	}
}
