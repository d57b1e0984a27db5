package org.pjsip.pjsua2;

/** Stand-in for the binding's LogWriter: the application's log sink. */
public abstract class LogWriter {
	public abstract void write(LogEntry entry);
}
