/*
 * Wraps one Image that Painter.drawSprite draws; the size getters read it directly.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteImage {
	public final Image image;

	public SpriteImage(Image image) {
		this.image = image;
	}

	public final int getWidth() {
		return this.image.getWidth();
	}

	public final int getHeight() {
		return this.image.getHeight();
	}
}
