/*
 * Callbacks for a button identified by index: pressed, released, and clicked.
 */
package com.valterix.android.cutnroll;

public interface ClickInterface 
{
	public void clickButton(int index);
	
	public void pressButton(int index);
	
	public void releaseButton(int index);
}
