/*
 * Elapsed-time probe driven as a Runnable: start() arms it, then the first run() records the start
 * time and each later run() records the stop time.
 */
package com.taobao.pushit.notify.common.test;

public final class ClockWatch implements Runnable {

	private long startTime;
	private long stopTime;

	@Override
	public synchronized void run() {
		if (startTime == -1) {
			startTime = System.nanoTime();
		} else {
			stopTime = System.nanoTime();
		}
	}

	public synchronized void start() {
		// -1 marks the armed state, so the next run() stores the start time.
		startTime = -1;
	}

	public long getDurationInNano() {
		return stopTime - startTime;
	}

	public long getDurationInMillis() {
		return (stopTime - startTime) / 1000000;
	}
}
