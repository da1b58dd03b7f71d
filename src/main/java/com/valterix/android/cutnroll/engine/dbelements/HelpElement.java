/*
 * Holds one help object, storing its id, type code, center, outline, image source and help text
 * unchanged.
 */
package com.valterix.android.cutnroll.engine.dbelements;

public class HelpElement {
    public String hlpObjID;
    public int type;
    public int centerX;
    public int centerY;
    /**
     * These vertices are integers, unlike the float vertex arrays of the other elements.
     */
    public int[] verticesArray;
    public String src;
    public String textHelp;

    public HelpElement(String hlpObjID, int type, int centerX, int centerY, int[] verticesArray, String src, String textHelp) {
        this.hlpObjID = hlpObjID;
        this.type = type;
        this.centerX = centerX;
        this.centerY = centerY;
        this.verticesArray = verticesArray;
        this.src = src;
        this.textHelp = textHelp;
    }
}
