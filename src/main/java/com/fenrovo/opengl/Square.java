package com.fenrovo.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * An untextured quad centred on the current origin. The caller places it (y and z are kept for
 * that) and sizes it.
 */
public class Square {

	public float width;
	public float height;
	public float y;
	public float z;
	
	public int color = 0xffffffff;
	public float alpha = 1;
	
	public FloatBuffer vertices;
	
	public Square(float width, float height) {
		setSize(width, height);
	}
	
	public void setSize(float width, float height) {
		this.width = width;
		this.height = height;
		
		float w = width * 0.5f;
		float h = height * 0.5f;
		// Strip order is bottom-left, bottom-right, top-left, top-right, the same order as Plane's
		// texture coordinates.
		vertices = buffer(new float[] { -w, -h, 0, w, -h, 0, -w, h, 0, w, h, 0 });
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	public void draw(GL10 gl) {
		// Texturing is off only for this quad and is turned back on after it, since textured draws
		// expect it enabled.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		drawQuad(gl);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	/**
	 * Draws the quad in the colour times alpha, every channel premultiplied as the blending
	 * expects.
	 */
	public void drawQuad(GL10 gl) {
		// The unsigned shift reads alpha 0xff as 255, not -1. For example, 0x80ffffff at alpha 0.5
		// gives a = 128 / 255 * 0.5, about 0.25.
		float a = (color >>> 24) / 255f * alpha;
		gl.glColor4f((color >> 16 & 0xff) / 255f * a, (color >> 8 & 0xff) / 255f * a, (color & 0xff) / 255f * a, a);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	public static FloatBuffer buffer(float[] values) {
		// A direct buffer in native byte order, 4 bytes per float, in the form GL reads.
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(values);
		// Rewound so that GL reads from the first value.
		fb.position(0);
		return fb;
	}
}
