/*
 * Hosts a live preview of the engine alongside four spinners for the flower, grass, particle and
 * background models. onCreate starts the engine on the GL view and keeps that engine's
 * FlowerSettings. Each onResume reloads those settings, builds the spinners from the engine's
 * helper on its first run, and selects the stored positions. When the user picks an entry, its
 * position is written into the settings and they are all saved.
 */
package com.fenrovo.flowers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenrovo.opengl.GLView;
import com.fenrovo.opengl.OpenGLEngine;

/**
 * The settings screen: a live preview of the engine behind the model choices.
 */
public class FlowerActivity extends Activity {

	public String fullVersionURL;
	public Class<? extends OpenGLEngine> engineClass;
	public GLView glview;
	public FlowerSettings fs;
	/**
	 * Uptime at onCreate; the selection listener measures its 600 ms grace period from here.
	 */
	public long activityStartTime;
	
	public Spinner spnFlowerModels;
	public Spinner spnGrassModels;
	public Spinner spnParticleModels;
	public Spinner spnBackgroundModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityStartTime = SystemClock.uptimeMillis();
		
		setContentView(R.layout.main);
		glview = findViewById(R.id.glview);
		// The settings object is the engine's own, so the spinners read and write the values that
		// the preview engine holds.
		fs = ((FlowerEngine)glview.start(engineClass)).fs;
		
		findViewById(R.id.btnGetFullVersion).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// When no activity can view the link, the tap is only logged.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullVersionURL)));
				} catch (ActivityNotFoundException ex) {
					Log.d("flowers", "no store app to show " + fullVersionURL);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		glview.onResume();
		// another settings screen may have saved since, and each pick saves all of fs
		fs.load();
		// Must run before setValues, which selects on the spinner fields, and those start out
		// null.
		populateSpinners();
		setValues();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		glview.onPause();
	}
	
	public void populateSpinners() {
		// The spinners are set up only once, even if populateSpinners is called again.
		if (spnFlowerModels == null) {
			// The engine started in onCreate is reached through the renderer that start created.
			FlowerHelper helper = ((FlowerEngine)glview.renderer.engine).helper;
			spnFlowerModels = populateSpinner(R.id.spnFlowerModels, R.string.selectFlower, helper.getFlowerStrings());
			spnGrassModels = populateSpinner(R.id.spnGrassModels, R.string.selectGrass, helper.getGrassStrings());
			spnParticleModels = populateSpinner(R.id.spnParticleModels, R.string.selectParticles, helper.getParticleStrings());
			spnBackgroundModel = populateSpinner(R.id.spnBackgroundModel, R.string.selectBackground, helper.getBackgroundStrings());
		}
	}
	
	public Spinner populateSpinner(int id, int prompt, String[] entries) {
		Spinner spinner = findViewById(id);
		spinner.setPrompt(getString(prompt));
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_view, entries);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		spinner.setAdapter(adapter);
		// All four spinners share one listener, which tells them apart by the parent view.
		spinner.setOnItemSelectedListener(modelListener);
		return spinner;
	}
	
	/**
	 * Stores a picked model in the settings and saves them. Selections within 600 ms of activity
	 * start come from the spinner's own initial callback and are ignored.
	 */
	public AdapterView.OnItemSelectedListener modelListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			if (activityStartTime > SystemClock.uptimeMillis() - 600) Log.d("flowers", "spinner auto select");
			else {
				// Any spinner that does not match the first three checks is treated as the
				// background spinner.
				if (parentView == spnFlowerModels) fs.flowerModels = position;
				else if (parentView == spnGrassModels) fs.grassModels = position;
				else if (parentView == spnParticleModels) fs.particleModels = position;
				else fs.backgroundModel = position;
				fs.save();
			}
		}
		public void onNothingSelected(AdapterView<?> parentView) {
		}
	};
	
	public void setValues() {
		spnFlowerModels.setSelection(fs.flowerModels);
		spnGrassModels.setSelection(fs.grassModels);
		spnParticleModels.setSelection(fs.particleModels);
		spnBackgroundModel.setSelection(fs.backgroundModel);
	}
}
