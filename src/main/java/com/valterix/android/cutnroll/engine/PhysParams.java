/*
 * Holds a fixture's density, friction and restitution plus a sensor flag, with -1 meaning a value
 * was not given.
 */
package com.valterix.android.cutnroll.engine;

public class PhysParams {
 float density    = -1;
 float friction   = -1;
 float restitution = -1;
 public boolean isSensor = false;

	public PhysParams(float density, float friction, float restitution) {
		this.density = density;
		this.friction = friction;
		this.restitution = restitution;
	}

	/**
	 * Reads indexes 0 to 2 in that order, and null keeps all three at -1.
	 */
	public PhysParams(float[] fixture) {
		if (fixture != null) {
			density     = fixture[0];
			friction    = fixture[1];
			restitution = fixture[2];
		}
	}
}
