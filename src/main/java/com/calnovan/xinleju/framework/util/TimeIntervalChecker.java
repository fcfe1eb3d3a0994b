/*
 * Throttles repeated actions by keeping the time of the last accepted call, 1000 ms apart by
 * default. Both methods share lastTime, so calls to one change what the other returns.
 */
package com.calnovan.xinleju.framework.util;

public final class TimeIntervalChecker {
	private static final long WAIT_TIME = 1000;
	private long waitTime = WAIT_TIME;
	private long lastTime = 0;

	public TimeIntervalChecker() {

	}

	public TimeIntervalChecker(long waitTime) {
		this.waitTime = waitTime;
	}

	/**
	 * 间隔时间少于
	 * @return
	 */
	public boolean isLessThan() {
		long now = System.currentTimeMillis();
		// If the clock moved backwards, lastTime is reset to 0 so the call counts as after the
		// interval.
		if (now - lastTime < 0) {
			lastTime = 0;
		} else if (now - lastTime < waitTime) {
			// Example: with waitTime 1000 and the last accepted call at t=5000, a call at 5600
			// returns true and lastTime is not updated.
			return true;
		}
		lastTime = System.currentTimeMillis();
		return false;
	}

	/**
	 * 间隔时间大于
	 * @return
	 */
	public boolean isMoreThan() {
		long now = System.currentTimeMillis();
		// After a reset this method returns false without recording the time, so only the next
		// call can succeed.
		if (now - lastTime < 0) {
			lastTime = 0;
		} else if (now - lastTime >= waitTime) {
			lastTime = System.currentTimeMillis();
			return true;
		}

		return false;
	}
}
