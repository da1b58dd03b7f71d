package com.valterix.android.cutnroll.components;

public  interface OnPageChangedListener {
	/**
	 * Receives the previous and current page indexes.
	 */
	public void onPageChanged( int oldScreen, int newScreen);
}
