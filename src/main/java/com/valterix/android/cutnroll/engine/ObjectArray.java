package com.valterix.android.cutnroll.engine;

import android.graphics.Canvas;

import com.valterix.android.cutnroll.engine.objs.PhysBody;

import java.util.ArrayList;

/**
 * Sorts bodies by their type code into lists; codes not listed here are dropped.
 */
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
			case 1001 :
				gameObjectArray.add(obj);
				break;
			case 1002 :
				nailBodyArray.add(obj);
				break;
			case 1003 :
				chainBodyArray.add(obj);
				break;
			case 1004 :
				// Type 1004 is stored with the 1001 bodies.
				gameObjectArray.add(obj);
				break;
			case 1007 :
				helpObjectsArray.add(obj);
				break;
		}

	}

	public void draw(Canvas c, int dx, int dy) {
		
	}

	public void destroyWhenNext() {}


	public void destroyWhenRestart() {
		for (PhysBody obj : nailBodyArray) {
			obj.destroy();
		}
		nailBodyArray.clear();
		for (PhysBody obj : chainBodyArray) {
			obj.destroy();
		}
		chainBodyArray.clear();
		// These bodies are destroyed but the list is kept, unlike the nail and chain lists; help
		// objects are left as they are.
		for (PhysBody obj1 : gameObjectArray) {
			obj1.destroy();
		}
	}
}
