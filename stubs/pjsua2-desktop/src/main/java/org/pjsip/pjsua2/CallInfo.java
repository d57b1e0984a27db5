package org.pjsip.pjsua2;

import sipstub.engine.CallSnapshot;
import sipstub.engine.MediaSnapshot;

/** Stand-in for the binding's CallInfo: a call's state as the application was last told. */
public class CallInfo {
	private int id = pjsua2.INVALID_ID;
	private int accId = pjsua2.INVALID_ID;
	private pjsip_role_e role = pjsip_role_e.PJSIP_ROLE_UAC;
	private String localUri = "", remoteUri = "", callIdString = "";
	private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
	private String stateText = "";
	private pjsip_status_code lastStatusCode = pjsip_status_code.PJSIP_SC_NULL;
	private String lastReason = "";
	private long remAudioCount, remVideoCount;
	private CallMediaInfoVector media = new CallMediaInfoVector();
	private CallSetting setting = new CallSetting();

	public CallInfo() {
	}

	CallInfo(CallSnapshot s) {
		id = s.id;
		accId = s.accId;
		role = pjsip_role_e.swigToEnum(s.role);
		localUri = s.localUri;
		remoteUri = s.remoteUri;
		callIdString = s.callIdString;
		state = pjsip_inv_state.swigToEnum(s.state);
		stateText = s.stateText;
		lastStatusCode = pjsip_status_code.swigToEnum(s.lastStatusCode);
		lastReason = s.lastReason;
		remAudioCount = s.remAudioCount;
		remVideoCount = s.remVideoCount;
		for (MediaSnapshot m : s.media) {
			media.add(new CallMediaInfo(m));
			if (m.type == 2) {
				setting.setVideoCount(setting.getVideoCount() + 1);
			}
		}
	}

	public int getId() {
		return id;
	}

	public int getAccId() {
		return accId;
	}

	public pjsip_role_e getRole() {
		return role;
	}

	public String getLocalUri() {
		return localUri;
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public String getCallIdString() {
		return callIdString;
	}

	public pjsip_inv_state getState() {
		return state;
	}

	public String getStateText() {
		return stateText;
	}

	public pjsip_status_code getLastStatusCode() {
		return lastStatusCode;
	}

	public String getLastReason() {
		return lastReason;
	}

	public long getRemAudioCount() {
		return remAudioCount;
	}

	public long getRemVideoCount() {
		return remVideoCount;
	}

	public CallMediaInfoVector getMedia() {
		return media;
	}

	public CallSetting getSetting() {
		return setting;
	}
}
