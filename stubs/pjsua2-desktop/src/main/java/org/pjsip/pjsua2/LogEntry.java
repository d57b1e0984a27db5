package org.pjsip.pjsua2;

/** Stand-in for the binding's LogEntry: one log line of the library. */
public class LogEntry {
	private final String msg;

	LogEntry(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
