package sipstub.engine;

/**
 * Stand-in for PJSIP's pjsua callbacks (on_reg_state2, on_incoming_call, on_call_state, ...). Runs on the
 * engine's own thread, or inside SipEngine.handleEvents on the caller's thread in main-thread-only mode.
 */
public interface EngineListener {
	void onRegState(int accId, int code, String reason, int expiration, String wholeMsg);

	void onIncomingCall(int accId, int callId, String wholeMsg);

	/** SipEngine.getCallInfo(callId) gives the state this event announces. */
	void onCallState(int callId, TsxEvent e);

	void onCallTsxState(int callId, TsxEvent e);

	void onCallMediaState(int callId);

	void onMwiInfo(int accId, String wholeMsg);

	void onLog(int level, String msg);
}
