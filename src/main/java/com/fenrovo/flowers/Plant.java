package com.fenrovo.flowers;

import com.fenrovo.opengl.Sprite;

import javax.microedition.khronos.opengles.GL10;

/**
 * A plant standing on the ground line at its depth, swaying about its base.
 */
public class Plant extends Sprite {

	public FlowerEngine fe;
	
	/**
	 * Together with the class, picks the row whose end this plant moves past when it wraps.
	 */
	public int row;
	public int swayOffset;
	public boolean frontPlant;
	
	public Plant(FlowerEngine fe) {
		this.fe = fe;
		registerEngine(fe);
	}
	
	/**
	 * How far the plant is drawn above (or below, if negative) the ground line.
	 */
	public float getLift() {
		return 0;
	}
	
	/**
	 * A plant that the scrolling view leaves behind moves on past the far end of its row, so that
	 * the rows go on in the direction the view moves.
	 */
	@Override
	public void tick() {
		super.tick();
		
		// The view moves right when realOffsetX grew since the last tick.
		boolean right = fe.realOffsetX > fe.lastOffsetX;
		// Only while the view moves, and only an active plant off screen on the side the view
		// leaves behind.
		if (active && fe.realOffsetX != fe.lastOffsetX && !fe.isVisible(this) && (right ? x < fe.realOffsetX : x > fe.realOffsetX)) {
			Plant end = right ? fe.getMostRight(getClass(), row) : fe.getMostLeft(getClass(), row);
			// With the end plant at x 2, width 0.5 and distance 1.2, the plant lands at 2.6.
			x = end.x + (right ? 1 : -1) * plane.width * (this instanceof Grass ? fe.grassXDistance : fe.plantXDistance);
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		y = fe.getPlantY(this) + getLift();
		
		gl.glLoadIdentity();
		// Moved down half a height, rotated, then moved back up, so the plant sways about its
		// bottom edge instead of its centre.
		gl.glTranslatef(x - fe.realOffsetX, y - (plane.height * 0.5f), z);
		// up to swayLevel / 10 degrees each way, each plant at its own phase
		gl.glRotatef((float)Math.sin((fe.millis + swayOffset) * 0.002) * fe.fs.swayLevel * 0.1f, 0, 0, 1);
		gl.glTranslatef(0, plane.height * 0.5f, 0);
		
		plane.setColor(fe.flowerColor);
		plane.alpha = fade;
		plane.draw(gl);
	}
}
