package com.fenrovo.autumntrees;

import android.content.Context;

import com.fenrovo.glwallpaper.GLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app inside Robolectric, its host here: the settings screen with its live preview,
 * then the live wallpaper; for each it plays the GL thread's part with the stand-in GL10 and prints
 * what the last frame drew. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// setup() carries the activity through create, start and resume, so its preview view and
		// renderer exist before any frame is taken.
		GLActivity activity = Robolectric.buildActivity(GLActivity.class).setup().get();
		System.out.println("== Settings screen (GLActivity), live preview ==");
		System.out.println(new SceneFrames(activity.glview.renderer).start().describe());
		
		GLWallpaperService service = Robolectric.buildService(FinalWallpaper.class).create().get();
		GLWallpaperService.GLEngine wallpaper = (GLWallpaperService.GLEngine)service.onCreateEngine();
		// No wallpaper host makes these calls here, so the test makes them itself: onCreate first,
		// then visible, before taking frames.
		wallpaper.onCreate(wallpaper.getSurfaceHolder());
		wallpaper.onVisibilityChanged(true);
		System.out.println("== Live wallpaper (FinalWallpaper) ==");
		System.out.println(new SceneFrames(wallpaper.glview.renderer).start().describe());
	}
}
