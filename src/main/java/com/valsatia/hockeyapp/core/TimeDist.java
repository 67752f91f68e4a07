/*
 * Pairs a time with a distance as one mutable value.
 */
package com.valsatia.hockeyapp.core;

public class TimeDist {
	public float	time, distance;

	TimeDist(float time_in, float distance_in) {
		time = time_in;
		distance = distance_in;
	}
}
