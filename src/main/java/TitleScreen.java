import java.util.Vector;

import javax.microedition.lcdui.game.GameCanvas;

// The canvas's input and soft keys: the key bits held, and the soft-key Commands, left first.
public class TitleScreen {

	private final MainCanvas canvas;
	// Key bits held now, written by MainCanvas.keyPressed and keyReleased
	int keys;
	Vector commands = new Vector();
	// Game-action bits that getKeyStates latched, and those held through a reset
	private int latched, ignored;

	TitleScreen(MainCanvas canvas) {
		this.canvas = canvas;
	}

	// Forgets the keys held, so a key held through a screen change does not act twice.
	public void reset() {
		keys = 0;
		ignored = -1;
	}

	// The bits held, with the game-action presses that getKeyStates latched so that a short tap
	// between two reads is not lost.
	public int readKeys() {
		int states = canvas.getKeyStates();
		latched = 0;
		if ((states & GameCanvas.UP_PRESSED) != 0) { latched |= 0x1000; }
		if ((states & GameCanvas.LEFT_PRESSED) != 0) { latched |= 0x2000; }
		if ((states & GameCanvas.RIGHT_PRESSED) != 0) { latched |= 0x4000; }
		if ((states & GameCanvas.DOWN_PRESSED) != 0) { latched |= 0x8000; }
		if ((states & GameCanvas.FIRE_PRESSED) != 0) { latched |= 0x10000; }
		return keys | (latched & ~ignored);
	}

	// A key ignored since a reset counts again once it has been let go.
	public void update() {
		ignored &= latched;
	}
}
