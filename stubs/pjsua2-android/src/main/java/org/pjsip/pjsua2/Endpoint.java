// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the library endpoint; hands the SIP work to the
// shared engine (sipstub.engine.SipEngine) and its callbacks, which run on the engine's own thread, to Account and Call.
package org.pjsip.pjsua2;

import sipstub.engine.CallOptions;
import sipstub.engine.EngineListener;
import sipstub.engine.SipEngine;
import sipstub.engine.TsxEvent;

public class Endpoint {

	private static volatile SipEngine engine;
	private long consoleLevel = 4;

	/** The running engine; fails as PJSIP does when the library was not created. */
	static SipEngine engine() {
		SipEngine e = engine;
		if (e == null) {
			throw new IllegalStateException("PJSUA not created (PJ_EINVALIDOP)");
		}
		return e;
	}

	public void libCreate() throws Exception {
		engine = new SipEngine(new Dispatcher());
	}

	public void libInit(EpConfig prmEpConfig) throws Exception {
		consoleLevel = prmEpConfig.getLogConfig().getConsoleLevel();
		engine().init("pjsua2-android", false, (int) Math.max(prmEpConfig.getLogConfig().getLevel(), consoleLevel));
	}

	public int transportCreate(int type, TransportConfig cfg) throws Exception {
		return engine().createTransport("udp", (int) cfg.getPort());
	}

	public void libStart() throws Exception {
		engine().start();
	}

	public void libDestroy() throws Exception {
		SipEngine e = engine;
		engine = null;
		if (e != null) {
			e.destroy();
		}
	}

	public void delete() {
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
		return new AudDevManager();
	}

	/** Hands the engine's callbacks to the Account or Call that owns the id. */
	private class Dispatcher implements EngineListener {

		@Override
		public void onRegState(int accId, int code, String reason, int expiration, String wholeMsg) {
			Account acc = account(accId);
			if (acc != null) {
				acc.onRegState(new OnRegStateParam(code, reason, expiration));
			}
		}

		@Override
		public void onIncomingCall(int accId, int callId, String wholeMsg) {
			Account acc = account(accId);
			if (acc != null) {
				acc.onIncomingCall(new OnIncomingCallParam(callId));
			}
			// A call no Call object took is refused, as PJSIP does.
			SipEngine e = engine;
			if (e != null && e.callOwner(callId) == null) {
				CallOptions opt = new CallOptions();
				opt.statusCode = 500;
				e.hangup(callId, opt);
			}
		}

		@Override
		public void onCallState(int callId, TsxEvent e) {
			Call call = call(callId);
			if (call != null) {
				call.onCallState(new OnCallStateParam());
			}
		}

		@Override
		public void onCallTsxState(int callId, TsxEvent e) {
		}

		@Override
		public void onCallMediaState(int callId) {
			Call call = call(callId);
			if (call != null) {
				call.onCallMediaState(new OnCallMediaStateParam());
			}
		}

		@Override
		public void onMwiInfo(int accId, String wholeMsg) {
		}

		@Override
		public void onLog(int level, String msg) {
			if (level <= consoleLevel) {
				System.out.println(msg);
			}
		}

		private Account account(int accId) {
			SipEngine e = engine;
			Object owner = e == null ? null : e.accountOwner(accId);
			return owner instanceof Account ? (Account) owner : null;
		}

		private Call call(int callId) {
			SipEngine e = engine;
			Object owner = e == null ? null : e.callOwner(callId);
			if (!(owner instanceof Call)) {
				return null;
			}
			// As the binding's lookup does: a callback that comes while makeCall is still running gives the id.
			Call call = (Call) owner;
			call.id = callId;
			return call;
		}
	}
}
