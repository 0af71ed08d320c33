package com.fenrovo.autumntrees;

import com.fenrovo.flowers.Particle;
import com.fenrovo.opengl.OpenGLEngine;
import com.kaleghis.game.Util;

import javax.microedition.khronos.opengles.GL10;

/**
 * A seed that falls more slowly than a leaf while it spins about its vertical axis.
 */
public class SpinningSeed extends Particle {

	/**
	 * Drift per nominal frame; tick scales it by tf, so a frame twice as long moves the seed twice
	 * as far.
	 */
	public double xBaseDir, yBaseDir;
	public long spinOffset;
	public double spinSpeed;

	public void tick() {
		super.tick();

		x += xBaseDir * fe.tf;
		y += yBaseDir * fe.tf;
		
		// Seeds that drift off screen wrap the same way leaves do.
		if (!fe.isVisible(this)) {
			// While the view moves right, or stands still with the seed left of it, the seed
			// re-enters just past the right edge at its own depth; otherwise just past the left
			// edge.
			if (fe.realOffsetX < fe.offsetX || (fe.realOffsetX == fe.offsetX && x < fe.realOffsetX)) x = fe.realOffsetX + (Math.abs(this.z) * fe.aspect * OpenGLEngine.HALF_VIEW) + (plane.width * 0.5f);
			else x = fe.realOffsetX - (Math.abs(this.z) * fe.aspect * OpenGLEngine.HALF_VIEW) - (plane.width * 0.5f);
		}
		
		if (y < fe.getPlantY(this)) {
			// restart the seed once it has fallen below the ground
			init();
		}
	}

	@Override
	public void init() {
		generateRandomPlane();
		z = fe.rand.nextFloat() * -fe.plantMaxDistance - fe.startZ * 0.4f;
		x = fe.realOffsetX + fe.getX(fe.rand.nextFloat(), z, 0);
		// The bottom edge sits on the top of the view, so the seed starts just out of sight above
		// it.
		y = fe.getY(1.0f, z, plane.height);
		
		// drifts -0.003..0.003 and falls 0.008 per time factor, slower than a leaf
		xBaseDir = fe.rand.nextFloat() * 0.006f - 0.003f;
		yBaseDir = -0.008f;
		
		// Gives each seed its own spin phase, so seeds made together do not turn in step.
		spinOffset = fe.rand.nextInt(1000000);
		spinSpeed = (fe.rand.nextDouble() * 0.3 + 0.3);
	}

	public void draw(GL10 gl) {
		
		gl.glLoadIdentity();
		gl.glTranslatef(x - fe.realOffsetX, y, z + 0.05f);
		// 0.3..0.6 degrees per millisecond about the vertical axis
		gl.glRotatef((float) ((fe.millis + spinOffset) * spinSpeed % 360), 0, 1, 0);
		
		plane.setColor(fe.flowerColor);
		plane.alpha = Util.invertedRangePercent(-z, fe.startZ * 0.6f, fe.startZ * 0.5f);
		
		plane.draw(gl);
	}
}
