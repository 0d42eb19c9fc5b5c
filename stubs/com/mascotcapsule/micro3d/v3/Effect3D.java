/*
 * Stand-in for the Micro3D v3 library, which no package serves: it draws nothing.
 * Effect3D: the light, shading, semi-transparency and environment texture of a render.
 */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
	private final Light light;
	private final int shading;
	private final boolean transparency;
	private final Texture environment;

	public Effect3D(Light light, int shading, boolean transparency, Texture environment) {
		this.light = light;
		this.shading = shading;
		this.transparency = transparency;
		this.environment = environment;
	}
}
