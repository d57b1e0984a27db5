package sipstub.engine;

/** Stand-in for PJSIP's account info (pjsua_acc_info): an account's address and registration state. */
public class AccountSnapshot {
	public int id = SipEngine.INVALID_ID;
	public String uri = "";
	public boolean regIsConfigured, regIsActive;
	/** Last registrar answer (0 before any). */
	public int regStatus;
	public String regStatusText = "";
	public int regExpiresSec;
}
