package com.fenrovo.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad made from an Image on the GL thread. One Plane is shared by all sprites of its
 * model, so each sprite sets colour and alpha just before it draws.
 */
public class Plane extends Square {

	// bitmap rows run top down, so the quad's bottom edge takes the texture's last row
	public static final FloatBuffer TEXTURE_COORDS = buffer(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });

	/** The texture name, or null once the texture is freed. */
	public int[] texture;
	public float origWidth;
	public float origHeight;
	
	/**
	 * Needs a current GL context on the calling thread, since it creates and uploads the texture
	 * here.
	 */
	public Plane(GL10 gl, Image image, OpenGLEngine engine) {
		super(image.width, image.height);
		
		// The image size is kept apart from width and height, so later resizing can scale from the
		// image and not from an earlier resize.
		origWidth = image.width;
		origHeight = image.height;
		
		texture = new int[1];
		gl.glGenTextures(1, texture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Clamping keeps linear filtering at an edge from blending in texels of the opposite edge.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		
		Bitmap bmp = engine.loadBitmap(image.resourceId, 1, image.config);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		// texImage2D has copied the pixels into the texture, so the bitmap is freed at once and
		// must not be used after this.
		bmp.recycle();
	}
	
	@Override
	public void draw(GL10 gl) {
		// A freed plane draws nothing.
		if (texture == null) return;
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TEXTURE_COORDS);
		drawQuad(gl);
	}
}
