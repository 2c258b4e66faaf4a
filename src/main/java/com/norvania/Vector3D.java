/*
 * Static helpers that treat the first three entries of float arrays as 3D vectors. angleBetween
 * returns degrees, taken from the arccosine of the dot product divided by both lengths.
 */
package com.norvania;

public class Vector3D {

	public static final double angleBetween(float[] v1, float[] v2) {
		return Math.acos(dotProduct(v1, v2) / (length(v1) * length(v2))) * (180 / Math.PI);
	}

	public static final double dotProduct(float[] v1, float[] v2) {
		return v1[0]*v2[0] + v1[1]*v2[1] + v1[2]*v2[2];
	}

	public static final double length(float[] v) {
		return Math.sqrt(v[0]*v[0] + v[1]*v[1] + v[2]*v[2]);
	}

	public static final float[] crossProduct(float[] b, float[] c) {
		float[] a = new float[3];
		
		a[0] = b[1]*c[2] - c[1]*b[2];
		a[1] = b[2]*c[0] - c[2]*b[0];
		a[2] = b[0]*c[1] - c[0]*b[1];

		return a;
	}

	public static final float[] normalize(float[] v) {
		float[] u = new float[3];

		float length = (float) length(v);
		
		// A zero-length vector makes every component NaN.
		u[0] = v[0] / length;
		u[1] = v[1] / length;
		u[2] = v[2] / length;

		return u;
	}
}
