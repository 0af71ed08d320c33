package com.fenrovo.flowers;

import android.graphics.Bitmap;

import com.fenrovo.opengl.Image;

/**
 * A flower model's image with its weight in the random pick among the flower models.
 */
public class FlowerImage extends Image {

	/**
	 * Relative chance against the other flower models' weights; a larger weight is picked more
	 * often.
	 */
	public int weight;
	
	/**
	 * The last int and the double are not used.
	 */
	public FlowerImage(int resourceId, float width, float height, Bitmap.Config config, int weight, int unused1, double unused2) {
		super(resourceId, width, height, config);
		this.weight = weight;
	}
}
