package com.fenrovo.autumntrees;

import com.fenrovo.flowers.Particle;
import com.fenrovo.opengl.OpenGLEngine;
import com.kaleghis.game.Util;

import javax.microedition.khronos.opengles.GL10;

public class Leaf extends Particle {

	public double xDir, yDir, zDir, xBaseDir, yBaseDir, zBaseDir;
	public long swayOffset;
	public double swaySpeed;
	public double sway;

	public void registerEngine(OpenGLEngine ogle) {
		super.registerEngine(ogle);
	}
	
	public void tick() {
		super.tick();

		// This is computed every tick, but nothing reads it.
		sway = Math.sin(fe.millis * swaySpeed * 0.01);
		
		x += xBaseDir * fe.tf;
		y += yBaseDir * fe.tf;
		z += zBaseDir * fe.tf;
		
		// Leaves that drift off screen wrap to the leading edge, the same way the tree does; while
		// the view stands still, to the side opposite the one they left by.
		if (!fe.isVisible(this)) {
			if (fe.realOffsetX < fe.offsetX || (fe.realOffsetX == fe.offsetX && x < fe.realOffsetX)) x = fe.realOffsetX + (Math.abs(this.z) * fe.aspect * OpenGLEngine.HALF_VIEW) + (plane.width * 0.5f);
			else x = fe.realOffsetX - (Math.abs(this.z) * fe.aspect * OpenGLEngine.HALF_VIEW) - (plane.width * 0.5f);
		}
		
		if (y < fe.getPlantY(this)) {
			// restart the leaf once it has fallen below the ground
			init();
		}
	}

	@Override
	public void init() {
		generateRandomPlane();
		// The depth lies beyond 0.4 * startZ, at up to plantMaxDistance further back.
		z = fe.rand.nextFloat() * -fe.plantMaxDistance - fe.startZ * 0.4f;
		x = fe.realOffsetX + fe.getX(fe.rand.nextFloat(), z, 0);
		y = fe.getY(1.0f, z, plane.height);
		
		// Horizontal drift is uniform in -0.005..0.005 per time factor, and the fall speed is a
		// fixed 0.014.
		xBaseDir = fe.rand.nextFloat() * 0.01f - 0.005f;
		yBaseDir = -0.014f;
		zBaseDir = 0f;
		
		swayOffset = fe.rand.nextInt(1000000);
		swaySpeed = (fe.rand.nextDouble() * 0.1 + 0.1);
	}

	public void draw(GL10 gl) {
		
		gl.glLoadIdentity();
		gl.glTranslatef(x - fe.realOffsetX, y, z + 0.05f);
		
		// The angle grows with time at 0.1..0.2 degrees per millisecond, and swayOffset puts each
		// leaf out of phase with the others.
		gl.glRotatef((float) ((fe.millis + swayOffset) * swaySpeed % 360), 1, 0, 0);
		
		
		gl.glTranslatef(0, 0, -0.12f);
		gl.glRotatef((float) ((fe.millis + swayOffset) * swaySpeed % 360), 0f, 0.5f, 0);
		
		
		plane.setColor(fe.flowerColor);
		
		// Leaves fade by depth between 0.5 and 0.6 of startZ.
		plane.alpha = Util.invertedRangePercent(-z, fe.startZ * 0.6f, fe.startZ * 0.5f);
		
		plane.draw(gl);
	}
}
