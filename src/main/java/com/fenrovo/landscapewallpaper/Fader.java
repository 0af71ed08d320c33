package com.fenrovo.landscapewallpaper;

import com.kaleghis.game.Util;

/**
 * Colours for times of the day. The interval holds the two colours around the current time and
 * how far between them it lies.
 */
public class Fader {

	public static final int DAY = 24 * 60 * 60 * 1000;
	
	public static class Interval {
		public int fromColor;
		public int toColor;
		public float percent;
		
		public int getColor() {
			return Util.colorTransition(fromColor, toColor, percent);
		}
	}
	
	/** Milliseconds since midnight, ascending from 0; the last colour fades to the first at midnight. */
	public int[] times;
	public int[] colors;
	public Interval interval = new Interval();
	
	public Fader(int[] times, int[] colors) {
		this.times = times;
		this.colors = colors;
	}
	
	public void update(int timer) {
		// Finds the last index whose time is at or before timer, or 0 if none is.
		int i = times.length - 1;
		while (i > 0 && times[i] > timer) i--;
		
		int next = (i + 1) % times.length;
		// After the last time the fade runs to midnight, towards the first colour. times and
		// colors must have equal length and times must start at 0.
		int end = next == 0 ? DAY : times[next];
		
		interval.fromColor = colors[i];
		interval.toColor = colors[next];
		// At 8:00 with the landscape TIMES this gives from 7:00 to 9:00 at 0.5.
		interval.percent = (timer - times[i]) / (float)(end - times[i]);
	}
}
