package com.fenrovo.landscapewallpaper;

import android.graphics.Color;

import com.fenrovo.opengl.Image;
import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Settings;
import com.fenrovo.opengl.Square;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

/**
 * The landscape under the sprites: the sky in the colour of the hour, the sun by day and drifting
 * clouds, all lit by the time of day.
 */
public class LandscapeEngine extends OpenGLEngine {

	public static final int HOUR = 60 * 60 * 1000;
	
	// night, dawn, morning, afternoon, dusk, evening
	public static final int[] TIMES = { 0, 5 * HOUR, 7 * HOUR, 9 * HOUR, 17 * HOUR, 19 * HOUR, 21 * HOUR };
	/**
	 * Index by index with TIMES; from 21:00 to midnight the fade is from a colour to itself, so it
	 * holds steady.
	 */
	public static final int[] SKY_COLORS = { 0xff0a1030, 0xff0a1030, 0xfff0a070, 0xff6aa8e8, 0xff6aa8e8, 0xffe07050, 0xff0a1030 };
	public static final int[] LIGHT_COLORS = { 0xff303850, 0xff303850, 0xffffc0a0, 0xffffffff, 0xffffffff, 0xffffa080, 0xff303850 };
	
	public LandscapeSettings ls;
	
	public Square square;
	public Plane sun;
	public Plane clouds;
	
	public float horizonLevel;
	
	/** Milliseconds since local midnight. */
	public int timer;
	public Fader skyFader = new Fader(TIMES, SKY_COLORS);
	public Fader dayFader = new Fader(TIMES, LIGHT_COLORS);
	
	public boolean enableLandscapeDraw = true;
	
	public float birdsMaxY;
	public float birdsMinY;
	public float birdsNearZ;
	public float birdsFarZ;
	
	@Override
	public void registerSettings(Settings s) {
		super.registerSettings(s);
		ls = (LandscapeSettings)s;
	}
	
	@Override
	public void init(GL10 gl) {
		super.init(gl);
		
		square = new Square(10, 10);
		square.z = -10;
		sun = new Plane(gl, new Image(0, 0, R.drawable.sun, 1.2f, 1.2f), this);
		clouds = new Plane(gl, new Image(0, 0, R.drawable.clouds2, 6f, 1.5f), this);
	}
	
	@Override
	public void tick() {
		super.tick();
		
		Calendar now = Calendar.getInstance();
		// 13:30:15.250 gives 48615250 milliseconds.
		timer = ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND)) * 1000 + now.get(Calendar.MILLISECOND);
		skyFader.update(timer);
		dayFader.update(timer);
	}
	
	@Override
	public void draw(GL10 gl) {
		super.draw(gl);
		
		if (enableLandscapeDraw) {
			// Drawn back to front, since the depth test is off: sky, sun, clouds, then the
			// sprites.
			drawInit(gl);
			drawSky(gl);
			drawSun(gl);
			drawClouds(gl);
			drawSprites(gl);
		}
	}
	
	public void drawSky(GL10 gl) {
		gl.glLoadIdentity();
		gl.glTranslatef(0, square.y, square.z);
		square.setColor(skyFader.interval.getColor());
		square.draw(gl);
	}
	
	/**
	 * The sun rises from the horizon at 6:00, is highest at 12:00 and sets at 18:00, crossing the
	 * sky from left to right.
	 */
	public void drawSun(GL10 gl) {
		// Outside 6:00 to 18:00, ends excluded, there is no sun at all.
		if (timer <= 6 * HOUR || timer >= 18 * HOUR) return;
		
		// day runs from 0 to 1; at 12:00 it is 0.5, the sine is 1 and the sun is at 0.85 of the
		// view's height.
		float day = (timer - 6 * HOUR) / (12f * HOUR);
		float z = -9;
		float percent = horizonLevel + (0.85f - horizonLevel) * (float)Math.sin(Math.PI * day);
		
		gl.glLoadIdentity();
		// The sun crosses from 0.2 to 0.8 of the view's width.
		gl.glTranslatef(getX(0.2f + 0.6f * day, z, 0), getY(percent, z, 0), z);
		sun.setColor(Color.WHITE);
		sun.alpha = 1;
		sun.draw(gl);
	}
	
	/**
	 * The clouds drift sideways above the horizon, across the view and in again from the left,
	 * tinted by the light of the hour.
	 */
	public void drawClouds(GL10 gl) {
		float z = -9;
		// The span is the view's width at this depth plus one cloud width, so the clouds leave the
		// view completely before coming back.
		float span = getX(1, z, 0) * 2 + clouds.width;
		// 0.2 units per second of uptime, wrapped into -span/2..span/2.
		float x = (float)((millis * 0.0002) % span) - span * 0.5f;
		
		gl.glLoadIdentity();
		gl.glTranslatef(x, getY(horizonLevel + 0.2f, z, clouds.height), z);
		clouds.setColor(dayFader.interval.getColor());
		clouds.alpha = 1;
		clouds.draw(gl);
	}
}
