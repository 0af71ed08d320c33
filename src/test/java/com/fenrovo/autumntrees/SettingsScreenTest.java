/*
 * Runs GLActivity through Robolectric's ActivityController as a user would. It checks that the
 * screen shares one engine and one FinalSettings with its GL preview, and that spinner picks made
 * after the start-up guard are saved and reach the preview on its next frame. It also checks that
 * the spinners show saved choices again on resume, that the store button opens its link, and that
 * pausing and resuming the activity reaches the GL view.
 */
package com.fenrovo.autumntrees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Spinner;

import com.fenrovo.opengl.GLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screen as a user runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets a fresh controller and
	 * activity.
	 */
	ActivityController<GLActivity> controller = Robolectric.buildActivity(GLActivity.class);
	
	static void pick(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Runs the queued selection callback on the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void itOpensOnALivePreviewOfItsOwnSettings() {
		GLActivity a = controller.setup().get();
		
		// The activity and the view's renderer hold the same engine, and that engine holds the
		// activity's settings, so spinner changes reach the preview.
		assertSame(a.engine, a.glview.renderer.engine);
		assertSame(a.engine.fs, a.fs);
		assertSame(a, a.engine.context);
		assertEquals(16, a.fs.flowerCount);
		assertTrue(new SceneFrames(a.glview.renderer).start().count(Leaf.class) > 0);
	}
	
	@Test
	public void picksAreStoredSavedAndShownInThePreview() {
		GLActivity a = controller.setup().get();
		SceneFrames preview = new SceneFrames(a.glview.renderer).start();
		FinalHelper helper = (FinalHelper)a.engine.helper;
		
		Spinner[] spinners = { a.spnFlowerModels, a.spnGrassModels, a.spnParticleModels, a.spnBackgroundModel, a.spnTreeModel };
		String[][] entries = { helper.getFlowerStrings(), helper.getGrassStrings(), helper.getParticleStrings(), helper.getBackgroundStrings(), helper.getTreeStrings() };
		for (int i = 0; i < spinners.length; i++) {
			assertEquals(entries[i].length, spinners[i].getCount());
			assertEquals(entries[i][entries[i].length - 1], spinners[i].getItemAtPosition(entries[i].length - 1));
		}
		assertEquals("Select Particles", a.spnParticleModels.getPrompt());
		
		// the spinners' own first callbacks come within 600 ms of the start and are ignored
		pick(a.spnParticleModels, 1);
		assertEquals(0, a.fs.particleModels);
		
		// SystemClock.sleep moves Robolectric's clock past the 600 ms window, so these picks
		// count.
		SystemClock.sleep(600);
		pick(a.spnFlowerModels, 2);
		pick(a.spnParticleModels, 3);
		pick(a.spnBackgroundModel, 1);
		pick(a.spnTreeModel, 4);
		FinalSettings saved = new FinalSettings(a);
		saved.load();
		assertEquals(2, saved.flowerModels);
		assertEquals(3, saved.particleModels);
		assertEquals(1, saved.backgroundModel);
		assertEquals(4, saved.treeModel);
		
		preview.frames(1);
		assertEquals(a.fs.particleCount, preview.count(SpinningSeed.class));
		// Tree model 4 is 21 high, as in the tree test's table.
		assertEquals(21f, a.engine.tree.plane.height, 0);
	}
	
	@Test
	public void theSpinnersShowTheSavedChoices() {
		FinalSettings saved = new FinalSettings(RuntimeEnvironment.getApplication());
		saved.load();
		saved.treeModel = 3;
		saved.particleModels = 2;
		saved.save();
		
		GLActivity a = controller.setup().get();
		assertEquals(3, a.spnTreeModel.getSelectedItemPosition());
		assertEquals(2, a.spnParticleModels.getSelectedItemPosition());
		assertTrue(a.activityStartTime > 0);
		
		// set up once, shown again on each resume, as saved meanwhile by another settings screen
		Spinner trees = a.spnTreeModel;
		controller.pause();
		saved.treeModel = 1;
		saved.save();
		// Resume reloads what was saved during the pause and moves the same spinner to it, without
		// building the screen again.
		controller.resume();
		assertSame(trees, a.spnTreeModel);
		assertEquals(1, a.spnTreeModel.getSelectedItemPosition());
		assertEquals(1, ((FinalSettings)a.fs).treeModel);
	}
	
	@Test
	public void getFullVersionOpensTheStorePage() {
		GLActivity a = controller.setup().get();
		a.findViewById(R.id.btnGetFullVersion).performClick();
		
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(a.fullVersionURL, opened.getDataString());
		
		// where no app shows it, the screen stays open
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(R.id.btnGetFullVersion).performClick();
		assertTrue(!a.isFinishing());
	}
	
	@Test
	public void thePreviewPausesAndResumesWithTheActivity() {
		GLActivity a = controller.setup().get();
		final StringBuilder calls = new StringBuilder();
		// Swapped in after setup, so only the pause and resume that the activity forwards are
		// recorded.
		a.glview = new GLView(a) {
			@Override
			public void onPause() {
				calls.append("pause ");
			}
			@Override
			public void onResume() {
				calls.append("resume");
			}
		};
		
		controller.pause().resume();
		// The view must get pause before resume.
		assertEquals("pause resume", calls.toString());
	}
}
