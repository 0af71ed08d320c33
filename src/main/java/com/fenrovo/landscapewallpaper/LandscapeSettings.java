/*
 * Adds three landscape options to the base settings. loadCustom reads them with resource defaults
 * and saveCustom writes them under the same keys, each after the parent's.
 */
package com.fenrovo.landscapewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import com.fenrovo.opengl.Settings;

public class LandscapeSettings extends Settings {

	public boolean silhouette;
	public boolean swipeScroll;
	public int scrollSpeed;
	
	public LandscapeSettings(Context c) {
		super(c);
	}
	
	@Override
	public void loadCustom(SharedPreferences sp) {
		super.loadCustom(sp);
		Resources r = context.getResources();
		// A key missing from the store falls back to the value in the app's resources.
		silhouette = sp.getBoolean("silhouette", r.getBoolean(R.bool.SilhouetteDefault));
		swipeScroll = sp.getBoolean("swipe_scroll", r.getBoolean(R.bool.SwipeScrollDefault));
		scrollSpeed = sp.getInt("scroll_speed", r.getInteger(R.integer.ScrollSpeedDefault));
	}
	
	@Override
	public void saveCustom(Editor e) {
		super.saveCustom(e);
		e.putBoolean("silhouette", silhouette);
		e.putBoolean("swipe_scroll", swipeScroll);
		e.putInt("scroll_speed", scrollSpeed);
	}
}
