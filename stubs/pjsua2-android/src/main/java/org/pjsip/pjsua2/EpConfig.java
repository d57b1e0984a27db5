// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the endpoint settings read by Endpoint.libInit.
package org.pjsip.pjsua2;

public class EpConfig {

	private final LogConfig logConfig = new LogConfig();

	public LogConfig getLogConfig() {
		return logConfig;
	}
}
