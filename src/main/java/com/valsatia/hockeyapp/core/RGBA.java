package com.valsatia.hockeyapp.core;

/**
 * A red, green, blue and alpha value in floating-point, each on the interval [0,1].
 */
public class RGBA {
	public float r, g, b, a;

	/**
	 * Leaves all four channels at 0, which is transparent black.
	 */
	public RGBA() {
	}

	public RGBA(float ri, float gi, float bi, float ai) {
		r = ri;
		g = gi;
		b = bi;
		a = ai;
	}
}
