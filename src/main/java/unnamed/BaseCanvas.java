/*
 * An empty abstract subclass of the MIDP lcdui Canvas that declares no members.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class BaseCanvas extends Canvas {
}
