// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the log levels of the library.
package org.pjsip.pjsua2;

public class LogConfig {

	private long level = 5;
	private long consoleLevel = 4;

	public long getLevel() {
		return level;
	}

	public void setLevel(long value) {
		level = value;
	}

	public long getConsoleLevel() {
		return consoleLevel;
	}

	public void setConsoleLevel(long value) {
		consoleLevel = value;
	}
}
