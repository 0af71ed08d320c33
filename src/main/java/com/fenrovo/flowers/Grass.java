/*
 * A plant that Plant.tick spaces by grassXDistance instead of plantXDistance.
 */
package com.fenrovo.flowers;

public class Grass extends Plant {

	public Grass(FlowerEngine fe) {
		super(fe);
	}
}
