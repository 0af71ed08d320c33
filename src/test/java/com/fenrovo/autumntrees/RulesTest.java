/*
 * Checks, without a device, the rules the scene builds on: how Drawables stores models per class
 * and picks among them by weight, how a flower pushed back from the front fades in, the colour and
 * range helpers in Util, the engine's depth-to-screen maths, and that FinalSettings keeps every
 * public field across a save and a load. Tests that need an engine get one from SceneFrames.open,
 * and those that also need a surface and loaded models call start.
 */
package com.fenrovo.autumntrees;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenrovo.flowers.Background;
import com.fenrovo.flowers.Flower;
import com.fenrovo.flowers.Grass;
import com.fenrovo.flowers.Particle;
import com.fenrovo.flowers.Plant;
import com.fenrovo.landscapewallpaper.Fader;
import com.fenrovo.opengl.Drawables;
import com.fenrovo.opengl.Image;
import com.fenrovo.opengl.Plane;
import com.fenrovo.stubs.StubGL10;
import com.kaleghis.game.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Random;

/**
 * The rules that the scene's jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void modelsAreFoundWithTheirSubclassesAndPickedByWeight() {
		SceneFrames s = SceneFrames.open();
		StubGL10 stub = s.stub;
		Plane[] p = new Plane[5];
		// Each Plane constructor makes one texture in the stub, so five textures are live before
		// any clearing.
		for (int i = 0; i < p.length; i++) p[i] = new Plane(stub.gl, new Image(0, 0, R.drawable.leaf1, 1, 1), s.engine);
		
		Drawables d = new Drawables();
		d.add(Flower.class, p[0], 64);
		d.add(Flower.class, p[1], 192);
		d.add(Grass.class, p[2]);
		d.add(Leaf.class, p[3]);
		d.add(SpinningSeed.class, p[4]);
		// Looking up a superclass gathers the models of all its subclasses: two Flowers and one
		// Grass give three Plants, and Leaf and SpinningSeed give two Particles.
		assertEquals(3, d.getPlanes(Plant.class).length);
		assertEquals(2, d.getPlanes(Particle.class).length);
		assertEquals(1, d.getModelCount(Leaf.class));
		
		Random rand = new Random(1);
		int first = 0;
		// The two Flower models weigh 64 and 192, so p[0] should come up 64 / 256 = 1/4 of the
		// time: about 1000 of 4000 draws, with 100 either way allowed. The seeded Random gives the
		// same count on every run.
		for (int i = 0; i < 4000; i++) {
			if (d.getRandomPlane(Flower.class, rand) == p[0]) first++;
		}
		assertEquals(1000, first, 100);
		// A class with no models gives null rather than failing.
		assertNull(d.getRandomPlane(Background.class, rand));
		
		// clearing a class frees its own textures only
		d.clear(stub.gl, Flower.class);
		assertNull(p[0].texture);
		assertEquals(0, d.getModelCount(Flower.class));
		assertEquals(1, d.getModelCount(Grass.class));
		// Five textures were made and the two Flower ones deleted, which leaves three.
		assertEquals(3, stub.liveTextures.size());
	}
	
	@Test
	public void flowersSentBackFromTheFrontFadeIn() {
		SceneFrames s = SceneFrames.open().start();
		FinalEngine e = s.engine;
		Flower f = s.sprites(Flower.class).get(0);
		f.z = -1;
		
		// Pushed back to at least half the planting depth behind startZ, the flower restarts at
		// fade 0. It is about half in after ten frames and fully in by twenty-five, because
		// Sprite.tick clamps fade at 1.
		e.removeCloseFlowers();
		assertTrue(f.z <= -(e.startZ + e.plantMaxDistance * 0.5f));
		assertEquals(0, f.fade, 0);
		s.frames(10);
		assertTrue(f.fade > 0.4f && f.fade < 0.6f);
		s.frames(15);
		assertEquals(1, f.fade, 0);
	}
	
	@Test
	public void colourMaths() {
		// Half of the way from 0 to 255 is 127.5, cut to 127 = 0x7f in each colour channel; alpha
		// is 0xff at both ends and stays. With percent 0 every channel keeps its from value.
		assertEquals(0xff7f7f7f, Util.colorTransition(0xff000000, 0xffffffff, 0.5f));
		assertEquals(0x80123456, Util.colorTransition(0x80123456, 0xffffffff, 0));
		assertEquals(0xff112a08, Util.colorMultiply(0xff225511, 0xff808080));
		// Start 2.4 lies above end 2.0, so the range runs downward. For 2.2, (2.2 - 2.4) / (2.0 -
		// 2.4) = 0.5, giving 0.5; 2.5 gives -0.25, clamped to 0, so 1; 1.9 gives 1.25, clamped to
		// 1, so 0.
		assertEquals(1, Util.invertedRangePercent(2.5f, 2.4f, 2.0f), 0);
		assertEquals(0.5f, Util.invertedRangePercent(2.2f, 2.4f, 2.0f), 1e-6);
		assertEquals(0, Util.invertedRangePercent(1.9f, 2.4f, 2.0f), 0);
		
		// the light of the hour lies between the colours of its interval, and wraps at midnight
		Fader f = new Fader(new int[] { 0, 12 * 3600000 }, new int[] { 0xff000000, 0xffffffff });
		f.update(12 * 3600000);
		assertEquals(0xffffffff, f.interval.getColor());
		// 21:00 is nine of the twelve hours from white at noon to black at midnight, so the test
		// expects a quarter of 255, cut to 0x3f, in each channel.
		f.update(21 * 3600000);
		assertEquals(0xff3f3f3f, f.interval.getColor());
	}
	
	@Test
	public void depthMaths() {
		SceneFrames s = SceneFrames.open().start();
		FinalEngine e = s.engine;
		
		assertEquals(-4.15f, e.getY(0, -10, 0), 1e-5);
		assertEquals(5.15f, e.getY(1, 10, 2), 1e-5);
		assertEquals(-4.15f * e.aspect + 1, e.getX(0, -10, 2), 1e-5);
		// getYPercent undoes getY at the same depth, so 0.3 comes back.
		assertEquals(0.3f, e.getYPercent(e.getY(0.3f, -7, 0), -7), 1e-5);
		
		// the ground runs from groundLevel at startZ up by the ground angle at the far end
		float far = -(e.startZ + e.plantMaxDistance);
		assertEquals(e.getY(e.groundLevel, e.startZ, 0), e.getPlantY(-e.startZ), 1e-5);
		assertEquals(e.getY(e.groundLevel + e.plantFarY, far, 0), e.getPlantY(far), 1e-5);
		
		// A point ahead of the camera at z -5 is visible. One behind it at z 5 is not, and neither
		// is one 5 * aspect to the side at that depth.
		assertTrue(e.isVisible(0, 0, -5, 1, 1));
		assertTrue(!e.isVisible(0, 0, 5, 1, 1) && !e.isVisible(5 * e.aspect, 0, -5, 1, 1));
	}
	
	@Test
	public void settingsLoadTheirDefaultsAndKeepWhatIsSaved() throws Exception {
		FinalSettings saved = new FinalSettings(RuntimeEnvironment.getApplication());
		saved.load();
		assertEquals(16, saved.flowerCount);
		assertEquals(4, saved.flowerRowCount);
		assertEquals(50, saved.groundAngle);
		assertEquals(50, saved.groundLevel);
		assertEquals(50, saved.maxDistance);
		assertTrue(saved.swipeScroll && saved.showGrass && saved.showBackground && !saved.silhouette);
		
		int n = 1;
		// Every public int except swayLevel gets its own value (1, 2, 3 and so on) and every
		// boolean is flipped from its default. A field saved or loaded under another field's key,
		// or not saved at all, then shows up as a mismatch.
		for (Field field : FinalSettings.class.getFields()) {
			if (field.getType() == int.class && !field.getName().equals("swayLevel")) field.setInt(saved, n++);
			if (field.getType() == boolean.class) field.setBoolean(saved, !field.getBoolean(saved));
		}
		saved.save();
		
		FinalSettings loaded = new FinalSettings(RuntimeEnvironment.getApplication());
		loaded.load();
		for (Field field : FinalSettings.class.getFields()) {
			// The field name is the assertion message, so a failure names the field.
			if (!field.getName().equals("swayLevel")) assertEquals(field.getName(), field.get(saved), field.get(loaded));
		}
	}
}
