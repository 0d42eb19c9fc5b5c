/*
 * Loads the MIDlet at 240x320 and works through its screens by key presses in name order; the
 * time-format test sorts last and calls TextDraw directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The title, the info menu and its pages, the sound key and the quit confirmation, through the
// MIDlet in the headless host. The tests run in name order, each starting at the title.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {

	@BeforeClass
	public static void start() {
		Host.start("ridge.jad");
		Host.awaitTitle();
	}

	@Test
	public void a_loadingEndsOnTheTitleWithTheStringsOfLocalTxt() {
		assertEquals(100, MainCanvas.loadProgress);
		assertEquals("PRESS SELECT", Messages.pressCenterText);
		assertArrayEquals(new String[]{"CONTROLS", "HELP", "ABOUT", "RECORDS"}, Menu.items[1]);
		assertEquals("SHIFT UP  [&][2]", OptionMenu.optionHelp[0][3]);
		assertEquals("MAX SPEED 220KM/H", OptionMenu.courseNames[3][2]);
		assertEquals("START AGAIN", MainCanvas.menuItems[1]);
		assertTrue(java.util.Arrays.asList(Panel.pages[0]).contains("%C%[DRIVING]"));
		// Each help line must fit 28 cells, which is 224 pixels at 8 pixels a cell.
		for (String line : Panel.pages[0]) {
			assertTrue("help lines are broken to the screen's width: " + line, line.length() <= 28);
		}
	}

	@Test
	public void b_idleTitleStartsTheDemoAndSelectEndsIt() {
		// Left idle, the title moves on to the demo, screen 6 in phase 11; FIRE returns to the
		// title.
		Host.waitFor("the demo", () -> (Settings.screenState == 6) && (Stage.phase == 11));
		Host.press(Host.FIRE);
		Host.awaitTitle();
	}

	@Test
	public void c_infoMenuPagesAndBack() {
		Host.press(Host.SOFT_RIGHT);
		assertEquals(7, Settings.screenState);
		// UP from the first of the four items wraps to index 3; DOWN then wraps to CONTROLS.
		Host.press(Host.UP);
		assertEquals("the cursor wraps to the last item", 3, Menu.cursor);
		Host.press(Host.DOWN, Host.FIRE);
		assertEquals(9, Settings.screenState);
		assertEquals("CONTROLS - TYPE A", Panel.headers[2]);
		assertArrayEquals(new String[]{"STEER     [%][4]/[$][6]", "ACCEL     [9]", "BRAKE     [#]", "SOUND     [*]"}, Panel.pages[2]);

		Host.press(Host.SOFT_LEFT, Host.DOWN, Host.FIRE);
		assertEquals(0, Panel.page);
		Host.hold(Host.DOWN, 3000);
		int furthest = Panel.scrollPos;
		assertTrue(furthest > 0);
		Host.hold(Host.DOWN, 300);
		assertEquals("the scroll stops at the last line", furthest, Panel.scrollPos);
		// The last visible line must be the page's last: at height 320, (320 - 36) / 10 gives 28
		// lines from scrollPos.
		assertEquals(Panel.pages[0].length - 1, furthest + (MainCanvas.height - 36) / 10 - 1);
		Host.hold(Host.UP, 3000);
		assertEquals(0, Panel.scrollPos);

		Host.press(Host.SOFT_LEFT, Host.DOWN, Host.FIRE);
		assertEquals(1, Panel.page);
		assertEquals("%C%RIDGE", Panel.pages[1][3]);
		assertEquals("%C%VERSION 1.0.0", Panel.pages[1][5]);

		// RECORDS opens screen 14; the left soft key goes back to the menu and then to the title.
		Host.press(Host.SOFT_LEFT, Host.DOWN, Host.FIRE);
		assertEquals(14, Settings.screenState);
		Host.press(Host.SOFT_LEFT);
		assertEquals(7, Settings.screenState);
		Host.press(Host.SOFT_LEFT);
		Host.awaitTitle();
	}

	@Test
	public void d_starSwitchesSoundOffAndOnAndItIsRemembered() throws Exception {
		assertEquals(0, Settings.soundSetting);
		// '*' is sent as its character code and turns sound off; a tune played while off either
		// has no player or is not started.
		Host.press('*');
		assertEquals(1, Settings.soundSetting);
		MainCanvas.sound.play(16, true);
		Player tune = Host.player(MainCanvas.sound, 16);
		assertTrue("sound off plays nothing", (tune == null) || (tune.getState() != Player.STARTED));
		Settings.soundSetting = 0;
		// Reloading brings back the saved off setting, and a second '*' turns sound back on.
		Resources.load();
		assertEquals("remembered across a restart", 1, Settings.soundSetting);
		Host.press('*');
		assertEquals(0, Settings.soundSetting);
	}

	@Test
	public void e_endAsksAndNoReturnsYesQuits() {
		Host.press(Host.SOFT_LEFT);
		assertEquals(13, Settings.screenState);
		assertArrayEquals(new String[]{"DO YOU WANT TO", "QUIT THE GAME?"}, Menu.headings[4]);
		// DOWN then FIRE picks the second answer and returns to the title; back on the title, the
		// first answer, FIRE alone, quits.
		Host.press(Host.DOWN, Host.FIRE);
		Host.awaitTitle();
		Host.press(Host.SOFT_LEFT, Host.FIRE);
		assertTrue(Ridge.exitRequested);
		int frame = MainCanvas.frameCount;
		Host.sleep(300);
		assertEquals("the game loop has ended", frame, MainCanvas.frameCount);
	}

	@Test
	public void timesShowMinutesSecondsAndHundredths() {
		// 83456 ms: 83456 / 60000 = 1 minute, 83 % 60 = 23 seconds, 8345 % 100 = 45 hundredths.
		assertEquals("01'23\"45", TextDraw.formatTime(83456));
		assertEquals("00'00\"00", TextDraw.formatTime(0));
	}
}
