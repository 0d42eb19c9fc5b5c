/*
 * Stand-in for the Micro3D v3 library, which no package serves: it draws nothing.
 * Vector3D: a direction or a point.
 */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
	public int x, y, z;

	public Vector3D(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
