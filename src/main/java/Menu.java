import javax.microedition.lcdui.Graphics;

// The list menus. Types: 0 languages, 1 info menu, 2 in-race options, 3 and 4 yes/no confirmations.
public class Menu {

	static String[][] headings = new String[5][];
	static String[][] items = new String[5][];
	static int menuType;
	static int cursor;

	// UP or 2 and DOWN or 8 move the cursor, wrapping; FIRE or 5 chooses the item under it.
	public static boolean handleKeys(int pressed) {
		int count = items[menuType].length;
		if ((pressed & (0x1000 | 0x4)) != 0) {
			cursor = (cursor + count - 1) % count;
		} else if ((pressed & (0x8000 | 0x100)) != 0) {
			cursor = (cursor + 1) % count;
		} else if ((pressed & (0x10000 | 0x20)) != 0) {
			return true;
		}
		return false;
	}

	public static void draw(Graphics g, int height) {
		String[] lines = headings[menuType];
		String[] list = items[menuType];
		if (list == null) {
			return;
		}
		int headingCount = lines == null ? 0 : lines.length;
		int y = (height - (headingCount + 1 + list.length) * 12) >> 1;
		for (int i = 0; i < headingCount; i++) {
			if (lines[i] != null) {
				TextDraw.drawTextColored(g, MainCanvas.graphics3D, (MainCanvas.width - (lines[i].length() << 3)) >> 1, y, 0xFFFF80, lines[i]);
			}
			y += 12;
		}
		y += 12;
		for (int i = 0; i < list.length; i++) {
			int x = (MainCanvas.width - (list[i].length() << 3)) >> 1;
			if (i == cursor) {
				TextDraw.drawTextColored(g, MainCanvas.graphics3D, x - 8, y, 0xA0FFFF, ">" + list[i] + "<");
			} else {
				TextDraw.drawText(g, x, y, list[i]);
			}
			y += 12;
		}
	}
}
