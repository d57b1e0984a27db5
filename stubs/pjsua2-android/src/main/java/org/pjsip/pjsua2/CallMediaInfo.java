// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): one media line of a call: type (1 audio, 2 video) and status (0 none, 1 active, 2 local hold, 3 remote hold).
package org.pjsip.pjsua2;

public class CallMediaInfo {

	private final int type;
	private final int status;

	CallMediaInfo(int type, int status) {
		this.type = type;
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}
}
