/*
 * Three-component float vector arithmetic in which every operation returns a new XYZ and leaves
 * its operands unchanged. Several static forms delegate to instance methods, and the instance
 * angle and dot delegate to static ones, so either style gives the same result. Segment projection
 * and line–plane intersection return null when no usable point exists.
 */
package com.valsatia.hockeyapp.core;

public class XYZ {
	public float	x, y, z;

	/******* BEGIN STATIC HELPER METHODS ******/
	// BEGIN VECTOR MATHS

	public static XYZ add(final XYZ a, final XYZ b) {
		return a.add(b);
	}

	/**
	 * Result is in radians, 0 to π; a zero-length vector makes the ratio, and so the result, NaN.
	 */
	public static float angle(XYZ v, XYZ w) {
		return (float) Math.acos((v.x * w.x + v.y * w.y + v.z * w.z)
				/ (Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z) * Math.sqrt(w.x * w.x + w.y * w.y + w.z * w.z)));
	}

	/**
	 * Right-handed: cross((1,0,0), (0,1,0)) gives (0,0,1).
	 */
	public static XYZ cross(final XYZ vectA, final XYZ vectB) {
		final float crossX = vectA.y * vectB.z - vectB.y * vectA.z;
		final float crossY = vectA.z * vectB.x - vectB.z * vectA.x;
		final float crossZ = vectA.x * vectB.y - vectB.x * vectA.y;

		return new XYZ(crossX, crossY, crossZ);
	}

	public static float distance(final XYZ pta, final XYZ ptb) {
		final XYZ d = ptb.subtract(pta);
		return d.length();
	}

	public static float dot(final XYZ v1, final XYZ v2) {
		return v1.x * v2.x + v1.y * v2.y + v1.z * v2.z;
	}

	/**
	 * Projects ptTest onto line AB and keeps it only if it falls in the box spanned by A and B;
	 * with A=(0,0,0), B=(2,0,0), test (1,5,0) gives (1,0,0) but (3,1,0) projects to (3,0,0) and
	 * gives null. Equal A and B give NaN, hence null.
	 */
	public static XYZ getClosestTo(XYZ ptA, XYZ ptB, XYZ ptTest) {
		XYZ S = XYZ.subtract(ptB, ptA);
		XYZ T = XYZ.subtract(ptTest, ptA);
		XYZ U = XYZ.add(XYZ.multiply(S, S.dot(T) / S.dot(S)), ptA);

		XYZ min = new XYZ(Math.min(ptA.x, ptB.x), Math.min(ptA.y, ptB.y), Math.min(ptA.z, ptB.z));

		XYZ max = new XYZ(Math.max(ptA.x, ptB.x), Math.max(ptA.y, ptB.y), Math.max(ptA.z, ptB.z));

		if (U.x >= min.x && U.y >= min.y && U.z >= min.z && U.x <= max.x && U.y <= max.y && U.z <= max.z)
			return U;
		else return null;
	}

	public static float length(final XYZ a) {
		return (float) Math.sqrt(a.x * a.x + a.y * a.y + a.z * a.z);
	}

	/**
	 * Intersects the whole line, not just the segment, with the plane n·p + d = 0; e.g. normal
	 * (0,0,1), plane point (0,0,5), segment (0,0,0)→(0,0,10): d = -5, denom = 10, mu = 0.5, result
	 * (0,0,5).
	 */
	public static XYZ linePlaneIntersect(XYZ normal, XYZ point_on_plane, XYZ segment_start,
																				XYZ segment_end) {
		float d = -(normal.x * point_on_plane.x + normal.y * point_on_plane.y + normal.z
				* point_on_plane.z);

		float denom = normal.x * (segment_end.x - segment_start.x) //
				+ normal.y * (segment_end.y - segment_start.y) //
				+ normal.z * (segment_end.z - segment_start.z);

		if (Math.abs(denom) < 0.001f)
			return null;
		else {
			float mu = -(normal.x * segment_start.x + d + normal.y * segment_start.y + normal.z * segment_start.z)
					/ denom;
			return new XYZ(segment_start.x + mu * (segment_end.x - segment_start.x), segment_start.y + mu
					* (segment_end.y - segment_start.y), segment_start.z + mu * (segment_end.z - segment_start.z));
		}
	}

	public static XYZ multiply(final XYZ a, final float b) {
		return a.multiply(b);
	}

	public static XYZ normalized(final XYZ a) {
		return a.normalized();
	}

	public static XYZ subtract(final XYZ a, final XYZ b) {
		return a.subtract(b);
	}

	// END VECTOR MATHS
	/******* END STATIC HELPER METHODS ******/

	/******* BEGIN NON-STATIC HELPER METHODS ******/
	// CONSTRUCTORS
	public XYZ() {
		x = y = z = 0;
	}

	public XYZ(float vi) {
		x = vi;
		y = vi;
		z = vi;
	}

	public XYZ(float xi, float yi, float zi) {
		x = xi;
		y = yi;
		z = zi;
	}

	// BEGIN VECTOR MATHS

	public XYZ add(final XYZ b) {
		return new XYZ(this.x + b.x, this.y + b.y, this.z + b.z);
	}

	public float angle(XYZ v2) {
		return angle(this, v2);
	}

	public float dot(final XYZ v2) {
		return dot(this, v2);
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public XYZ multiply(final float b) {
		return new XYZ(x * b, y * b, z * b);
	}

	/**
	 * A zero vector divides by zero length, giving NaN components rather than an exception.
	 */
	public XYZ normalized() {
		return multiply(1 / length());
	}

	public XYZ subtract(final XYZ b) {
		return new XYZ(this.x - b.x, this.y - b.y, this.z - b.z);
	}

	// END VECTOR MATHS
	/******* END NON-STATIC HELPER METHODS ******/
}
