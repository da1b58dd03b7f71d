/*
 * Holds one level object as loaded. It stores the shape and body type codes, center, vertex array,
 * angle, id and image, texture type, cut flag, physics and specific parameters, and the chains and
 * nails attached to the object. The constructor only stores each argument and keeps the caller's
 * arrays and objects rather than copies, so a change made through either reference is seen through
 * both.
 */
package com.valterix.android.cutnroll.engine.dbelements;

import com.valterix.android.cutnroll.engine.PhysParams;
import com.valterix.android.cutnroll.engine.SpecificParams;

public class GameElement{
    public int shapeType;
    public int bodyType;
    public int centerX;
    public int centerY;
    public float []verticesArray;
    public int angle;
    public String objID;
    public String imageSrc;
    public int textureType;
    public boolean canBeCut;
    public PhysParams physParams;
    public SpecificParams specificParams;

    public ChainElement[] chainArray;
    public NailElement[] nailArray;

    public GameElement(int shapeType, int bodyType, int centerX, int centerY, float[] verticesArray, int angle, String objID, String imageSrc, int textureType, boolean canBeCut, PhysParams physParams, ChainElement[] chainArray, SpecificParams specificParams, NailElement[] nailArray) {
        this.shapeType = shapeType;
        this.bodyType = bodyType;
        this.centerX = centerX;
        this.centerY = centerY;
        this.verticesArray = verticesArray;
        this.angle = angle;
        this.objID = objID;
        this.imageSrc = imageSrc;
        this.textureType = textureType;
        this.canBeCut = canBeCut;
        this.physParams = physParams;
        this.chainArray = chainArray;
        this.specificParams = specificParams;
        this.nailArray = nailArray;
    }
}
