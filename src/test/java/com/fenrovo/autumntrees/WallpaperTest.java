/*
 * Drives wallpaper engines made by the FinalWallpaper service through the calls the system makes,
 * and checks what reaches each engine and its GL view. Every test builds a fresh engine with
 * create(), then runs frames through SceneFrames over the view's renderer. The tests cover how the
 * engine is wired and how it handles visibility, destroy, home-screen offsets, touch gestures, and
 * a setting saved on the settings screen reaching the running wallpaper.
 */
package com.fenrovo.autumntrees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.internal.view.BaseSurfaceHolder;
import com.fenrovo.glwallpaper.GLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The live wallpaper as the system runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * JUnit makes a new instance for each test method, so the engineClass change in one test does
	 * not carry into the others.
	 */
	GLWallpaperService service = Robolectric.buildService(FinalWallpaper.class).create().get();
	
	GLWallpaperService.GLEngine create() {
		GLWallpaperService.GLEngine w = (GLWallpaperService.GLEngine)service.onCreateEngine();
		// onCreate gets the engine's own surface holder, as it would from the system, before any
		// test touches the view.
		w.onCreate(w.getSurfaceHolder());
		return w;
	}
	
	/**
	 * Event time is downTime plus time, so every event of one stroke shares its downTime; y is
	 * fixed at 500 and metaState at 0.
	 */
	static MotionEvent touch(long downTime, long time, int action, float x) {
		return MotionEvent.obtain(downTime, downTime + time, action, x, 500, 0);
	}
	
	@Test
	public void itRunsFinalEngineOnTheWallpapersSurface() {
		GLWallpaperService.GLEngine w = create();
		
		assertTrue(w.engine instanceof FinalEngine);
		assertSame(service, w.engine.context);
		assertSame(w.engine, w.glview.renderer.engine);
		assertSame(w.getSurfaceHolder(), w.glview.getHolder());
		assertTrue(((BaseSurfaceHolder)w.getSurfaceHolder()).mCallbacks.contains(w.glview));
		// With the settings as loaded here, the flower count is 16.
		assertEquals(16, ((FinalEngine)w.engine).fs.flowerCount);
		assertTrue(new SceneFrames(w.glview.renderer).start().count(FinalEngine.Tree.class) == 1);
	}
	
	@Test
	public void visibilityPausesAndResumesAndDestroyLetsGo() throws Exception {
		GLWallpaperService.GLEngine w = create();
		GLWallpaperService.GLEngine.WallpaperGLView view = w.glview;
		final StringBuilder calls = new StringBuilder();
		// The view is swapped for one that only records its calls, so visibility changes are
		// checked without pausing a real GL thread.
		w.glview = w.new WallpaperGLView() {
			@Override
			public void onPause() {
				calls.append("pause ");
			}
			@Override
			public void onResume() {
				calls.append("resume");
			}
		};
		w.onVisibilityChanged(false);
		w.onVisibilityChanged(true);
		assertEquals("pause resume", calls.toString());
		
		w.glview = view;
		// The real view's GL thread is read from its private field, so the test can check that
		// onDestroy stops it within five seconds and removes the view from the holder's callbacks.
		Thread glThread = ReflectionHelpers.getField(view, "mGLThread");
		w.onDestroy();
		glThread.join(5000);
		assertFalse(glThread.isAlive());
		assertFalse(((BaseSurfaceHolder)w.getSurfaceHolder()).mCallbacks.contains(view));
		
		// A tree model saved after destroy must leave the destroyed engine's settings at 0.
		FinalSettings saved = new FinalSettings(service);
		saved.load();
		saved.treeModel = 2;
		saved.save();
		assertEquals(0, ((FinalSettings)((FinalEngine)w.engine).fs).treeModel);
	}
	
	/**
	 * Records the x that setOffset receives, so the test can tell it apart from the engine's
	 * offsetX.
	 */
	public static class OffsetEngine extends FinalEngine {
		public float offset = -1;
		
		@Override
		public void setOffset(float x, float y) {
			offset = x;
			super.setOffset(x, y);
		}
	}
	
	@Test
	public void homeScreenOffsetsGoToTheEngine() {
		service.engineClass = OffsetEngine.class;
		GLWallpaperService.GLEngine w = create();
		
		// The engine receives xOffset 0.75, while offsetX still reads 0.
		w.onOffsetsChanged(0.75f, 0, 0.25f, 0, 810, 0);
		assertEquals(0.75f, ((OffsetEngine)w.engine).offset, 0);
		assertEquals(0, w.engine.offsetX, 0);
	}
	
	@Test
	public void aFlingSwipesAndADoubleTapRearranges() {
		GLWallpaperService.GLEngine w = create();
		
		// the rest of a stroke whose start the engine did not see moves nothing
		long t = SystemClock.uptimeMillis();
		w.onTouchEvent(touch(t, 10, MotionEvent.ACTION_MOVE, 700));
		w.onTouchEvent(touch(t, 20, MotionEvent.ACTION_MOVE, 600));
		w.onTouchEvent(touch(t, 30, MotionEvent.ACTION_UP, 500));
		assertEquals(0, w.engine.offsetX, 0);
		
		// A full stroke from x 800 to 500 over 30 ms leaves offsetX at 1.25.
		t = SystemClock.uptimeMillis();
		w.onTouchEvent(touch(t, 0, MotionEvent.ACTION_DOWN, 800));
		w.onTouchEvent(touch(t, 10, MotionEvent.ACTION_MOVE, 700));
		w.onTouchEvent(touch(t, 20, MotionEvent.ACTION_MOVE, 600));
		w.onTouchEvent(touch(t, 30, MotionEvent.ACTION_UP, 500));
		assertEquals(1.25f, w.engine.offsetX, 1e-6);
		
		// Advances the main looper's clock by a second before the taps start.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		t = SystemClock.uptimeMillis();
		w.onTouchEvent(touch(t, 0, MotionEvent.ACTION_DOWN, 300));
		w.onTouchEvent(touch(t, 50, MotionEvent.ACTION_UP, 300));
		// The second down comes 150 ms after the first down and 100 ms after its up, which must
		// count as a double tap.
		w.onTouchEvent(touch(t + 150, 0, MotionEvent.ACTION_DOWN, 300));
		assertTrue(((FinalEngine)w.engine).rearranging);
	}
	
	@Test
	public void aChoiceSavedOnTheSettingsScreenReachesTheWallpaper() {
		GLWallpaperService.GLEngine w = create();
		SceneFrames wallpaper = new SceneFrames(w.glview.renderer).start();
		
		GLActivity a = Robolectric.buildActivity(GLActivity.class).setup().get();
		// Robolectric's SystemClock.sleep moves the simulated clock ahead by 600 ms.
		SystemClock.sleep(600);
		a.spnTreeModel.setSelection(2);
		a.spnParticleModels.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		
		FinalSettings saved = new FinalSettings(a);
		saved.load();
		saved.flowerSize = 80;
		saved.save();
		
		// One frame is enough for the wallpaper to take up the saved choices: tree model 2 gives a
		// plane height of 27, particle model 3 gives spinning seeds and no leaves, and flower size
		// becomes 80.
		wallpaper.frames(1);
		assertEquals(27f, wallpaper.engine.tree.plane.height, 0);
		assertEquals(0, wallpaper.count(Leaf.class));
		assertTrue(wallpaper.count(SpinningSeed.class) > 0);
		assertEquals(80, wallpaper.engine.flowerSize);
	}
}
