/*
 * Wraps a Graphics in a new ClipPainter on every call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PainterFactory {

	public static ClipPainter wrap(Graphics graphics) {
		return new ClipPainter(graphics);
	}
}
