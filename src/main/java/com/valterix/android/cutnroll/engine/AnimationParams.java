package com.valterix.android.cutnroll.engine;

/**
 * {@link AnimationParams} Contains animation parameters
 */
public class AnimationParams {
	/** Active square parameters */
	public float activeSquareK  = 1.0f;
	/** Speed of rotating */
	public float rotatingSpeed;
	
	/** Each next frame number of showing period */
	public int period 		    = 250;
	/** Number of copies of active objects */
	public int numberOfCopies = 1;
	/** Texture type for animated objects */
	public int textyreType    = 0;
	/** Shape type */
	public int shapeType 	   = DBReader.RECT_SHAPE;
	/** Animation type */
	public int type;

	/**
	 * Constructor
	 * @param t Animation type
	 */
	public AnimationParams(int t) {
		// Other fields keep their defaults: period 250, one copy, texture 0, shape 11.
		this.type = t;
	}
}
