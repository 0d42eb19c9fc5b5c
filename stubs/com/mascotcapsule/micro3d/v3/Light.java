/*
 * Stand-in for the Micro3D v3 library, which no package serves: it draws nothing.
 * Light: a directional light and an ambient one.
 */
package com.mascotcapsule.micro3d.v3;

public class Light {
	private final Vector3D direction;
	private final int directional, ambient;

	public Light(Vector3D direction, int directional, int ambient) {
		this.direction = direction;
		this.directional = directional;
		this.ambient = ambient;
	}
}
