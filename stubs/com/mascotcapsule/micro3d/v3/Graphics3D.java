/*
 * Stand-in for the Micro3D v3 library, which no package serves: it draws nothing.
 * Graphics3D: binds to a Graphics and releases it; rendering and flushing are only allowed
 * while bound, as on a phone, and draw nothing.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
	public static final int PRIMITIVE_QUADS = 1;
	public static final int BLEND_HALF = 2;
	public static final int BLEND_ADD = 4;

	private Graphics target;

	public void bind(Graphics graphics) {
		target = graphics;
	}

	public void release(Graphics graphics) {
		target = null;
	}

	private void checkBound() {
		if (target == null) {
			throw new IllegalStateException("not bound");
		}
	}

	public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
		checkBound();
	}

	public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
			int command, int count, int[] vertices, int[] normals, int[] textureCoords, int[] colors) {
		checkBound();
	}

	public void flush() {
		checkBound();
	}
}
