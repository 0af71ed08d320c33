package com.fenrovo.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The GL view that shows an engine through its renderer.
 */
public class GLView extends GLSurfaceView {

	public GLRenderer renderer;
	
	public GLView(Context context) {
		super(context);
	}
	
	public GLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Makes an engine of the given class, starts it with this view's context, loads its settings
	 * and renders it here.
	 */
	public OpenGLEngine start(Class<? extends OpenGLEngine> engineClass) {
		OpenGLEngine engine;
		try {
			// The engine class needs an accessible no-argument constructor; any failure to make it
			// surfaces as IllegalArgumentException.
			engine = engineClass.newInstance();
		} catch (Exception ex) {
			throw new IllegalArgumentException("cannot make " + engineClass, ex);
		}
		
		engine.start(getContext());
		engine.loadSettings();
		
		renderer = new GLRenderer(engine);
		// Keeps the GL context, and so its textures, across pause and resume.
		setPreserveEGLContextOnPause(true);
		// GLSurfaceView takes a renderer only once, so start may be called only once per view.
		setRenderer(renderer);
		return engine;
	}
}
