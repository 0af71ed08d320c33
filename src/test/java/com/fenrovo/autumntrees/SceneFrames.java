package com.fenrovo.autumntrees;

import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.fenrovo.flowers.Flower;
import com.fenrovo.flowers.Grass;
import com.fenrovo.flowers.Particle;
import com.fenrovo.opengl.GLRenderer;
import com.fenrovo.opengl.GLView;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;
import com.fenrovo.stubs.StubGL10;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Plays the GL thread's part for a renderer with the stand-in GL10: surface created, surface
 * changed, then frames 16 ms apart on the clock.
 */
public class SceneFrames {

	public StubGL10 stub = new StubGL10();
	public GLRenderer renderer;
	public FinalEngine engine;
	
	public SceneFrames(GLRenderer renderer) {
		this.renderer = renderer;
		// The cast holds because open starts the view with FinalEngine.class.
		engine = (FinalEngine)renderer.engine;
	}
	
	/** A FinalEngine made, started and loaded by a GL view, as the settings screen does. */
	public static SceneFrames open() {
		GLView view = new GLView(RuntimeEnvironment.getApplication());
		view.start(FinalEngine.class);
		return new SceneFrames(view.renderer);
	}
	
	/** Sets the default time zone so that local time is now the given hour. */
	public static void atHour(float hour) {
		long day = 24 * 3600000L;
		long utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() % day;
		// Local time minus UTC, wrapped into -12 h .. +12 h. For example, hour 1 at 23:00 UTC
		// gives (1 - 23 + 24 + 12) % 24 - 12 = +2 h.
		long offset = ((long)(hour * 3600000) - utc + day + day / 2) % day - day / 2;
		TimeZone.setDefault(new SimpleTimeZone((int)offset, "test"));
	}
	
	/** A phone-sized portrait surface, and enough frames for every model to load. */
	public SceneFrames start() {
		surface(1080, 1920);
		return frames(15);
	}
	
	public SceneFrames surface(int width, int height) {
		renderer.onSurfaceCreated(stub.gl, null);
		renderer.onSurfaceChanged(stub.gl, width, height);
		return this;
	}
	
	/** Draws the frames; the stand-in keeps the calls of the last one only. */
	public SceneFrames frames(int n) {
		for (int i = 0; i < n; i++) {
			// Robolectric's sleep advances its clock without waiting, so the engine sees exactly
			// 16 ms per frame.
			SystemClock.sleep(16);
			// Tests that read calls must do so before the next frames call.
			stub.calls.clear();
			renderer.onDrawFrame(stub.gl);
		}
		return this;
	}
	
	public int count(Class<?> c) {
		int n = 0;
		for (Sprite s : engine.sprites) {
			// Counts active sprites only; sprites() returns inactive ones too.
			if (c.isInstance(s) && s.active) n++;
		}
		return n;
	}
	
	public <T> List<T> sprites(Class<T> c) {
		List<T> found = new ArrayList<T>();
		for (Sprite s : engine.sprites) {
			if (c.isInstance(s)) found.add(c.cast(s));
		}
		return found;
	}
	
	public Set<Plane> planes(Class<? extends Sprite> c) {
		Set<Plane> planes = new HashSet<Plane>();
		// Distinct planes, so the size is the number of models in use.
		for (Sprite s : sprites(c)) planes.add(s.plane);
		return planes;
	}
	
	/** What the last frame drew. */
	public String describe() {
		FinalHelper helper = (FinalHelper)engine.helper;
		Class<?> particles = engine.particleClass;
		// timer is milliseconds of the local day: / 3600000 gives hours and / 60000 % 60 gives
		// minutes. "up" is this description's own 06:00 to 18:00 rule.
		return String.format("frame %d, surface %dx%d, local time %02d:%02d%n", engine.counter, engine.width, engine.height, engine.timer / 3600000, engine.timer / 60000 % 60)
			+ String.format("sky colour #%08X, sun %s, clouds, ground%n", engine.skyFader.interval.getColor(), engine.timer > 6 * 3600000 && engine.timer < 18 * 3600000 ? "up" : "down")
			+ "backdrop: " + helper.getBackgroundStrings()[engine.backgroundModel] + "\n"
			+ "grass tufts: " + count(Grass.class) + "\n"
			+ "flowers: " + count(Flower.class) + " of " + planes(Flower.class).size() + " models (" + helper.getFlowerStrings()[engine.flowerModels] + ")\n"
			+ "particles: " + count(Particle.class) + " " + particles.getSimpleName() + " (" + helper.getParticleStrings()[engine.particleModels] + ")\n"
			+ "tree: " + helper.getTreeStrings()[engine.treeModel] + "\n"
			+ "quads drawn: " + stub.count("glDrawArrays") + ", textures live: " + stub.liveTextures.size() + "\n";
	}
}
