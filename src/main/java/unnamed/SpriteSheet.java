/*
 * Loads a binary sprite layout and draws its frames from one image. load fills flat short arrays:
 * source rectangles, per-part piece lists, and per-animation pairs of frame id and duration.
 * drawFrame walks a part's pieces and combines caller and piece mirroring. drawPiece clips the
 * canvas to each piece before painting and restores the earlier clip afterwards. getFrameId and
 * getPieceBounds supply the id lookups and horizontal extents that Animator uses.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    public int version;
    public short[] sourceRects;
    public short[][] frameIds;
    public short[] frameCounts;
    public short[] frameRects;
    public short[][] partPieces;
    public short[] partOffsets;
    public short[] partPivots;
    //Clip Rect
    public short defaultClipX = 0;
    public short defaultClipY = 0;
    /**
     * The clip window is used on its own for flipped pieces and intersected with unflipped ones.
     * drawFrame resets its origin to the defaults before each frame.
     */
    public short clipWidth = 4000;
    public short clipHeight = 4000;
    public short clipX = defaultClipX;
    public short clipY = defaultClipY;

    public Image image;

    public SpriteSheet() {
    }

    public final void load(DataInputStream is) throws Exception {

        //leading code, not checked
        is.readShort();
        // Reads must follow the file order exactly: header, name string, rectangles, parts, then
        // frames, with each count coming before its data.
        version = is.readShort();
        is.readInt();

        //read images names not used presently
        is.readUTF();

        //source rects
        int count = is.readShort();
        // Four shorts per rectangle: source x, y, width and height in the image.
        sourceRects = new short[count * 4];
        readShorts(is, sourceRects, 0, sourceRects.length);

        //pieces
        count = is.readShort();
        partPieces = new short[count][];
        for (int i = 0; i < count; i++) {
            int sum = is.readUnsignedShort();
            // Each piece takes four shorts: rectangle index, flip flags, x offset and y offset
            // from the anchor.
            partPieces[i] = new short[sum * 4];
            readShorts(is, partPieces[i], 0, partPieces[i].length);
        }
        partOffsets = new short[count * 4];
        readShorts(is, partOffsets, 0, partOffsets.length);

        partPivots = new short[count * 4];
        readShorts(is, partPivots, 0, partPivots.length);

        //frames
        count = is.readUnsignedShort();
        frameCounts = new short[count];
        frameIds = new short[count][];
        frameRects = new short[count * 4];
        for (int i = 0; i < count; i++) {
            int sum = is.readUnsignedShort();
            frameCounts[i] = (short) sum;
            frameIds[i] = new short[sum * 2];
            readShorts(is, frameIds[i], 0, frameIds[i].length);
        }
        // One byte per animation is read only to advance the stream and is then discarded.
        readBytes(is, count);
        readShorts(is, frameRects, 0, frameRects.length);
    }

    public final void drawFrame(Graphics g, int x, int y, boolean isMirror, boolean isVerMirror, int frameId) {
        short[] pieces = partPieces[frameId];
        clipX = defaultClipX;
        clipY = defaultClipY;
        
        for (int i = 0; i < pieces.length; i += 4) {
            int rectOffset = (pieces[i + 0] & 0xFFFF) << 2;
            int flags = pieces[i + 1] & 0xFFFF;
            int srcX = sourceRects[rectOffset + 0];
            int srcY = sourceRects[rectOffset + 1];
            int width = sourceRects[rectOffset + 2];
            int height = sourceRects[rectOffset + 3];
            // Bit 0 of a piece's flags flips it horizontally and bit 1 vertically. The XOR with
            // the caller's mirror means a mirrored piece inside a mirrored frame draws unflipped.
            boolean isPartMirror = isMirror ^ (flags & 1) != 0;
            boolean isPartVerMirror = isVerMirror ^ ((flags & 2) != 0);
            int cx = x;
            int cy = y;

            // Mirroring negates the offset, and a flipped piece is shifted left by its width, so
            // it lands reflected around x. For a piece with no flip bits, anchor 100, offset 10
            // and width 20 draw at 70..90 instead of 110..130.
            cx += (isMirror ? -pieces[i + 2] : +pieces[i + 2]);
            cy += (isVerMirror ? -pieces[i + 3] : +pieces[i + 3]);
            drawPiece(g, srcX, srcY, width, height, flipMode(isPartMirror, isPartVerMirror), cx - (isPartMirror ? width : 0), cy - (isPartVerMirror ? height : 0));
        }
    }

    // 0: no flip, 1: vertical flip, 2: horizontal flip, 3: both
    private static int flipMode(boolean isPartMirror, boolean isPartVerMirror) {
        if (!isPartMirror) {
            if (!isPartVerMirror) {
                return 0;
            }
        }
        if (isPartMirror) {
            if (!isPartVerMirror) {
                return 2;
            }
        }
        if (isPartMirror) {
            return 3;
        }
        if (isPartVerMirror) {
            return 1;
        }
        return 3;
    }

    private void drawPiece(Graphics g, int x, int y, int w, int h, int flip, int cx, int cy) {
        if (g == null) {
            return;
        }

        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        int pieceClipX;
        int pieceClipY;
        int pieceClipW;
        int pieceClipH;

        // Unflipped pieces clip to the overlap of the piece's screen rectangle and the clip
        // window. Flipped ones clip to the window alone and rely on the painter's region.
        if (flip == 0) {
            pieceClipX = Math.max(cx, clipX);
            pieceClipY = Math.max(cy, clipY);
            pieceClipW = Math.min(cx + w, clipX + clipWidth) - pieceClipX;
            pieceClipH = Math.min(cy + h, clipY + clipHeight) - pieceClipY;
        } else {
            pieceClipX = clipX;
            pieceClipY = clipY;
            pieceClipW = clipWidth;
            pieceClipH = clipHeight;
        }

        ClipPainter painter = PainterFactory.wrap(g);
        g.setClip(pieceClipX, pieceClipY, pieceClipW, pieceClipH);

        switch (flip) {
            case 0:
                // Draws the whole image offset so that source (x, y) lands on (cx, cy): srcX 40
                // and cx 100 place the image at 60, and the clip shows only the piece.
                g.drawImage(image, cx - x, cy - y, 0);
                break;

            case 1:
                painter.setRegion(x, y, w, h);
                painter.paint(image, cx, cy, 16384);
                break;

            case 2:
                painter.setRegion(x, y, w, h);
                painter.paint(image, cx, cy, 8192);
                break;

            case 3:
                painter.setRegion(x, y, w, h);
                painter.paint(image, cx, cy, 180);
                break;

            default:
                break;
        }
        // Restores the caller's clip so that pieces do not narrow each other's drawing area.
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    private static byte[] readBytes(DataInputStream in, int n) throws Exception {
        byte[] bytes = new byte[n];
        in.readFully(bytes, 0, n);
        return bytes;
    }

    private static void readShorts(DataInputStream in, short[] shorts, int start, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            shorts[i + start] = in.readShort();
        }
    }

    public final int[] getPieceBounds(int frameId) {
        int[] bounds = new int[2];
        int minX = 0;
        int maxX = 0;
        final short[] srcPiece = partPieces[frameId];
        for (int i = 0; i < srcPiece.length; i += 4) {
            // Uses the absolute x offset, so a piece at -10 counts as 10. A part with no pieces
            // returns {0, 0}.
            final int rectOffset = (srcPiece[i + 0] & 0xFFFF) << 2;
            int width = sourceRects[rectOffset + 2];
            int piecePartOffx = Math.abs(srcPiece[i + 2]);
            if (i == 0) {
                minX = piecePartOffx;
                maxX = piecePartOffx + width;
            } else {
                if (minX > piecePartOffx) {
                    minX = piecePartOffx;
                }
                if (maxX < piecePartOffx + width) {
                    maxX = piecePartOffx + width;
                }
            }
        }
        bounds[0] = minX;
        bounds[1] = maxX;
        return bounds;
    }

    public final int getFrameId(int animation, int frameIndex) {
        // An out-of-range animation or index returns -1, which Animator.draw treats as nothing to
        // draw.
        if (animation < 0 || animation >= frameCounts.length) {
            return -1;
        }
        if (frameIndex < 0 || frameIndex >= frameCounts[animation]) {
            return -1;
        }
        // Ids sit in the even slots and are read unsigned, so stored values up to 65535 are kept.
        return (frameIds[animation][frameIndex << 1] & 0xFFFF);
    }
}
