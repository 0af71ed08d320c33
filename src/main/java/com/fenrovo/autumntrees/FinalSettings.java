/*
 * Adds the chosen tree index to the flower settings and keeps it in preferences under
 * "tree_model", defaulting to 0, next to the inherited values.
 */
package com.fenrovo.autumntrees;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fenrovo.flowers.FlowerSettings;

public class FinalSettings extends FlowerSettings {

	public int treeModel;
	
	public FinalSettings(Context c) {
		super(c);
	}
	
	@Override
	public void loadCustom(SharedPreferences sp) {
		super.loadCustom(sp);
		treeModel = sp.getInt("tree_model", 0);
	}
	
	@Override
	public void saveCustom(Editor e) {
		super.saveCustom(e);
		e.putInt("tree_model", treeModel);
	}
}
