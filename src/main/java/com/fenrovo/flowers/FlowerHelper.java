package com.fenrovo.flowers;

import com.fenrovo.opengl.Image;

/**
 * The app's models: the names shown in the settings spinners, and the images for each position.
 */
public abstract class FlowerHelper {

	/**
	 * Each array's index is the position a spinner stores in the settings and the pos given to the
	 * matching images getter.
	 */
	public abstract String[] getFlowerStrings();
	
	public abstract String[] getBackgroundStrings();
	
	public abstract String[] getGrassStrings();
	
	public abstract String[] getParticleStrings();
	
	public abstract Image[] getFlowerImages(int pos);
	
	public abstract Image getBackgroundImage(int pos);
	
	public abstract Image[] getGrassImages(int pos);
	
	public abstract Image[] getParticleImages(int pos);
}
