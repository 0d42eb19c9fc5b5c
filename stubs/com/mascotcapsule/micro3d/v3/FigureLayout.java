/*
 * Stand-in for the Micro3D v3 library, which no package serves: it draws nothing.
 * FigureLayout: the transform, projection and screen centre that a render uses.
 */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
	private AffineTrans transform;
	private int near, far, angle, centerX, centerY;

	public void setAffineTrans(AffineTrans transform) {
		this.transform = transform;
	}

	public void setPerspective(int near, int far, int angle) {
		this.near = near;
		this.far = far;
		this.angle = angle;
	}

	public void setCenter(int x, int y) {
		centerX = x;
		centerY = y;
	}
}
