import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

// Represents a 3D object built from a Micro3D figure
public class FigureActor {

	// Default effect for opaque rendering
	protected static Effect3D defaultEffect = new Effect3D(null, 0, false, null);
	// Object translation along X, Y and Z axes
	public Vec3 translation = new Vec3();
	// Object Euler rotation
	public Vec3 rotation = new Vec3();
	// Rotation transformation matrix
	protected Matrix rotMatrix = new Matrix();
	// World transformation matrix
	public Matrix worldMatrix = new Matrix();
	// Auxiliary matrix used for computations
	protected Matrix tempMatrix = new Matrix();
	// Reference to a Micro3D Figure; when null, the object is not visible
	protected Figure figure = null;
    // Rendering effect
	protected Effect3D effect = defaultEffect;
	// Custom texture override for all primitives
	protected Texture texture = null;
	// Inner z-depth, from world transform
	public int depth;

	/**
	 * Create a new object, in an empty state.
	 */
	FigureActor() {
		reset();
	}

	public void reset() {
		rotMatrix.reset();
		worldMatrix.reset();
		tempMatrix.reset();
		rotation.z = rotation.y = translation.z = translation.y = translation.x = rotation.x = 0;
		figure = null;
		texture = null;
	}

	public void setFigure(Figure instance) {
		figure = instance;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
		if (figure != null) {
			figure.setTexture(this.texture);
		}
	}

	public void replaceTexture(Texture texture) {
		// Clearing the override keeps draw from replacing the texture given here.
		this.texture = null;
		figure.setTexture(texture);
	}

	public void setPosture(ActionTable actions, int index, int frame) {
		figure.setPosture(actions, index, frame);
	}

	public void clearFigure() {
		figure = null;
		texture = null;
	}

	// Updates the orientation and position of the object, given the
	// translation and rotation vectors
	public void updateRotation() {
		// The rotation is built from Z and X first and then combined with Y. Changing the order
		// changes the resulting orientation.
		rotMatrix.rotationZ(-rotation.z);
		tempMatrix.rotationX(-rotation.x);
		tempMatrix.multiply(rotMatrix);

		rotMatrix.rotationY(rotation.y);
		rotMatrix.multiply(tempMatrix);

		// Translation is written last so the matrix products above do not alter it.
		rotMatrix.m03 = translation.x;
		rotMatrix.m13 = translation.y;
		rotMatrix.m23 = translation.z;
	}

	// Sets the final transformation from the object's own matrix
	public void updateTransform() {
		Scene.transform(worldMatrix, rotMatrix);
		// depth is the z translation after the scene transform.
		depth = worldMatrix.m23;
	}

	// Renders the figure with the world transformation
	public void draw(Graphics3D g3d, FigureLayout layout) {
		if (figure == null) {
			return;
		}
		// Figures can be shared between actors (Car.figures), so the override texture is reapplied
		// right before each render.
		if (texture != null) {
			figure.setTexture(texture);
		}
		layout.setAffineTrans(worldMatrix);
		g3d.renderFigure(figure, 0, 0, layout, effect);
		g3d.flush();
	}
}
