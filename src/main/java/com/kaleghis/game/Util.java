package com.kaleghis.game;

/**
 * Static colour and range helpers. Colours are ARGB ints, worked on one 8-bit channel at a time.
 */
public class Util {

	/**
	 * Each channel moves from its value in from toward its value in to: from + (to - from) *
	 * percent, so 0 gives from and 1 gives to.
	 */
	public static int colorTransition(int from, int to, float percent) {
		
		int result = 0;
		
		for (int shift = 0; shift < 32; shift += 8) {
			
			// The unsigned shift keeps the top byte from sign-extending.
			int a = (from >>> shift) & 0xff;
			int b = (to >>> shift) & 0xff;
			// The cast truncates, so 0 to 255 at 0.5 gives 127. The mask keeps a percent outside
			// 0..1 from spilling into the next channel.
			result |= ((int)(a + (b - a) * percent) & 0xff) << shift;
		}
		
		return result;
	}
	
	/**
	 * Each channel is a * b / 255, so white leaves the other colour as it is.
	 */
	public static int colorMultiply(int a, int b) {
		
		int result = 0;
		
		for (int shift = 0; shift < 32; shift += 8) {
			
			// Integer division floors. For example, 0x22 * 0x80 / 255 = 4352 / 255 = 17.
			result |= (((a >>> shift) & 0xff) * ((b >>> shift) & 0xff) / 255) << shift;
		}
		
		return result;
	}
	
	/**
	 * 1 at or before start, 0 at or past end, linear between.
	 */
	public static float invertedRangePercent(float value, float start, float end) {
		
		// end may be below start. For example, (2.2, 2.4, 2.0) gives -0.2 / -0.4 = 0.5. When start
		// equals end, the result is 0 or 1 away from that point and NaN at it.
		float percent = (value - start) / (end - start);
		
		if (percent < 0) percent = 0;
		if (percent > 1) percent = 1;
		
		return 1 - percent;
	}
}
