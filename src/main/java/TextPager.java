/*
 * Loads a UTF-16 text resource, cuts it into display lines by pixel width and by line breaks, and
 * draws one page of those lines with a scroll track and a bottom bar. The constructor does all the
 * loading and line splitting, so paint and the scroll methods only read the lines array. scrollUp
 * and scrollDown move topLine and the scroll thumb's offset together, and paint draws from
 * topLine.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextPager {

	String text;
	int width, height;
	int linesPerPage;
	int lineCount;
	int topLine;
	int lineHeight;
	int textWidth;
	String[] lines;

	int thumbHeight;
	int scrollStep;
	int scrollOffset;


	public TextPager(String path, int w, int h) {
		width = w;
		height = h;

		// Each pair of bytes becomes one char with the first byte as the low half, so the resource
		// must be little-endian UTF-16.
		InputStream is = this.getClass().getResourceAsStream(path);
		try {
			// skip the two-byte byte order mark
			is.read();
			is.read();
			StringBuffer sb = new StringBuffer();
			int b;
			while ((b = is.read()) >= 0)
			{
				// little-endian UTF-16 character
				sb.append((char) (b | (is.read() << 8)));
			}
			is.close();
			text = sb.toString();
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}


		// This font is used only to measure widths here, not to draw.
		Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		// Leaves 40 pixels of the given width unused by text.
		textWidth = width - 40;
		lineHeight = f.charWidth('\u56fd') + 4;
		// For example, with a height of 208 and a lineHeight of 16, (208 - 20) / 16 gives 11 lines
		// per page, since the bottom 20 pixels are the bar.
		linesPerPage = (height - 20) / lineHeight;


		int start = 0;
		int length = text.length();
		int lineWidth = 0;
		int pos = 0;
		Vector startVector = new Vector();
		Vector lenVector = new Vector();
		// Each outer pass records where a line starts; the inner loop adds up character widths
		// until the line is full or the text ends, then records its length.
		while (pos < length)
		{
			startVector.addElement(new Integer(start));
			for (;;)
			{
				if (text.charAt(pos) == '\n' || text.charAt(pos) == '\r')
				{
					lenVector.addElement(new Integer(pos - start));
					if (pos + 1 < length && text.charAt(pos) == '\r' &&
						text.charAt(pos + 1) == '\n')
					{
						pos += 2;
					}
					else
					{
						pos++;
					}
					start = pos;
					if (pos >= length) break;
					startVector.addElement(new Integer(start));
					lineWidth = 0;
					continue;
				}
				lineWidth += f.charWidth(text.charAt(pos));
				pos++;
				// A line closes one lineHeight short of textWidth; with a textWidth of 136 and a
				// lineHeight of 16, it closes once the summed width reaches 120.
				if (lineWidth >= textWidth - lineHeight || pos >= length)
				{
					lineWidth = 0;
					lenVector.addElement(new Integer(pos - start));
					start = pos;
					break;
				}
			}
		}

		// Starts and lengths are paired in order, and lineCount follows the number of recorded
		// starts.
		int[] lineStart = new int[startVector.size()];
		int[] lineLen = new int[lenVector.size()];
		lines = new String[startVector.size()];
		lineCount = startVector.size();
		Enumeration startElements = startVector.elements();
		Enumeration lenElements = lenVector.elements();
		int i = 0;
		while (startElements.hasMoreElements() && lenElements.hasMoreElements())
		{
			lineStart[i] = ((Integer) startElements.nextElement()).intValue();
			lineLen[i] = ((Integer) lenElements.nextElement()).intValue();
			lines[i] = text.substring(lineStart[i], lineStart[i] + lineLen[i]);

			i++;
		}

		// scrollStep spreads the track height over all lines, with a minimum of 1; for example,
		// 188 pixels over 47 lines gives 4, and with 11 lines per page the thumb is 44 pixels
		// long.
		scrollStep = (height - 20) / lines.length;
		if (scrollStep <= 0) scrollStep = 1;
		thumbHeight = scrollStep * linesPerPage;
	}

	public void paint(Graphics g) {
		// Clears the whole area to white, then draws up to linesPerPage lines from topLine,
		// lineHeight apart, at x 4.
		g.setColor(0x00ffffff);
		g.fillRect(0, 0, width, height);

		int y = 1;
		g.setColor(0x00000000);
		for (int i = 0; i < linesPerPage && i + topLine < lineCount; i++) {
			g.drawString(lines[i + topLine], 4, y, Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
		}

		// Draws the 10-pixel track on the right edge above the 20-pixel bottom bar, which holds a
		// label near its right end.
		g.setColor(214, 211, 206);
		g.fillRect(width - 10, 0, 10, height - 20);

		g.setColor(68, 171, 222);
		g.fillRect(0, height - 20, width, 20);
		g.setColor(0x000000ff);
		g.drawString("\u8fd4\u56de", width - 32, height - 15, 0);

		// The thumb is drawn only when it is shorter than the track.
		if (thumbHeight < height - 20) {
			g.setColor(132, 130, 132);
			g.fillRect(width - 9, scrollOffset, 9, thumbHeight);
		}
	}

	public void scrollUp() {
		if (topLine > 0) {
			topLine--;
		}
		// The thumb moves one scrollStep for each call, independent of whether topLine changed.
		if (scrollOffset > 0) {
			scrollOffset -= scrollStep;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
		}
	}

	public void scrollDown() {
		if (topLine < lineCount - linesPerPage) {
			topLine++;
		}
		// Clamps the thumb so that its bottom edge stops at the top of the bottom bar.
		if (scrollOffset + thumbHeight < height - 20) {
			scrollOffset += scrollStep;
			if (scrollOffset + thumbHeight > height - 20) {
				scrollOffset = height - 20 - thumbHeight;
			}
		}
	}

}
