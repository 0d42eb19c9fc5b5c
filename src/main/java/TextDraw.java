import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

// The game's text and 2D drawing. Text goes in 8-pixel cells, one character a cell, so callers
// centre a string with its length << 3; boxes and the screen flash are quads through Graphics3D.
public class TextDraw {

	static int flashCount;
	// 1 while loading, 2 once the game's art is loaded
	private static int phase;
	private static FigureLayout screenLayout;
	private static Effect3D opaque, blended;

	public static void setPhase(int value) {
		phase = value;
	}

	// Prepares the layout and effects that the boxes and the flash are rendered with.
	public static void load() {
		screenLayout = new FigureLayout();
		opaque = new Effect3D(null, 0, false, null);
		blended = new Effect3D(null, 0, true, null);
	}

	public static void update() {
		if (flashCount > 0) {
			flashCount--;
		}
	}

	public static void drawText(Graphics g, int x, int y, String s) {
		drawTextColored(g, null, x, y, 0xFFFFFF, s);
	}

	// The glyphs are the font's, drawn through Graphics; g3d is not needed for them.
	public static void drawTextColored(Graphics g, Graphics3D g3d, int x, int y, int color, String s) {
		g.setColor(color);
		g.setFont(MainCanvas.font);
		for (int i = 0; i < s.length(); i++) {
			g.drawChar(s.charAt(i), x + (i << 3) + 4, y + 8, Graphics.BASELINE | Graphics.HCENTER);
		}
	}

	public static void drawChar(Graphics g, int x, int y, char c) {
		drawText(g, x, y, String.valueOf(c));
	}

	// A time in milliseconds as minutes, seconds and hundredths in 8 cells: 01'23"45
	public static void drawTime(Graphics g, int x, int y, int time) {
		drawText(g, x, y, formatTime(time));
	}

	static String formatTime(int time) {
		int minutes = time / 60000, seconds = time / 1000 % 60, hundredths = time / 10 % 100;
		return new StringBuffer().append(minutes / 10).append(minutes % 10).append('\'').append(seconds / 10)
				.append(seconds % 10).append('"').append(hundredths / 10).append(hundredths % 10).toString();
	}

	// Type 0 an opaque box, 1 a half-transparent one, 2 an added light over what is drawn.
	public static void drawPanel(Graphics3D g3d, int type, int color, int x, int y, int w, int h) {
		int[] corners = {x, y, 0, x + w, y, 0, x + w, y + h, 0, x, y + h, 0};
		int blend = type == 1 ? Graphics3D.BLEND_HALF : type == 2 ? Graphics3D.BLEND_ADD : 0;
		g3d.renderPrimitives(null, 0, 0, screenLayout, type == 0 ? opaque : blended,
				Graphics3D.PRIMITIVE_QUADS | blend, 1, corners, null, null, new int[]{color});
		g3d.flush();
	}

	// A white light added over the screen, fading as flashCount runs down.
	public static void drawFlash(Graphics3D g3d) {
		int level = flashCount * 0x3F;
		drawPanel(g3d, 2, (level << 16) | (level << 8) | level, 0, 0, MainCanvas.width, MainCanvas.height);
	}

	// The menus' background: dark while loading, blue once the game is loaded.
	public static void drawBackdrop(Graphics g, int height) {
		g.setColor(phase < 2 ? Settings.bgColor : 0x102040);
		g.fillRect(0, 0, MainCanvas.width, height);
	}

	// A small speaker mark in the top right corner while sound is on.
	public static void drawBanner(Graphics g, boolean on) {
		if (on) {
			int x = MainCanvas.width - 14;
			g.setColor(0xFFFF80);
			g.fillRect(x, 5, 4, 6);
			g.fillTriangle(x + 2, 8, x + 9, 1, x + 9, 15);
		}
	}
}
