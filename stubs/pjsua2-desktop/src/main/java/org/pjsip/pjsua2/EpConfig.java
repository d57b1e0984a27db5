package org.pjsip.pjsua2;

/** Stand-in for the binding's EpConfig: the endpoint's user agent and log settings, persisted as JSON. */
public class EpConfig extends PersistentObject {
	private UaConfig uaConfig = new UaConfig();
	private LogConfig logConfig = new LogConfig();

	public UaConfig getUaConfig() {
		return uaConfig;
	}

	public LogConfig getLogConfig() {
		return logConfig;
	}

	/**
	 * Only these UaConfig and LogConfig fields are persisted; the library's EpConfig also stores
	 * media settings and more user agent fields, which a file written here lacks.
	 */
	@Override
	public void readObject(ContainerNode node) {
		ContainerNode ep = node.readContainer("EpConfig");
		ContainerNode ua = ep.readContainer("UaConfig");
		uaConfig.setMaxCalls(ua.readInt("maxCalls"));
		uaConfig.setThreadCnt(ua.readInt("threadCnt"));
		uaConfig.setMainThreadOnly(ua.readBool("mainThreadOnly"));
		uaConfig.setStunServer(ua.readStringVector("stunServer"));
		uaConfig.setUserAgent(ua.readString("userAgent"));
		uaConfig.setMwiUnsolicitedEnabled(ua.readBool("mwiUnsolicitedEnabled"));
		ContainerNode log = ep.readContainer("LogConfig");
		logConfig.setMsgLogging(log.readInt("msgLogging"));
		logConfig.setLevel(log.readInt("level"));
		logConfig.setConsoleLevel(log.readInt("consoleLevel"));
		logConfig.setDecor(log.readInt("decor"));
		logConfig.setFilename(log.readString("filename"));
	}

	@Override
	public void writeObject(ContainerNode node) {
		ContainerNode ep = node.writeNewContainer("EpConfig");
		ContainerNode ua = ep.writeNewContainer("UaConfig");
		ua.writeInt("maxCalls", (int) uaConfig.getMaxCalls());
		ua.writeInt("threadCnt", (int) uaConfig.getThreadCnt());
		ua.writeBool("mainThreadOnly", uaConfig.getMainThreadOnly());
		ua.writeStringVector("stunServer", uaConfig.getStunServer());
		ua.writeString("userAgent", uaConfig.getUserAgent());
		ua.writeBool("mwiUnsolicitedEnabled", uaConfig.getMwiUnsolicitedEnabled());
		ContainerNode log = ep.writeNewContainer("LogConfig");
		log.writeInt("msgLogging", (int) logConfig.getMsgLogging());
		log.writeInt("level", (int) logConfig.getLevel());
		log.writeInt("consoleLevel", (int) logConfig.getConsoleLevel());
		log.writeInt("decor", (int) logConfig.getDecor());
		log.writeString("filename", logConfig.getFilename());
	}
}
