package org.pjsip.pjsua2;

import sipstub.engine.MediaSnapshot;

/** Stand-in for the binding's CallMediaInfo: one media stream of a call (a copy; setters change only the copy). */
public class CallMediaInfo {
	private long index;
	private pjmedia_type type;
	private pjmedia_dir dir;
	private pjsua_call_media_status status;
	private int audioConfSlot;
	private int videoIncomingWindowId;
	private int videoCapDev;

	CallMediaInfo(MediaSnapshot m) {
		index = m.index;
		type = pjmedia_type.swigToEnum(m.type);
		dir = pjmedia_dir.swigToEnum(m.dir);
		status = pjsua_call_media_status.swigToEnum(m.status);
		audioConfSlot = m.audioConfSlot;
		videoIncomingWindowId = m.videoIncomingWindowId;
		videoCapDev = m.videoCapDev;
	}

	public long getIndex() {
		return index;
	}

	public pjmedia_type getType() {
		return type;
	}

	public pjmedia_dir getDir() {
		return dir;
	}

	public pjsua_call_media_status getStatus() {
		return status;
	}

	public void setStatus(pjsua_call_media_status value) {
		status = value;
	}

	public int getAudioConfSlot() {
		return audioConfSlot;
	}

	public void setAudioConfSlot(int value) {
		audioConfSlot = value;
	}

	public int getVideoIncomingWindowId() {
		return videoIncomingWindowId;
	}

	public int getVideoCapDev() {
		return videoCapDev;
	}
}
