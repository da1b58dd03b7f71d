/*
 * Holds one chain from level data: its two end points, nail radius, chain and nail images, the ids
 * of the bodies at each end, its own id and a collision flag. The short constructor derives the
 * images and sets isCollision to true, while the full constructor copies every value as given.
 */
package com.valterix.android.cutnroll.engine.dbelements;

import com.valterix.android.cutnroll.engine.image.GameTexture;

public class ChainElement {
    public int x0;
    public int y0;
    public int x1;
    public int y1;
    public int nailRadius;
    public String chainImage;
    public String nailImage;

    public String bodyId0;
    public String bodyId1;
    public String id;
    public boolean isCollision;


    public ChainElement(
            int x0,
            int y0,
            int x1,
            int y1,
            int nailRadius,
            String chainImage,
            String bodyId0,
            String bodyId1)
    {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.nailRadius = nailRadius;
        this.chainImage = chainImage;
        this.bodyId1 = bodyId1;
        this.bodyId0 = bodyId0;
        // without a first body the given image is the nail and the chain is a rope
        if (bodyId0 == null)
        {
            this.chainImage = GameTexture.DEFAULT_CHAIN_IMAGE;
            // This reads the chainImage parameter, not the field set just above, so the nail gets
            // the caller's image rather than the default.
            this.nailImage = chainImage;
        }
        // The short constructor leaves id null, and nailImage also stays null whenever bodyId0 is
        // given.
        this.isCollision = true;
    }

    public ChainElement(int x0, int y0, int x1, int y1, int nailRadius, String id, String chainImage, String nailImage, String bodyId0, String bodyId1, boolean isCollision) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        this.nailRadius = nailRadius;
        this.id = id;
        this.chainImage = chainImage;
        this.nailImage = nailImage;
        this.bodyId0 = bodyId0;
        this.bodyId1 = bodyId1;
        this.isCollision = isCollision;
    }
}
