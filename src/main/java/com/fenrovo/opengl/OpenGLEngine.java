package com.fenrovo.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The base engine that the renderer drives on the GL thread: init when the surface is created,
 * setSize when it changes, then tick and draw for each frame. The sprite list is walked and changed
 * under the engine's own monitor.
 */
public class OpenGLEngine {

	/** The nominal frame that motion per tick is written for. */
	public static final float FRAME_MILLIS = 1000f / 60f;
	
	/** Half the view's height at depth 1: tan(22.5 degrees), for a 45 degree field of view. */
	public static final float HALF_VIEW = 0.415f;
	
	/** The share of the distance to offsetX that realOffsetX covers per nominal frame. */
	public static final float OFFSET_EASING = 0.1f;
	
	/**
	 * Set in start, and needed before any bitmap is loaded.
	 */
	public Context context;
	public Settings settings;
	
	public List<Sprite> sprites = new ArrayList<Sprite>();
	public Drawables drawables = new Drawables();
	public Random rand = new Random();
	
	public int width;
	public int height;
	public float aspect = 1;
	/**
	 * The far clip plane; read only when setSize builds the projection, so a change shows after
	 * the next resize.
	 */
	public float farZ = 100;
	
	/**
	 * offsetX is where the view should be; realOffsetX is where it is drawn, easing towards
	 * offsetX each tick.
	 */
	public float offsetX;
	public float realOffsetX;
	
	public long millis;
	public float tf = 1;
	public int counter;
	
	public boolean initialized;
	public boolean orientationChanged;
	
	public boolean benchmark;
	public int maxBenchmarks;
	public long benchmarkStart;
	
	public void start(Context c) {
		context = c;
	}
	
	public void registerSettings(Settings s) {
		settings = s;
	}
	
	/**
	 * Re-reads the settings from their store.
	 */
	public void loadSettings() {
		// registerSettings must have run first, or settings is null here.
		settings.load();
	}
	
	/**
	 * Brings the scene in line with newly loaded settings; the engines above extend it.
	 */
	public void applySettings() {
	}
	
	public void init(GL10 gl) {
		initialized = true;
	}
	
	public void setSize(GL10 gl, int w, int h) {
		// True only when the view flips between landscape and portrait; the first call, with width
		// still 0, never counts.
		orientationChanged = width != 0 && (w > h) != (width > height);
		width = w;
		height = h;
		// 1080 by 1920 pixels gives an aspect of 0.5625.
		aspect = w / (float)h;
		
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45f, aspect, 0.1f, farZ);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}
	
	public void tick() {
		long now = SystemClock.uptimeMillis();
		// The first tick counts as one nominal frame; 33 ms since the last tick gives a tf of
		// about 2.
		tf = millis == 0 ? 1 : (now - millis) / FRAME_MILLIS;
		millis = now;
		
		// With offsetX 1, realOffsetX 0 and tf 1 the view moves to 0.1; the min stops it
		// overshooting once tf reaches 10.
		realOffsetX += (offsetX - realOffsetX) * Math.min(1f, OFFSET_EASING * tf);
		// close enough counts as arrived, so that a still view is told apart from a moving one
		if (Math.abs(offsetX - realOffsetX) < 0.001f) realOffsetX = offsetX;
		
		// The renderer already holds this monitor; the lock is reentrant, and it also guards calls
		// made from elsewhere.
		synchronized (this) {
			for (Sprite s : sprites) {
				s.tick();
			}
			// depths change as sprites move, so the draw order is restored each frame
			Collections.sort(sprites);
		}
	}
	
	/**
	 * Counts the frame, and with benchmark on logs the average frame length over the first
	 * maxBenchmarks frames. The engines above draw the scene.
	 */
	public void draw(GL10 gl) {
		counter++;
		
		// Averages the maxBenchmarks - 1 intervals between the first counted frame and the last.
		if (benchmark && counter == 1) benchmarkStart = millis;
		if (benchmark && counter == maxBenchmarks) {
			Log.d("opengl", "average frame: " + (millis - benchmarkStart) / (float)(maxBenchmarks - 1) + " ms");
		}
	}
	
	public void drawInit(GL10 gl) {
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		// sprites are drawn in depth order, so the depth buffer stays off
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE as source factor expects colours already multiplied by their alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
	
	public void drawSprites(GL10 gl) {
		synchronized (this) {
			for (Sprite s : sprites) {
				// Inactive sprites stay in the list and keep ticking but are not drawn.
				if (s.active) s.draw(gl);
			}
		}
	}
	
	public void removeSprites(Class<? extends Sprite> c) {
		synchronized (this) {
			for (Iterator<Sprite> it = sprites.iterator(); it.hasNext();) {
				// Removes instances of subclasses too.
				if (c.isInstance(it.next())) it.remove();
			}
		}
	}
	
	public boolean isVisible(Sprite s) {
		return isVisible(s.x, s.y, s.z, s.plane.width, s.plane.height);
	}
	
	public boolean isVisible(float x, float y, float z, float width, float height) {
		return isVisible(x, y, z, width, height, realOffsetX, 0);
	}
	
	/**
	 * True when the quad lies in front of the camera and overlaps the view at its depth, the view
	 * being moved by the given offsets.
	 */
	public boolean isVisible(float x, float y, float z, float width, float height, float offsx, float offsy) {
		// At z -10 the half height is 4.15, and with aspect 0.5625 the half width is about 2.33.
		float halfHeight = -z * HALF_VIEW;
		
		// Only quads in front of the camera, z below 0, can count as visible.
		return z < 0 && Math.abs(x - offsx) < halfHeight * aspect + width * 0.5f && Math.abs(y - offsy) < halfHeight + height * 0.5f;
	}
	
	/**
	 * The centre x of a quad of the given width at depth z whose left edge lies at the given
	 * fraction of the view's width (0 left, 1 right), the view unscrolled.
	 */
	public float getX(float percent, float z, float width) {
		// At z -10, aspect 1 and width 0, percent 0 gives -4.15, 0.5 gives 0 and 1 gives 4.15.
		return (percent * 2 - 1) * Math.abs(z) * HALF_VIEW * aspect + width * 0.5f;
	}
	
	public float getX(float percent, float z, Plane plane) {
		return getX(percent, z, plane.width);
	}
	
	/**
	 * The centre y of a quad of the given height at depth z whose bottom edge lies at the given
	 * fraction of the view's height (0 bottom, 1 top).
	 */
	public float getY(float percent, float z, float height) {
		return (percent * 2 - 1) * Math.abs(z) * HALF_VIEW + height * 0.5f;
	}
	
	/**
	 * Decodes a drawable resource unscaled in the given config; a sample size above 1 shrinks it by
	 * that factor.
	 */
	public Bitmap loadBitmap(int resourceId, int sampleSize, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		// Keeps the bitmap at its stored pixel size whatever the screen density.
		options.inScaled = false;
		if (sampleSize > 1) options.inSampleSize = sampleSize;
		
		return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
	}
	
	public void clearTexture(GL10 gl, int[] texture) {
		gl.glDeleteTextures(1, texture, 0);
	}
	
	/**
	 * Where the view should scroll to; realOffsetX follows it over the next ticks.
	 */
	public void setOffset(float x, float y) {
		// y is ignored; the view scrolls only sideways.
		offsetX = x;
	}
	
	/** A fling over the view, x and y the finger's travel in pixels; the engines above use it. */
	public void swipe(float x, float y) {
	}
	
	/** A double tap on the view at x, y in pixels; the engines above use it. */
	public void doubleTap(float x, float y) {
	}
}
