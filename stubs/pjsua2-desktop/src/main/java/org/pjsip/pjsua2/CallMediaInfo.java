package org.pjsip.pjsua2;

import sipstub.engine.MediaSnapshot;

/** Stand-in for the binding's CallMediaInfo: one media stream of a call (a copy; setters change only the copy). */
public class CallMediaInfo {
	private pjmedia_type type;
	private pjsua_call_media_status status;
	private int audioConfSlot;
	private int videoIncomingWindowId;

	CallMediaInfo(MediaSnapshot m) {
		type = pjmedia_type.swigToEnum(m.type);
		status = pjsua_call_media_status.swigToEnum(m.status);
		audioConfSlot = m.audioConfSlot;
		videoIncomingWindowId = m.videoIncomingWindowId;
	}

	public pjmedia_type getType() {
		return type;
	}

	public pjsua_call_media_status getStatus() {
		return status;
	}

	public void setStatus(pjsua_call_media_status value) {
		status = value;
	}

	public void setAudioConfSlot(int value) {
		audioConfSlot = value;
	}

	public int getVideoIncomingWindowId() {
		return videoIncomingWindowId;
	}
}
