/*
 * Checks a ClockWatch used as the action of a CyclicBarrier shared by three threads. Each thread
 * waits at the barrier, runs a task that counts five times and sleeps 100 ms, then waits again.
 * The watch therefore runs on the first and on the last trip, and the test expects 15 counts, no
 * failures, and a measured span that covers the sleep.
 */
package com.taobao.pushit.notify.common.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Concurrent test tasks are timed by a barrier action.
 */
public class ClockWatchTest {

	@Test
	public void measuresFromTheFirstToTheLastTrip() throws Exception {
		final int threads = 3;
		final AtomicInteger runs = new AtomicInteger();
		final ConcurrentTestTask task = new ConcurrentTestTask() {
			public void run(int threadNo, int testTimesPerTask) throws Exception {
				for (int i = 0; i < testTimesPerTask; i++) {
					runs.incrementAndGet();
				}
				Thread.sleep(100);
			}
		};
		ClockWatch watch = new ClockWatch();
		watch.start();
		// The watch is the barrier action, so it runs once when all three threads reach the first
		// await and again at the second await; a CyclicBarrier resets itself after each trip.
		final CyclicBarrier barrier = new CyclicBarrier(threads, watch);
		final List<Throwable> failures = new ArrayList<Throwable>();

		List<Thread> started = new ArrayList<Thread>();
		for (int i = 0; i < threads; i++) {
			final int threadNo = i;
			Thread thread = new Thread() {
				public void run() {
					try {
						barrier.await();
						task.run(threadNo, 5);
						barrier.await();
					} catch (Throwable e) {
						// Failures are collected under a lock and checked after the joins. An
						// exception in one thread breaks the barrier, and the threads still
						// waiting then fail with BrokenBarrierException instead of hanging.
						synchronized (failures) {
							failures.add(e);
						}
					}
				}
			};
			thread.start();
			started.add(thread);
		}
		for (Thread thread : started) {
			thread.join();
		}

		assertTrue(failures.isEmpty());
		assertEquals(15, runs.get());
		// Every thread sleeps 100 ms between the two trips, so the span should be at least 100 ms,
		// which is 100,000,000 ns.
		assertTrue(watch.getDurationInMillis() >= 100);
		assertTrue(watch.getDurationInNano() >= 100000000L);
	}
}
