/*
 * Sets up an autumn scene on top of the flower engine: a single swaying background tree, falling
 * leaves or spinning seeds, and short, upright grass. The constructor registers the helper and
 * start registers the settings, so start must run before any method that casts fs to
 * FinalSettings. Each draw compares the loaded tree index with the setting and calls loadTree on a
 * mismatch, so a changed choice shows on the next frame.
 */
package com.fenrovo.autumntrees;

import android.content.Context;
import android.graphics.Color;

import com.fenrovo.flowers.Flower;
import com.fenrovo.flowers.FlowerEngine;
import com.fenrovo.flowers.Grass;
import com.fenrovo.opengl.Image;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;
import com.kaleghis.game.Util;

import javax.microedition.khronos.opengles.GL10;

public class FinalEngine extends FlowerEngine {
	
	public Tree tree;
	public int treeModel = -1;
	
	public FinalEngine() {
		registerHelper(new FinalHelper());
	}

	@Override
	public void start(Context c) {
		super.start(c);
		registerSettings(new FinalSettings(c));
	}
	
	@Override
	public void initFlowerDraw() {
		super.initFlowerDraw();
		// Unless silhouette mode is on, the tint is blended halfway toward white, and the tree and
		// leaves use that lighter colour too.
		if (!ls.silhouette) flowerColor = Util.colorTransition(flowerColor, Color.WHITE, 0.5f);
	}
	
	@Override
	public void init(GL10 gl) {
		if (!initialized) {
			super.init(gl);
			
			fs.swayLevel = 10;
			grassXDistance = 1.0f;
			maxHorizonLevel = 0.5f;
			particleClass = SpinningSeed.class;
		} else {
			// a new GL context: the tree loads again with the other models
			super.init(gl);
			// Clearing tree and setting treeModel to -1 makes the next draw call loadTree for any
			// stored index other than -1, which builds a new Tree sprite.
			tree = null;
			treeModel = -1;
		}

	}
	
	@Override
	public void doubleTap(float x, float y) {
		rearrangeFlowers();
	}
	
	@Override
	public void draw(GL10 gl) {
		if (treeModel != ((FinalSettings)fs).treeModel) loadTree(gl);
		super.draw(gl);
	}
	
	public void loadTree(GL10 gl) {
		
		// The index is recorded before the image is fetched, so this branch runs only once per
		// change of setting.
		treeModel = ((FinalSettings)fs).treeModel;
		
		if (tree != null) {
			if (tree.plane != null && tree.plane.texture != null) {
				clearTexture(gl, tree.plane.texture);
			}
		} else {
			// Stale Tree sprites are removed first, so only the new one stays in sprites.
			removeSprites(Tree.class);
			tree = new Tree(this);
			tree.z = -50;
			sprites.add(tree);
		}
		
		Image img = ((FinalHelper)helper).getTreeImage(treeModel);
		if (img != null) tree.plane = new Plane(gl,img,this);	
	}
	
	@Override
	public void loadParticles(GL10 gl) {
		// The old particle class is removed before it is switched, so leaves and seeds are never
		// mixed.
		removeSprites(particleClass);
		
		if (fs.particleModels == 3) particleClass = SpinningSeed.class;
		else particleClass = Leaf.class;
		
		super.loadParticles(gl);
	}
	
	@Override
	public void setOffset(float x, float y) {
		// offset is left unchanged
	}
	
	@Override
	public void setFlowerSize() {
		super.setFlowerSize();
		
		Plane[] grassPlanes = drawables.getPlanes(Grass.class);
		for (Plane p : grassPlanes) {
			// Grass is resized only when flowerSize is outside 30..40, and the size is clamped
			// into that range: 60 becomes 40, giving 0.5 + 4 × 0.4 = 2.1 × origWidth.
			if (fs.flowerSize > 40 || fs.flowerSize < 30) {
				int size = fs.flowerSize;
				if (size > 40) size = 40;
				if (size < 30) size = 30;	
				p.setSize(p.origWidth * 0.5f + p.origWidth * 4.0f * (size / 100.0f), p.origHeight * 0.5f + p.origHeight * 4.0f * (size / 100.0f));
				plantGrass();
			}
		}
	}
	
	@Override
	public void plantFlowers() {
		super.plantFlowers();
		synchronized (this) {
			for (Sprite s : sprites) {
				if (s instanceof Flower) {
					Flower f = (Flower)s;
					// nextFloat is in [0,1), so yOffset falls in (-0.5, -0.2].
					f.yOffset = -0.2f + (rand.nextFloat() * -0.3f);
				}
			}		
		}
	}
	
	public class Tree extends Sprite {
		
		public Tree(FinalEngine fe) {
			registerEngine(fe);
		}
		
		@Override
		public void tick() {
			super.tick();
			
			if (!isVisible(this)) {
				// An off-screen tree jumps to just beyond the edge the view is moving toward: half
				// the view width at depth |z|, plus half the tree's width.
				if (realOffsetX < offsetX) x = realOffsetX + (Math.abs(this.z) * aspect * HALF_VIEW) + (plane.width * 0.5f);
				else x = realOffsetX - (Math.abs(this.z) * aspect * HALF_VIEW) - (plane.width * 0.5f);
			}
		}
		
		@Override
		public void draw(GL10 gl) {
			y = getPlantY(this);
			gl.glLoadIdentity();
			gl.glTranslatef(x - realOffsetX, y - (plane.height * 0.5f), z);
			
			// The rotation is ±1 degree about the tree's base, and the second translate lifts the
			// plane so that it pivots at the bottom.
			gl.glRotatef((float)Math.sin(millis * 0.001), 0, 0, 1); 
			gl.glTranslatef(0, plane.height * 0.5f, 0);
			
			plane.setColor(flowerColor);
			
			plane.draw(gl);
		}
		
	}

}
