/*
 * Holds one joint between two bodies given by id, with its two end points, image, nail radius,
 * nail image and a cut flag, each stored unchanged by the constructor.
 */
package com.valterix.android.cutnroll.engine.dbelements;

public class JointElement {
    public int x0;
    public int y0;
    public int x1;
    public int y1;
    public String id;
    public String imageSrc;
    public String idBody0;
    public String idBody1;
    public int nailRadius;
    public String nailImageSrc;
    /**
     * This is a boxed Boolean, so it can be null, and unboxing a null value into a boolean throws
     * a NullPointerException.
     */
    public Boolean canBeCut;

    public JointElement(int x0, int y0, int x1, int y1, String id, String imageSrc, String idBody0, String idBody1, int nailRadius, String nailImageSrc,
                        Boolean canBeCut) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.id = id;
        this.imageSrc = imageSrc;
        this.idBody0 = idBody0;
        this.idBody1 = idBody1;
        this.nailRadius = nailRadius;
        this.nailImageSrc = nailImageSrc;
        this.canBeCut = canBeCut;
    }
}
