package org.pjsip.pjsua2;

/** Stand-in for the binding's LogEntry: one log line of the library. */
public class LogEntry {
	private final int level;
	private final String msg;
	private final String threadName = Thread.currentThread().getName();

	LogEntry(int level, String msg) {
		this.level = level;
		this.msg = msg;
	}

	public int getLevel() {
		return level;
	}

	public String getMsg() {
		return msg;
	}

	public String getThreadName() {
		return threadName;
	}
}
