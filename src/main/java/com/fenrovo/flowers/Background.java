package com.fenrovo.flowers;

import com.fenrovo.opengl.Image;
import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.Sprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * The backdrop: standing on the ground line at its depth, image.width of the view's width wide
 * and image.height of its height high there, and staying put while the view scrolls.
 */
public class Background extends Sprite {

	public Image image;
	
	@Override
	public void draw(GL10 gl) {
		FlowerEngine fe = (FlowerEngine)engine;
		// Half the view's height at this depth; at z -10 that is 4.15.
		float halfHeight = Math.abs(z) * OpenGLEngine.HALF_VIEW;
		
		float width = image.width * halfHeight * 2 * fe.aspect;
		float height = image.height * halfHeight * 2;
		// Resizes only when the view's size or aspect has changed since the last frame.
		if (plane.width != width || plane.height != height) plane.setSize(width, height);
		y = fe.getPlantY(z) + plane.height * 0.5f;
		
		gl.glLoadIdentity();
		// x is not shifted by realOffsetX, so the backdrop stays put while plants and particles
		// scroll.
		gl.glTranslatef(x, y, z);
		plane.setColor(fe.flowerColor);
		plane.alpha = fade;
		plane.draw(gl);
	}
}
