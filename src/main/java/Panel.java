import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The text pages: 0 help, 1 about, 2 the controls of the chosen layout. A line that starts with
// %C% is centred.
public class Panel {

	static String[][] pages = new String[3][];
	static String[] headers = new String[3];
	static int page;
	static int scrollPos;
	// Per page: the lines that fit under the header, and the furthest scroll
	private static final int[] visibleLines = new int[3];
	private static final int[] maxScroll = new int[3];
	private static int heldFrames;

	private static final int TOP = 28;
	private static final int LINE = 10;

	public static void layout(int index, int height) {
		visibleLines[index] = (height - TOP - 8) / LINE;
		maxScroll[index] = Math.max(0, pages[index].length - visibleLines[index]);
	}

	// Scrolls a line when UP or DOWN goes down, then every fourth frame while it is held.
	public static void update(int keyState) {
		int step = (keyState & 0x1000) != 0 ? -1 : (keyState & 0x8000) != 0 ? 1 : 0;
		if (step == 0) {
			heldFrames = 0;
		} else if ((heldFrames++ & 3) == 0) {
			scrollPos = Math.max(0, Math.min(maxScroll[page], scrollPos + step));
		}
	}

	public static void draw(Graphics g, Graphics3D g3d, int width, int height) {
		String header = headers[page];
		TextDraw.drawTextColored(g, g3d, (width - (header.length() << 3)) >> 1, 8, 0xFFFF80, header);
		String[] lines = pages[page];
		int last = Math.min(lines.length, scrollPos + visibleLines[page]);
		for (int i = scrollPos, y = TOP; i < last; i++, y += LINE) {
			String line = lines[i];
			if (line.startsWith("%C%")) {
				line = line.substring(3);
				TextDraw.drawText(g, (width - (line.length() << 3)) >> 1, y, line);
			} else {
				TextDraw.drawText(g, 8, y, line);
			}
		}
	}

	// Breaks the page's lines that are wider than the screen at spaces, then lays it out. Lines
	// are measured in TextDraw's 8-pixel cells, whatever the font's own widths.
	public static void drawTitle(int index, Font font, int width, int height) {
		int columns = (width - 16) >> 3;
		Vector broken = new Vector();
		String[] lines = pages[index];
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			while (line.length() > columns) {
				int cut = line.lastIndexOf(' ', columns);
				if (cut <= 0) {
					cut = columns;
				}
				broken.addElement(line.substring(0, cut));
				line = line.substring(cut).trim();
			}
			broken.addElement(line);
		}
		pages[index] = new String[broken.size()];
		broken.copyInto(pages[index]);
		layout(index, height);
	}
}
