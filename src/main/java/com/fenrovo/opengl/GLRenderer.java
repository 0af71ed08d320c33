/*
 * Forwards the GL thread's surface and frame callbacks to one engine, each under the engine's
 * monitor, which the wallpaper's offset, touch and settings calls also take.
 */
package com.fenrovo.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Drives an engine from the GL thread.
 */
public class GLRenderer implements GLSurfaceView.Renderer {

	public OpenGLEngine engine;
	
	public GLRenderer(OpenGLEngine engine) {
		this.engine = engine;
	}
	
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		synchronized (engine) {
			engine.init(gl);
		}
	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		synchronized (engine) {
			engine.setSize(gl, width, height);
		}
	}
	
	public void onDrawFrame(GL10 gl) {
		synchronized (engine) {
			// Ticks before drawing, so each frame shows the state just advanced.
			engine.tick();
			engine.draw(gl);
		}
	}
}
