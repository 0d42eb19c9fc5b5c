/*
 * Checks the camera and actor transforms and FixedMath.atan2, whose angles run 4096 to a turn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The camera and view transform that the setup's car and the race are seen through.
public class SceneTest {

	@Test
	public void theSetupCameraLooksStraightAtTheCarAtTheOrigin() {
		Scene camera = Scene.camera;
		camera.translation.y = -192;
		camera.translation.z = -384;
		// atan2(-192, -384) is 2770 here, so 1024 - 2770 + 2048 gives 302.
		camera.rotation.x = 1024 - FixedMath.atan2(-192, -384) + 2048;
		assertEquals(302, camera.rotation.x);
		camera.update();
		FigureActor car = new FigureActor();
		car.translation.x = 24;
		car.rotation.y = 1024;
		car.updateRotation();
		car.updateTransform();
		assertEquals(24, car.worldMatrix.m03, 1);
		assertEquals(0, car.worldMatrix.m13, 2);
		// With the camera offset by -192 in y and -384 in z, sqrt(192² + 384²) ≈ 429.3 gives the
		// expected depth.
		assertEquals(429, car.depth, 2);
		assertTrue("a quarter turn about y points the car's nose to the right", car.worldMatrix.m02 > 4000);
	}

	@Test
	public void atan2GivesTheAngleOfThePointInEveryQuadrant() {
		// Zero lies along the first argument and a quarter turn, 1024, along the second.
		assertEquals(0, FixedMath.atan2(5, 0));
		assertEquals(512, FixedMath.atan2(7, 7));
		assertEquals(1024, FixedMath.atan2(0, 3));
		assertEquals(1536, FixedMath.atan2(-7, 7));
		assertEquals(2560, FixedMath.atan2(-7, -7));
		assertEquals(3584, FixedMath.atan2(7, -7));
	}
}
