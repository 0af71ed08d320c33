/*
 * Supplies the labels for each settings list and the images for each index of those lists; the
 * position in a label array is the pos passed to the matching image method. Images are returned as
 * new objects on every call.
 */
package com.fenrovo.autumntrees;

import android.graphics.Bitmap.Config;

import com.fenrovo.flowers.FlowerHelper;
import com.fenrovo.flowers.FlowerImage;
import com.fenrovo.opengl.Image;

public class FinalHelper extends FlowerHelper {

	public String[] getTreeStrings() { 
		return new String[] {
				"Yellow Maple",
				"Red Maple",
				"Oak",
				"Green & Orange Maple",
				"Rowan Tree"
				};
	}
	
	@Override 
	public String[] getFlowerStrings() {
		return new String[] {
    			"All flowers",
    			"Orange Flowers",
    			"Pink Flowers"
    	}; 
	}
	
	@Override
	public String[] getBackgroundStrings() {
		return new String[] {
				"Forest", 
				"Distant Trees"
		};
	}
	
	@Override
	public String[] getGrassStrings() { 
		return new String[] {
					"Grass"
				};
	}
	
	@Override
	public String[] getParticleStrings() {
		return new String[] {
				"All Leaves",
				"Yellow Leaves",
				"Red Leaves",
				"Spinning Seeds"
		};
	}
	
	@Override
	public Image[] getFlowerImages(int pos) {
		
		float size = 0.4f;
		
		// Indexes past the end are clamped to the last one, so 5 gives the pink set; only a
		// negative pos reaches the empty array.
		if (pos >= getFlowerStrings().length) pos = getFlowerStrings().length - 1;
		
		return pos == 0 ? new Image[] { //chrysantemums
			new FlowerImage(R.drawable.chrysantemum1, size * 0.5f, size, Config.ARGB_4444, 64, 0, 0.0004),
			new FlowerImage(R.drawable.chrysantemum2, size * 1.15f * 0.5f, size * 1.15f, Config.ARGB_4444, 64, 0, 0.0004),
		} : pos == 1 ? new Image[] { //orange chrysantemums
			new FlowerImage(R.drawable.chrysantemum2, size * 1.15f * 0.5f, size * 1.15f, Config.ARGB_4444, 64, 0, 0.0004)
		} : pos == 2 ? new Image[] { //chrysantemums
			new FlowerImage(R.drawable.chrysantemum1, size * 0.5f, size, Config.ARGB_4444, 64, 0, 0.0004)
		} : new Image[] { };
	}
	
	public Image getTreeImage(int pos) {
		// Indexes 0–4 follow the order of getTreeStrings; any other value falls back to the maple
		// drawable at 22 × 22.
		return pos == 0 ? new Image(0, 0, R.drawable.yellowmaple, 22.0f, 22.0f) :
			pos == 1 ? new Image(0, 0, R.drawable.maple, 23.0f, 24.0f) :
				pos == 2 ? new Image(0, 0, R.drawable.oak, 23.0f, 27.0f) :
					pos == 3 ? new Image(0, 0, R.drawable.greenorangemaple, 22.0f, 22.0f) :
						pos == 4 ? new Image(0, 0, R.drawable.rowantree, 21.0f, 21.0f) :
							new Image(0, 0, R.drawable.maple, 22.0f, 22.0f);
	}
	
	@Override
	public Image getBackgroundImage(int pos) {
		// Any index other than 0 gives the small-trees backdrop.
		return pos == 0 ? new Image(0, 0, R.drawable.forest, 1.0f, 0.25f) :
			new Image(0, 0, R.drawable.smalltrees, 1.0f, 0.25f);
	}
	
	@Override
	public Image[] getGrassImages(int pos) {
    	// pos is ignored, and both grass images are 0.9 wide by 0.45 high.
    	float size = 0.9f;
    	
    	return new Image[] {
			new Image(R.drawable.grass2, size, size * 0.5f, Config.ARGB_4444),
			new Image(R.drawable.grass3, size, size * 0.5f, Config.ARGB_4444)
    	};
	}
	
	@Override
	public Image[] getParticleImages(int pos) {
		// Index 3, or any other index, gives seeds at 0.3; the engine also picks SpinningSeed when
		// particleModels is 3.
		float size = 0.3f;
		// leaves are drawn larger than seeds
		if (pos == 0 || pos == 1 || pos == 2) size = 0.4f;
		
		return pos == 0 ? new Image[] { //all leaves
			new Image(R.drawable.leaf1, size * 0.5f, size, Config.ARGB_4444),
			new Image(R.drawable.leaf2, size * 1.1f, size * 1.1f, Config.ARGB_4444),
			new Image(R.drawable.leaf3, size * 1.14f, size * 1.14f, Config.ARGB_4444),
			new Image(R.drawable.leaf4, size, size * 0.5f, Config.ARGB_4444),
		} : pos == 1 ? new Image[] { //yellow leaves
			new Image(R.drawable.leaf1, size * 0.5f, size, Config.ARGB_4444),
			new Image(R.drawable.leaf4, size, size * 0.5f, Config.ARGB_4444),
		} : pos == 2 ? new Image[] { //red leaves
			new Image(R.drawable.leaf2, size * 1.1f, size * 1.1f, Config.ARGB_4444),
			new Image(R.drawable.leaf3, size * 1.14f, size * 1.14f, Config.ARGB_4444), 
		} : new Image[] { //seeds
			new Image(R.drawable.seed1, size * 0.5f, size, Config.ARGB_4444),
			new Image(R.drawable.seed2, size * 0.5f, size * 0.5f, Config.ARGB_4444)
		};
	}
}
