/*
 * Adds the flower wallpaper's options to the landscape settings: the chosen flower, grass,
 * particle and background models, the counts and sizes of rows and particles, distance and ground
 * values, and three switches. loadCustom reads each option from the shared preferences and falls
 * back to the integer and boolean defaults in the app's resources. saveCustom writes them back
 * under the same keys. Both call the parent first, so its values load and save along with these.
 */
package com.fenrovo.flowers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import com.fenrovo.landscapewallpaper.LandscapeSettings;

public class FlowerSettings extends LandscapeSettings {

	/**
	 * Positions in the string lists the helper supplies for the spinners; the settings screen
	 * stores the selected index here.
	 */
	public int flowerModels;
	public int grassModels;
	public int particleModels;
	public int backgroundModel;
	
	public int flowerCount;
	public int flowerRowCount;
	public int flowerSize;
	public int grassRowCount;
	public int particleCount;
	public int particleSize;
	public int maxDistance;
	public int groundAngle;
	public int groundLevel;
	
	public boolean randomFlowerOrder;
	public boolean showGrass;
	public boolean showBackground;
	
	/** Set by the engines, not stored: how far plants sway. */
	public int swayLevel;
	
	public FlowerSettings(Context c) {
		super(c);
	}
	
	@Override
	public void loadCustom(SharedPreferences sp) {
		super.loadCustom(sp);
		// The inherited context is used here only to reach the resource defaults.
		Resources r = context.getResources();
		
		// Each key here must match its key in saveCustom, or a saved value would be read back as
		// the default.
		flowerModels = sp.getInt("flower_models", r.getInteger(R.integer.FlowerModelsDefault));
		grassModels = sp.getInt("grass_models", r.getInteger(R.integer.GrassModelsDefault));
		particleModels = sp.getInt("particle_models", r.getInteger(R.integer.ParticleModelsDefault));
		backgroundModel = sp.getInt("background_model", r.getInteger(R.integer.BackgroundModelDefault));
		
		// No range is checked here; each stored value is used as read.
		flowerCount = sp.getInt("flower_count", r.getInteger(R.integer.FlowerCountDefault));
		flowerRowCount = sp.getInt("flower_row_count", r.getInteger(R.integer.FlowerRowCountDefault));
		flowerSize = sp.getInt("flower_size", r.getInteger(R.integer.FlowerSizeDefault));
		grassRowCount = sp.getInt("grass_row_count", r.getInteger(R.integer.GrassRowCountDefault));
		particleCount = sp.getInt("particle_count", r.getInteger(R.integer.ParticleCountDefault));
		particleSize = sp.getInt("particle_size", r.getInteger(R.integer.ParticleSizeDefault));
		maxDistance = sp.getInt("max_distance", r.getInteger(R.integer.MaxDistanceDefault));
		groundAngle = sp.getInt("ground_angle", r.getInteger(R.integer.GroundAngleDefault));
		groundLevel = sp.getInt("ground_level", r.getInteger(R.integer.GroundLevelDefault));
		
		randomFlowerOrder = sp.getBoolean("random_flower_order", r.getBoolean(R.bool.RandomFlowerOrderDefault));
		showGrass = sp.getBoolean("show_grass", r.getBoolean(R.bool.ShowGrassDefault));
		showBackground = sp.getBoolean("show_background", r.getBoolean(R.bool.ShowBackgroundDefault));
	}
	
	@Override
	public void saveCustom(Editor e) {
		// Passes the same editor on, so the parent's keys are written alongside these.
		super.saveCustom(e);
		
		e.putInt("flower_models", flowerModels);
		e.putInt("grass_models", grassModels);
		e.putInt("particle_models", particleModels);
		e.putInt("background_model", backgroundModel);
		
		e.putInt("flower_count", flowerCount);
		e.putInt("flower_row_count", flowerRowCount);
		e.putInt("flower_size", flowerSize);
		e.putInt("grass_row_count", grassRowCount);
		e.putInt("particle_count", particleCount);
		e.putInt("particle_size", particleSize);
		e.putInt("max_distance", maxDistance);
		e.putInt("ground_angle", groundAngle);
		e.putInt("ground_level", groundLevel);
		
		e.putBoolean("random_flower_order", randomFlowerOrder);
		e.putBoolean("show_grass", showGrass);
		e.putBoolean("show_background", showBackground);
	}
}
