package com.fenrovo.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Something the engine ticks and draws. Sprites sort by z, farthest first, so nearer sprites are
 * drawn over farther ones.
 */
public class Sprite implements Comparable<Sprite> {

	public OpenGLEngine engine;
	
	public float x;
	public float y;
	public float z;
	
	public Plane plane;
	
	public boolean active = true;
	
	public float fade = 1;
	public float fadeStep;
	
	public void registerEngine(OpenGLEngine engine) {
		this.engine = engine;
	}
	
	public void init() {
		generateRandomPlane();
	}
	
	public void tick() {
		// fades in by fadeStep per nominal frame until it is fully drawn
		if (fade < 1) {
			fade += fadeStep * engine.tf;
			// Capped so that alpha never goes above 1.
			if (fade > 1) fade = 1;
		}
	}
	
	public void draw(GL10 gl) {
		// Resets the matrix so each sprite's translation is absolute and not added to the previous
		// sprite's.
		gl.glLoadIdentity();
		// x is a world position; subtracting the scroll offset places it in view.
		gl.glTranslatef(x - engine.realOffsetX, y, z);
		plane.alpha = fade;
		plane.draw(gl);
	}
	
	/**
	 * Picks this sprite's plane among the models stored for its class, by weight.
	 */
	public void generateRandomPlane() {
		plane = engine.drawables.getRandomPlane(getClass(), engine.rand);
	}
	
	public int compareTo(Sprite other) {
		// Ascending z; the most negative z, the farthest, sorts first.
		return Float.compare(z, other.z);
	}
}
