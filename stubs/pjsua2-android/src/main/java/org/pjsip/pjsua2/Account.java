// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): an account; registers through the engine and gets
// its registration results and incoming calls in onRegState and onIncomingCall.
package org.pjsip.pjsua2;

import sipstub.engine.AccountSpec;
import sipstub.engine.SipEngine;

public class Account {

	int id = SipEngine.INVALID_ID;
	private String uri = "";

	public void create(AccountConfig cfg) throws Exception {
		AccountSpec spec = new AccountSpec();
		spec.idUri = cfg.getIdUri();
		String registrar = cfg.getRegConfig().getRegistrarUri();
		spec.registrarUri = registrar == null || registrar.isEmpty() ? null : registrar;
		for (AuthCredInfo c : cfg.getSipConfig().getAuthCreds().items) {
			spec.creds.add(new String[] {c.realm, c.username, c.data});
		}
		id = Endpoint.engine().addAccount(spec, this);
		uri = spec.idUri;
	}

	public AccountInfo getInfo() throws Exception {
		if (id == SipEngine.INVALID_ID) {
			throw new IllegalStateException("account not created (PJ_EINVAL)");
		}
		return new AccountInfo(uri);
	}

	/** Unregisters and removes the account; its callbacks stop. */
	public void shutdown() {
		int accId = id;
		id = SipEngine.INVALID_ID;
		if (accId != SipEngine.INVALID_ID) {
			Endpoint.engine().deleteAccount(accId);
		}
	}

	public void delete() {
		shutdown();
	}

	public void onRegState(OnRegStateParam prm) {
	}

	public void onIncomingCall(OnIncomingCallParam prm) {
	}
}
