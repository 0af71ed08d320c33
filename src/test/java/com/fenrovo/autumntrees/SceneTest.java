/*
 * Drives FinalEngine through SceneFrames the way the GL thread does and checks what the frames
 * produce. It covers which sprites and models are present, the order and count of quads drawn,
 * model and settings changes taking effect on the next frame, swipes and double taps, surface
 * turns, a new GL context and the light of the hour. Most checks read the calls that StubGL10
 * recorded for the last frame. Tests that move the default time zone with atHour rely on
 * restoreZone to put it back.
 */
package com.fenrovo.autumntrees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.fenrovo.flowers.Background;
import com.fenrovo.flowers.Flower;
import com.fenrovo.flowers.Grass;
import com.fenrovo.flowers.Particle;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Sprite;
import com.fenrovo.stubs.StubGL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TimeZone;

/**
 * The wallpaper scene, FinalEngine driven as the renderer drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {

	/**
	 * Read when the test instance is made, before any atHour call.
	 */
	TimeZone zone = TimeZone.getDefault();
	
	@After
	public void restoreZone() {
		// atHour replaces the JVM-wide default zone; without this, a later test would run at an
		// hour it did not choose.
		TimeZone.setDefault(zone);
	}
	
	/** The colour that the first quad of the last frame was drawn in. */
	static int firstColor(StubGL10 stub) {
		for (StubGL10.Call c : stub.calls) {
			// Square.drawQuad premultiplies red, green and blue by alpha, so this rebuilds the
			// colour exactly only for a quad drawn at full alpha. The result always carries alpha
			// 0xff.
			if (c.name.equals("glColor4f")) return 0xff000000 | Math.round((Float)c.args[0] * 255) << 16 | Math.round((Float)c.args[1] * 255) << 8 | Math.round((Float)c.args[2] * 255);
		}
		// 0 means the frame set no colour at all.
		return 0;
	}
	
	/** How many sprites of the class lie in view. */
	static int inView(SceneFrames s, Class<? extends Sprite> c) {
		int n = 0;
		for (Sprite p : s.sprites(c)) {
			// Uses the engine's own visibility test, so the count follows the current scroll
			// offset.
			if (s.engine.isVisible(p)) n++;
		}
		return n;
	}
	
	@Test
	public void aFrameDrawsTheWholeSceneFarthestFirst() {
		// At 10:00 the sky should be the daytime blue checked below.
		SceneFrames.atHour(10);
		SceneFrames s = SceneFrames.open().start();
		FinalEngine e = s.engine;
		
		assertEquals(1, s.count(Background.class));
		assertEquals("Forest", e.helper.getBackgroundStrings()[e.backgroundModel]);
		assertTrue(s.count(Grass.class) > 0);
		assertTrue(s.count(Flower.class) > 0);
		assertEquals(2, s.planes(Flower.class).size());
		assertEquals(e.fs.particleCount, s.count(Leaf.class));
		assertEquals(1, s.count(FinalEngine.Tree.class));
		// 22 is the height of the default tree model, the first entry of the heights table in the
		// tree test.
		assertEquals(22f, e.tree.plane.height, 0);
		
		// sky, sun, clouds and ground, then each sprite, the sky first in the hour's colour
		assertEquals(4 + e.sprites.size(), s.stub.count("glDrawArrays"));
		assertEquals(0xff6aa8e8, firstColor(s.stub));
		// Sprites sort by z ascending. The farthest sprite has the most negative z, so it comes
		// first and nearer ones are drawn over it.
		for (int i = 1; i < e.sprites.size(); i++) {
			assertTrue(e.sprites.get(i - 1).z <= e.sprites.get(i).z);
		}
	}
	
	@Test
	public void particleModelsSwapClassAndCountAndWrap() {
		SceneFrames s = SceneFrames.open().start();
		FinalEngine e = s.engine;
		
		// Settings changes are picked up on the next frame: model 3 swaps every Leaf for a
		// SpinningSeed and keeps the count.
		e.fs.particleModels = 3;
		s.frames(1);
		assertEquals(0, s.count(Leaf.class));
		assertEquals(e.fs.particleCount, s.count(SpinningSeed.class));
		
		// seeds fall more slowly than leaves
		SpinningSeed seed = s.sprites(SpinningSeed.class).get(0);
		float y = seed.y;
		s.frames(1);
		// The seed's drop over one frame must be positive and under 0.014 per nominal frame,
		// scaled by tf like the other per-frame steps.
		assertTrue(y - seed.y > 0 && y - seed.y < 0.014f * e.tf);
		
		e.fs.particleModels = 2;
		// Model and count change together, so all the seeds go and exactly seven leaves replace
		// them.
		e.fs.particleCount = 7;
		s.frames(1);
		assertEquals(0, s.count(SpinningSeed.class));
		assertEquals(7, s.count(Particle.class));
		assertEquals(2, e.drawables.getModelCount(Leaf.class));
		Plane leafPlane = e.drawables.getPlanes(Leaf.class)[0];
		// Leaf planes are sized by particleSize as origWidth times 0.5 + 2 * particleSize / 100,
		// so size 100 gives 2.5 times, as the settings test also expects.
		assertEquals(leafPlane.origWidth * (0.5f + 2 * e.fs.particleSize / 100f), leafPlane.width, 1e-5);
		
		// below the ground it starts again above the top; out at one side it comes back at the other
		Leaf leaf = s.sprites(Leaf.class).get(0);
		// One unit under the ground at its depth; the next frame should move it above the top of
		// the view at that depth.
		leaf.y = e.getPlantY(leaf) - 1;
		s.frames(1);
		assertTrue(leaf.y > e.getY(1, leaf.z, 0));
		// z is negative, so this puts the leaf at the left side; the next frame must bring it back
		// right of centre. The mirror case follows.
		leaf.x = e.realOffsetX + leaf.z * e.aspect;
		s.frames(1);
		assertTrue(leaf.x > e.realOffsetX);
		leaf.x = e.realOffsetX - leaf.z * e.aspect;
		s.frames(1);
		assertTrue(leaf.x < e.realOffsetX);
	}
	
	@Test
	public void eachTreeShowsOnTheNextFrameStandingOnTheGround() {
		SceneFrames s = SceneFrames.open().start();
		FinalEngine e = s.engine;
		// Expected heights by model index; index 0 is the model loaded at start.
		float[] heights = { 22, 24, 27, 22, 21 };
		
		for (int model = 1; model <= 4; model++) {
			// Read before the switch, so the next frame can be checked for deleting the old tree's
			// texture.
			int oldTexture = e.tree.plane.texture[0];
			((FinalSettings)e.fs).treeModel = model;
			s.frames(1);
			assertEquals(heights[model], e.tree.plane.height, 0);
			assertFalse(s.stub.liveTextures.contains(oldTexture));
			assertEquals(1, s.count(FinalEngine.Tree.class));
		}
		
		// drawn with its base on the ground line, then turned about that base by at most a degree
		for (int i = 0; i < s.stub.calls.size(); i++) {
			StubGL10.Call c = s.stub.calls.get(i);
			// The translation made at the tree's depth is taken as the tree's. Its y must be the
			// ground height there, and the very next call must be the turn.
			if (c.name.equals("glTranslatef") && (Float)c.args[2] == e.tree.z) {
				assertEquals(e.getPlantY(e.tree.z), (Float)c.args[1], 1e-4);
				StubGL10.Call turn = s.stub.calls.get(i + 1);
				assertEquals("glRotatef", turn.name);
				assertTrue(Math.abs((Float)turn.args[0]) <= 1);
				return;
			}
		}
		// Reached only when the last frame recorded no translation at the tree's depth.
		throw new AssertionError("tree not drawn");
	}
	
	@Test
	public void changedModelsReloadAndPlantsSway() {
		SceneFrames s = SceneFrames.open().start();
		FinalEngine e = s.engine;
		Plane oldFlower = s.planes(Flower.class).iterator().next();
		Plane oldGrass = s.planes(Grass.class).iterator().next();
		Plane oldBackground = s.planes(Background.class).iterator().next();
		
		e.fs.flowerModels = 1;
		e.fs.grassModels = 1;
		e.fs.backgroundModel = 1;
		// One frame applies all three changes, and each replaced model's texture is freed, so its
		// Plane shows texture null.
		s.frames(1);
		
		assertEquals(1, s.planes(Flower.class).size());
		// Flower model 1 is a single model, and the test expects its origWidth to be 0.4 * 1.15 *
		// 0.5.
		assertEquals(0.4f * 1.15f * 0.5f, s.planes(Flower.class).iterator().next().origWidth, 1e-6);
		assertFalse(s.planes(Grass.class).contains(oldGrass));
		assertFalse(s.planes(Background.class).contains(oldBackground));
		assertNull(oldFlower.texture);
		assertNull(oldGrass.texture);
		assertNull(oldBackground.texture);
		assertEquals(1, s.count(Background.class));
		
		// the sway grows with swayLevel
		Flower f = s.sprites(Flower.class).get(0);
		float[] angles = new float[2];
		for (int i = 0; i < 2; i++) {
			// First swayLevel 0 and then 80. Each draw goes to a fresh StubGL10, so its third
			// recorded call, the rotation after load identity and translate, can be read by index.
			e.fs.swayLevel = i * 80;
			StubGL10 g = new StubGL10();
			f.draw(g.gl);
			angles[i] = (Float)g.calls.get(2).args[0];
		}
		assertEquals(0, angles[0], 0);
		// At swayLevel 0 there is no turn; at 80 there is one, at most 8 degrees.
		assertTrue(angles[1] != 0 && Math.abs(angles[1]) <= 8);
	}
	
	@Test
	public void doubleTapSlidesFlowersDownReplantsThemAndSlidesThemUp() {
		SceneFrames s = SceneFrames.open().start();
		FinalEngine e = s.engine;
		List<Flower> before = s.sprites(Flower.class);
		Flower first = before.get(0);
		float y = first.y;
		
		e.doubleTap(100, 100);
		// Five frames in, the flowers are sliding down: slide has started and the first flower
		// sits lower.
		s.frames(5);
		assertTrue(first.slide > 0 && first.y < y);
		
		s.frames(20);
		// By frame 25 the flowers have been replanted as new sprites and the slide back up has
		// begun.
		assertTrue(e.rearrangeSlideUp);
		List<Flower> after = s.sprites(Flower.class);
		assertFalse(after.contains(first));
		
		s.frames(30);
		// Thirty frames later the rearrangement is over and every flower is at rest.
		assertFalse(e.rearranging);
		for (Flower f : s.sprites(Flower.class)) {
			assertTrue(f.active && f.slide == 0 && f.slideDir == 0);
		}
	}
	
	@Test
	public void aSwipeScrollsTheSceneAndTheTreeComesBackAhead() {
		SceneFrames s = SceneFrames.open().start();
		FinalEngine e = s.engine;
		int flowers = inView(s, Flower.class), grass = inView(s, Grass.class);
		
		// A 300 px leftward swipe sets the target offset to 1.25 at once. realOffsetX, which the
		// sprites draw with, then eases toward it over the frames and reaches it exactly within
		// 150.
		e.swipe(-300, 0);
		assertEquals(1.25f, e.offsetX, 1e-6);
		s.frames(1);
		assertTrue(e.realOffsetX > 0 && e.realOffsetX < 1.25f);
		s.frames(150);
		assertEquals(1.25f, e.realOffsetX, 0);
		
		// home-screen offsets leave the view where it is
		e.setOffset(0.5f, 0);
		// setOffset is ignored, so the target stays at the swiped value.
		assertEquals(1.25f, e.offsetX, 0);
		
		// Thirty more swipes carry the view far past the tree. The tree must then be placed ahead
		// of the view and come into sight.
		for (int i = 0; i < 30; i++) e.swipe(-300, 0);
		s.frames(20);
		assertTrue(e.tree.x > e.realOffsetX);
		s.frames(150);
		assertTrue(e.isVisible(e.tree));
		// the rows of flowers and grass go on past where they were planted, both ways
		assertTrue(inView(s, Flower.class) > flowers / 2 && inView(s, Grass.class) > grass / 2);
		for (int i = 0; i < 60; i++) e.swipe(300, 0);
		s.frames(300);
		assertTrue(inView(s, Flower.class) > flowers / 2 && inView(s, Grass.class) > grass / 2);
	}
	
	@Test
	public void appliedSettingsResizeAndReplant() {
		SceneFrames s = SceneFrames.open().start();
		FinalEngine e = s.engine;
		Plane flower = s.planes(Flower.class).iterator().next();
		Plane grass = s.planes(Grass.class).iterator().next();
		Plane leaf = s.planes(Leaf.class).iterator().next();
		Flower near = s.sprites(Flower.class).get(0);
		
		// saved as the settings screen saves, then loaded and applied
		FinalSettings saved = new FinalSettings(RuntimeEnvironment.getApplication());
		saved.load();
		saved.flowerSize = 80;
		saved.particleSize = 100;
		saved.save();
		e.loadSettings();
		e.applySettings();
		// flowerSize 80 gives flowers 3.7 and grass 2.1 times their original width. particleSize
		// 100 gives leaves 0.5 + 2 * 1 = 2.5 times.
		assertEquals(flower.origWidth * 3.7f, flower.width, 1e-5);
		assertEquals(grass.origWidth * 2.1f, grass.width, 1e-5);
		assertEquals(leaf.origWidth * 2.5f, leaf.width, 1e-5);
		
		saved.flowerSize = 35;
		saved.maxDistance = 80;
		saved.save();
		e.loadSettings();
		e.applySettings();
		assertEquals(grass.origWidth * 1.9f, grass.width, 1e-5);
		// maxDistance 80 gives a planting depth of 16. The flowers are replanted, so the first one
		// is gone.
		assertEquals(16f, e.plantMaxDistance, 1e-5);
		assertFalse(s.sprites(Flower.class).contains(near));
	}
	
	@Test
	public void turningTheSurfaceReplantsForTheNewWidth() {
		SceneFrames s = SceneFrames.open().start();
		FinalEngine e = s.engine;
		int portrait = s.count(Flower.class);
		
		// Swapping width and height with no new surface counts as a turn. Landscape holds more
		// flowers, and the grass must reach the right edge at startZ, to within one unit.
		s.renderer.onSurfaceChanged(s.stub.gl, 1920, 1080);
		assertTrue(e.orientationChanged);
		assertTrue(s.count(Flower.class) > portrait);
		float widest = 0;
		for (Sprite g : s.sprites(Grass.class)) widest = Math.max(widest, g.x);
		assertTrue(widest > e.getX(1, e.startZ, 0) - 1);
	}
	
	@Test
	public void aNewGLContextLoadsEveryTextureAgain() {
		SceneFrames s = SceneFrames.open().start();
		int textures = s.stub.liveTextures.size();
		
		// the surface comes back with a context that holds none of the old textures
		s.stub = new StubGL10();
		// A new stub holds no textures, so creating the surface again and drawing one frame must
		// make as many as before.
		s.surface(1080, 1920).frames(1);
		assertEquals(textures, s.stub.liveTextures.size());
		// and the old names, which the new context may hand out again, are not deleted in it
		assertEquals(0, s.stub.count("glDeleteTextures"));
		for (StubGL10.Call c : s.stub.calls) {
			// Every texture bound in the new frame must be one that the new context made.
			if (c.name.equals("glBindTexture")) assertTrue(s.stub.liveTextures.contains(c.args[1]));
		}
	}
	
	@Test
	public void lightFollowsTheHour() {
		SceneFrames.atHour(12);
		SceneFrames s = SceneFrames.open().start();
		FinalEngine e = s.engine;
		// At noon the flowers are lit in plain white.
		assertEquals(0xffffffff, e.flowerColor);
		
		SceneFrames.atHour(8);
		s.frames(1);
		int morning = e.flowerColor;
		// At 8:00 the flower light is not white, and its blue channel is above the blue channel of
		// dayFader's colour.
		assertTrue(morning != 0xffffffff && (morning & 0xff) > (e.dayFader.interval.getColor() & 0xff));
		
		e.fs.silhouette = true;
		s.frames(1);
		// Silhouette mode draws the flowers in black whatever the hour.
		assertEquals(0xff000000, e.flowerColor);
		
		// at night the sky is dark and the sun is not drawn
		SceneFrames.atHour(23);
		s.frames(1);
		assertEquals(0xff0a1030, firstColor(s.stub));
		// One draw fewer than by day, because the sun quad is left out.
		assertEquals(3 + e.sprites.size(), s.stub.count("glDrawArrays"));
		
		// the clouds drift on every frame, also once the phone has been up for weeks
		SystemClock.sleep(25 * 24 * 3600000L);
		float x = cloudsX(s.frames(1));
		for (int i = 0; i < 10; i++) {
			float next = cloudsX(s.frames(1));
			// Each frame must move the clouds.
			assertTrue(next != x);
			x = next;
		}
	}
	
	/** Where the last frame drew the clouds. */
	static float cloudsX(SceneFrames s) {
		float x = Float.NaN;
		for (StubGL10.Call c : s.stub.calls) {
			// Keeps the latest translation, which is the one in force when the clouds texture is
			// bound.
			if (c.name.equals("glTranslatef")) x = (Float)c.args[0];
			if (c.name.equals("glBindTexture") && c.args[1].equals(s.engine.clouds.texture[0])) return x;
		}
		// Thrown when the last frame never bound the clouds texture.
		throw new AssertionError("clouds not drawn");
	}
}
