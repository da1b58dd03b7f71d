/*
 * Public holder for a type code, destroy energy, melting time and a list of strings.
 */
package com.valterix.android.cutnroll.engine;

import java.util.ArrayList;

public class SpecificParams {
	public int type;

	public int destroyEnergy;
	public int meltingTime;
	public ArrayList<String> addingArray;

	public SpecificParams(int type) {
		this.type = type;
	}

}
