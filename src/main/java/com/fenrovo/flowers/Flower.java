package com.fenrovo.flowers;

/**
 * A flower; while slideDir is set it slides into the ground (toward slide 1) or out of it (toward
 * slide 0).
 */
public class Flower extends Plant {

	public float yOffset;
	public float slide;
	public float slideDir;
	
	public Flower(FlowerEngine fe) {
		super(fe);
	}
	
	@Override
	public void tick() {
		super.tick();
		
		if (slideDir != 0) {
			slide += slideDir * fe.tf;
			
			// Clamps slide to 0..1 and stops the slide at whichever end it reached.
			if (slide >= 1 || slide <= 0) {
				slide = slide >= 1 ? 1 : 0;
				slideDir = 0;
			}
		}
	}
	
	@Override
	public float getLift() {
		// With slide at 1 the flower is lifted by flowerSlideFactor of its own height on top of
		// yOffset.
		return yOffset + fe.flowerSlideFactor * slide * plane.height;
	}
}
