import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

// A car in the race: its place on the course, speed and gear, and how it drives.
public class Car extends FigureActor {

	// The body shapes, shared by the cars (AssetCache.prepare loads them), and each car's shape
	static final Figure[] figures = new Figure[3];
	static final int[] figureIds = {0, 1, 2, 0, 1, 2, -1, -1, -1, -1, 0, 1, 2};
	static final Texture[] textures = new Texture[13];
	// Per car id: gears, acceleration, handling, grip (about 1000) and top speed (about 226 km/h)
	static final int[][] specs = {
			{5, 1000, 1000, 1000, 226}, {5, 1100, 950, 950, 222}, {6, 950, 1050, 1000, 230},
			{5, 1000, 1100, 1050, 218}, {6, 1050, 1000, 1050, 232}, {5, 1150, 1050, 950, 228},
			null, null, null, null,
			{6, 1100, 1100, 1100, 236}, {6, 1150, 1050, 1100, 240}, {6, 1200, 1150, 1150, 244}};

	// Half the road's width, and the push that the steering can hold, in mm
	static final int EDGE = 5000;
	static final int STEER = 125;

	int carId;
	// mm covered since the start line, mm right of the road's centre, km/h x 100
	int dist, side, speed;
	int gear = 1;
	// Ticks of a spin still to go
	int spin;

	// Loads the textures of the given cars that are not loaded yet.
	static void loadModels(int[] ids, int count) {
		for (int i = 0; i < count; i++) {
			if (textures[ids[i]] == null) {
				try {
					textures[ids[i]] = new Texture("/car" + ids[i] + ".bmp", true);
				} catch (IOException e) {
				}
			}
		}
	}

	// The sideways push of a curve at this speed, in mm a tick
	int push(int curve) {
		int v = speed / 100;
		return v * v * curve / 1200;
	}

	/**
	 * One logic tick. keys: 1 right, 2 left, 4 accelerate, 8 brake. top is the top speed on this
	 * course. In automatic the gear follows the speed. A push beyond the grip starts a spin; the
	 * road's edge halves the speed. Returns 2 when a spin starts, 1 on an edge crash, else 0.
	 */
	int drive(int keys, int curve, int top, boolean manual) {
		int[] spec = specs[carId];
		int gears = spec[0];
		if (!manual) {
			gear = Math.min(gears, 1 + speed * gears / top);
		}
		// Rounded up, so that an automatic gearbox at a gear's top shifts up
		int gearTop = (top * gear + gears - 1) / gears;
		int result = 0;
		if (spin > 0) {
			spin--;
			keys = 0;
			speed -= speed >> 5;
		}
		if ((keys & 8) != 0) {
			speed -= 250;
		} else if (((keys & 4) != 0) && (speed < gearTop)) {
			speed = Math.min(gearTop, speed + spec[1] * (gears + 2 - gear) / (gears * 10));
		} else {
			speed -= speed > gearTop ? 60 : 20;
		}
		speed = Math.max(0, speed);

		int push = push(curve);
		if ((spin == 0) && (Math.abs(push) > 160 * spec[3] / 1000)) {
			spin = 30;
			result = 2;
		}
		side += push;
		int steer = spec[2] * Math.min(speed / 100, 100) / 800;
		if ((keys & 1) != 0) {
			side += steer;
		}
		if ((keys & 2) != 0) {
			side -= steer;
		}
		if (Math.abs(side) > EDGE) {
			side = side > 0 ? EDGE - 500 : 500 - EDGE;
			speed >>= 1;
			result = 1;
		}
		dist += speed * 5 / 54;
		return result;
	}
}
