/*
 * Tracks whether the ad page is loading, and that flag gates both new fetches and link clicks.
 * When a page finishes, it schedules the view's next refresh and posts a fade-in to the view's
 * handler.
 */
package com.brasavo.onlineHapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrasavoWebViewClient extends WebViewClient{

	private Activity activity;
	/**
	 * Starts true so the first fetch can run before any page has loaded.
	 */
	private boolean didFinishLoad = true;
	private Handler mHandler;
	
	BrasavoWebViewClient(Activity activity){
		this.activity = activity;
	}
	
	void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		didFinishLoad = true;
		// Replaces the refresh that getNewAd scheduled, so the interval counts from when the page
		// finished.
		BrasavoScheduler.getInstance().scheduleTask(new RefreshTask((BrasavoAdView)view), ((BrasavoAdView)view).getRefreshInterval());		
		if(OnlineHAPI.isFadeAnimationEnabled) {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(BrasavoAdView.FADE_IN_MSG), 0);
		}
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url){
		if(didFinishLoad){
			browse(url);
		}
		return true;
	}
	
	public boolean getDidFinishLoad(){
		return didFinishLoad;
	}
	
	/**
	 * Opens the URL in another app as a new task. Any exception, such as no app able to handle it,
	 * is swallowed and gives false.
	 */
	private boolean browse ( String destURL ) {
    	boolean success = false;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(destURL));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            activity.startActivity(i);   
            success = true;
        } catch (Exception e) { }      
        return success;
    }	
	
	@Override
	public void onPageStarted(WebView view,String url,Bitmap image){
		didFinishLoad = false;
	}
}
