/*
 * Holds a source rectangle that each paint call cuts from the given image and draws through the
 * wrapped Graphics. The rectangle set by setRegion applies to every later paint until setRegion is
 * called again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Draws a region of an image flipped: 8192 horizontally, 16384 vertically, 180 rotated half a turn.
public final class ClipPainter {

	private final Graphics graphics;
	private int regionX;
	private int regionY;
	private int regionWidth;
	private int regionHeight;

	public ClipPainter(Graphics graphics) {
		this.graphics = graphics;
	}

	public final void setRegion(int x, int y, int width, int height) {
		regionX = x;
		regionY = y;
		regionWidth = width;
		regionHeight = height;
	}

	public final void paint(Image image, int x, int y, int flip) {
		int transform;
		// Any flip value other than the three listed draws the region unchanged, as TRANS_NONE.
		switch (flip) {
		case 8192:
			transform = Sprite.TRANS_MIRROR;
			break;
		case 16384:
			transform = Sprite.TRANS_MIRROR_ROT180;
			break;
		case 180:
			transform = Sprite.TRANS_ROT180;
			break;
		default:
			transform = Sprite.TRANS_NONE;
			break;
		}
		// With TOP|LEFT, the transformed region's top-left corner lands at x, y, so a flipped
		// region covers the same screen area as an unflipped one.
		graphics.drawRegion(image, regionX, regionY, regionWidth, regionHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
