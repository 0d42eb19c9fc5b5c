// The game's shared state, and the choices and records that Resources saves between runs.
public class Settings {

	// 0 language, 1 loading, 2-3 title, 4 new-game setup, 5 race, 6 demo, 7 info menu,
	// 8 in-race options, 9-11 text pages, 12-13 confirmations, 14 records
	static int screenState = 0;
	// Logic ticks per drawn frame, and the milliseconds a drawn frame takes (MainCanvas.frameTimes)
	static int frameSkip = 1;
	static int frameWait = 33;
	static int maxPolygons;
	static int vibrateCrush, vibrateSpin0, vibrateSpin1;
	// Game key bits held now and pressed this tick (MainCanvas.readInput)
	static int lastKeys, newKeys, keyAction;
	static int bgColor = 0x000000;

	// Saved: car row, transmission (0 automatic), course, control layout, sound and vibration
	// (0 = on), language index
	static int car, mode, course, controlLayout, soundSetting, vibrateSetting, language;
	// unlocked: bit n (0-3) course n won, bit 4 a time entered the records. flags: 8 the race's
	// run-in has been shown
	static int unlocked, flags;
	// Course 3's six best totals, best first, and the best lap of each course, in milliseconds
	static final int[] records = {190000, 200000, 210000, 220000, 230000, 240000};
	static final int[] bestLaps = {70000, 70000, 80000, 80000};
}
