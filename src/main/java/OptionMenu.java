/*
 * Runs the new-game setup screen: a ring of six settings rows whose chosen values live in
 * selection, plus a turning 3D preview of the chosen car. The constructor copies Settings into
 * selection, sets the car list length from the unlock bits and places the camera. handleInput then
 * moves the cursor or changes a value on each call, and render draws the current state. Sound
 * changes apply at once, while the other rows reach Settings only through saveSettings, which also
 * drops the preview objects and so belongs at the end of the screen's use.
 */
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

public class OptionMenu {

	private int[] selection = new int[6];
	private int cursor = 0;
	/**
	 * scrollDir and scrollOffset animate the title ring after a cursor move: the direction picks
	 * which way the rows are offset, and the offset shrinks to zero over later calls.
	 */
	private int scrollDir;
	private int scrollOffset;
	private Car previewCar = new Car();
	private FigureLayout centeredDisplay;
	static final String[] titles = new String[6];
	/**
	 * Maps a car row selection to a car id; only the first itemCounts[0] entries can be reached.
	 */
	public static final int[] carIds = new int[]{0, 1, 2, 3, 4, 5, 10, 11, 12};
	/**
	 * Number of items for each option.
	 */
	public static int[] itemCounts = new int[]{4, 2, 4, 3, 2, 2};
	static int maxLabelLen = 14;
	static final String[][] optionLabels = new String[][]{
			{"F/A RACING #3", "RYUKYU #4", "SOLVALOU #2", "SOLVALOU #12", "MAPPY #15", "MAPPY #5",
					"XEVIOUS #7", "XEVIOUS #17", "DEVIL #13"},
			{null, null}, {null, null, null, null}, {null, null, null, null},
			{null, null}, {null, null}};
	static final String[][] courseNames = new String[4][];
	static final String[][] optionHelp = new String[][]{
			{"[%][4]/[$][6]", "[9]", "[#]", "[&][2]", "[@][8]", "[*]"},
			{"[%][4]/[$][6]", "[&][2]", "[@][8]", "[9]", "[#]", "[*]"},
			{"[%][4]/[$][6]", "AUTO", "[5][f]", "[&][2]", "[@][8]", "[*]"}};
	private final String[][] valueNames = new String[][]{{""}, {""}};
	static final String[] carLabels = new String[4];

	OptionMenu() {
		centeredDisplay = new FigureLayout();

		// Load saved settings
		selection[0] = Settings.car;
		selection[1] = Settings.mode;
		selection[2] = Settings.course;
		selection[3] = Settings.controlLayout;
		selection[4] = Settings.soundSetting;
		selection[5] = Settings.vibrateSetting;
		// Unlock bits widen the car list: all five low bits (31) give all 9 entries of carIds,
		// the low three bits (0x07) give 8, otherwise only the first 4. itemCounts is static, so
		// this also changes the limit for any later instance.
		if(Settings.unlocked == 31) {
			itemCounts[0] = 9;
		} else if((Settings.unlocked & 0x07) == 0x07) {
			itemCounts[0] = 8;
		} else {
			itemCounts[0] = 4;
		}

		// Load selected car
		previewCar.reset();
		// carIds maps the car row's selection to a car id. For example, selection 6 gives id 10.
		previewCar.carId = carIds[selection[0]];
		previewCar.setFigure(Car.figures[Car.figureIds[previewCar.carId]]);
		Car.loadModels(new int[]{previewCar.carId}, 1);
		previewCar.setTexture(Car.textures[previewCar.carId]);
		Scene.camera.translation.x = 0;
		Scene.camera.translation.y = -192;
		Scene.camera.translation.z = -384;
		Scene.camera.rotation.x = 1024 - FixedMath.atan2(Scene.camera.translation.y, Scene.camera.translation.z) + 2048;
		Scene.camera.rotation.y = 0;
		Scene.camera.rotation.z = 0;
		Scene.camera.update();

		// Adjust centered display settings
		centeredDisplay.setPerspective(MainCanvas.clipNear, 32767, 546);
		// The layout centre sits 61 pixels below the screen centre, for example (120, 181) on a
		// 240 by 240 screen.
		centeredDisplay.setCenter(MainCanvas.width >> 1, (MainCanvas.height + 123) >> 1);
	}

	public boolean handleInput(int key, int changed) {
		boolean exit = false;
		boolean value = false;
		int sound = -1;

		// Re-read every call so the sound row matches Settings.soundSetting even if it was changed
		// outside this menu.
		selection[4] = Settings.soundSetting;
		// The offset shrinks by 4 per call, so after a move sets it to 10 it reads 6, then 2, then
		// 0, and at 0 scrollDir is cleared too.
		scrollOffset -= 4;
		if (scrollOffset <= 0) {
			scrollOffset = 0;
			scrollDir = 0;
		}

		// Each mask tests two key bits, and only the first matching branch acts. Cursor moves wrap
		// between rows 0 and 5, value changes stop at 0 and at itemCounts minus one, and an exit
		// plays no sound.
		if ((changed & 0x1004) != 0) {
			sound = 13;
			cursor--;
			if (cursor < 0) {
				cursor = 5;
			}
			scrollDir = 1;
			scrollOffset = 10;
		} else if ((changed & 0x8100) != 0) {
			sound = 13;
			cursor++;
			if (cursor >= 6) {
				cursor = 0;
			}
			scrollDir = -1;
			scrollOffset = 10;
		} else if ((changed & 0x4040) != 0) {
			if (selection[cursor] < itemCounts[cursor] - 1) {
				sound = 12;
				selection[cursor]++;
				value = true;
			}
		} else if ((changed & 0x2010) != 0) {
			if (selection[cursor] > 0) {
				sound = 11;
				selection[cursor]--;
				value = true;
			}
		} else if ((changed & 0x10000) != 0) {
			scrollDir = 0;
			scrollOffset = 0;
			exit = true;
		}

		if (value) {
			// A new car must be loaded and textured at once, because render draws previewCar every
			// frame while row 0 is shown.
			if (cursor == 0) {
				previewCar.carId = carIds[selection[0]];
				previewCar.setFigure(Car.figures[Car.figureIds[previewCar.carId]]);
				Car.loadModels(new int[]{previewCar.carId}, 1);
				previewCar.setTexture(Car.textures[previewCar.carId]);
			} else if (cursor == 4) {
				Settings.soundSetting = selection[4];
				MainCanvas.applySoundSetting();
			}
		}

		if (sound != -1) {
			MainCanvas.sound.play(sound, true);
		}
		return exit;
	}

	private int drawLines(Graphics g, int x, int y, String[] lines) {
		for (int i = 0; i < lines.length; i++) {
			TextDraw.drawText(g, x, y, lines[i]);
			y += 8;
		}
		return y;
	}

	private void drawBars(Graphics g, int x, int y) {
		// Each bar count scales a stat to 50 around a base and rounds to tenths: for stats[1] =
		// 1200, (200 * 3 / 2 + 1000) = 1300, 50 * 1300 / 1000 = 65 and (65 + 5) / 10 = 7 bars. A
		// stat equal to its base gives 5; the first bar doubles the difference from 226 instead.
		int[] stats = Car.specs[carIds[selection[0]]];
		int value = 0;

		for (int i = 0; i < 4; i++) {
			switch (i) {
				case 0:
					value = 50 * ((stats[4] - 226) * 2 + 226) / 226;
					break;
				case 1:
					value = 50 * ((stats[1] - 1000) * 3 / 2 + 1000) / 1000;
					break;
				case 2:
					value = 50 * ((stats[3] - 1000) * 3 / 2 + 1000) / 1000;
					break;
				case 3:
					value = 50 * ((stats[2] - 1000) * 3 / 2 + 1000) / 1000;
					break;
			}
			value = (value + 5) / 10;
			TextDraw.drawText(g, x, y, carLabels[i]);
			g.setColor(0x20F820);
			for (int j = 0; j < value; j++) {
				g.fillRect(x + 104 + j * 4, y, 3, 7);
			}
			y += 8;
		}
	}

	public void render(Graphics g, Graphics3D g3d, FigureLayout layout) {
		int py = (MainCanvas.height - 163) >> 1;
		int nextY;
		int index;
		int length;

		length = Messages.newGameText.length();
		TextDraw.drawText(g, (MainCanvas.width - (length << 3)) >> 1, py, Messages.newGameText);
		py += 13;

		TextDraw.drawChar(g, (MainCanvas.width - 8) >> 1, py, '@');
		py += 8;

		int textBaseY = py;
		// Rows above and below the cursor are clipped to a 28-pixel band, and the ring wraps, so
		// with cursor 0 the rows above are titles 4 and 5.
		g.setClip(0, py, MainCanvas.width, 28);
		// After a move, the new cursor title starts where it stood before, 10 pixels from centre,
		// and slides in as scrollOffset falls.
		int scrollY = scrollDir == -1 ? scrollOffset : -scrollOffset;
		index = cursor - 2;
		if (index < 0) {
			index += titles.length;
		}
		length = titles[index].length();
		TextDraw.drawText(g, (MainCanvas.width - (length << 3)) >> 1, py - 10 + scrollY, titles[index]);

		index = cursor > 0 ? cursor - 1 : titles.length - 1;
		length = titles[index].length();
		TextDraw.drawText(g, (MainCanvas.width - (length << 3)) >> 1, py + scrollY, titles[index]);

		py += 10;
		// The cursor title is drawn with the full clip, then the band clip is set again for the
		// rows below it.
		MainCanvas.setClipRegion(g);
		length = titles[cursor].length();
		TextDraw.drawTextColored(g, g3d, (MainCanvas.width - (length << 3)) >> 1, py + scrollY, 0xA0FFFF, titles[cursor]);
		g.setClip(0, textBaseY, MainCanvas.width, 28);

		py += 10;
		index = cursor < titles.length - 1 ? cursor + 1 : 0;
		length = titles[index].length();
		TextDraw.drawText(g, (MainCanvas.width - (length << 3)) >> 1, py + scrollY, titles[index]);

		index = cursor + 2;
		if (index >= titles.length) {
			index -= titles.length;
		}
		length = titles[index].length();
		TextDraw.drawText(g, (MainCanvas.width - (length << 3)) >> 1, py + 10 + scrollY, titles[index]);

		py += 8;
		MainCanvas.setClipRegion(g);
		TextDraw.drawChar(g, (MainCanvas.width - 8) >> 1, py, 'A');
		py += 13;

		// The arrows are placed from maxLabelLen, so they stay put while the centred value text
		// changes width; each outer arrow shows only while a further value exists on that side.
		int px = (MainCanvas.width - ((maxLabelLen + 4) << 3)) >> 1;
		if (selection[cursor] > 0) {
			TextDraw.drawChar(g, px, py, '6');
		}
		px += 8;

		TextDraw.drawChar(g, px, py, ';');
		String string = optionLabels[cursor][selection[cursor]];
		TextDraw.drawText(g, (MainCanvas.width - (string.length() << 3)) >> 1, py, string);

		px += (maxLabelLen + 1) << 3;
		TextDraw.drawChar(g, px, py, '=');
		px += 8;
		if (selection[cursor] < itemCounts[cursor] - 1) {
			TextDraw.drawChar(g, px, py, '8');
		}
		py += 13;

		px = (MainCanvas.width - 192) >> 1;
		// For the car row the binding stays open so the car can be rendered over the panel and is
		// released after it; every other row releases it right after the panel.
		g3d.bind(g);
		try {
			TextDraw.drawPanel(g3d, 0, 0, px, py, 192, cursor == 0 ? 48 : 64);
		} catch (Exception ex) {}
		if (cursor != 0) {
			g3d.release(g);
		}
		px += 8;
		py += 8;
		switch (cursor) {
			case 0:
				// The car is offset 24 units opposite its heading, with a 12-bit shift applied,
				// and turns 68 angle units per frame.
				previewCar.translation.x = -(24 * FixedMath.sin(previewCar.rotation.y)) >> 12;
				previewCar.translation.y = 0;
				previewCar.translation.z = -(24 * FixedMath.cos(previewCar.rotation.y)) >> 12;
				previewCar.rotation.y += 68;
				try {
					previewCar.updateRotation();
					previewCar.updateTransform();
					previewCar.draw(g3d, centeredDisplay);
					g3d.flush();
				} catch (Exception ex) {}
				g3d.release(g);
				drawBars(g, px, py);
				break;
			case 2:
				nextY = drawLines(g, px, py, courseNames[selection[2]]);
				// The winner text shows when the unlock bit for the course index is set, for
				// example mask 4 for selection 2.
				if ((Settings.unlocked & (1 << selection[2])) != 0) {
					TextDraw.drawTextColored(g, g3d, px, nextY + 4, 0xFF2020, Messages.winnerText);
				}
				break;
			case 3:
				drawLines(g, px, py, optionHelp[selection[3]]);
				break;
			case 4:
				drawLines(g, px, py + 16, valueNames[selection[4]]);
				break;
			case 5:
				break;
			case 1:
				break;
		}

		length = Messages.startText.length();
		TextDraw.drawText(g, (MainCanvas.width - (length << 3)) >> 1, MainCanvas.height - 24, Messages.startText);
		TextDraw.drawText(g, (MainCanvas.width - (Messages.pressCenterText.length() << 3)) >> 1, (MainCanvas.height - 24) + 10, Messages.pressCenterText);
	}

	public void saveSettings() {
		Settings.car = selection[0];
		Settings.mode = selection[1];
		Settings.course = selection[2];
		Settings.controlLayout = selection[3];
		Settings.vibrateSetting = selection[5];

		// render and handleInput both use these objects, so neither may run after this.
		previewCar = null;
		centeredDisplay = null;
	}
}
