package com.fenrovo.opengl;

import android.graphics.Bitmap;

/**
 * A drawable resource and the size, in GL units, of the quad that shows it.
 */
public class Image {

	/**
	 * width and height are in GL units, not pixels; config is the format the bitmap is decoded in.
	 */
	public int resourceId;
	public float width;
	public float height;
	public Bitmap.Config config;
	
	/**
	 * The two leading ints are 0 at every call and are not used.
	 */
	public Image(int unused1, int unused2, int resourceId, float width, float height) {
		// This form always decodes in ARGB_8888.
		this(resourceId, width, height, Bitmap.Config.ARGB_8888);
	}
	
	public Image(int resourceId, float width, float height, Bitmap.Config config) {
		this.resourceId = resourceId;
		this.width = width;
		this.height = height;
		this.config = config;
	}
}
