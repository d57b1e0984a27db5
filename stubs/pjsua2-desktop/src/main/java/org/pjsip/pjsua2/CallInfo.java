/*
 * Call info built from an engine snapshot; its setting's video count is counted from video media
 * lines, while the binding reports the call's setting.
 */
package org.pjsip.pjsua2;

import sipstub.engine.CallSnapshot;
import sipstub.engine.MediaSnapshot;

/** Stand-in for the binding's CallInfo: a call's state as the application was last told. */
public class CallInfo {
	private pjsip_role_e role = pjsip_role_e.PJSIP_ROLE_UAC;
	private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
	private String stateText = "";
	private pjsip_status_code lastStatusCode = pjsip_status_code.PJSIP_SC_NULL;
	private String lastReason = "";
	private long remVideoCount;
	private CallMediaInfoVector media = new CallMediaInfoVector();
	private CallSetting setting = new CallSetting();

	public CallInfo() {
	}

	CallInfo(CallSnapshot s) {
		role = pjsip_role_e.swigToEnum(s.role);
		state = pjsip_inv_state.swigToEnum(s.state);
		stateText = s.stateText;
		lastStatusCode = pjsip_status_code.swigToEnum(s.lastStatusCode);
		lastReason = s.lastReason;
		remVideoCount = s.remVideoCount;
		for (MediaSnapshot m : s.media) {
			media.add(new CallMediaInfo(m));
			if (m.type == 2) {
				setting.setVideoCount(setting.getVideoCount() + 1);
			}
		}
	}

	public pjsip_role_e getRole() {
		return role;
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
