// Host part for runs under Robolectric: a media player that loops as a device's does. Robolectric's
// shadow restarts a looping player inside its playback-end event and then schedules the next event
// again, so every loop doubles the pending events until the heap is full. This shadow keeps one
// pending message of each playback event, so a looping player has one next event at a time.
package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {
	@Override
	public void postEvent(MediaEvent e) {
		getHandler().removeMessages(MEDIA_EVENT, e);
		super.postEvent(e);
	}

	@Override
	public void postEventDelayed(MediaEvent e, long delay) {
		getHandler().removeMessages(MEDIA_EVENT, e);
		super.postEventDelayed(e, delay);
	}
}
