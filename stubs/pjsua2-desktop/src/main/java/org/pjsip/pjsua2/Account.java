package org.pjsip.pjsua2;

/** Stand-in for the binding's Account: a SIP account of the engine (REGISTER, MWI, incoming calls). */
public class Account {
	int id = pjsua2.INVALID_ID;

	public void create(AccountConfig cfg) throws Exception {
		create(cfg, false);
	}

	public void create(AccountConfig cfg, boolean makeDefault) throws Exception {
		id = Endpoint.engine().addAccount(cfg.toSpec(), this);
	}

	public void modify(AccountConfig cfg) throws Exception {
		Endpoint.engine().modifyAccount(id, cfg.toSpec());
	}

	public void setRegistration(boolean renew) throws Exception {
		Endpoint.engine().setRegistration(id, renew);
	}

	/** Kept only: the stand-in publishes no presence. */
	public void setOnlineStatus(PresenceStatus status) throws Exception {
	}

	public void onRegState(OnRegStateParam prm) {
	}

	public void onIncomingCall(OnIncomingCallParam prm) {
	}

	public void onInstantMessage(OnInstantMessageParam prm) {
	}

	public void onMwiInfo(OnMwiInfoParam prm) {
	}
}
