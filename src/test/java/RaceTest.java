/*
 * Presses keys on the running MIDlet in name order, and each test starts where the last one left
 * the game: setup, race, pause menu, demo and a reload of the saved choices. The rule_ tests sort
 * after them, set Stage's fields and call Stage.update or Car.drive directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The new-game setup, the race, its pause menu, the demo and the saved choices, through the
// MIDlet in the headless host; then the race's rules, with the MIDlet left in the info menu.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {

	/**
	 * Number-pad key codes are the characters' values; the controls page lists 9 to accelerate and
	 * # to brake.
	 */
	private static final int NINE = '9', POUND = '#';

	@BeforeClass
	public static void start() {
		Host.start("ridge.jad");
		Host.awaitTitle();
	}

	/**
	 * FIRE is pressed on each poll, since a first press on the title may only cut its opening
	 * slide short.
	 */
	private static void toSetup() {
		Host.awaitTitle();
		Host.waitFor("the setup", () -> {
			Host.press(Host.FIRE);
			return Settings.screenState == 4;
		});
	}

	private static void awaitPhase(int phase) {
		Host.waitFor("race phase " + phase, () -> Stage.phase == phase);
	}

	@Test
	public void a_setupRowsWrapValuesStopAtTheirEndsSoundAtOnce() {
		toSetup();
		// UP wraps to the last row, vibration; the second RIGHT leaves it at its last value.
		Host.press(Host.UP, Host.RIGHT, Host.RIGHT);
		Host.press(Host.UP);
		Host.press(Host.RIGHT);
		// Sound 0 is on and 1 is off, and the change is made at the key press.
		assertEquals("sound is switched off at once", 1, Settings.soundSetting);
		Host.press(Host.LEFT);
		assertEquals(0, Settings.soundSetting);
		Host.press(Host.SOFT_RIGHT);
		assertEquals(10, Settings.screenState);
		assertEquals(0, Panel.page);
		Host.press(Host.SOFT_LEFT);
		assertEquals(4, Settings.screenState);
		Host.press(Host.SOFT_LEFT);
		Host.awaitTitle();
		assertEquals("the last row (vibration) was set to its last value", 1, Settings.vibrateSetting);
	}

	@Test
	public void b_raceAcceleratesAndBrakes() {
		toSetup();
		Host.press(Host.FIRE);
		assertEquals(5, Settings.screenState);
		Host.press(Host.FIRE);
		awaitPhase(2);
		Host.hold(NINE, 2000);
		int fast = Stage.cars[0].speed;
		assertTrue(fast > 5000);
		Host.hold(POUND, 400);
		assertTrue(Stage.cars[0].speed < fast - 2000);
		assertTrue(Stage.raceTicks > 60);
	}

	@Test
	public void c_pauseResumeStartAgainOptions() {
		Host.press(Host.SOFT_LEFT);
		assertTrue(MainCanvas.menuActive);
		// The race's ticks must not move while the pause menu is up.
		int ticks = Stage.raceTicks;
		Host.sleep(300);
		assertEquals(ticks, Stage.raceTicks);
		Host.press(Host.FIRE);
		assertFalse(MainCanvas.menuActive);
		Host.sleep(300);
		assertTrue(Stage.raceTicks > ticks);

		Host.press(Host.SOFT_LEFT, Host.DOWN, Host.FIRE);
		assertEquals(0, Stage.raceTicks);
		awaitPhase(2);

		// The third item leads to screen 8, then to screen 11 on help page 2, then through screen
		// 12 back to the title.
		Host.press(Host.SOFT_LEFT, Host.DOWN, Host.DOWN, Host.FIRE);
		assertEquals(8, Settings.screenState);
		Host.press(Host.FIRE);
		assertEquals(11, Settings.screenState);
		assertEquals(2, Panel.page);
		Host.press(Host.SOFT_LEFT, Host.UP, Host.FIRE);
		assertEquals(12, Settings.screenState);
		Host.press(Host.FIRE);
		Host.awaitTitle();
	}

	@Test
	public void d_demoEndsOnTheTitle() {
		Host.waitFor("the demo", () -> (Settings.screenState == 6) && (Stage.phase == 11));
		// The demo's timer is set to 600, and from there the demo is expected to end on the title.
		Stage.timer = 600;
		Host.awaitTitle();
	}

	@Test
	public void e_choicesSurviveARestart() {
		// Only a reload from the record store can bring back vibration 1, set in a_, and course 0.
		Settings.vibrateSetting = 0;
		Settings.course = 2;
		Resources.load();
		assertEquals(1, Settings.vibrateSetting);
		assertEquals(0, Settings.course);
		Host.press(Host.SOFT_RIGHT);
		assertEquals(7, Settings.screenState);
	}

	private static void race(int course, int mode) {
		Settings.course = course;
		Settings.mode = mode;
		Stage.reset();
		Stage.phase = 2;
	}

	@Test
	public void rule_lapsAreCountedAndTheLastOneIsMarked() {
		race(1, 0);
		Car player = Stage.cars[0];
		// One update crosses the line: lapTicks 1200 counts to 1201 on that tick, is stored as the
		// best lap in ms, then is zeroed as lap becomes 1.
		player.dist = Stage.lapLength - 1;
		player.speed = 10000;
		Stage.lapTicks = 1200;
		Stage.update(4, 0);
		assertEquals(1, Stage.lap);
		assertEquals(2, Stage.phase);
		assertEquals(Stage.ms(1201), Stage.bestLap);
		assertEquals(0, Stage.lapTicks);
		player.dist = 2 * Stage.lapLength - 1;
		Stage.update(4, 0);
		assertEquals(3, Stage.phase);
	}

	@Test
	public void rule_winOnCourse3UnlocksEntersTheRecordsAndIsSaved() {
		race(3, 0);
		Car player = Stage.cars[0];
		Stage.lap = 2;
		Stage.raceTicks = 4500;
		Stage.lapTicks = 1400;
		player.dist = 3 * Stage.lapLength - 1;
		player.speed = 10000;
		for (int i = 1; i < 6; i++) {
			Stage.cars[i].dist = 0;
		}
		Stage.update(4, 0);
		assertEquals(4, Stage.phase);
		// Both tick counts gain the finishing tick, so 4500 and 1400 are stored as ms(4501) and
		// ms(1401).
		assertEquals(Stage.ms(4501), Settings.records[0]);
		assertEquals(Stage.ms(1401), Settings.bestLaps[3]);
		assertEquals(8 | 16, Settings.unlocked & (8 | 16));
		// After 90 idle updates the race is in phase 14, where update returns false with no key
		// and true with the 0x80 bit.
		for (int i = 0; i < 90; i++) {
			Stage.update(0, 0);
		}
		assertEquals(14, Stage.phase);
		assertFalse(Stage.update(0, 0));
		assertTrue(Stage.update(0, 0x80));

		Settings.records[0] = Settings.bestLaps[3] = Settings.unlocked = 0;
		Resources.load();
		assertEquals(Stage.ms(4501), Settings.records[0]);
		assertEquals(Stage.ms(1401), Settings.bestLaps[3]);
		assertEquals(8 | 16, Settings.unlocked);
	}

	@Test
	public void rule_slowSecondPlaceKeepsTheRecordsAndUnlocks() {
		Settings.unlocked = 0;
		int[] records = Settings.records.clone();
		race(2, 0);
		Stage.lap = 2;
		// With car 3 past the finish the player is second: nothing unlocks, records[5] stays and
		// the record board refuses the total.
		Stage.raceTicks = 90000;
		Stage.cars[0].dist = 3 * Stage.lapLength - 1;
		Stage.cars[0].speed = 10000;
		Stage.cars[3].dist = 3 * Stage.lapLength + 50000;
		Stage.update(4, 0);
		assertEquals(4, Stage.phase);
		assertEquals(2, Stage.rank);
		assertEquals(0, Settings.unlocked);
		assertEquals(records[5], Settings.records[5]);
		assertFalse(RecordBoard.insertScore(Stage.total));
	}

	@Test
	public void rule_manualGearsShiftOnlyWithTheKeysAndWithinRange() {
		race(0, 1);
		Car player = Stage.cars[0];
		// In gear 1, shift-down (0x40) has no effect; eight shift-ups could reach gear 9, so the
		// top gear must stop at the spec's gear count.
		Stage.update(0, 0x40);
		assertEquals(1, player.gear);
		for (int i = 0; i < 8; i++) {
			Stage.update(0, 0x20);
			Stage.update(0, 0);
		}
		int gears = Car.specs[player.carId][0];
		assertEquals(gears, player.gear);
		Stage.update(0, 0x40);
		assertEquals(gears - 1, player.gear);
		race(0, 0);
		Stage.update(0, 0x20);
		assertEquals("automatic follows the speed", 1, Stage.cars[0].gear);
	}

	@Test
	public void rule_curveWithoutSteeringEndsAtTheEdgeAndTooFastSpins() {
		Car car = new Car();
		car.speed = 15000;
		int result = 0;
		for (int i = 0; (i < 200) && (result == 0); i++) {
			result = car.drive(0, 4, 20000, false);
		}
		assertEquals(1, result);
		assertEquals(Car.EDGE - 500, car.side);
		assertTrue(car.speed < 8000);

		car = new Car();
		car.speed = 15000;
		for (int i = 0; i < 200; i++) {
			// Steering (bit 2) while side is positive holds every result at 0; at 20000 speed with
			// 8 as the second argument, drive returns 2 and sets spin.
			assertEquals("steering holds the curve", 0, car.drive(car.side > 0 ? 2 | 4 : 4, 4, 15000, false));
		}
		car.speed = 20000;
		assertEquals(2, car.drive(4, 8, 20000, false));
		assertTrue(car.spin > 0);
	}

	@Test
	public void rule_damagedRecordLeavesTheSettings() throws Exception {
		Resources.apply();
		Resources.refresh();
		RecordStore store = RecordStore.openRecordStore(Resources.STORE, true);
		store.setRecord(1, new byte[]{1, 2, 3}, 0, 3);
		store.closeRecordStore();
		Settings.car = 2;
		Resources.load();
		assertEquals(2, Settings.car);
	}
}
