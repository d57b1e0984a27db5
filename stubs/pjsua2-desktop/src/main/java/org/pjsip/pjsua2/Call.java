package org.pjsip.pjsua2;

import sipstub.engine.CallSnapshot;
import sipstub.engine.MediaSnapshot;
import sipstub.engine.SipEngine;

/** Stand-in for the binding's Call: a call of the engine (INVITE session), with its callbacks. */
public class Call {
	private final Account account;
	/** Set by makeCall, and by the dispatcher before each callback (which may come before makeCall returns). */
	int id;

	public Call(Account account) {
		this(account, pjsua2.INVALID_ID);
	}

	/** With the id of an existing call (e.g. from onIncomingCall) this object receives that call's callbacks. */
	public Call(Account account, int callId) {
		this.account = account;
		this.id = callId;
		if (callId != pjsua2.INVALID_ID) {
			Endpoint.engine().setCallOwner(callId, this);
		}
	}

	public int getId() {
		return id;
	}

	public boolean isActive() {
		return id != pjsua2.INVALID_ID && Endpoint.engine().isActive(id);
	}

	public CallInfo getInfo() throws Exception {
		return new CallInfo(Endpoint.engine().callInfo(id));
	}

	public void makeCall(String dstUri, CallOpParam prm) throws Exception {
		id = Endpoint.engine().makeCall(account.id, dstUri, prm.toOptions(), this);
	}

	public void answer(CallOpParam prm) throws Exception {
		Endpoint.engine().answer(id, prm.toOptions());
	}

	public void hangup(CallOpParam prm) throws Exception {
		Endpoint.engine().hangup(id, prm.toOptions());
	}

	public void setHold(CallOpParam prm) throws Exception {
		Endpoint.engine().setHold(id, prm.toOptions());
	}

	public void reinvite(CallOpParam prm) throws Exception {
		Endpoint.engine().reinvite(id, prm.toOptions());
	}

	/** Sent as a re-INVITE, as the engine does no UPDATE. */
	public void update(CallOpParam prm) throws Exception {
		Endpoint.engine().reinvite(id, prm.toOptions());
	}

	public void xfer(String dest, CallOpParam prm) throws Exception {
		Endpoint.engine().xfer(id, dest, prm.toOptions());
	}

	public void xferReplaces(Call destCall, CallOpParam prm) throws Exception {
		Endpoint.engine().xferReplaces(id, destCall.id, prm.toOptions());
	}

	public void dialDtmf(String digits) throws Exception {
		Endpoint.engine().dialDtmf(id, digits);
	}

	/** Only PJSUA_CALL_VID_STRM_ADD signals (a re-INVITE adding video); the other operations touch devices only. */
	public void vidSetStream(pjsua_call_vid_strm_op op, CallVidSetStreamParam param) throws Exception {
		if (op == pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_ADD) {
			Endpoint.engine().addVideo(id);
		}
	}

	public Media getMedia(long medIdx) {
		CallSnapshot s = Endpoint.engine().callInfo(id);
		if (medIdx < 0 || medIdx >= s.media.size()) {
			throw new IllegalArgumentException("PJ_EINVAL: no media " + medIdx + " in call " + id);
		}
		MediaSnapshot m = s.media.get((int) medIdx);
		return m.type == SipEngine.TYPE_AUDIO && m.audioConfSlot >= 0 ? new AudioMedia(m.audioConfSlot) : new Media();
	}

	/** Like the binding's destructor: an active call is hung up, and the call's callbacks stop. */
	public void delete() {
		if (id != pjsua2.INVALID_ID && Endpoint.engine().callOwner(id) == this) {
			if (Endpoint.engine().isActive(id)) {
				Endpoint.engine().hangup(id, new CallOpParam().toOptions());
			}
			Endpoint.engine().setCallOwner(id, null);
		}
	}

	public void onCallState(OnCallStateParam prm) {
	}

	public void onCallTsxState(OnCallTsxStateParam prm) {
	}

	public void onCallMediaState(OnCallMediaStateParam prm) {
	}
}
