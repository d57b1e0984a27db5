package org.pjsip.pjsua2;

/** Stand-in for the binding's TlsConfig: TLS settings of a transport (keys come from the javax.net.ssl.* properties). */
public class TlsConfig {
	/**
	 * None of these settings reach the engine; transportCreate passes only the port.
	 */
	private pjsip_ssl_method method = pjsip_ssl_method.PJSIP_SSL_UNSPECIFIED_METHOD;
	private String CaListFile = "";
	private String certFile = "";
	private String privKeyFile = "";
	private boolean verifyServer;

	public pjsip_ssl_method getMethod() {
		return method;
	}

	public void setMethod(pjsip_ssl_method value) {
		method = value;
	}

	public String getCaListFile() {
		return CaListFile;
	}

	public void setCaListFile(String value) {
		CaListFile = value;
	}

	public String getCertFile() {
		return certFile;
	}

	public void setCertFile(String value) {
		certFile = value;
	}

	public String getPrivKeyFile() {
		return privKeyFile;
	}

	public void setPrivKeyFile(String value) {
		privKeyFile = value;
	}

	public boolean getVerifyServer() {
		return verifyServer;
	}

	public void setVerifyServer(boolean value) {
		verifyServer = value;
	}
}
