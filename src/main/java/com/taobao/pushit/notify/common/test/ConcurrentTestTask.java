/*
 * One thread's work in a concurrent test, given its number and repeat count.
 */
package com.taobao.pushit.notify.common.test;

public interface ConcurrentTestTask {

	public void run(int threadNo, int testTimesPerTask) throws Exception;

}
