import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet: shows MainCanvas full-screen and runs its thread until exitRequested is set.
public class Ridge extends MIDlet {

	static boolean exitRequested = false;
	private MainCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new MainCanvas(this);
			canvas.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		} else {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected void pauseApp() {
		// The canvas's hideNotify pauses the race and the sound.
	}

	public void destroyApp(boolean unconditional) {
		exitRequested = true;
	}
}
