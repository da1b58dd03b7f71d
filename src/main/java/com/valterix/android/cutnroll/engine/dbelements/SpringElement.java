/*
 * Holds one spring from level data, storing its center, vertex array, angle, id and physics
 * parameters unchanged, with the vertex array kept by reference.
 */
package com.valterix.android.cutnroll.engine.dbelements;

import com.valterix.android.cutnroll.engine.PhysParams;

public class SpringElement {
    public int centerX;
    public int centerY;
    public float[] verticesArray;
    public int angle;
    public String id;
    public PhysParams physParams;

    public SpringElement(int centerX, int centerY, float[] verticesArray, int angle, String id, PhysParams physParams) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.verticesArray = verticesArray;
        this.angle = angle;
        this.id = id;
        this.physParams = physParams;
    }
}
