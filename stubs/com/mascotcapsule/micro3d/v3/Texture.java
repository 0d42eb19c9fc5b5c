/*
 * Stand-in for the Micro3D v3 library, which no package serves: it draws nothing.
 * Texture: an image read from a resource (a missing resource throws IOException, as on a phone),
 * for a model or for the environment.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Texture {
	private final byte[] data;
	private final boolean forModel;

	public Texture(String name, boolean forModel) throws IOException {
		data = Figure.read(name);
		this.forModel = forModel;
	}
}
