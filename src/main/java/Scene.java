// The camera, and the view transform that every figure's world matrix goes through.
public class Scene {

	static final Scene camera = new Scene();

	public Vec3 translation = new Vec3();
	// Placed as FigureActor places a figure: yaw y, pitch x, roll z
	public Vec3 rotation = new Vec3();
	private final Matrix view = new Matrix();
	private final Matrix turn = new Matrix();

	// The view is the camera's placement undone: Rz(z) × Rx(x) × Ry(-y) × T(-translation).
	public void update() {
		view.rotationZ(rotation.z);
		turn.rotationX(rotation.x);
		view.multiply(turn);
		turn.rotationY(-rotation.y);
		view.multiply(turn);
		turn.reset();
		turn.m03 = -translation.x;
		turn.m13 = -translation.y;
		turn.m23 = -translation.z;
		view.multiply(turn);
	}

	// world = view × model
	public static void transform(Matrix world, Matrix model) {
		world.reset();
		world.multiply(camera.view);
		world.multiply(model);
	}
}
