package com.fenrovo.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Settings kept in one preferences store, shared by the settings screen and the wallpaper.
 * Subclasses read and write their own values in loadCustom and saveCustom.
 */
public class Settings {

	public static final String PREFERENCES = "settings";
	
	public Context context;
	public SharedPreferences sp;
	
	public Settings(Context c) {
		context = c;
		sp = c.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
	
	public void load() {
		loadCustom(sp);
	}
	
	public void save() {
		Editor e = sp.edit();
		saveCustom(e);
		// commit writes before it returns, so a Settings loaded right after this reads the new
		// values.
		e.commit();
	}
	
	/**
	 * Reads nothing by default; subclasses override these two.
	 */
	public void loadCustom(SharedPreferences sp) {
	}
	
	public void saveCustom(Editor e) {
	}
}
