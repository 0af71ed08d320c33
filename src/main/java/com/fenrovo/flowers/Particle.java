package com.fenrovo.flowers;

import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.Sprite;

/**
 * A falling particle; init places it, and offset spreads a newly emitted batch over the height.
 */
public class Particle extends Sprite {

	public FlowerEngine fe;
	
	@Override
	public void registerEngine(OpenGLEngine ogle) {
		super.registerEngine(ogle);
		fe = (FlowerEngine)ogle;
	}
	
	/**
	 * Moves the particle to a random height between where it starts and the ground.
	 */
	public void offset() {
		float ground = fe.getPlantY(this);
		// Ground 0 and y 3 give a height anywhere from 0 up to 3; y must already be set by init.
		y = ground + fe.rand.nextFloat() * (y - ground);
	}
}
