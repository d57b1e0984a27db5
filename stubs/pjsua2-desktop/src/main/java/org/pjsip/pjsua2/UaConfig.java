package org.pjsip.pjsua2;

/** Stand-in for the binding's UaConfig: user agent settings, among them the threading of callbacks. */
public class UaConfig {
	private long maxCalls = 4;
	private long threadCnt = 1;
	private boolean mainThreadOnly;
	/**
	 * Persisted only; libInit does not pass it to the engine, so no STUN lookup is made.
	 */
	private StringVector stunServer = new StringVector();
	private String userAgent = "";
	private boolean mwiUnsolicitedEnabled = true;

	public long getMaxCalls() {
		return maxCalls;
	}

	public void setMaxCalls(long value) {
		maxCalls = value;
	}

	public long getThreadCnt() {
		return threadCnt;
	}

	public void setThreadCnt(long value) {
		threadCnt = value;
	}

	public boolean getMainThreadOnly() {
		return mainThreadOnly;
	}

	public void setMainThreadOnly(boolean value) {
		mainThreadOnly = value;
	}

	public StringVector getStunServer() {
		return stunServer;
	}

	public void setStunServer(StringVector value) {
		stunServer = value;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String value) {
		userAgent = value;
	}

	public boolean getMwiUnsolicitedEnabled() {
		return mwiUnsolicitedEnabled;
	}

	public void setMwiUnsolicitedEnabled(boolean value) {
		mwiUnsolicitedEnabled = value;
	}
}
