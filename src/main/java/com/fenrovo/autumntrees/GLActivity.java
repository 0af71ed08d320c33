/*
 * Adds a tree picker to the flower activity: the spinner lists the helper's tree names, and a
 * user's choice is stored and saved in the settings.
 */
package com.fenrovo.autumntrees;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenrovo.flowers.FlowerActivity;

public class GLActivity extends FlowerActivity {
	
	public FinalEngine engine;
	public Spinner spnTreeModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		fullVersionURL = "market://details?id=com.fenrovo.autumntreesfull";
		engineClass = FinalEngine.class;
		super.onCreate(savedInstanceState);
		// The engine is read back only after super.onCreate has built glview.
		engine = (FinalEngine)glview.renderer.engine;
	}
	
	@Override
	public void populateSpinners() {
		super.populateSpinners();
		// The spinner is created and wired only on the first call, and later calls leave it alone.
		if (spnTreeModel == null) {
			spnTreeModel = findViewById(R.id.spnTreeModel);
			spnTreeModel.setPrompt("Select Tree");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_view, ((FinalHelper)engine.helper).getTreeStrings());
			adapter.setDropDownViewResource(R.layout.spinner_item);
			spnTreeModel.setAdapter(adapter);
			spnTreeModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
					// Selections within 600 ms of activityStartTime are only logged, so the
					// setSelection from setValues cannot overwrite the stored choice.
					if (activityStartTime > SystemClock.uptimeMillis() - 600) Log.d("springtrees", "spinner auto select");
					else {
						if (position >= spnTreeModel.getAdapter().getCount()) position = spnTreeModel.getAdapter().getCount() - 1;
						((FinalSettings)fs).treeModel = position;
						// The engine sees the new index on its next draw and reloads the tree.
						fs.save();
					}
				}
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
		}
	}
	
	@Override
	public void setValues() {
		super.setValues();
		// The spinner is set to show the stored tree index.
		spnTreeModel.setSelection(((FinalSettings)fs).treeModel);
	}
	
}
