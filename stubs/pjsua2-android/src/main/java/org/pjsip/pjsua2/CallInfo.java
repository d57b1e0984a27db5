// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): what Call.getInfo tells of a call (state and media as plain ints).
package org.pjsip.pjsua2;

public class CallInfo {

	private final String callIdString;
	private final String remoteUri;
	private final int state;
	private final int lastStatusCode;
	private final CallMediaInfoVector media;

	CallInfo(String callIdString, String remoteUri, int state, int lastStatusCode, CallMediaInfoVector media) {
		this.callIdString = callIdString;
		this.remoteUri = remoteUri;
		this.state = state;
		this.lastStatusCode = lastStatusCode;
		this.media = media;
	}

	public String getCallIdString() {
		return callIdString;
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public int getState() {
		return state;
	}

	public int getLastStatusCode() {
		return lastStatusCode;
	}

	public CallMediaInfoVector getMedia() {
		return media;
	}
}
