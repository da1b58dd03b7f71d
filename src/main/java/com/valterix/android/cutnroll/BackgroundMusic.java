/*
 * Plays a looping background track. play creates the player lazily or resumes a paused one, stop
 * pauses it, and release frees it so the next play builds a fresh player.
 */
package com.valterix.android.cutnroll;

import android.content.Context;
import android.media.MediaPlayer;

public class BackgroundMusic 
{
    private Context context;
    public boolean isPlayed = false;
    private MediaPlayer mp;
    
    public BackgroundMusic(Context context)
	{
		this.context = context;
	}
    
    public void play()
    {
    	if(mp == null) 
    	{
    		// create returns null when the track can't be prepared; isPlayed then stays false and
    		// a later play tries again.
    		mp = MediaPlayer.create(context, R.raw.background_music);
    		if(mp != null) 
    		{
    			mp.setLooping(true);
    			mp.start();
    			isPlayed = true;
    		} 
    		else isPlayed = false;
    	} 
    	else if(mp.isLooping()) 
    	{
    		mp.start();
    		isPlayed = true;
    	}
    }
    
    public void stop() 
    {
		if(mp != null) 
		{
			isPlayed = false;
			if(mp.isPlaying()) mp.pause();
		}
	}
	
	public void release()
	{
		if(mp != null) 
		{
			mp.stop();
			mp.release();
			mp = null;
			System.gc();
		}
	}
}
