package org.pjsip.pjsua2;

/** Stand-in for the binding's AccountNatConfig: NAT settings of an account (kept; the stand-in does no NAT traversal). */
public class AccountNatConfig {
	private int contactRewriteUse = 1;
	private long udpKaIntervalSec = 15;
	private int viaRewriteUse = 1;
	private int sipOutboundUse = 1;
	private boolean iceEnabled;

	public void setContactRewriteUse(int value) {
		contactRewriteUse = value;
	}

	public void setUdpKaIntervalSec(long value) {
		udpKaIntervalSec = value;
	}

	public void setViaRewriteUse(int value) {
		viaRewriteUse = value;
	}

	public void setSipOutboundUse(int value) {
		sipOutboundUse = value;
	}

	public void setIceEnabled(boolean value) {
		iceEnabled = value;
	}
}
