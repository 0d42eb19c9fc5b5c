/*
 * Stand-in for the Micro3D v3 library, which no package serves: it draws nothing.
 * AffineTrans: a 3x4 transform, 4096 = 1.0, the last column the translation.
 */
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {
	public int m00, m01, m02, m03;
	public int m10, m11, m12, m13;
	public int m20, m21, m22, m23;
}
