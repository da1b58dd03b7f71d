package com.brasavo.onlineHapi;

import java.util.Timer;
import java.util.TimerTask;

public class BrasavoScheduler {
	
	private static BrasavoScheduler instance;

	private Timer timer;
	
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
	
	synchronized void scheduleTask(TimerTask task, int timeInterval) {
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		
		if (timeInterval > 0) {
			timer = new Timer();
			timer.schedule(task, timeInterval * 1000);
		}
	}
}
