// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the settings of a transport (its local port; 0: any free port).
package org.pjsip.pjsua2;

public class TransportConfig {

	private long port;

	public long getPort() {
		return port;
	}

	public void setPort(long value) {
		port = value;
	}
}
