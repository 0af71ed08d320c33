package com.fenrovo.opengl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The models store: planes kept under the sprite class that draws them, each with a weight for the
 * random pick. Every lookup by class also finds the planes of its subclasses.
 */
public class Drawables {

	public static class Model {
		public Class<?> type;
		public Plane plane;
		public int weight;
	}
	
	public List<Model> models = new ArrayList<Model>();
	
	public void add(Class<?> type, Plane plane) {
		add(type, plane, 1);
	}
	
	public void add(Class<?> type, Plane plane, int weight) {
		Model m = new Model();
		m.type = type;
		m.plane = plane;
		m.weight = weight;
		models.add(m);
	}
	
	/**
	 * Removes the models of the class and frees their textures.
	 */
	public void clear(GL10 gl, Class<?> type) {
		for (Iterator<Model> it = models.iterator(); it.hasNext();) {
			Model m = it.next();
			// Also matches subclasses, so clearing a base class clears every model below it.
			if (type.isAssignableFrom(m.type)) {
				if (m.plane.texture != null) gl.glDeleteTextures(1, m.plane.texture, 0);
				// Nulled so the same texture is never deleted twice.
				m.plane.texture = null;
				it.remove();
			}
		}
	}
	
	public int getModelCount(Class<?> type) {
		return getModels(type).size();
	}
	
	public Plane[] getPlanes(Class<?> type) {
		List<Model> found = getModels(type);
		Plane[] planes = new Plane[found.size()];
		for (int i = 0; i < planes.length; i++) planes[i] = found.get(i).plane;
		return planes;
	}
	
	/**
	 * A plane of the class, each picked with a chance of its weight over the total; null when the
	 * class has none.
	 */
	public Plane getRandomPlane(Class<?> type, Random rand) {
		List<Model> found = getModels(type);
		int total = 0;
		for (Model m : found) total += m.weight;
		// No models, or weights adding to zero or less, give null.
		if (total <= 0) return null;
		
		// With weights 3 and 1, picks 0 to 2 return the first plane and 3 the second.
		int pick = rand.nextInt(total);
		for (Model m : found) {
			pick -= m.weight;
			if (pick < 0) return m.plane;
		}
		return null;
	}
	
	public List<Model> getModels(Class<?> type) {
		List<Model> found = new ArrayList<Model>();
		for (Model m : models) {
			if (type.isAssignableFrom(m.type)) found.add(m);
		}
		return found;
	}
}
