package com.fenrovo.glwallpaper;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.fenrovo.opengl.GLView;
import com.fenrovo.opengl.OpenGLEngine;

/**
 * A live wallpaper that runs an engine of engineClass, drawn through the GL view and its renderer
 * on the wallpaper's own surface.
 */
public class GLWallpaperService extends WallpaperService {

	/**
	 * Must be set before the system creates an engine; GLEngine.onCreate passes it to the view.
	 */
	public Class<? extends OpenGLEngine> engineClass;
	
	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}
	
	public class GLEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		public WallpaperGLView glview;
		public OpenGLEngine engine;
		public GestureDetector gestures;
		
		/**
		 * The GL view on the wallpaper's surface instead of a window's.
		 */
		public class WallpaperGLView extends GLView {
			
			public WallpaperGLView() {
				super(GLWallpaperService.this);
			}
			
			@Override
			public SurfaceHolder getHolder() {
				// Points GLSurfaceView at the wallpaper's surface, since this view is never placed
				// in a window.
				return getSurfaceHolder();
			}
			
			/** Stops the GL thread. */
			public void onDestroy() {
				// GLSurfaceView stops its GL thread when detached; this view is never attached, so
				// the call is made by hand.
				super.onDetachedFromWindow();
			}
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			
			glview = new WallpaperGLView();
			engine = glview.start(engineClass);
			// Registered here and unregistered in onDestroy; the pair must stay together, or a
			// destroyed engine keeps reloading settings.
			engine.settings.sp.registerOnSharedPreferenceChangeListener(this);
			
			gestures = new GestureDetector(GLWallpaperService.this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// no down event when the stroke began before this engine saw any
					if (e1 == null) return false;
					// Locks the engine's monitor, the same one the renderer holds for each tick
					// and draw, so a swipe never lands mid-frame.
					synchronized (engine) {
						engine.swipe(e2.getX() - e1.getX(), e2.getY() - e1.getY());
					}
					return true;
				}
				
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					synchronized (engine) {
						engine.doubleTap(e.getX(), e.getY());
					}
					return true;
				}
			});
			// Without this the wallpaper gets no touch events and the gesture detector never
			// fires.
			setTouchEventsEnabled(true);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Pausing stops the GL thread from drawing while the wallpaper is hidden.
			if (visible) glview.onResume();
			else glview.onPause();
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			synchronized (engine) {
				engine.setOffset(xOffset, yOffset);
			}
		}
		
		@Override
		public void onTouchEvent(MotionEvent event) {
			gestures.onTouchEvent(event);
		}
		
		/**
		 * A change saved by the settings screen: the engine re-reads and applies its settings.
		 */
		public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
			synchronized (engine) {
				// Settings are reloaded before they are applied, under the frame lock.
				engine.loadSettings();
				engine.applySettings();
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// The listener goes first, then the surface callback, so neither reaches the view
			// after its GL thread stops.
			engine.settings.sp.unregisterOnSharedPreferenceChangeListener(this);
			getSurfaceHolder().removeCallback(glview);
			glview.onDestroy();
		}
	}
}
