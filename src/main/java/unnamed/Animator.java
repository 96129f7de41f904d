/*
 * Plays one sprite-sheet animation tick by tick. The constructor loads the binary sheet and its
 * image, precomputes each animation's horizontal bounds, then selects animation 0. Each draw call
 * paints the current frame, counts ticks against that frame's stored duration, and then advances,
 * wraps or stops according to loopsLeft. Load errors are only printed, so a failed load can leave
 * fields partly set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animator {

    public SpriteSheet sheet;
    public int animation;
    public int frame;
    public int frameIndex;
    public byte frameTicks;
    public boolean[] flags;
    public int loopsLeft = -1;
    public boolean finished;
    public short[] bounds;

    public Animator(String binFile, String pngFile) {
        flags = new boolean[4];
        try {
            // Create animator & load sprite images.
            sheet = new SpriteSheet();
            java.io.DataInputStream is = new java.io.DataInputStream(binFile.getClass().getResourceAsStream(binFile));
            sheet.load(is);
            is.close();
            sheet.image = Image.createImage(pngFile);
            buildBounds();
            // Set to -1 so that the same-id check in setAnimation does not skip selecting
            // animation 0.
            animation = -1;
            setAnimation(0);       // init default animation
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fills three shorts per animation: min x, width and half width.
    private void buildBounds() {
        int offset = 0;
        bounds = new short[sheet.frameCounts.length * 3];
        int maxX = 0;
        int minX = 0;
        for (int anim = 0; anim < sheet.frameCounts.length; anim++) {
            for (int t = 0; t < sheet.frameCounts[anim]; t++) {
                int fid = sheet.getFrameId(anim, t);
                int[] fs = sheet.getPieceBounds(fid);
                if (t == 0) {
                    minX = fs[0];
                    maxX = fs[1];
                } else {
                    if (minX > fs[0]) {
                        minX = fs[0];
                    }
                    if (maxX < fs[1]) {
                        maxX = fs[1];
                    }
                }
            }
            // Example: frames spanning 3..15 and 8..21 give minX 3, width 18 and half width 9. An
            // animation with no frames reuses the previous animation's minX and maxX.
            bounds[offset + 0] = (short) minX;
            bounds[offset + 1] = (short) (maxX - minX);
            bounds[offset + 2] = (short) (bounds[offset + 1] >> 1);
            offset += 3;
        }
    }

    private void setAnimation(int animId) {
        if (animId == animation) {
            return;
        }
        loopsLeft = -1;
        finished = false;
        animation = animId;
        frameIndex = 0;
        frameTicks = 0;
        frame = sheet.getFrameId(animation, frameIndex);
    }

    public final boolean draw(Graphics g, int x, int y) {
        if(frame<0) return false;
        if (finished) {
            return true;
        }
        boolean looped = false;
        // Decremented at the very start of each pass, so loopsLeft 2 gives two passes, while -1
        // never reaches 0 and loops forever.
        if (frameIndex == 0 && frameTicks == 0 && loopsLeft > 0) {
            loopsLeft--;
        }
        boolean isMirror = flags[0];
        boolean isVerMirror = false;
        sheet.drawFrame(g, x, y, isMirror, isVerMirror, frame);
        frameTicks++;

        // Durations sit in the odd slots of frameIds, beside each frame id; until this frame's
        // count is reached, the same frame is redrawn on each call.
        if (frameTicks < sheet.frameIds[animation][(frameIndex << 1) + 1]) {
            return false;
        }
        frameIndex++;
        if (frameIndex > sheet.frameCounts[animation] - 1) {
            looped = true;
            // On the last pass the index stays on the final frame, and later calls return true
            // without drawing.
            if (loopsLeft == 0) {
                finished = true;
                frameIndex--;
            } else {
                frameIndex = 0;
            }
        }

        frame = sheet.getFrameId(animation, frameIndex);
        frameTicks = 0;
        return looped;
    }

    /**
     * @param frameId: id of the animation frame
     * @return {x,y,w,h}
     */
    public final int[] getFrameBounds(int frameId) {
        int partOffset;
        int[] result = new int[4];
        for (partOffset = 0; partOffset < result.length; partOffset++) {
            // Copies the four values stored for this id in partOffsets.
            result[partOffset] = sheet.partOffsets[(frameId * 4) + partOffset];
        }
        return result;
    }
}
