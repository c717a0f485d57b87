package com.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clock helpers for the player: times in milliseconds, the time passed since a moment, and the
 * current time as text for snapshot file names.
 */
public class TimeUtility {
	/**
	 * Wall-clock time, so it jumps when the system time is changed.
	 */
	public long getMilliSeconds() {
		return System.currentTimeMillis();
	}

	/**
	 * A since later than now gives a negative lag.
	 */
	public long getLagTime(long since) {
		return System.currentTimeMillis() - since;
	}

	// e.g. 20120315-142501-123, so two snapshots in one second get two files
	public String getCurTime() {
		return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
	}
}
