package org.pjsip.pjsua2;

/** Stand-in for the binding's LogConfig: log settings of the library. */
public class LogConfig {
	private long level = 5;
	private long consoleLevel = 4;
	private long decor = 25328;
	/**
	 * Persisted only: Endpoint never passes it to the engine, so no log file is written.
	 */
	private String filename = "";
	private LogWriter writer = null;
	private long msgLogging = 1;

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

	public long getDecor() {
		return decor;
	}

	public void setDecor(long value) {
		decor = value;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String value) {
		filename = value;
	}

	public LogWriter getWriter() {
		return writer;
	}

	public void setWriter(LogWriter value) {
		writer = value;
	}

	public long getMsgLogging() {
		return msgLogging;
	}

	public void setMsgLogging(long value) {
		msgLogging = value;
	}
}
