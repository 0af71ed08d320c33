package com.fenrovo.autumntrees;

import com.fenrovo.glwallpaper.GLWallpaperService;

/**
 * The live wallpaper: FinalEngine on the home screen.
 */
public class FinalWallpaper extends GLWallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
		// Set after super.onCreate; GLEngine.onCreate reads it when the system asks for an engine.
		engineClass = FinalEngine.class;
	}
}
