/*
 * Shows a banner ad inside a WebView. It builds a request URL from the ad space, placement and
 * format plus the settings held in OnlineHAPI, fetches the HTML on a background thread, and loads
 * it through mHandler. A fetch runs only when BrasavoWebViewClient reports that no page is
 * loading. Each fetch ends by asking BrasavoScheduler for the next refresh, and the client asks
 * again once the page finishes. With fading on, the fetch thread posts a fade-out and the client
 * posts a fade-in.
 */
package com.brasavo.onlineHapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class BrasavoAdView extends WebView{

	/**
	 * Refresh interval in seconds, used when setRefreshInterval gets a negative value; the
	 * scheduler multiplies it by 1000.
	 */
	private static final int DEFAULT_REFRESH_INTERVAL = 60;
	private static final int STANDART_BANNER_WIDTH = 320;
	private static final int STANDART_BANNER_HEIGHT = 75;
	private static final String DEFAULT_CONTENT_ENCODING = "utf-8";
	private static final String DEFAULT_CONTENT_TYPE = "text/html";
	/**
	 * Fade length in milliseconds; the fetch thread also sleeps this long after requesting
	 * fade-out.
	 */
	private static final int ANIMATION_DURATION = 1500;
	public static final int FADE_IN_MSG = 2;
	public static final int FADE_OUT_MSG = 3;
	private int width,height;
	/**
	 * Seconds between refreshes. It stays 0 until setRefreshInterval is called, and 0 makes the
	 * scheduler cancel the pending refresh without scheduling another.
	 */
	private int refreshInterval;
	private String adSpace; 
	private int placement;
	private String format;
	/**
	 * Full request URL, rebuilt only by the constructor and the three setters, so its time
	 * parameter keeps the value from the last rebuild.
	 */
	private String adRequest;
	private BrasavoWebViewClient webViewClient;
	/**
	 * Query suffix appended to adRequest on every fetch; it only grows, so setting the same key
	 * twice sends that parameter twice.
	 */
	private String targetingStr = "";
	private Animation fadeOutAnimation;
	private Animation fadeInAnimation;
	
	/**
	 * Created while the view is constructed, so messages run on the looper of the thread that
	 * built the view.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FADE_IN_MSG:
                startCustomAnimation(fadeInAnimation);
                break;

            case FADE_OUT_MSG:
                startCustomAnimation(fadeOutAnimation);
                break;

            default:
                super.handleMessage(msg);
            }
        }
    };
    
	@Override
    protected int computeVerticalScrollRange() {
      return 0;
    }
    
	public enum TargetingKey {
		POSTAL_CODE, GENDER, AGE, DATE_OF_BIRTH	
	}
	
	/**
	 * createAdRequest reads OnlineHAPI's static fields, including telephonyManager, so OnlineHAPI
	 * must have been created before any view.
	 */
	BrasavoAdView(Activity context,String adSpace,int placement,String format) { 
        super(context); 
        this.adSpace = adSpace;
        this.placement = placement; 
        this.format = format;
        adRequest = createAdRequest(adSpace,placement,format);
        webViewClient = new BrasavoWebViewClient(context);
        webViewClient.setHandler(mHandler);
        setWebViewClient(webViewClient);
        
       	fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
       	fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        	
        setVerticalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        // The client's load flag starts true, so this first fetch always proceeds.
        getNewAd();
    }
		
	private void startCustomAnimation(Animation animation) {		
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillEnabled(true);
		// Fill-after keeps the final alpha, so a faded-out view stays invisible until the fade-in
		// runs.
		animation.setFillAfter(true);
		BrasavoAdView.this.startAnimation(animation);
	}
	
	/**
	 * Example: adSpace "news", placement 2 and format "banner" yield
	 * ...&category=news&time=<now>&...&placement=2&format=banner followed by the device, account
	 * and category values. Values are appended as given, without URL encoding.
	 */
	private String createAdRequest(String adSpace,int placement,String format){
		StringBuffer sb = new StringBuffer();	
		sb.append(OnlineHAPI.adServerUrl);
		sb.append("?protocol=1");
		sb.append("&category=");
		sb.append(adSpace);
		sb.append("&time=");
		sb.append(System.currentTimeMillis());
		sb.append("&test=0");
		sb.append("&type=4");
		sb.append("&placement=");
		sb.append(placement);
		sb.append("&format=");
		sb.append(format);
		sb.append("&HTMLFormat=xhtml");
		sb.append("&next=http%3A%2F%2Fads%2Eexample%3A80%2FAI%5FASP%2Fx%2Easp");
		String deviceId = OnlineHAPI.telephonyManager.getDeviceId();
		sb.append("&u=" + deviceId);
		sb.append("&accid=" + OnlineHAPI.accountID);
		sb.append("&c=" + OnlineHAPI.hostApplicationCategories);
		return sb.toString();
	}
	
	private String getUserAgent() {
       return this.getSettings().getUserAgentString();
	}
	
	/**
	 * Reads the whole body. With a positive Content-Length it reads 4096-byte chunks capped at the
	 * remaining length; for example, 10000 bytes arrive as 4096, 4096 and 1808, and reading stops
	 * early if the stream ends. Otherwise it reads byte by byte until end of stream.
	 */
	private byte[] getData(HttpURLConnection httpConnection) throws IOException{		
		InputStream in = null;
        byte[] buffer;
				
        try {
			in = httpConnection.getInputStream();	
			
			int contentLength = httpConnection.getContentLength();			
			if (contentLength > 0) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				// a single read may return only part of the body
				int offset = 0;
				while (offset < contentLength) {
					int count = in.read(chunk, 0, Math.min(chunk.length, contentLength - offset));
					if (count < 0) {
						break;
					}
					bos.write(chunk, 0, count);
					offset += count;
				}
				buffer = bos.toByteArray();
			} else {
				ByteArrayOutputStream bos = null;
	            try {
	                bos = new ByteArrayOutputStream();
	                int b;
	                while ((b = in.read()) != -1) {
	                    bos.write(b);
	                }

	                buffer = bos.toByteArray();
	            } finally {
	                if (bos != null) {
	                    bos.close();
	                }
	            }			
			}	
		} finally {
            // Also runs when a read throws; the IOException still reaches the caller.
            if (in != null) {
                in.close(); 
            }
        }
		return buffer;
	}
	
	/**
	 * Does nothing while a page is loading, so a refresh that fires mid-load is dropped;
	 * onPageFinished then schedules the next one.
	 */
	public synchronized void getNewAd(){
		if(webViewClient.getDidFinishLoad()){
			final String userAgent = getUserAgent();
			Thread th = new Thread(){
				@Override
				public void run(){
					HttpURLConnection httpConnection = null;
					try{						
						URL url = new URL(adRequest + targetingStr);						
						httpConnection = (HttpURLConnection)url.openConnection();
						httpConnection.setRequestProperty("User-Agent", userAgent);
						httpConnection.connect();
						int responseCode = httpConnection.getResponseCode();
						// Any other status loads nothing, and the finally block still schedules
						// the next refresh.
						if(responseCode == HttpURLConnection.HTTP_OK){						
							byte[] buffer = getData(httpConnection);
							// The body is always decoded as UTF-8, whatever charset the response
							// declares.
							String data = new String(buffer,DEFAULT_CONTENT_ENCODING);
							if(OnlineHAPI.isFadeAnimationEnabled) {
								// The fade-out runs on mHandler while this thread sleeps for the
								// animation length, so the new HTML replaces an ad that has
								// already faded.
								mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT_MSG), 0);
								try {
				                    sleep(ANIMATION_DURATION);
				                } catch (InterruptedException ie) {
				                	ie.printStackTrace();
				                }
							}
							// Posted so the WebView is changed on the handler's thread rather than
							// on this background thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									loadDataWithBaseURL("",data,DEFAULT_CONTENT_TYPE,DEFAULT_CONTENT_ENCODING,null);
								}
							});
						}
					}catch(IOException e){
						System.out.println("error: " + e);	
						
					}finally{
						if(httpConnection != null ){
							httpConnection.disconnect();
						}
						// Runs after success, error or non-200 alike and replaces any refresh
						// pending for this view; with refreshInterval 0 it only cancels that
						// refresh.
						BrasavoScheduler.getInstance().scheduleTask(new RefreshTask(BrasavoAdView.this), refreshInterval);
					}
				}
			};
			th.start();	
		} 
	}

	public int getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * A negative value becomes 60 seconds (for example, -5 gives 60), while 0 is kept and stops
	 * refreshing. The refresh is rescheduled at once, so the next fetch comes a full interval from
	 * now.
	 */
	public synchronized void setRefreshInterval(int refreshInterval) {
		if(refreshInterval >= 0){
			this.refreshInterval = refreshInterval;
		}else{
			this.refreshInterval = DEFAULT_REFRESH_INTERVAL;
		}		
		BrasavoScheduler.getInstance().scheduleTask(new RefreshTask(this), this.refreshInterval);
	}
	
	public void setLocation(int x, int y,int width, int height){
		this.width = width;
		this.height = height;
		// onMeasure ignores its arguments, so this call just applies the stored size.
		onMeasure(width, height);	
	}
	
	/**
	 * Each setter rebuilds adRequest for the next fetch; the ad on screen stays until then.
	 */
	public void setPlacement( int placement ) {
		this.placement = placement;
		adRequest = createAdRequest(adSpace,placement,format);
	}
	
	public void setAdSpace( String adSpace ) {
		this.adSpace = adSpace;
		adRequest = createAdRequest(adSpace,placement,format);
	}
	
	public void setFormat( String format ) {
		this.format = format;
		adRequest = createAdRequest(adSpace,placement,format);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A 0 field falls back to the standard size; for example, width 0 and height 100 measure
		// as 320 by 100.
		setMeasuredDimension( width == 0 ? STANDART_BANNER_WIDTH : width, height == 0 ? STANDART_BANNER_HEIGHT : height);
	}

	/**
	 * Values are URL-encoded with the platform default charset and appended; nothing removes an
	 * earlier value.
	 */
	public void setTargetingParameters( TargetingKey key, String value) {		
		switch(key){
			case POSTAL_CODE:
				targetingStr += "&d[pc]=" + URLEncoder.encode(value);
				break;
			case GENDER:	
				targetingStr += "&d[gender]=" + URLEncoder.encode(value);
				break;
			case AGE:
				targetingStr += "&d[age]=" + URLEncoder.encode(value);
				break;
			case DATE_OF_BIRTH:
				targetingStr += "&d[dob]=" + URLEncoder.encode(value);
				break;
		}		
	}
}
