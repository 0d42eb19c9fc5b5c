import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.microemu.app.Headless;

// Test helper: runs the MIDlet in MicroEmulator's headless host (once per test JVM) and presses
// its keys as the emulator does, through MainCanvas.instance.
class Host {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static void start(String jad) {
		start(jad, "240", "320");
	}

	static void start(String jad, String width, String height) {
		if (MainCanvas.instance == null) {
			Headless.main(new String[]{"--resizableDevice", width, height, "--propertiesjad", jad,
					"--appclassloader", "system", "Ridge"});
		}
	}

	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void hold(int code, long ms) {
		MainCanvas.instance.keyPressed(code);
		sleep(ms);
		MainCanvas.instance.keyReleased(code);
		sleep(120);
	}

	static void press(int... codes) {
		for (int code : codes) {
			hold(code, 120);
		}
	}

	// The engine's player for a sound id, or null where none could be made
	static Player player(SoundPlayer engine, int id) throws Exception {
		Field players = SoundEngine.class.getDeclaredField("players");
		players.setAccessible(true);
		return ((Player[]) players.get(engine))[id];
	}

	static String softKey(boolean left) {
		java.util.Vector commands = MainCanvas.instance.title.commands;
		return commands.isEmpty() ? "" : ((Command) (left ? commands.firstElement() : commands.lastElement())).getLabel();
	}

	// The title waiting for FIRE, with its soft keys End and Menu
	static void awaitTitle() {
		waitFor("the title", () -> (Settings.screenState == 3) && "END".equals(softKey(true)) && "MENU".equals(softKey(false)));
	}
}
