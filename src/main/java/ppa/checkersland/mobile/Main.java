/*
 * MIDlet entry point that builds one board canvas and forwards lifecycle calls to it; quit lets
 * any code save the settings and end the MIDlet.
 */
package ppa.checkersland.mobile;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BoardCanvas;

public class Main
extends MIDlet {
	private BoardCanvas canvas;
	private static Main instance;

	public Main() {
		// Set before the canvas is built, because the BoardCanvas constructor can call quit;
		// canvas is still null then, so destroyApp saves nothing.
		instance = this;
		if (this.canvas == null) {
			this.canvas = new BoardCanvas(Display.getDisplay(this));
		}

	}

	public final void startApp() throws MIDletStateChangeException {
		this.canvas.start();
	}

	public final void pauseApp() {
		this.canvas.refresh();
	}

	public final void destroyApp(boolean unconditional) {
		if (this.canvas != null) {
			this.canvas.saveRecord();
		}

		this.canvas = null;
	}

	public static final void quit() {
		if (instance != null) {
			instance.destroyApp(false);
			instance.notifyDestroyed();
		}

	}
}
