/*
 * Stand-in for the Micro3D v3 library, which no package serves: it draws nothing.
 * Figure: a model read from a resource (a missing resource throws IOException, as on a phone),
 * with its texture and posture.
 */
package com.mascotcapsule.micro3d.v3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Figure {
	private final byte[] data;
	private Texture texture;
	private ActionTable actions;
	private int action, frame;

	public Figure(String name) throws IOException {
		data = read(name);
	}

	static byte[] read(String name) throws IOException {
		InputStream in = Figure.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException(name);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public void setPosture(ActionTable actions, int action, int frame) {
		this.actions = actions;
		this.action = action;
		this.frame = frame;
	}
}
