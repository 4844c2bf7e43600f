/*
 * Wraps a java.util.Timer to run TReschedulableTask objects through the TimerTask each one holds,
 * with every method synchronized on this wrapper. The schedule methods hand over the task's
 * current TimerTask, while the reschedule methods cancel that TimerTask and schedule a freshly
 * made one.
 */
package com.zallador.tamino.db.api.common;

import java.util.Date;
import java.util.Timer;

/**
 * Facility for threads to schedule re-tasks for future execution in a background thread. 
 * Analogous to java.util.Timer, but synchronized access to its methods and additional
 * functionality: reschedule(...)
 */

public class TReschedulableTimer  {

	public TReschedulableTimer() {
		timer = new Timer();
	}
	
	/**
	 * With isDaemon true, the timer's background thread does not keep the JVM alive.
	 */
	public TReschedulableTimer(boolean isDaemon) {
		timer = new Timer(isDaemon);
	}
	
	/**
	 * This uses the task's current TimerTask, so scheduling the same task a second time makes
	 * Timer throw IllegalStateException; use reschedule instead.
	 */
	public synchronized void schedule(
		TReschedulableTask task,
		long delay) {
		timer.schedule(task.getTimerTask(), delay);
	}

	public synchronized void schedule(
		TReschedulableTask task,
		long delay,
		long period) {
		timer.schedule(task.getTimerTask(), delay, period);
	}

	public synchronized void schedule(TReschedulableTask task, Date time) {
		timer.schedule(task.getTimerTask(), time);
	}

	public synchronized void schedule(
		TReschedulableTask task,
		Date firstTime,
		long period) {
		timer.schedule(task.getTimerTask(), firstTime, period);
	}

	/**
	 * A cancelled TimerTask cannot be scheduled again, so the task first gets a new one from
	 * newTimerTask before it is handed to the timer.
	 */
	public synchronized void reschedule (TReschedulableTask task, long delay) {
		task.cancel();
		timer.schedule(task.newTimerTask(), delay);
	}	

	public synchronized void reschedule (
		TReschedulableTask task,
		long delay,
		long period) {
		task.cancel();
		timer.schedule(task.newTimerTask(), delay, period);
	}

	public synchronized void reschedule (TReschedulableTask task, Date time) {
		task.cancel();
		timer.schedule(task.newTimerTask(), time);
	}

	public synchronized void reschedule (
		TReschedulableTask task,
		Date time,
		long period) {
		task.cancel();
		timer.schedule(task.newTimerTask(), time, period);
	}


	////////////////////////////////////
	//private
	private Timer timer = null;


}
