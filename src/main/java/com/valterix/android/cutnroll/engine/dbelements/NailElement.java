/*
 * Holds one nail with its type, position, radius, image, speed and force, plus the set of ids of
 * bodies tied to it.
 */
package com.valterix.android.cutnroll.engine.dbelements;

import java.util.HashSet;

public class NailElement {
    public int type;
    public int x;
    public int y;
    public int R;
    public String image;
    public float speed;
    public float force;
    public HashSet<String> bodyIds;


    public NailElement(int type, int x, int y, int r, String image, float speed, float force) {
        this.type = type;
        this.x = x;
        this.y = y;
        R = r;
        this.image = image;
        this.speed = speed;
        this.force = force;
        // The set starts empty so ids can be added after construction, and as a set it ignores
        // duplicate ids.
        bodyIds = new HashSet<String>();
    }


}
