/*
 * Keeps at most one pending refresh per ad view on one shared Timer, owned by a lazily created
 * singleton.
 */
package com.brasavo.onlineHapi;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BrasavoScheduler {
	
	private static BrasavoScheduler instance;

	private Timer timer;
	
	private Map<BrasavoAdView, TimerTask> pendingTasks = new HashMap<BrasavoAdView, TimerTask>();
	
	private BrasavoScheduler() {
		timer = new Timer();
	}
	
	static BrasavoScheduler getInstance() {
		if (instance == null) {
			synchronized (BrasavoScheduler.class) {
				if (instance == null) {
					instance = new BrasavoScheduler();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Cancels this view's pending refresh, then schedules the new task after timeInterval seconds
	 * if it is positive; for example, 60 fires after 60000 ms, while 0 or less only cancels.
	 */
	synchronized void scheduleTask(RefreshTask task, int timeInterval) {
		// only the pending refresh of the same ad view is replaced
		TimerTask pendingTask = pendingTasks.remove(task.adView);
		if(pendingTask!=null){
			pendingTask.cancel();
		}
		
		if (timeInterval > 0) {
			pendingTasks.put(task.adView, task);
			timer.schedule(task, timeInterval * 1000);
		}
	}
}
