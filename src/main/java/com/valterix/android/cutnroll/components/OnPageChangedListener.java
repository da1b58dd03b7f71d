package com.valterix.android.cutnroll.components;

public  interface OnPageChangedListener {
	/**
	 * Receives the current page index and the number of pages.
	 */
	public void onPageChanged( int currentScreen, int numberOfScreens);
}
