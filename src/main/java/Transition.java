import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

// The title screen. States: 0 opening (the name slides in), 1 waiting for FIRE, 2 leaving,
// 3 done. Mode 0 is the first title after loading, with a longer opening; mode 1 every later one.
public class Transition {

	private static String name;
	private int mode;
	private int state;
	private int frames;
	private int progress;
	private boolean released;

	public static void init() {
		name = MainCanvas.midlet.getAppProperty("MIDlet-Name").toUpperCase();
	}

	Transition(int mode) {
		this.mode = mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setState(int state) {
		this.state = state;
		frames = 0;
		progress = 0;
	}

	public int getState() {
		return state;
	}

	// The frames spent waiting in state 1
	public int getProgress() {
		return progress;
	}

	// Returns true on the frame that enters state 1 or state 3.
	public boolean update(int keyState, int keyPressed) {
		frames++;
		switch (state) {
			case 0:
				if ((frames >= (mode == 0 ? 60 : 20)) || ((keyPressed & 0x10000) != 0)) {
					setState(1);
					return true;
				}
				break;
			case 1:
				progress++;
				if ((keyPressed & 0x10000) != 0) {
					setState(2);
				}
				break;
			case 2:
				if (frames >= 12) {
					setState(3);
					return true;
				}
				break;
		}
		return false;
	}

	public void release() {
		released = true;
	}

	// Layer 0 draws the title, layer 1 only its background under a menu. Returns true once
	// released, so that the caller drops it.
	public boolean draw(Graphics g, Graphics3D g3d, int layer) {
		if (released) {
			return true;
		}
		TextDraw.drawBackdrop(g, MainCanvas.height);
		if ((layer == 0) && (state < 3)) {
			int y = MainCanvas.height / 3;
			if (state == 0) {
				y -= (mode == 0 ? 60 : 20) * 4 - frames * 4;
			} else if (state == 2) {
				y -= frames * 12;
			}
			TextDraw.drawTextColored(g, g3d, (MainCanvas.width - (name.length() << 3)) >> 1, y, 0xFFC040, name);
			if ((state == 1) && ((progress & 16) == 0)) {
				String text = Messages.pressCenterText;
				TextDraw.drawText(g, (MainCanvas.width - (text.length() << 3)) >> 1, MainCanvas.height * 2 / 3, text);
			}
		}
		return false;
	}
}
