// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): a call; its operations go to the engine, which
// tells its state and media in onCallState and onCallMediaState.
package org.pjsip.pjsua2;

import sipstub.engine.CallOptions;
import sipstub.engine.CallSnapshot;
import sipstub.engine.MediaSnapshot;
import sipstub.engine.SipEngine;

public class Call {

	private final Account account;
	int id;

	public Call(Account acc) {
		this(acc, SipEngine.INVALID_ID);
	}

	public Call(Account acc, int callId) {
		account = acc;
		id = callId;
		if (callId != SipEngine.INVALID_ID) {
			Endpoint.engine().setCallOwner(callId, this);
		}
	}

	public void makeCall(String dstUri, CallOpParam prm) throws Exception {
		id = Endpoint.engine().makeCall(account.id, dstUri, options(prm), this);
	}

	public CallInfo getInfo() throws Exception {
		CallSnapshot s = Endpoint.engine().callInfo(id);
		CallMediaInfoVector media = new CallMediaInfoVector();
		for (MediaSnapshot m : s.media) {
			media.add(new CallMediaInfo(m.type, m.status));
		}
		return new CallInfo(s.callIdString, s.remoteUri, s.state, s.lastStatusCode, media);
	}

	public boolean isActive() {
		SipEngine e = Endpoint.engine();
		return id != SipEngine.INVALID_ID && e.isActive(id);
	}

	public void answer(CallOpParam prm) throws Exception {
		Endpoint.engine().answer(id, options(prm));
	}

	public void hangup(CallOpParam prm) throws Exception {
		Endpoint.engine().hangup(id, options(prm));
	}

	public void dialDtmf(String digits) throws Exception {
		Endpoint.engine().dialDtmf(id, digits);
	}

	/** The conference port of the call's audio stream at that media index. */
	public AudioMedia getAudioMedia(int medIdx) throws Exception {
		CallSnapshot s = Endpoint.engine().callInfo(id);
		if (medIdx < 0 || medIdx >= s.media.size() || s.media.get(medIdx).type != SipEngine.TYPE_AUDIO
				|| s.media.get(medIdx).audioConfSlot < 0) {
			throw new IllegalStateException("no active audio media at index " + medIdx + " (PJ_EINVAL)");
		}
		return new AudioMedia(s.media.get(medIdx).audioConfSlot);
	}

	/** Like the binding's destructor: an active call is hung up, and the call's callbacks stop. */
	public void delete() {
		SipEngine e = Endpoint.engine();
		if (id != SipEngine.INVALID_ID && e.callOwner(id) == this) {
			if (e.isActive(id)) {
				e.hangup(id, new CallOptions());
			}
			e.setCallOwner(id, null);
		}
	}

	public void onCallState(OnCallStateParam prm) {
	}

	public void onCallMediaState(OnCallMediaStateParam prm) {
	}

	private static CallOptions options(CallOpParam prm) {
		CallOptions opt = new CallOptions();
		opt.statusCode = prm.getStatusCode();
		if (prm.getTxOption().getHeaders() != null) {
			for (SipHeader h : prm.getTxOption().getHeaders().items) {
				opt.headers.add(new String[] {h.getHName(), h.getHValue()});
			}
		}
		return opt;
	}
}
