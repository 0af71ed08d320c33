/*
 * Renders a flower-field scene on top of LandscapeEngine. draw() loads grass, particle, flower and
 * background models once its frame counter passes set thresholds and the loaded ids differ from
 * the settings; then, when enableFlowerDraw is set, it draws sky, sun, clouds, ground and sprites.
 * Loading fills drawables with planes from the registered helper and then plants sprites: flowers
 * in random depth order, in rows that fill the view width, or in a grid, and grass in rows whose
 * spacing widens with depth. Each frame, initFlowerDraw() derives ground height, horizon and tint
 * from settings, the time of day and the farthest plant. Sprite lists are mostly changed inside
 * synchronized(this), while tick() drives the double-tap travel timer and the rearrange slide
 * cycle.
 */
package com.fenrovo.flowers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;

import com.fenrovo.landscapewallpaper.LandscapeEngine;
import com.fenrovo.opengl.Image;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Settings;
import com.fenrovo.opengl.Sprite;
import com.fenrovo.opengl.Square;
import com.kaleghis.game.Util;

import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

public class FlowerEngine extends LandscapeEngine {
	
	/**
	 * -1 marks that no model set of that kind is loaded; draw() compares each of these with the
	 * matching settings value and reloads when they differ, and the load methods store the
	 * settings value back here.
	 */
	public int flowerModels = -1;
	public int grassModels = -1;
	public int particleModels = -1;
	public int backgroundModel = -1;
	
	public FlowerHelper helper;
	public FlowerSettings fs;
	
	public Square ground;
	
	/**
	 * Depth of the nearest planting row; plants sit at z = -(|startZ| + depth behind it), so with
	 * 4 the front row is at z = -4.
	 */
	public float startZ = 4;
	
	/**
	 * Set as each flower's slideDir when a rearrange starts; the negated value drives the slide
	 * back up.
	 */
	public float flowerSlideSpeed = 0.05f;
	public float flowerSlideFactor = -1f;
	/**
	 * initFlowerDraw() maps fs.groundLevel 0..100 linearly onto the range
	 * minGroundLevel..maxGroundLevel.
	 */
	public float maxGroundLevel = 0;
	public float minGroundLevel = -0.3f;
	public float groundLevel;
	public float groundAngle;
	
	/**
	 * Screen fraction by which the far edge of the ground rises at full fs.groundAngle (100).
	 */
	public float maxHorizonLevel = 0.5f;
	
	public float lastOffsetX;
	
	public boolean drawGround = true;
	
	public float particleSize;
	
	public Class<? extends Particle> particleClass;
	public Class<? extends Background> backgroundClass;
	
	public boolean flowersInitialized;
	public boolean grassInitialized;
	public boolean particlesInitialized;
	
	public boolean flowerFillScreen = true;
	public int flowerRowCount;
	public float plantXDistance;
	public float plantMaxDistance;
	public boolean randomFlowerOrder;
	public boolean flowerRandomRowOffset = true;
	public int flowerSize;
	public Plant farthestPlant;
	public int flowerColor;
	public float plantFarY;
	/**
	 * Settings value last planted from, not the number planted; draw() replants when
	 * fs.flowerCount moves away from it.
	 */
	public int flowerCount;
	/**
	 * fs.maxDistance as it was before the last loadSettings(); applySettings() replants when it
	 * differs.
	 */
	public int oldMaxDistance;
	public float grassXDistance;
	public int particleCount;
	
	public boolean enableFlowerDraw = true;
	
	public boolean horizonFarthestFlower = true;
	
	public boolean rearranging = false;
	public boolean rearrangeSlideUp = false;
	public boolean rearrangeSlideDown = false;
	
	public boolean travelling;
	public boolean travellingStopping;	
	public long travelStartTime = 0;
	
	public int groundColor = 0xff225511;

	/**
	 * The helper supplies the image sets used by every load method and by initBackground(), so it
	 * must be registered before draw() reaches them.
	 */
	public void registerHelper(FlowerHelper h) {
		
		this.helper = h;
	}

	@Override
	public void start(Context c) {
		
		super.start(c);
		
		farZ = 1000;
	}
	
	@Override
	public void registerSettings(Settings s) {
		
		super.registerSettings(s);
		
		this.fs = (FlowerSettings)s;
	}
	
	@Override
	public void init(GL10 gl) {
		
		// Only the first call builds the ground square and sets the bird range, sprite classes and
		// sway level; fs must already be registered, since fs.swayLevel is written here.
		if (!initialized) {
			
			Log.d("flowers", "init");

			super.init(gl);
			
			ground = new Square(10, 10);
			
			// for flowers
			birdsMaxY = 1;
			birdsMinY = .5f;
			
			birdsNearZ = 15;
			birdsFarZ = 50;
			
			particleClass = Particle.class;
			backgroundClass = Background.class;
			
			initialized = true;
			
			fs.swayLevel = 80;
		} else {
			
			// a new GL context: the textures went with the old one, so every model loads again
			for (Plane p : drawables.getPlanes(Sprite.class)) p.texture = null;
			// With -1 in each, draw() reloads grass, particles, flowers and background in later
			// frames, subject to its usual counter and settings checks.
			flowerModels = grassModels = particleModels = backgroundModel = -1;
			super.init(gl);
		}
	}
	
	public void initParticles(GL10 gl) {
		
		emitParticles();
	}
	
	public void loadParticles(GL10 gl) {
		
		// Cleared while the planes are rebuilt so emitParticles() does nothing in between, and set
		// again before initParticles(), because that call would otherwise return early.
		particlesInitialized = false;
		particleModels = fs.particleModels;
		
		drawables.clear(gl, particleClass);
		
		Image[] imgs = helper.getParticleImages(fs.particleModels);
		
		for (int i = 0; i < imgs.length; i++) {
			
			drawables.add(particleClass, new Plane(gl, imgs[i], this));
		}
		
		setParticleSize();

		particlesInitialized = true;
		initParticles(gl);
	}
	
	public void emitParticles() {
		
		if (!particlesInitialized) return;
		
		removeSprites(particleClass);
		
		// Recorded even when no particle models exist, so draw() does not retry the emit every
		// frame for the same count.
		particleCount = fs.particleCount;
		
		if (drawables.getModelCount(particleClass) > 0) {
			
			synchronized (this) {
				
				for (int i = 0; i < fs.particleCount; i++) {
					
					try {
						
						// Each particle is built by reflection from particleClass; one that fails
						// to construct is logged and skipped, leaving fewer than fs.particleCount.
						Particle p = particleClass.newInstance();
						p.registerEngine(this);
						p.init();
						p.offset();
						
						sprites.add(p);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}				
			}
		}
	}
	
	public void plantFlowers() {
		
		if (!flowersInitialized) return;
		
		flowerCount = fs.flowerCount;
		flowerRowCount = fs.flowerRowCount;
		
		Log.d("flowers","plant flowers");
		
		removeSprites(Flower.class);

		int row = 0;
		int col = 0;
		// Grid side from the count, rounded down: 50 flowers give 7 rows and 7 columns, so 49 are
		// planted in grid mode.
		int rows = (int)Math.sqrt(fs.flowerCount);
		int cols = rows;
		
		// Column spacing for the grid layout; random mode does not read it, and fill mode replaces
		// it with 0.8 below.
		plantXDistance = (float)(1/(float)cols*aspect*0.415*2*1.8f);

		plantMaxDistance = getMaxDistance();

		randomFlowerOrder = fs.randomFlowerOrder;

		if (fs.randomFlowerOrder) {
			
			synchronized (this) {

				//generate flowers
				for (int i = 0; i < fs.flowerCount; i++) {

					Flower f = new Flower(this);
					f.init();

					// set the z to a float between the start and the max distance
					float z = -(rand.nextFloat()*plantMaxDistance+Math.abs(this.startZ));
					f.z = z;
					
					//make sure the first (top) plant is the front plant
					if (i == 0) {
						
						f.z = -Math.abs(this.startZ)-0.001f;
					}

					// Spreads flowers over the view width at this depth, which grows with -z, plus
					// one plane width, centred on realOffsetX; farther flowers scatter wider.
					f.x = realOffsetX+((rand.nextFloat()-.5f)*(-z*(aspect*HALF_VIEW*2)+f.plane.width));
					f.y = getY(0.09f, f.z, f.plane.height);

					f.swayOffset = rand.nextInt(1000);
					f.active = true;

					sprites.add(f);
				}
				
				Collections.sort(sprites);				
				
			} //END synchronized block
			
		} else {
			
			if (flowerFillScreen) {
				
				//fill the entire screen with flowers

				int flowerCount = 0;
				// Fill mode takes the row count from fs.flowerRowCount and the columns from the
				// view width; the local flowerCount shadows the field and is only logged.
				rows = fs.flowerRowCount;

				float curY = 0f;
				// yStep is chosen so that the row depths, which grow as 0, 1, 3, 6... steps, end
				// near plantMaxDistance.
				float yStep = findDistance(rows);
				plantXDistance = 0.8f;

				synchronized (this) {

					for (int i = 0; i < rows; i++) {

						// curY accumulates i*yStep, so each gap is one step wider than the last:
						// with yStep 0.5, rows lie 0, 0.5, 1.5 and 3 behind startZ.
						curY += i * yStep;
						col = 0;

						float rowOffset = 0f;

						while (true) {

							Flower f = new Flower(this);
							f.init();

							f.z = -(Math.abs(startZ) + curY);					    

							// One random shift per row, up to a plane width, so rows do not line
							// up; a draw of exactly 0 is drawn again for the next flower.
							if (flowerRandomRowOffset && rowOffset == 0f) {

								rowOffset = rand.nextFloat()*f.plane.width;
							}   

							// Columns start from the getX() edge, shifted back by the row offset
							// and by realOffsetX, and step 0.8 plane widths so neighbours overlap.
							f.x = -rowOffset+realOffsetX+(getX(0f, f.z, f.plane)-f.plane.width*.5f)+f.plane.width*plantXDistance*col;

							f.row = i;

							f.swayOffset = rand.nextInt(1000);
							f.active = true;

							col++;

							sprites.add(f);
							
							flowerCount++;

							// this is to guarantee that at least one model is added per row
							if (col == 1) {

								continue;
							}

							// The row ends at the first flower after the first one that
							// isVisible() rejects; that flower stays in the list.
							if (!isVisible(f)) {

								break;
							}							
						}
					}
					
					Collections.sort(sprites);
				}

				Log.d("flowers", "total flower count: "+flowerCount);					

			} else {
				
				float totZ = 0f;

				// In grid mode, totZ grows per flower by scale*dist, where scale is 0 in row 0, so
				// the front row shares one depth and later rows fan backward flower by flower.
				float dist = plantMaxDistance / rows;

				synchronized (this) {

					for (int i = 0; i < rows*cols; i++) {

						Flower f = new Flower(this);
						f.init();

						f.z = -(Math.abs(this.startZ)+totZ);

						float scale = row*2f/rows;


						// With 4 flowers (2x2), startZ 4 and plantMaxDistance 4, dist is 2 and the
						// flowers get z -4, -4, -4 and -6, since each z is set before totZ grows.
						totZ += scale*dist;

						// Columns are centred on zero and multiplied by f.z, so spacing widens
						// with depth, and the sign flips because z is negative.
						f.x = plantXDistance*(col-cols/2f)*f.z;

						f.row = row;

						f.swayOffset = rand.nextInt(1000);
						f.active = true;

						sprites.add(f);

						if (++col >= cols) {
							col = 0;

							row++;
						}        
					}
					
					Collections.sort(sprites);
				}
			}
		}
		
		// Cached for initFlowerDraw(), which puts the horizon at this plant's base.
		farthestPlant = getFarthest();
	}

	public void plantGrass() {
		
		if (!grassInitialized) return;
		
		Log.d("flowers", "planting grass");
		
		// removeSprites(Grass.class) runs only inside this branch, so with grass hidden, grass
		// planted earlier is left in sprites.
		if (fs.showGrass) {
			
			plantMaxDistance = getMaxDistance();
			
			int grassCount = 0;

			removeSprites(Grass.class);

			if (fs.grassRowCount > 0) {

				int rows = fs.grassRowCount;
				float curY = 0f;
				float yStep = findDistance(rows);

				// Zero means unset; 1 lays grass planes edge to edge.
				if (grassXDistance == 0) {

					grassXDistance = 1f;
				}
				
				synchronized (this) {

					// the rows get farther apart with each step back
					for (int row = 0; row < rows; row++) {

						curY += row * yStep;

						int col = 0;
						
						float startOffset = 0f;					
						
						while (true) {
					    
							Grass g = new Grass(this);
							g.init();

							g.z = -(Math.abs(startZ)+curY);
							g.generateRandomPlane();
							
							// Each row gets its own random start shift; unlike flowers, there is
							// no setting to turn it off.
							if (startOffset == 0f) {
								startOffset = rand.nextFloat()*g.plane.width;
							}

							// col++ sits inside the expression, so col is already 1 after the
							// first blade, and the check below lets that blade through without a
							// visibility test.
							g.x = -startOffset+realOffsetX+(getX(0f, g.z, g.plane)-g.plane.width*.5f)+g.plane.width*grassXDistance*col++;
							g.row = row;
							
							g.swayOffset = rand.nextInt(1000);
							g.active = true;
							
							sprites.add(g);

							grassCount++;
							
							if (col == 1) {
									   
								continue;
							}
							
							if (!isVisible(g)) {
						    	
						    	break;
						    }
						}
					}						
				}

				Log.d("flowers", "total grass count: "+grassCount);

			} else {

				// With no grass rows, a single grass sprite is placed just in front of startZ (z
				// -3.99 for startZ 4) at x 0.
				Grass g = new Grass(this);
				g.generateRandomPlane();
				g.z = -startZ + 0.01f;
				g.x = 0;

				synchronized (this) {

					sprites.add(g);
				}

			}
		} //END if showGrass
	}
	
	/**
	 * Returns the plant with the most negative z, the deepest one; ties keep the first in list
	 * order, and the result is null if sprites holds no Plant.
	 */
	public Plant getFarthest() {
		
		Plant farthest = null;
		
		synchronized (this) {
		
			for (Sprite s : sprites) {
			
				if (s instanceof Plant) {
				
					Plant p = (Plant)s;
					
					if (farthest == null) {
					
						farthest = p;
					}
					
					if (p.z < farthest.z) {
					
						farthest = p;
					}
				}
			}
		}
		
		return farthest;
	}
	
	/**
	 * Tries steps 0.1, 0.2 ... up to just under 5 and keeps the one whose total, the sum of i*step
	 * for i below rows, lands closest to plantMaxDistance. With 5 rows the total is 10*step, so a
	 * distance of 3 yields 0.3. A candidate must beat the starting total of 0, so with 0 or 1 row
	 * every total is 0 and the result is 0.
	 */
	public float findDistance(int rows) {
		
		float bestTotY = 0;
		float bestYStep = 0f;

		float curTotY = 0f;
		float curYStep = 0.1f;
		
		while (curYStep < 5f) {
		
			curTotY = 0f;
			
			for (int i = 0; i < rows; i++) {
				
				curTotY += i * curYStep;
			}
			
			// The strict comparison keeps the smaller step on ties.
			if (Math.abs(curTotY - plantMaxDistance) < Math.abs(bestTotY - plantMaxDistance)) {
			
				bestTotY = curTotY;
				bestYStep = curYStep;
			}
			
			curYStep += 0.1f;
		}
		
		return bestYStep;
	}
	
	/**
	 * Builds one backgroundClass sprite from the helper image, at the far planting depth and
	 * centred; any exception is logged and no sprite is added.
	 */
	public void initBackground() {
		
		// change the background model
		Image img = helper.getBackgroundImage(fs.backgroundModel);

		if (img != null) {
			
			try {
				
				removeSprites(backgroundClass);

				Background b = backgroundClass.newInstance();

				b.registerEngine(this);

				b.image = img;
				b.generateRandomPlane();

				// Reads the current plantMaxDistance, which the planting methods set.
				b.z = -plantMaxDistance;
				b.x = 0;
				b.y = 0;

				customInitBackground(b);
				
				synchronized (this) {

					sprites.add(b);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}			
	}
	
	/**
	 * Hook for subclasses, called before the background sprite is added to sprites.
	 */
	public void customInitBackground(Background b) {		
	}
	
	@Override
	public void setSize(GL10 gl, int w, int h) {
		
		Log.d("flowers", "set size");
		
		farZ = 1000f;
		
		super.setSize(gl, w, h);
		
		// After an orientation change, the square is shortened to 90% and raised by 10% of its new
		// height, then grass and flowers are replanted for the new view.
		if (orientationChanged) {

			square.setSize(square.width, square.height*.9f);
			square.y = square.height*.1f;

			plantGrass();
			plantFlowers();
		}
	}
	
	public void loadFlowers(GL10 gl) {
		
		flowersInitialized = false;
		
		drawables.clear(gl, Flower.class);
		
		Image[] imgs = helper.getFlowerImages(fs.flowerModels);
		
		for (int i = 0; i < imgs.length; i++) {
			
			int weight = 1;
			
			// A FlowerImage carries a weight that is passed along with its plane; other images go
			// in with weight 1.
			if (imgs[i] instanceof FlowerImage) {
				
				weight = ((FlowerImage)imgs[i]).weight;
			}
			
			drawables.add(Flower.class, new Plane(gl, imgs[i], this), weight);
		}
		
		// Set before planting, because plantFlowers() returns early while it is false;
		// setFlowerSize() may already plant once when row counts are set.
		flowersInitialized = true;
		
		setFlowerSize();
		
		plantGrass();
		plantFlowers();
		
		// Recorded so that draw() stops calling this until fs.flowerModels changes again.
		flowerModels = fs.flowerModels;
	}
	
	public void loadGrass(GL10 gl) {
		
		grassInitialized = false;
		
		drawables.clear(gl, Grass.class);
		
		Image[] imgs = helper.getGrassImages(fs.grassModels);
		
		for (int i = 0; i < imgs.length; i++) {
			
			drawables.add(Grass.class, new Plane(gl, imgs[i], this));
		}
		
		// Set before plantGrass(), which returns early while it is false.
		grassInitialized = true;
		
		plantGrass();
		setFlowerSize();

		grassModels = fs.grassModels;
	}
	
	public void loadBackground(GL10 gl) {
		
		drawables.clear(gl, backgroundClass);
		
		// change the background model
		Image img = helper.getBackgroundImage(fs.backgroundModel);
		
		if (img != null) {
		
		    Bitmap bmp = loadBitmap(img.resourceId, -2, Bitmap.Config.ARGB_4444);

		    drawables.add(backgroundClass, new Plane(gl, img, this));
  			    
		    bmp.recycle();
		
		    backgroundModel = fs.backgroundModel;

		    initBackground();
		    
		} else {
			
			// When the chosen model has no image, the background is turned off, which also stops
			// draw() from calling this again.
			fs.showBackground = false;
		}		
	}

	@Override
	public void tick() {
		
		super.tick();
			
		lastOffsetX = realOffsetX;
		
		if (travelling) {
			
			// Five seconds after a double tap, the nearest flower behind startZ is marked as front
			// once; travellingStopping prevents repeats.
			if (SystemClock.uptimeMillis() - this.travelStartTime > 5000) {
			
				if (!travellingStopping) {
					
					setFrontFlower();					
					this.travellingStopping = true;
				}
			}
		}

		if (rearranging) {
			
			// Advances the rearrange cycle by one step per tick until it clears rearranging.
			rearrangeFlowers();
		}
	}
	
	@Override
	public void draw(GL10 gl) {
		
		benchmark = true;
		this.maxBenchmarks = 100;
		
		// replant the grass
		if (counter > 4 && (grassModels != fs.grassModels)) {
			
			// Each kind waits for its own counter threshold (grass above 4, particles 5, flowers
			// 6, background 10) and reloads only when the loaded id differs from the setting.
			loadGrass(gl);
		}
		
		// load particles
		if (counter > 5 && fs.particleCount > 0 && (particleModels != fs.particleModels)) {

			loadParticles(gl);
		}
		
		// refresh particles count
		if (counter > 5 && particlesInitialized && particleCount != fs.particleCount) {
		
			// Re-emits when only the count has changed; a change of particle models goes through
			// loadParticles() above instead.
			emitParticles();
		}
		
		if (counter > 6 && (flowerModels != fs.flowerModels)) {
			
			loadFlowers(gl);
		}
		
		// replant when the flower counts have changed
		if (counter > 6 && this.flowersInitialized && (flowerRowCount != fs.flowerRowCount || this.flowerCount != fs.flowerCount)) {

			// Covers count changes made without a model change, since loadFlowers() plants on its
			// own.
			plantFlowers();
		}
		
		if (counter > 10 && fs.showBackground && fs.backgroundModel != backgroundModel) {
			
			loadBackground(gl);
		}

		// Horizon, ground level and tint are worked out before any drawing, so every layer uses
		// this frame's values.
		initFlowerDraw();
		
		// Cleared on every frame before super.draw(gl); the layers below are drawn here only when
		// enableFlowerDraw is set.
		enableLandscapeDraw = false;
		super.draw(gl);
		
		if (enableFlowerDraw) {
			
			drawInit(gl);
	
			drawSky(gl);
			
			drawSun(gl);    
	
			drawClouds(gl);
	
			if (drawGround) {
				
				drawGround(gl);  
			}
	
			drawSprites(gl);
		}
	}
	
	public void customDraw(GL10 gl, Sprite s) {		
	}

	public void initFlowerDraw() {
		
		// For example, groundAngle 50 gives 0.5*0.5 = 0.25.
		plantFarY = fs.groundAngle/100f*maxHorizonLevel;

    	float diff = maxGroundLevel - minGroundLevel;		
    	// fs.groundLevel 0..100 maps onto minGroundLevel..maxGroundLevel: 50 gives 0.3*0.5 - 0.3 =
    	// -0.15.
    	groundLevel = diff*(fs.groundLevel/100f);
    	groundLevel+=minGroundLevel;

		if (horizonFarthestFlower) {
			
			if (farthestPlant != null) {
			
				// The horizon sits at the base of the farthest plant, its centre height minus half
				// its plane, as a fraction of the view at its depth.
				float farY = getPlantY(farthestPlant);
				farY-=(farthestPlant.plane.height*0.5f);
				horizonLevel = getYPercent(farY, farthestPlant.z);
				
			} else {
				
				horizonLevel = 0;
			}
			
		} else {

			// Otherwise the horizon is the ground height at the far end of the planting range.
			horizonLevel = getYPercent(getPlantY(-this.startZ - plantMaxDistance), -this.startZ - plantMaxDistance);			
		}

		// Birds keep at least 0.2 of the view above the horizon.
		birdsMinY = horizonLevel + 0.2f;
			
		flowerColor = dayFader.interval.getColor();
		
		if (fs.silhouette) {
			
			flowerColor = Color.BLACK;
			
		} else {
		
			// lighten the flowers during the day, most at noon
			if (timer > 6*HOUR && timer < 18*HOUR) {
	
				// fromNoon is 0 at noon and 6 hours at the window edges; at 9h, percent is 3/12 =
				// 0.25, so the blend weight stays between 0 and 0.5.
				int fromNoon = Math.abs(timer-12*HOUR);
				float percent = (float)fromNoon/(12*HOUR);
				flowerColor = Util.colorTransition(Color.WHITE, flowerColor, percent);
			}
	
			float factor = 0.7f;
			// A fixed 0.7 blend with white, applied on top of the daytime one.
			flowerColor = Util.colorTransition(Color.WHITE, flowerColor, factor);
		}
		
		square.z = -10;

		float modifier = 1-horizonLevel;
			
		// A negative horizon would push the modifier above 1, so the square height is capped at 10
		// units.
		if (modifier > 1) {
			
			modifier = 1;
		}

		// With horizonLevel 0.3 the square is 10*aspect wide and 7 high, placed by getY at the
		// horizon fraction at depth -10.
		square.setSize(aspect*10, 10*(modifier));
		square.y = getY(horizonLevel, square.z, square.height);
	}

	/**
	 * Marks the nearest flower lying behind startZ as frontPlant, which spares it from
	 * removeCloseFlowers(); when there is no such flower, nothing changes.
	 */
	public void setFrontFlower() {

		Flower front = null;
		
		for (Sprite s : sprites) {

			if (s instanceof Flower) {
			
				Flower f = (Flower)s;
			
				// Only flowers behind startZ are candidates, so the one planted just behind it, at
				// -startZ-0.001, is the nearest of them.
				if (Math.abs(f.z) > Math.abs(startZ)) {

					if (front == null) front = f;   

					if (Math.abs(f.z) < Math.abs(front.z)) {
						
						front = f; 
					}
				}
			}
		}
		
		if (front != null) {
			
			front.frontPlant = true;
		}
	}
	
	/**
	 * Flowers that have come closer than startZ, except the front plant, are sent back to a depth
	 * between startZ plus half and startZ plus all of plantMaxDistance; their fade restarts at 0
	 * with a step of 0.05.
	 */
	public void removeCloseFlowers() {
		
		for (Sprite s : sprites) {

			if (s instanceof Flower) {
				if (!((Plant)s).frontPlant) {
					if (Math.abs(s.z) < Math.abs(startZ)) {
						
						float newz = Math.abs(startZ) + ((rand.nextFloat()*0.5f+0.5f)*Math.abs(plantMaxDistance));
						s.z = -newz;
						s.fade = 0f;
						s.fadeStep = 0.05f;
					}
				}
			}
		}
	}
	
	/**
	 * A two-phase cycle driven from tick(). The first call only sets every flower sliding with
	 * slideDir = flowerSlideSpeed and returns. Later calls wait until no flower has a non-zero
	 * slideDir; this method never zeroes slideDir itself. After the down phase, flowers are
	 * replanted and slide back from slide 1 at the negative speed; once that phase settles,
	 * rearranging is cleared.
	 */
	public void rearrangeFlowers() {
		
		if (!rearranging) {

			rearranging = true;
		    rearrangeSlideDown = true;
		    rearrangeSlideUp = false;

			synchronized (this) {
				
				for (Sprite s : sprites) {

					if (s instanceof Flower) {

						((Flower)s).slideDir = flowerSlideSpeed;
					}
				}
			}

			return;
		}

		boolean isSliding = false;			

		synchronized (this) {
		
			for (Sprite s : sprites) {

				if (s instanceof Flower) {

					if (((Flower)s).slideDir != 0) {

						isSliding = true;
						
					} else if (rearrangeSlideDown) {

						// During the down phase, a flower that has stopped is set inactive while
						// others still move.
						s.active = false;
					}
				}
			}
		}
		
		if (!isSliding) {

			if (rearrangeSlideDown) {
				
				// The slide-up values below are set on the flowers present after replanting.
				plantFlowers();

				rearrangeSlideDown = false;
				rearrangeSlideUp = true;

				synchronized (this) {
					
					for (Sprite s : sprites) {

						if (s instanceof Flower) {

							((Flower)s).slide = 1f;
							((Flower)s).slideDir = -flowerSlideSpeed;
						}
					}
				}    			

				synchronized (this) {
				
					Collections.sort(sprites);
				}
				
			} else {

				rearranging = false;
			}
		}		
	}
	
	public void drawGround(GL10 gl) {

		// Ground quad at depth 10: as wide as the view there, with horizonLevel of the view
		// height, positioned by getY with fraction 0.
		ground.setSize(aspect*10*2*HALF_VIEW, horizonLevel*10*HALF_VIEW*2);

		float y = getY(0, 10, ground.height);

		// load The identity matrix
		gl.glLoadIdentity();

		gl.glTranslatef(0, y, -10);

		// Multiplying by flowerColor gives the ground the same day tint as the plants.
		ground.setColor(Util.colorMultiply(groundColor, flowerColor));
		ground.draw(gl);		
	}
	
	public float getFlowerY(Flower flower) {

		return getPlantY(flower);
	}
	
	/**
	 * Centre height that puts the sprite's base on the ground at its depth.
	 */
	public float getPlantY(Sprite f) {
		
		float groundY = getPlantY(f.z);
		return groundY + (f.plane.height*0.5f);
	}

	/**
	 * Linear ground height between startZ (zPerc 1, near ground) and startZ + plantMaxDistance
	 * (zPerc 0, far ground raised by the angle term). With startZ 4 and distance 2, z = -5 gives
	 * zPerc 0.5, halfway; depths outside the range extrapolate.
	 */
	public float getPlantY(float z) {
		
		float farGroundY = getY(groundLevel+(fs.groundAngle/100f*maxHorizonLevel), -plantMaxDistance-startZ, 0);
		float nearGroundY = getY(groundLevel, startZ, 0);
		
		float zPerc = (Math.abs(z) - startZ) / plantMaxDistance;
		
		zPerc = 1-zPerc;
		
		return ((nearGroundY - farGroundY) * zPerc) + farGroundY;
		
	}
	
	public Flower getMostRight(int row) {
	
		return (Flower)getMostRight(Flower.class, row);
	}

	public Flower getMostLeft(int row) {

		return (Flower)getMostLeft(Flower.class, row);
	}

	/**
	 * Finds the active sprite of class c in the given row with the largest x; null when there is
	 * none, and ties keep the first. The result is cast to Plant, so c must name a Plant type.
	 */
	public Plant getMostRight(Class<? extends Sprite> c, int row) {		
	
		Plant mostRight = null;
		
		for (Sprite s : sprites) {

			// look for active sprites of the given class
			if (s != null && s.active && c.isInstance(s)) {

				Plant f = (Plant)s;

				if (f.row == row) {
					
					if (mostRight == null) {
					
						mostRight = f;
					}
					
					if (f.x > mostRight.x) {
					
						mostRight = f;
					}
				}				
			}
		}
		
		return mostRight;
	}

	/**
	 * Mirror of getMostRight, picking the smallest x.
	 */
	public Plant getMostLeft(Class<? extends Sprite> c, int row) {

		Plant mostLeft = null;
		
		for (Sprite s : sprites) {

			// look for active sprites of the given class
			if (s != null && s.active && c.isInstance(s)) {

				Plant f = (Plant)s;

				if (f.row == row) {
		
					if (mostLeft == null) {
					
						mostLeft = f;
					}
					
					if (f.x < mostLeft.x) {
					
						mostLeft = f;
					}
				}				
			}
		}
		
		return mostLeft;
	}  
	
	/**
	 * Unlike getMostRight and getMostLeft, this also counts inactive flowers; a positive direction
	 * picks the rightmost, anything else the leftmost.
	 */
	public Flower getFarthest(int row, int direction) {
		
		Flower f = null;
		
		for (Sprite s : sprites) {

			if (s instanceof Flower && ((Flower)s).row == row) {
								
				if (f == null) {
					
					f = (Flower)s;
				}
				
				if (direction > 0) {
					
					if (s.x > f.x) {
						
						f = (Flower)s;
					}
					
				} else {
					
					if (s.x < f.x) {
					
						f = (Flower)s;
					}
				}
			}
		}
		
		return f;
	}
	
	@Override
	public void loadSettings() {
		
		Log.d("flowers", "load settings");
		
		// Taken before super.loadSettings(), so applySettings() can compare it with fs.maxDistance
		// afterwards.
		oldMaxDistance = fs.maxDistance;
		
		super.loadSettings();
	}
	
	@Override
	public void applySettings() {
		
		// Settings that arrive before init(gl) are not applied here.
		if (!initialized) return;
		
		Log.d("flowers", "apply settings");
		
		super.applySettings();
		
		// Each check compares the applied value with fs and acts on a difference; setFlowerSize()
		// also replants.
		if (fs.flowerSize != flowerSize) {

			setFlowerSize();
		}
		
		if (fs.particleSize != particleSize) {

			setParticleSize();
		}
		
		if (randomFlowerOrder != fs.randomFlowerOrder || oldMaxDistance != fs.maxDistance) {

			plantFlowers();
		}		
		
		if (groundAngle != fs.groundAngle) {

			// Only copies the value; initFlowerDraw() reads fs.groundAngle directly every frame.
			setGroundAngle();
		}
	}
	
	public void setGroundAngle() {
		
		groundAngle = fs.groundAngle;
	}

	@Override
	public void setOffset(float xOffset, float yOffset) {
		
		if (!fs.swipeScroll) {
			
			// With swipe scrolling off, the launcher offset drives the scene: xOffset 0.5 at
			// scrollSpeed 100 gives 2.5, and the vertical offset is dropped.
			super.setOffset(xOffset * 5 * (fs.scrollSpeed/100f), 0);
		}
	}
	
	@Override
	public void swipe(float x, float y) {
		
		if (fs.swipeScroll) {
			
			// Swipe distance is clamped to ±300, so one swipe moves offsetX by at most 0.5*5 = 2.5
			// at scrollSpeed 100; a positive x lowers offsetX.
			if (x > 300) x = 300;
			if (x < -300) x = -300;
							
			offsetX-=(x/600f)*5*(fs.scrollSpeed/100f);
		}
	}
	
	@Override
	public void doubleTap(float x, float y) {
		
		super.doubleTap(x, y);
		
		// Starts the five-second travel period checked in tick().
		travelStartTime = SystemClock.uptimeMillis();
		this.travelling = true;
	}
		
	@Override
	public boolean isVisible(float x, float y, float z, float width, float height) {
		
		// Tests against the current realOffsetX; y and height play no part in the test.
		return isVisible(x, y, z, width, height, realOffsetX, 0);
	}

	@Override
	public boolean isVisible(float x, float y, float z, float width, float height, float offsx, float offsy) {
		
		// visible when in front of the camera and horizontally inside the view
		if (z < 0) { 

			// The view half-width at depth z is -z*aspect*0.5: with z -4 and aspect 0.5, a sprite
			// counts as visible when it overlaps x from -1 to 1 after the offset. Sprites at z 0
			// or above are never visible.
			if (x - offsx + width*0.5f > aspect*z*0.5f) {

				if (x - offsx - width*0.5f < -z*aspect*0.5f) {

					return true;
				}
			}
		}
		
		return false;
	}
	
	public float getMaxDistance() {
		
		// The resource value is read in thousandths and scaled by fs.maxDistance as a percentage:
		// a resource of 8000 with setting 50 gives 4.
		return (Math.abs(context.getResources().getInteger(R.integer.MaxDistance)) / 1000f) * (fs.maxDistance / 100f);
	}
	
	/**
	 * Fraction of y between the view's bottom (0) and top (1) at depth z, linear in between.
	 */
	public float getYPercent(float y, float z) {
		
		float top = getY(1, z, 0);
		float bottom = getY(0, z, 0);

		float distance = top - bottom;			
		y -= bottom;
		
		return y / distance;
	}
	
	public void setFlowerSize() {
		
		synchronized (this) {
	    	
	    	Plane[] planes = drawables.getPlanes(Plant.class);
	    	
	    	// fs.flowerSize 50 gives 0.5 + 2 = 2.5 times the original size.
	    	for (Plane p : planes) {

				// scale from 50% up to 450% of the original size
				p.setSize(p.origWidth*.5f+ (p.origWidth*4f)*(fs.flowerSize/100f), p.origHeight*.5f + (p.origHeight*4f)*(fs.flowerSize/100f));
	    	}
	    	
			// Resizing changes plane widths, so rows are replanted whenever either row count is
			// set.
			if (fs.flowerRowCount > 0 || fs.grassRowCount > 0) {
			
				plantGrass();
				plantFlowers();
			}
			
			// Recorded so that applySettings() resizes only when the setting moves.
			flowerSize = fs.flowerSize;
		}
	}
	
	public void setParticleSize() {
		
		synchronized (this) {
			
			particleSize = fs.particleSize;

	    	Plane[] planes = drawables.getPlanes(Particle.class);
	    	
	    	// fs.particleSize 50 gives 0.5 + 1 = 1.5 times the original size.
	    	for (Plane p : planes) {

				// scale from 50% up to 250% of the original size
				p.setSize(p.origWidth*.5f + (p.origWidth*2f)*(particleSize/100f), p.origHeight*.5f + (p.origHeight*2f)*(particleSize/100f));
	    	}
		}
	}
}
