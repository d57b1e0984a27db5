package org.pjsip.pjsua2;

import sipstub.engine.Devices;
import sipstub.engine.EngineListener;
import sipstub.engine.SipEngine;
import sipstub.engine.TsxEvent;

/**
 * Stand-in for the binding's Endpoint (the pjsua library instance) over sipstub.engine.SipEngine, which
 * signals over JAIN-SIP. Hands the engine's callbacks to the Account and Call objects.
 */
public class Endpoint {
	private static SipEngine engine;
	private LogConfig logConfig = new LogConfig();
	private final AudDevManager audDevManager = new AudDevManager();
	private final VidDevManager vidDevManager = new VidDevManager();

	static SipEngine engine() {
		if (engine == null) {
			throw new IllegalStateException("PJ_EINVALIDOP: library not created (libCreate)");
		}
		return engine;
	}

	public Version libVersion() {
		return new Version();
	}

	public void libCreate() throws Exception {
		engine = new SipEngine(new Dispatcher());
	}

	public void libInit(EpConfig cfg) throws Exception {
		logConfig = cfg.getLogConfig();
		UaConfig ua = cfg.getUaConfig();
		// Only the user agent, log level and main-thread-only choice reach the engine; the library
		// also applies maxCalls, STUN servers, the log file and media settings from the config.
		engine().init(ua.getUserAgent(), ua.getThreadCnt() == 0 && ua.getMainThreadOnly(), (int) logConfig.getLevel());
	}

	/** The desktop program creates only a TLS transport, so every transport is TLS. */
	public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
		// Only cfg's port is used and its TlsConfig is ignored, whereas the library sets up the
		// TLS transport from it.
		return engine().createTransport("tls", (int) cfg.getPort());
	}

	public void libStart() throws Exception {
		engine().start();
	}

	public void libDestroy() throws Exception {
		if (engine != null) {
			engine.destroy();
			engine = null;
		}
	}

	/**
	 * Empty, unlike the binding, where delete frees the native object.
	 */
	public void delete() {
	}

	public int libHandleEvents(long msecTimeout) {
		return engine().handleEvents(msecTimeout);
	}

	public boolean libIsThreadRegistered() {
		return engine().isThreadRegistered();
	}

	public void libRegisterThread(String name) throws Exception {
		engine().registerThread(name);
	}

	public void hangupAllCalls() {
		engine().hangupAll();
	}

	public AudDevManager audDevManager() {
		return audDevManager;
	}

	public VidDevManager vidDevManager() {
		return vidDevManager;
	}

	private static CodecInfoVector codecs(java.util.List<Devices.Codec> list) {
		CodecInfoVector v = new CodecInfoVector();
		for (Devices.Codec c : list) {
			CodecInfo i = new CodecInfo();
			i.setCodecId(c.id);
			i.setDesc(c.desc);
			i.setPriority((short) c.priority);
			v.add(i);
		}
		return v;
	}

	public CodecInfoVector codecEnum() throws Exception {
		return codecs(engine().devices().audioCodecs);
	}

	public void codecSetPriority(String codecId, short priority) throws Exception {
		engine().devices().codec(engine().devices().audioCodecs, codecId).priority = priority;
	}

	public CodecInfoVector videoCodecEnum() throws Exception {
		return codecs(engine().devices().videoCodecs);
	}

	public void videoCodecSetPriority(String codecId, short priority) throws Exception {
		engine().devices().codec(engine().devices().videoCodecs, codecId).priority = priority;
	}

	/**
	 * Only encFmt's size and frame rate are filled in; other parameters that the library returns
	 * are absent.
	 */
	public VidCodecParam getVideoCodecParam(String codecId) throws Exception {
		Devices.Codec c = engine().devices().codec(engine().devices().videoCodecs, codecId);
		VidCodecParam p = new VidCodecParam();
		MediaFormatVideo f = p.getEncFmt();
		f.setWidth(c.width);
		f.setHeight(c.height);
		f.setFpsNum(c.fpsNum);
		f.setFpsDenum(c.fpsDenum);
		return p;
	}

	public void setVideoCodecParam(String codecId, VidCodecParam param) throws Exception {
		Devices.Codec c = engine().devices().codec(engine().devices().videoCodecs, codecId);
		MediaFormatVideo f = param.getEncFmt();
		c.width = (int) f.getWidth();
		c.height = (int) f.getHeight();
		c.fpsNum = (int) f.getFpsNum();
		c.fpsDenum = (int) f.getFpsDenum();
	}

	/** Passes the engine's callbacks to the objects that own the accounts and calls. */
	private class Dispatcher implements EngineListener {
		@Override
		public void onRegState(int accId, int code, String reason, int expiration, String wholeMsg) {
			Object acc = engine.accountOwner(accId);
			if (acc != null) {
				((Account) acc).onRegState(new OnRegStateParam(code, reason, expiration));
			}
		}

		@Override
		public void onIncomingCall(int accId, int callId, String wholeMsg) {
			Object acc = engine.accountOwner(accId);
			if (acc != null) {
				((Account) acc).onIncomingCall(new OnIncomingCallParam(callId, wholeMsg));
			}
		}

		@Override
		public void onCallState(int callId, TsxEvent e) {
			Object call = engine.callOwner(callId);
			if (call != null) {
				((Call) call).id = callId;
				((Call) call).onCallState(new OnCallStateParam(e));
			}
		}

		@Override
		public void onCallTsxState(int callId, TsxEvent e) {
			Object call = engine.callOwner(callId);
			if (call != null) {
				((Call) call).id = callId;
				((Call) call).onCallTsxState(new OnCallTsxStateParam(e));
			}
		}

		@Override
		public void onCallMediaState(int callId) {
			Object call = engine.callOwner(callId);
			if (call != null) {
				((Call) call).id = callId;
				((Call) call).onCallMediaState(new OnCallMediaStateParam());
			}
		}

		@Override
		public void onMwiInfo(int accId, String wholeMsg) {
			Object acc = engine.accountOwner(accId);
			if (acc != null) {
				((Account) acc).onMwiInfo(new OnMwiInfoParam(wholeMsg));
			}
		}

		@Override
		public void onLog(int level, String msg) {
			LogWriter w = logConfig.getWriter();
			if (w != null) {
				w.write(new LogEntry(msg));
			} else if (level <= logConfig.getConsoleLevel()) {
				System.out.println(msg);
			}
		}
	}
}
