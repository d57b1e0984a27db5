package sipstub.engine;

/** Stand-in for PJSIP's account info (pjsua_acc_info): an account's registration state. */
public class AccountSnapshot {
	public boolean regIsActive;
}
