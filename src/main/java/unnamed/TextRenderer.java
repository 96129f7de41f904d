/*
 * Draws text either from a bitmap font sheet read from a stream or, once font is set, through a
 * platform Font. load reads the glyph rectangles, the metrics and a sorted character table, and
 * then builds the sheet image plus one recoloured copy per colour set. Wrapping returns row
 * records of start index, end index and pixel width in bitmap mode, or String lines in Font mode.
 * The drawing methods cast the rows back to the matching type, so font must not change between
 * wrapping and drawing. Scrolling offsets live in a static array that all instances share.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {

	private int glyphRectCount;
	/**
	 * Each entry holds source x, source y, width and height in the sheet, then the x and y offsets
	 * subtracted from the pen position.
	 */
	private short[][] glyphRects;
	public int lineHeight;
	private int charSpacing;
	public int lineGap;
	private int spaceWidth;
	private int charTableSize;
	/**
	 * Must be sorted ascending for binarySearch; charGlyphs at the same index lists the glyphRects
	 * indices drawn on top of each other for that character.
	 */
	private char[] charCodes;
	private short[][] charGlyphs;
	private Image[] images;
	/**
	 * Selects the sheet in images and, in Font mode, the colour in colors; 0 is the unrecoloured
	 * sheet.
	 */
	private int imageIndex;
	/**
	 * When set, glyphs lying wholly outside the clipX/clipY/clipWidth/clipHeight box are skipped,
	 * and Font mode applies the box to the Graphics clip.
	 */
	public boolean clipEnabled;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public static int maxStrings = 20;
	/**
	 * One horizontal offset per scroll slot, indexed by the slot number passed to drawScrolling.
	 */
	public static short[] scrollOffsets = new short[maxStrings];
	public Font font;
	public int[] colors;


	public TextRenderer(DataInputStream stream, int[][] colorSets) {
		load(stream, colorSets);
	}

	/**
	 * Stream layout: one ignored byte, the rectangle count and six values per rectangle (four
	 * unsigned, then two signed offsets), five metric bytes, then each character's code, glyph
	 * count and glyph indices. Everything left in the stream is the image data. Any exception is
	 * printed and swallowed, which can leave later fields unset.
	 */
	private void load(DataInputStream stream, int[][] colorSets) {
		try {
			stream.readByte();

			glyphRectCount = stream.readUnsignedByte();
			glyphRects = new short[glyphRectCount][6];
			for(int index = 0; index < glyphRectCount; index++) {
				glyphRects[index][0] = (short) stream.readUnsignedByte();
				glyphRects[index][1] = (short) stream.readUnsignedByte();
				glyphRects[index][2] = (short) stream.readUnsignedByte();
				glyphRects[index][3] = (short) stream.readUnsignedByte();
				glyphRects[index][4] = (short) stream.readByte();
				glyphRects[index][5] = (short) stream.readByte();
			}
			lineHeight = stream.readUnsignedByte();
			charSpacing = stream.readByte();
			lineGap = stream.readUnsignedByte();
			spaceWidth = stream.readUnsignedByte();
			charTableSize = stream.readUnsignedByte();
			charCodes = new char[charTableSize];
			charGlyphs = new short[charTableSize][];
			for(int charIndex = 0; charIndex < charTableSize; charIndex++) {
				charCodes[charIndex] = stream.readChar();
				int glyphCount = stream.readUnsignedByte();
				charGlyphs[charIndex] = new short[glyphCount];
				for(int glyphIndex = 0; glyphIndex < glyphCount; glyphIndex++) {
					charGlyphs[charIndex][glyphIndex] = (short) stream.readUnsignedByte();
				}
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] imageBuffer = new byte[128];
			// Reads in 128-byte chunks until end of stream, so the image must be the last thing in
			// the stream.
			for(int readResult = stream.read(imageBuffer); readResult != -1; readResult = stream.read(imageBuffer)) {
				baos.write(imageBuffer, 0, readResult);
			}
			byte[] imageData = baos.toByteArray();
			// Slot 0 holds the original image; colour set k-1 goes into slot k.
			images = new Image[colorSets == null ? 1 : colorSets.length + 1];
			images[0] = Image.createImage(imageData, 0, imageData.length);
			if(colorSets != null) {
				
				int schemeIndex = 1;
				while(schemeIndex <= colorSets.length) {
					ImageUtil.recolor(imageData, colorSets[schemeIndex - 1]);
					images[schemeIndex] = Image.createImage(imageData, 0, imageData.length);
					schemeIndex++;
				}
			}
			imageIndex = 0;
			baos.close();
			stream.close();
		}catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	private void setClip(boolean enabled, int x, int y, int width, int height) {
		clipEnabled = enabled;
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	/**
	 * Bitmap mode scans once while keeping a running pixel width. '&' and '\n' force a break. On
	 * overflow the row ends at the last space, or in the middle of the word if this row has no
	 * earlier break. Each row is {start, inclusive end, width}. A row emitted before any visible
	 * character stays all zeros; two newlines in a row give such a row, and drawRow skips it.
	 */
	private Object[] wrapChars(char[] text, int maxWidth) {
		if(font != null) {
			return splitLines(text, maxWidth, font);
		}else {
			Vector lines = new Vector();

			int lineStart = 0;
			int breakPos = 0;
			int breakRemaining = 0;
			boolean noBreakFound = true;
			int lastWordStart = 0;
			int currentWidth = 0;
			// state: 'C' after a character, 'S' after a space, 'N' at a line break
			int state = 0;

			for(int index = 0; index < text.length; index++) {
				char ch;
				switch(ch = text[index]) {
				case '&': // fall through
				case '\n':
					// The width recorded for a row drops the spacing added after its last
					// character.
					breakPos = index - 1;
					breakRemaining = currentWidth - charSpacing;
					state = 'N';
					break;
				case ' ':
					// A space only marks a break point when it directly follows a visible
					// character, so runs of spaces keep the first break.
					if(state == 'C') {
						breakPos = index - 1;
						breakRemaining = currentWidth - charSpacing;
					}
					currentWidth += spaceWidth + charSpacing;
					state = 'S';
					break;
				default:
					// The first visible character after a break opens the next row, so leading
					// spaces and newlines are not part of it.
					if(noBreakFound) {
						lineStart = index;
						noBreakFound = false;
					}
					if(state == 'S') {
						lastWordStart = index;
					}else if(state == 'N') {
						lastWordStart = index;
					}
					currentWidth += charWidth(ch) + charSpacing;
					state = 'C';
					break;
				}
				if(index == text.length - 1) {
					breakPos = index;
					breakRemaining = currentWidth - charSpacing;
					state = 'N';
				}else if(currentWidth >= maxWidth) {
					// If the next character is a separator, the row ends cleanly here. Otherwise,
					// with no break point after lineStart, it breaks mid-word at the current
					// character.
					switch(text[index + 1]) {
					case '&': // fall through
					case '\n': // fall through
					case ' ':
						breakPos = index;
						breakRemaining = currentWidth;
						break;
					default:
						if(breakPos <= lineStart) {
							breakRemaining = currentWidth;
							breakRemaining -= charSpacing;
							breakPos = index;
						}
						break;
					}
					state = 'N';
				}
				if(state == 'N') {
					short[] lineData = new short[3];
					if(!noBreakFound) {
						lineData[0] = (short) lineStart;
						lineData[1] = (short) breakPos;
						lineData[2] = (short) breakRemaining;
					}
					lines.addElement(lineData);
					// When the current word began at or before the break point, the next row waits
					// for the next visible character; otherwise the partly measured word is
					// carried over as the start of the next row.
					if(lastWordStart <= breakPos) {
						noBreakFound = true;
					}else {
						lineStart = lastWordStart;
						currentWidth -= (lastWordStart - breakPos) * spaceWidth - 2;
					}

					// Takes the emitted row's width out of the running total so that only the
					// carried-over characters remain counted.
					currentWidth = currentWidth - breakRemaining - charSpacing;
				}
			}
			short[][] result = new short[ lines.size() ][];
			Enumeration e = lines.elements();

			for(int index = 0; index < result.length; index++) {
				result[index] = (short[]) e.nextElement();
			}

			return result;
		}
	}

	public final Object[] wrap(String line, int maxWidth) {
		return wrapChars(line.toCharArray(), maxWidth);
	}

	/**
	 * Uses the first glyph's width. A missing character is logged and counts as 0, except space,
	 * which uses spaceWidth.
	 */
	private int charWidth(char ch) {
		if(font != null) {
			return font.charWidth(ch);
		}else {
			short[] glyphData = findGlyph(ch, 0);
			if(glyphData == null) {
				if(ch == ' ') {
					return spaceWidth;
				}
				System.out.println( new StringBuffer().append("Character ").append(ch).append(" not found").toString() );
				return 0;
			}
			return glyphData[2];
		}
	}

	private short[] findGlyph(char ch, int variant) {
		int charIndex;
		if( (charIndex = binarySearch(ch, 0, charCodes.length - 1)) == -1) {
			return null;
		}
		return glyphRects[ charGlyphs[charIndex][variant] ];
	}

	/**
	 * Recursive search over the sorted charCodes; for example, with {A,B,C} and target C, mid 1 is
	 * B, the search moves to 2..2 and finds index 2. It returns -1 when the range empties.
	 */
	private int binarySearch(char target, int low, int high) {
		if(high < low) {
			return -1;
		}
		
		int mid = (low + high) / 2;

		if(charCodes[mid] == target) {
			return mid;
		}
		
		if(target < charCodes[mid]) {
			return binarySearch(target, low, mid - 1);
		}
		
		return binarySearch(target, mid + 1, high);
	}

	/**
	 * Space advances by spaceWidth and draws nothing in both modes. Stacked glyphs are all drawn
	 * at the same point, and the widest one decides the advance.
	 */
	private int drawChar(Graphics graphics, char ch, int x, int y) {
		if(ch == ' ') {
			return spaceWidth;
		}

		if(font != null) {
			graphics.drawChar(ch, x, y, 0);
			return font.charWidth(ch);
		}

		int charIndex = binarySearch(ch, 0, charCodes.length - 1);
		if(charIndex == -1) {
			return 0;
		}

		short[] glyphIndices = charGlyphs[charIndex];
		int baseWidth = drawGlyph(graphics, glyphRects[glyphIndices[0]], x, y);
		for(int i = 1; i < glyphIndices.length; i++) {
			baseWidth = Math.max(baseWidth, drawGlyph(graphics, glyphRects[glyphIndices[i]], x, y));
		}

		return baseWidth;

	}

	/**
	 * Spacing is added only between characters: three glyphs of width 5 with spacing 1 give 17.
	 */
	public final int stringWidth(char[] chars) {
		int width = 0;
		if(chars.length < 1) {
			return 0;
		}
		width += charWidth(chars[0]);
		for(int i = 1; i < chars.length; i++) {
			width = width + charWidth(chars[i]) + charSpacing;
		}
		return width;
	}

	/**
	 * Clips the Graphics to the glyph's cell and draws the whole sheet shifted so that only that
	 * cell shows, then restores the caller's clip. A glyph lying wholly outside the clip box is
	 * not drawn but still returns its width.
	 */
	private int drawGlyph(Graphics graphics, short[] glyph, int x, int y) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();

		x -= glyph[4];
		y -= glyph[5];
		if(this.clipEnabled) {
			if(x + glyph[2] < this.clipX) { return glyph[2]; }
			if(x > this.clipX + this.clipWidth) { return glyph[2]; }
			if(y + glyph[3] < this.clipY) { return glyph[2]; }
			if(y > this.clipY + this.clipHeight) { return glyph[2]; }
		}
		graphics.setClip(x, y, glyph[2], glyph[3]);
		graphics.drawImage(images[imageIndex], x - glyph[0], y - glyph[1], Graphics.LEFT | Graphics.TOP);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		
		return glyph[2];
	}

	private int drawChars(Graphics graphics, char[] chars, int x, int y, int anchor) {
		if(font != null) {
			// MIDP text anchors do not allow VCENTER, so it is turned into TOP with y raised by
			// half a line.
			if( (anchor & Graphics.VCENTER) != 0) {
				anchor &= ~Graphics.VCENTER;
				y -= (lineHeight >> 1);
				anchor |= Graphics.TOP;
			}

			if(clipEnabled) {
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			}
			int oldColor = graphics.getColor();
			Font oldFont = graphics.getFont();
			graphics.setColor(colors[imageIndex]);
			graphics.setFont(font);
			graphics.drawChars(chars, 0, chars.length, x, y, anchor);
			graphics.setColor(oldColor);
			graphics.setFont(oldFont);
			return font.charsWidth(chars, 0, chars.length);
		}

		// Bitmap glyphs are placed from a baseline, so TOP moves y down by lineHeight, BOTTOM
		// lifts it by lineGap and VCENTER moves it down half a line.
		if( (anchor & Graphics.TOP) != 0) {
			y += lineHeight;
		}else if( (anchor & Graphics.BOTTOM) != 0) {
			y -= lineGap;
		}else if( (anchor & Graphics.VCENTER) != 0) {
			y += (lineHeight >> 1);
		}
		int width = 0;
		if( (anchor & Graphics.RIGHT) != 0) {
			width = stringWidth(chars);
			x -= width;
		}else if( (anchor & Graphics.HCENTER) != 0) {
			width = stringWidth(chars);
			x -= width / 2;
		}
		// Left-anchored text measures as it draws, so the returned width includes one trailing
		// spacing: "ab" with widths 4 and 5 and spacing 1 returns 11, while stringWidth gives 10.
		if(width == 0) {
			for(int i = 0; i < chars.length; i++) {
				width += drawChar(graphics, chars[i], x + width, y);
				width += charSpacing;
			}
		}else {
			for(int i = 0; i < chars.length; i++) {
				x += drawChar(graphics, chars[i], x, y);
				x += charSpacing;
			}
		}
		return width;
	}

	/**
	 * Returns the wrapped rows so that the caller can reuse them without wrapping again.
	 */
	public final Object[] drawWrapped(Graphics graphics, String text, int x, int y, int width, int height, int anchor) {
		Object[] rows = wrap(text, width);
		drawLines(graphics, text.toCharArray(), x, y, width, height, anchor, rows);

		return rows;
	}

	private Object[] drawLines(Graphics graphics, char[] chars, int x, int y, int width, int height, int anchor, Object[] lines) {
		int linesShown;
		// Shows as many rows as fit, at least one and no more than exist; for example, a height of
		// 40 with lineHeight 12 and lineGap 3 shows 2 rows.
		if( (linesShown = height / (lineHeight + lineGap)) < 1) {
			linesShown = 1;
		}
		
		if(lines.length < linesShown) {
			linesShown = lines.length;
		}

		// One row takes only lineHeight; more rows take lineHeight plus lineGap each, so 2 rows of
		// 12 with a gap of 3 take 30.
		int linesHeight = linesShown == 1 ? linesShown * lineHeight : linesShown * (lineGap + lineHeight);
		if(font != null) {
			String[] stringLines = (String[]) lines; 
			if( (anchor & Graphics.RIGHT) != 0) {
				x += width;
			}else if( (anchor & Graphics.HCENTER) != 0) {
				x += width / 2;
			}
			// Font mode resolves BOTTOM and VCENTER into a y shift and draws every row
			// TOP-anchored, keeping only the horizontal bits.
			if( (anchor & Graphics.BOTTOM) != 0) {
				y -= linesHeight;
				anchor &= ~Graphics.BOTTOM;
			}else if( (anchor & Graphics.VCENTER) != 0) {
				y += ((height - linesHeight) >> 1);
				anchor &= ~Graphics.VCENTER;
			}
			anchor |= Graphics.TOP;
			
			if(clipEnabled) {
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			}
			
			int oldColor = graphics.getColor();
			Font oldFont = graphics.getFont();
			graphics.setColor(colors[imageIndex]);
			graphics.setFont(font);

			for(int i = 0; i < linesShown; i++) {
				graphics.drawString(stringLines[i], x, y, anchor);
				y += lineHeight + lineGap;
			}
			
			graphics.setColor(oldColor);
			graphics.setFont(oldFont);
			return stringLines;
		}
		
		short[][] shortLines = (short[][]) lines; 
		int startY;
		// Bitmap rows are drawn from a baseline, so a top-anchored block starts one lineHeight
		// below y.
		if( (anchor & Graphics.BOTTOM) != 0) {
			startY = y - linesHeight;
		}else if( (anchor & Graphics.VCENTER) != 0) {
			startY = y + lineHeight + ((height - linesHeight) >> 1);
		}else {
			startY = y + lineHeight;
		}
		if( (anchor & Graphics.RIGHT) != 0) {
			x += width;
		}else if( (anchor & Graphics.HCENTER) != 0) {
			x += width / 2;
		}
		
		for(int i = 0; i < linesShown; i++) {
			drawRow(graphics, chars, x, startY, anchor, shortLines[i]);
			startY = startY + lineGap + lineHeight;
		}
		
		return shortLines;
	}

	/**
	 * Text that fits is drawn in place and returns false. Wider text is clipped 4 pixels in from
	 * each side and shifted one pixel left per call. Once it has scrolled fully past, it restarts
	 * at lineHeight. A second copy follows one lineHeight behind so the loop looks continuous. It
	 * returns true while scrolling, and slots outside the array return false without drawing.
	 */
	public final boolean drawScrolling(int scrollIndex, Graphics graphics, String text, int maxWidth, int x, int y, int anchor) {
		if(scrollIndex < 0 || scrollIndex >= maxStrings) {
			return false;
		}
		
		char[] chars = text.toCharArray();
		int textWidth;
		if( (textWidth = stringWidth(chars)) > maxWidth) {
			if( (anchor & Graphics.HCENTER) != 0) {
				x -= maxWidth / 2;
			}
			// The clip box reaches 100 pixels above and below y, so it limits only the horizontal
			// extent.
			setClip(true, x + 4, y - 100, maxWidth - 8, 200);
			scrollOffsets[scrollIndex]--;
			if(scrollOffsets[scrollIndex] < -textWidth) {
				scrollOffsets[scrollIndex] = (short) lineHeight;
			}
			drawChars(graphics, chars, x + scrollOffsets[scrollIndex], y, anchor);
			drawChars(graphics, chars, x + scrollOffsets[scrollIndex] + textWidth + lineHeight, y, anchor);
			// Turns clipping off again so later draws on this renderer are not clipped to the
			// scroll box.
			setClip(false, 0, 0, 0, 0);
			return true;
		}
		drawChars(graphics, chars, x, y, anchor);
		return false;
	}

	/**
	 * Draws a window of at most lineCount rows starting at row startLine, and wraps the text again
	 * on every call. A height smaller than one row and gap leaves the window empty.
	 */
	public final Object[] drawPage(Graphics graphics, char[] chars, int x, int y, int width, int height, int anchor, int startLine, int lineCount) {		
		int linesShown;
		if( (linesShown = (height / (lineHeight + lineGap))) > lineCount) {
			linesShown = lineCount;
		}

		int linesHeight = linesShown == 1 ? linesShown * lineHeight : linesShown * (lineGap + lineHeight);
		if(font != null) {
			String[] stringLines = splitLines(chars, width, font);
			if( (anchor & Graphics.RIGHT) != 0) {
				x += width;
			}else if( (anchor & Graphics.HCENTER) != 0) {
				x += width / 2;
			}
			if( (anchor & Graphics.BOTTOM) != 0) {
				y -= linesHeight;
				anchor &= ~Graphics.BOTTOM;
			}else if( (anchor & Graphics.VCENTER) != 0) {
				y += ((height - linesHeight) >> 1);
				anchor &= ~Graphics.VCENTER;
			}
			anchor |= Graphics.TOP;
			
			if(clipEnabled) {
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			}
			
			int oldColor = graphics.getColor();
			Font oldFont = graphics.getFont();
			graphics.setColor(colors[imageIndex]);
			graphics.setFont(font);

			// Also stops at the end of the wrapped lines, so a startLine near the end draws only
			// what remains.
			for(int i = startLine; i < startLine + linesShown && i < stringLines.length; i++) {
				graphics.drawString(stringLines[i], x, y, anchor);
				y += lineHeight + lineGap;
			}
			
			graphics.setColor(oldColor);
			graphics.setFont(oldFont);
			return stringLines;
		}
		
		short[][] shortLines = (short[][]) wrapChars(chars, width); 

		int startY;
		if( (anchor & Graphics.BOTTOM) != 0) {
			startY = y - linesHeight;
		}else if( (anchor & Graphics.VCENTER) != 0) {
			startY = y + lineHeight + ((height - linesHeight) >> 1);
		}else {
			startY = y + lineHeight;
		}

		drawRows(graphics, chars, shortLines, x, startY, width, anchor, startLine, linesShown);
		return shortLines;
	}

	/**
	 * Clamps the last row to the number of rows available; a startLine past the end draws nothing.
	 */
	private void drawRows(Graphics graphics, char[] chars, Object[] lines, int x, int y, int width, int anchor, int startLine, int lineCount) {
		int endLine;
		if( (endLine = startLine + lineCount) > lines.length) {
			endLine = lines.length;
		}

		if(font != null) {
			if( (anchor & Graphics.VCENTER) != 0) {
				anchor &= ~Graphics.VCENTER;
				y -= (lineHeight >> 1);
				anchor |= Graphics.TOP;
			}

			if(clipEnabled) {
				graphics.setClip(clipX, clipY, clipWidth, clipHeight);
			}
			int oldColor = graphics.getColor();
			Font oldFont = graphics.getFont();
			graphics.setColor(colors[imageIndex]);
			graphics.setFont(font);

			
			String[] stringLines = (String[]) lines; 
			for(int i = startLine; i < endLine; i++) {
				graphics.drawString(stringLines[i], x, y, anchor);
				y = y + lineGap + lineHeight;
			}

			graphics.setColor(oldColor);
			graphics.setFont(oldFont);
			return;
		}

		if( (anchor & Graphics.RIGHT) != 0) {
			x += width;
		}else if( (anchor & Graphics.HCENTER) != 0) {
			x += width / 2;
		}

		short[][] shortLines = (short[][]) lines; 
		for(int i = startLine; i < endLine; i++) {
			drawRow(graphics, chars, x, y, anchor, shortLines[i]);
			y = y + lineGap + lineHeight;
		}
	}

	private void drawRow(Graphics graphics, char[] chars, int x, int y, int anchor, short[] rowData) {
		// A zero-width row (an empty line) is skipped without drawing.
		if(rowData[2] == 0) {
			return;
		}

		if( (anchor & Graphics.RIGHT) != 0) {
			x -= rowData[2];
		}else if( (anchor & Graphics.HCENTER) != 0) {
			x -= rowData[2] / 2;
		}

		// With clipping on, the whole row is dropped if any glyph would stick out above or below
		// the clip box; only vertical extent is tested.
		if(clipEnabled) {
			for(int charPos = rowData[0]; charPos < rowData[1] + 1; charPos++) {
				if(chars[charPos] != ' ') {
					int charIndex = binarySearch(chars[charPos], 0, charCodes.length - 1);
					if(charIndex != -1) {
						short[] glyphIndices = charGlyphs[charIndex];
						for(int glyphIndex = 0; glyphIndex < glyphIndices.length; glyphIndex++) {
							short[] glyphData = glyphRects[glyphIndices[glyphIndex]];
							if(y - glyphData[5] < clipY || y - glyphData[5] + glyphData[3] > clipY + clipHeight) {
								return;
							}
						}
					}
				}
			}
		}
		
		for(int charPos = rowData[0]; charPos < rowData[1] + 1; charPos++) {
			x = x + drawChar(graphics, chars[charPos], x, y) + charSpacing;
		}
	}

	/**
	 * Font mode breaks after the last space or '.' before the width is reached. Each '\n' ends a
	 * line and is replaced by a space. A word with no break point is cut and ends with '-'. For
	 * example, for "ab cd" reaching the limit at 'c', the line is "ab " and the next one starts at
	 * 'c'. The last character always closes the final line.
	 */
	private static String[] splitLines(char[] chars, int maxWidth, Font font) { // wraps text to maxWidth, hyphenating words that are cut
		String[] lines;
		int startPos = 0;
		int endPos = 0;
		int lastSpacePos = 0;
		String lineText;
		boolean lineComplete;
		boolean lastChar;
		int textWidth;
		Vector lineVector = new Vector();
		char currentChar;

		int textLength = chars.length;
		for(int charPos = 0; charPos < textLength; charPos++) {
			lineComplete = false;
			lastChar = false;
			currentChar = chars[charPos];
			if(charPos == textLength - 1) {
				endPos = charPos + 1;
				lineComplete = true;
			}else {
				if(currentChar == ' ' || currentChar == '.') {
					lastSpacePos = charPos;
				}
				textWidth = font.charsWidth(chars, startPos, charPos - startPos + 1);
				if( textWidth >= maxWidth) {
					lineComplete = true;
					if(currentChar == ' ' || currentChar == '.') {
						endPos = charPos + 1;
					}else if(lastSpacePos <= startPos) {
						lastChar = true;
						// The character that overflowed is left out here and starts the next line,
						// because startPos becomes this position.
						endPos = charPos;							
					}else {
						endPos = lastSpacePos + 1;
					}
				}
				if(currentChar == '\n') {
					endPos = charPos + 1;
					lineComplete = true;
				}
			}
			if(lineComplete) {
				String line = new String(chars, startPos, endPos - startPos);
				lineText = line.replace('\n', ' ');
				if(lastChar) {
					lineText = new StringBuffer().append(lineText).append("-").toString();
				}
				lineVector.addElement(lineText);
				startPos = endPos;
			}
		}
		lines = new String[lineVector.size()];
		lineVector.copyInto(lines);
		return lines;
	}

}
