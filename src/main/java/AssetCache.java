import com.mascotcapsule.micro3d.v3.Figure;

import java.io.IOException;

// Loads the art that every screen shares once, and frees what a screen loaded when it changes.
public class AssetCache {

	public static void prepare() {
		for (int i = 0; i < Car.figures.length; i++) {
			Car.figures[i] = figure("/car" + i + ".mbac");
		}
	}

	// A figure, or null (not drawn) when it cannot be read
	static Figure figure(String name) {
		try {
			return new Figure(name);
		} catch (IOException e) {
			return null;
		}
	}

	// Frees the car textures and the course that the last screen loaded.
	public static void clear() {
		for (int i = 0; i < Car.textures.length; i++) {
			Car.textures[i] = null;
		}
		SceneRenderer.course.clearFigure();
	}
}
