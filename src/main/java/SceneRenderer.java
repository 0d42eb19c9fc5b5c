import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

// Draws the race through FigureActor: the course and the cars, seen from a camera that follows
// the player's car, from behind (chase) or from the driver's seat (in-car).
public class SceneRenderer {

	static final FigureActor course = new FigureActor();
	static boolean inCar;

	public static void update() {
		if ((Settings.screenState != 5) && (Settings.screenState != 6)) {
			return;
		}
		Car car = Stage.cars[0];
		Scene camera = Scene.camera;
		int heading = car.rotation.y;
		// The run-in circles the car
		if (Stage.phase == 0) {
			heading += Stage.timer * 45;
		}
		int back = inCar ? 0 : 384;
		int up = inCar ? 24 : 192;
		camera.translation.x = car.translation.x - ((back * FixedMath.sin(heading)) >> 12);
		camera.translation.y = -up;
		camera.translation.z = car.translation.z - ((back * FixedMath.cos(heading)) >> 12);
		camera.rotation.x = inCar ? 0 : 1024 - FixedMath.atan2(-up, -back) + 2048;
		camera.rotation.y = heading;
		camera.rotation.z = 0;
		camera.update();
	}

	public static void render(Graphics3D g3d, FigureLayout layout) {
		course.updateTransform();
		course.draw(g3d, layout);
		// In the driver's seat the player's own car is not drawn
		for (int i = inCar ? 1 : 0; i < Stage.cars.length; i++) {
			Car car = Stage.cars[i];
			car.updateRotation();
			car.updateTransform();
			car.draw(g3d, layout);
		}
	}
}
