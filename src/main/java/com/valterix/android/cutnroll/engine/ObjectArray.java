/*
 * Sorts PhysBody objects into lists by their type code so groups can be destroyed together on a
 * restart. put drops bodies with any other type code.
 */
package com.valterix.android.cutnroll.engine;

import android.graphics.Canvas;

import com.valterix.android.cutnroll.engine.objs.PhysBody;

import java.util.ArrayList;

@Deprecated
public class ObjectArray {

	ArrayList<PhysBody> gameObjectArray = new ArrayList<PhysBody>();
	ArrayList<PhysBody>	nailBodyArray = new ArrayList<PhysBody>();
	ArrayList<PhysBody> chainBodyArray = new ArrayList<PhysBody>();
	ArrayList<PhysBody>	helpObjectsArray = new ArrayList<PhysBody>();

	public ObjectArray() {
	}

	public  void put(PhysBody obj) {
		switch (obj.type) {
			case PhysBody.PHYSIC_BODY :
				gameObjectArray.add(obj);
				break;
			case PhysBody.NAIL_OLD :
				nailBodyArray.add(obj);
				break;
			case PhysBody.CHAIN_OLD :
				chainBodyArray.add(obj);
				break;
			case PhysBody.GUN :
				// Guns are stored with the physic bodies.
				gameObjectArray.add(obj);
				break;
			case PhysBody.HELP :
				helpObjectsArray.add(obj);
				break;
		}

	}

	public void draw(Canvas c, int dx, int dy) {
		
	}

	public void destroyWhenNext() {}


	/**
	 * Destroys nails, chains and the bodies and guns in gameObjectArray. Only the nail and chain
	 * lists are emptied, and help objects are left alone.
	 */
	public void destroyWhenRestart() {
		for (PhysBody obj : nailBodyArray) {
			obj.destroy();
		}
		nailBodyArray.clear();
		for (PhysBody obj : chainBodyArray) {
			obj.destroy();
		}
		chainBodyArray.clear();
		for (PhysBody obj1 : gameObjectArray) {
			obj1.destroy();
		}
	}
}
