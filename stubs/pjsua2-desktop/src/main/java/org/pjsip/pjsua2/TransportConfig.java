package org.pjsip.pjsua2;

/** Stand-in for the binding's TransportConfig: a transport's port and TLS settings, persisted as JSON. */
public class TransportConfig extends PersistentObject {
	private long port;
	private TlsConfig tlsConfig = new TlsConfig();

	public long getPort() {
		return port;
	}

	public void setPort(long value) {
		port = value;
	}

	public TlsConfig getTlsConfig() {
		return tlsConfig;
	}

	public void setTlsConfig(TlsConfig value) {
		tlsConfig = value;
	}

	/**
	 * Only the port and five TLS fields are persisted; the library's TransportConfig also stores
	 * port range, addresses and QoS settings.
	 */
	@Override
	public void readObject(ContainerNode node) {
		ContainerNode t = node.readContainer("TransportConfig");
		port = t.readInt("port");
		ContainerNode tls = t.readContainer("TlsConfig");
		tlsConfig.setMethod(pjsip_ssl_method.swigToEnum(tls.readInt("method")));
		tlsConfig.setCaListFile(tls.readString("CaListFile"));
		tlsConfig.setCertFile(tls.readString("certFile"));
		tlsConfig.setPrivKeyFile(tls.readString("privKeyFile"));
		tlsConfig.setVerifyServer(tls.readBool("verifyServer"));
	}

	@Override
	public void writeObject(ContainerNode node) {
		ContainerNode t = node.writeNewContainer("TransportConfig");
		t.writeInt("port", (int) port);
		ContainerNode tls = t.writeNewContainer("TlsConfig");
		tls.writeInt("method", tlsConfig.getMethod().swigValue());
		tls.writeString("CaListFile", tlsConfig.getCaListFile());
		tls.writeString("certFile", tlsConfig.getCertFile());
		tls.writeString("privKeyFile", tlsConfig.getPrivKeyFile());
		tls.writeBool("verifyServer", tlsConfig.getVerifyServer());
	}
}
