/*
 * Holds a gun's position, angle and id, plus the image and physics parameters given to what it
 * shoots; the constructor stores each argument unchanged.
 */
package com.valterix.android.cutnroll.engine.dbelements;

import com.valterix.android.cutnroll.engine.PhysParams;

public class GunElement {
    public int centerX;
    public int centerY;
    public int angle;
    public String id;
    public String shootImageSrc;
    public PhysParams shootPhysparams;

    public GunElement(int centerX, int centerY, int angle, String id, String shootImageSrc, PhysParams shootPhysparams) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.angle = angle;
        this.id = id;
        this.shootImageSrc = shootImageSrc;
        this.shootPhysparams = shootPhysparams;
    }
}
