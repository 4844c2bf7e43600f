package com.zallador.tamino.db.api.common;

import java.util.TimerTask;

/**
 * Task to be scheduled with an instance of TReschedulableTimer.<br>
 * It is a slightly modified version of java.util.TimerTask, which encapsulates the 
 * additional option of re-scheduling.
 */
public abstract class TReschedulableTask {

	/**
	 * A TimerTask exists from construction, so the task can be passed to schedule at once.
	 */
	public TReschedulableTask() {
		newTimerTask();
	}
	
	/**
	 * Cancels only the current TimerTask; after a reschedule this targets the replacement.
	 */
	public boolean cancel() {
		return timerTask.cancel();
	}

	public long scheduledExecutionTimeMillis() {
		return timerTask.scheduledExecutionTime();
	}

	/**
	 * Task to be run. This is the only method a the inheriting class has to implement. 
	 */
	public abstract void run();
	
	
	/////////////////////////////
	// package visible
	
	/**
	 * generates a new timerTask inside this object 
	 * @return the new timerTask
	 */
	TimerTask newTimerTask() {
		// Each replacement delegates to the same run(), since a java.util.TimerTask can be
		// scheduled only once.
		timerTask =	new TimerTask() {
			public void run() {
				TReschedulableTask.this.run();
			}
		};
		return timerTask;
	}

	/**
	 * yields the current timerTask
	 * @return the current timerTask
	 */
	TimerTask getTimerTask() {
		return timerTask;
	}
	
	//////////////////////////
	//private
	
	private TimerTask timerTask = null;

}
