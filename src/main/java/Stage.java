import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

// The race and the demo: the course, the player's car (cars[0]) and five rivals, the phases,
// laps, times and rank, and the HUD. A logic tick is about 33 ms; times are in milliseconds.
public class Stage {

	// -2 a restart, straight to the count; 0 the run-in; 1 the start count; 2 racing; 3 the last
	// lap; 4 the finish; 11 the demo; 12 the demo's curtain closing; 14 the result; 15 over
	static int phase = 15;
	static boolean skipIntro;
	static final Car[] cars = new Car[6];

	// The course's pieces: metres, curve (heading units a metre, + right), metres added on the
	// long course. Four right-angle curves and two chicanes make one closed lap.
	private static final int[] PIECES = {
			250, 0, 450, 256, 4, 0, 120, 0, 0, 64, -8, 0, 64, 8, 0, 120, 0, 0, 256, 4, 0,
			250, 0, 450, 256, 4, 0, 120, 0, 0, 64, -8, 0, 64, 8, 0, 120, 0, 0, 256, 4, 0};
	private static boolean longCourse;
	// mm a lap, laps in the race, the course's speed limit in km/h
	static int lapLength, laps, maxSpeed;
	// Ticks in this phase, in the race and in this lap; laps done; rank 1-6
	static int timer, raceTicks, lapTicks, lap, rank;
	// Milliseconds
	static int bestLap, total;
	static boolean newRecord;
	private static int frames;
	// The course every 10 m, for placing the cars: world position and heading
	private static int[] pointX, pointZ, pointH;

	static {
		for (int i = 0; i < cars.length; i++) {
			cars[i] = new Car();
		}
	}

	static int ms(int ticks) {
		return ticks * 100 / 3;
	}

	private static int pieceLength(int i) {
		return (PIECES[i] + (longCourse ? PIECES[i + 2] : 0)) * 1000;
	}

	static int curveAt(int dist) {
		int d = dist % lapLength;
		int i = 0;
		while ((d -= pieceLength(i)) >= 0) {
			i += 3;
		}
		return PIECES[i + 1];
	}

	// A car's top speed in km/h x 100 on this course
	static int topSpeed(Car car) {
		return maxSpeed * Car.specs[car.carId][4] * 100 / 226;
	}

	// A fresh race on the chosen course: the player's car last on the grid, the rivals ahead.
	public static void reset() {
		longCourse = Settings.course >= 2;
		laps = Settings.course == 0 ? 2 : 3;
		maxSpeed = Settings.course == 0 ? 160 : Settings.course == 3 ? 220 : 200;
		lapLength = 0;
		for (int i = 0; i < PIECES.length; i += 3) {
			lapLength += pieceLength(i);
		}
		int n = lapLength / 10000 + 2;
		pointX = new int[n];
		pointZ = new int[n];
		pointH = new int[n];
		for (int k = 1; k < n; k++) {
			// Half of the 10 m step's turn gives the heading at its middle
			int halfTurn = curveAt(k * 10000 - 5000) * 5;
			int h = pointH[k - 1] + halfTurn;
			pointH[k] = h + halfTurn;
			pointX[k] = pointX[k - 1] + ((156 * FixedMath.sin(h)) >> 12);
			pointZ[k] = pointZ[k - 1] + ((156 * FixedMath.cos(h)) >> 12);
		}
		SceneRenderer.course.setFigure(AssetCache.figure(longCourse ? "/course1.mbac" : "/course0.mbac"));

		int[] ids = new int[6];
		ids[0] = OptionMenu.carIds[Settings.car];
		for (int i = 0, count = 1; count < 6; i++) {
			if (OptionMenu.carIds[i] != ids[0]) {
				ids[count++] = OptionMenu.carIds[i];
			}
		}
		Car.loadModels(ids, 6);
		for (int i = 0; i < 6; i++) {
			Car car = cars[i];
			car.reset();
			car.carId = ids[i];
			car.setFigure(Car.figures[Car.figureIds[ids[i]]]);
			car.setTexture(Car.textures[ids[i]]);
			car.dist = i * 8000;
			car.side = (i & 1) == 0 ? -1500 : 1500;
			car.speed = car.spin = 0;
			car.gear = 1;
			place(car);
		}
		timer = raceTicks = lapTicks = lap = 0;
		bestLap = total = 0;
		rank = 6;
		newRecord = false;
		phase = skipIntro ? 1 : 0;
		// The curtain opens on the new race
		MainCanvas.setScrollState(1);
		MainCanvas.setScrollState(2);
	}

	// Puts a car's figure where its distance and side place it on the course.
	static void place(Car car) {
		int d = car.dist % lapLength;
		int i = d / 10000, f = d % 10000;
		int h = pointH[i] + (pointH[i + 1] - pointH[i]) * f / 10000;
		int side = car.side >> 6;
		car.translation.x = pointX[i] + (pointX[i + 1] - pointX[i]) * f / 10000 + ((side * FixedMath.cos(h)) >> 12);
		car.translation.z = pointZ[i] + (pointZ[i + 1] - pointZ[i]) * f / 10000 - ((side * FixedMath.sin(h)) >> 12);
		car.rotation.y = h + car.spin * 273;
	}

	// The computer's driving: the speed that the curve here or just ahead allows, and steering
	// against the curve's push. skill is a percentage of that speed.
	static int autoKeys(Car car, int skill) {
		int curve = Math.max(Math.abs(curveAt(car.dist)), Math.abs(curveAt(car.dist + car.speed * 5 / 2)));
		int target = topSpeed(car);
		if (curve != 0) {
			// Where the push equals the most that the steering holds (handling / 8 mm a tick)
			target = Math.min(target, (int) Math.sqrt(Car.specs[car.carId][2] * 150 / curve) * 100);
		}
		target = target * skill / 100;
		int keys = car.speed > target + 300 ? 8 : car.speed < target ? 4 : 0;
		int drift = car.side + car.push(curveAt(car.dist));
		if (drift > 300) {
			keys |= 2;
		} else if (drift < -300) {
			keys |= 1;
		}
		return keys;
	}

	// One tick for every car; the player's car takes playerKeys, or the computer drives it when
	// playerKeys is -1. Returns what the player's car hit (Car.drive).
	private static int driveCars(int playerKeys) {
		int event = 0;
		for (int i = 0; i < cars.length; i++) {
			Car car = cars[i];
			int keys = i > 0 ? autoKeys(car, 80 + i * 3) : playerKeys < 0 ? autoKeys(car, 100) : playerKeys;
			int hit = car.drive(keys, curveAt(car.dist), topSpeed(car), (i == 0) && (Settings.mode == 1));
			if (i == 0) {
				event = hit;
			}
			place(car);
		}
		return event;
	}

	/**
	 * One logic tick. keys and pressed are the game bits held and pressed (MainCanvas.readInput):
	 * 1 right, 2 left, 4 accelerate, 8 brake, 0x10 view, 0x20 shift up, 0x40 shift down, 0x80
	 * select. Returns true when the player leaves the result, or when the demo has ended.
	 */
	public static boolean update(int keys, int pressed) {
		timer++;
		switch (phase) {
			case -2:
				phase = 1;
				timer = 0;
				break;
			case 0:
				if ((timer >= 90) || ((pressed & 0x80) != 0)) {
					Settings.flags |= 8;
					skipIntro = true;
					phase = 1;
					timer = 0;
				}
				break;
			case 1:
				if (timer % 30 == 1) {
					MainCanvas.sound.play(5, true);
				}
				if (timer >= 90) {
					phase = 2;
					timer = 0;
					TextDraw.flashCount = 4;
					MainCanvas.sound.play(6, true);
					MainCanvas.sound.play(17, true);
				}
				break;
			case 2:
			case 3:
				race(keys, pressed);
				break;
			case 4:
				driveCars(-1);
				if (timer >= 90) {
					phase = 14;
				}
				break;
			case 11:
				driveCars(-1);
				if (timer >= 600) {
					phase = 12;
					timer = 0;
					MainCanvas.setScrollState(0);
				}
				break;
			case 12:
				driveCars(-1);
				if (timer >= 40) {
					phase = 15;
					return true;
				}
				break;
			case 14:
				if ((pressed & 0x80) != 0) {
					phase = 15;
					return true;
				}
				break;
		}
		return false;
	}

	private static void race(int keys, int pressed) {
		Car player = cars[0];
		if ((pressed & 0x10) != 0) {
			SceneRenderer.inCar = !SceneRenderer.inCar;
		}
		if (Settings.mode == 1) {
			if (((pressed & 0x20) != 0) && (player.gear < Car.specs[player.carId][0])) {
				player.gear++;
			} else if (((pressed & 0x40) != 0) && (player.gear > 1)) {
				player.gear--;
			}
		}
		int event = driveCars(keys & 0x0F);
		if (event != 0) {
			MainCanvas.setVibration(event);
			MainCanvas.sound.play(event == 1 ? 7 : 8, true);
		}
		raceTicks++;
		lapTicks++;
		rank = 1;
		for (int i = 1; i < cars.length; i++) {
			if (cars[i].dist > player.dist) {
				rank++;
			}
		}
		if (player.dist >= (lap + 1) * lapLength) {
			int time = ms(lapTicks);
			if ((bestLap == 0) || (time < bestLap)) {
				bestLap = time;
			}
			lapTicks = 0;
			lap++;
			if (lap == laps) {
				finish();
			} else if (lap == laps - 1) {
				phase = 3;
			}
		}
	}

	// The results: the best lap, a win's unlock bit, course 3's records board; then saved.
	private static void finish() {
		phase = 4;
		timer = 0;
		total = ms(raceTicks);
		if (bestLap < Settings.bestLaps[Settings.course]) {
			Settings.bestLaps[Settings.course] = bestLap;
		}
		if (rank == 1) {
			Settings.unlocked |= 1 << Settings.course;
		}
		if ((Settings.course == 3) && RecordBoard.insertScore(total)) {
			Settings.unlocked |= 1 << 4;
			newRecord = true;
		}
		Resources.apply();
		Resources.refresh();
		MainCanvas.resetCommands();
		MainCanvas.sound.stop(17);
		MainCanvas.sound.play(18, true);
	}

	public static void tick() {
		frames++;
	}

	private static void drawCentered(Graphics g, Graphics3D g3d, int y, int color, String text) {
		TextDraw.drawTextColored(g, g3d, (MainCanvas.width - (text.length() << 3)) >> 1, y, color, text);
	}

	// The curtain, then the HUD: lap, rank and times above the view; speed, gear, the car's place
	// across the road and the curve ahead below it; the run-in, count and finish in it.
	public static void draw(Graphics g, Graphics3D g3d, MainCanvas canvas, boolean hud) {
		canvas.drawScroll(g);
		if (!hud) {
			return;
		}
		Car player = cars[0];
		int width = MainCanvas.width;
		int top = MainCanvas.clipTop;
		int bottom = top + MainCanvas.clipHeight;
		TextDraw.drawText(g, 4, top - 40, "LAP " + Math.min(lap + 1, laps) + "/" + laps);
		TextDraw.drawText(g, width - 68, top - 40, "POS " + rank + "/6");
		TextDraw.drawText(g, 4, top - 28, "TIME");
		TextDraw.drawTime(g, 44, top - 28, ms(raceTicks));
		TextDraw.drawText(g, 4, top - 16, "LAP");
		TextDraw.drawTime(g, 44, top - 16, ms(lapTicks));
		TextDraw.drawText(g, width - 68, top - 28, "BEST");
		TextDraw.drawTime(g, width - 68, top - 16, bestLap);

		TextDraw.drawText(g, 4, bottom + 4, (player.speed / 100) + " KM/H");
		TextDraw.drawText(g, width - 28, bottom + 4, (Settings.mode == 0 ? "A" : "M") + player.gear);
		int x = (width - 160) >> 1;
		g.setColor(0x808080);
		g.drawRect(x, bottom + 18, 160, 8);
		g.setColor(0xFFFF40);
		g.fillRect(x + 78 + player.side * 80 / Car.EDGE, bottom + 18, 4, 9);
		int curve = curveAt(player.dist + 40000);
		if (curve != 0) {
			String arrows = curve > 0 ? ">>>>" : "<<<<";
			drawCentered(g, g3d, bottom + 30, 0xFF8040, arrows.substring(0, Math.min(4, Math.abs(curve) / 2)));
		}

		String text = null;
		if (phase == 0) {
			text = OptionMenu.courseNames[Settings.course][0];
		} else if (phase == 1) {
			text = String.valueOf(3 - timer / 30);
		} else if ((phase == 2 || phase == 3) && (raceTicks < 30)) {
			text = "GO!";
		} else if ((phase == 3) && ((frames & 8) == 0)) {
			text = "FINAL LAP";
		} else if (phase == 4) {
			text = "FINISH";
		}
		if (text != null) {
			drawCentered(g, g3d, top + (MainCanvas.clipHeight >> 1) - 4, 0xFFFF40, text);
		}
	}

	// The result over the view: rank, the winner line, total, best lap, a new record.
	public static void drawOverlay(Graphics g) {
		int y = MainCanvas.clipTop + 24;
		g.setColor(0);
		g.fillRect(16, y - 8, MainCanvas.width - 32, 112);
		drawCentered(g, null, y, 0xFFFF40, RecordBoard.rankNames[rank - 1]);
		if (rank == 1) {
			drawCentered(g, null, y + 14, 0xFF2020, Messages.winnerText);
		}
		drawCentered(g, null, y + 32, 0xFFFFFF, "TIME " + TextDraw.formatTime(total));
		drawCentered(g, null, y + 46, 0xFFFFFF, Messages.bestLapText + " " + TextDraw.formatTime(bestLap));
		if (newRecord) {
			drawCentered(g, null, y + 60, 0xFF8040, "NEW RECORD");
		}
		if ((frames & 8) == 0) {
			drawCentered(g, null, y + 82, 0xFFFFFF, Messages.pressCenterText);
		}
	}
}
