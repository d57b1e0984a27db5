package org.pjsip.pjsua2;

/** Stand-in for the binding's CallSetting: a call's settings (flag 1 is PJSUA_CALL_UNHOLD). */
public class CallSetting {
	private long flag;
	private long reqKeyframeMethod;
	private long audioCount = 1;
	private long videoCount;

	public long getFlag() {
		return flag;
	}

	public void setFlag(long value) {
		flag = value;
	}

	public void setReqKeyframeMethod(long value) {
		reqKeyframeMethod = value;
	}

	public void setAudioCount(long value) {
		audioCount = value;
	}

	public long getVideoCount() {
		return videoCount;
	}

	public void setVideoCount(long value) {
		videoCount = value;
	}

	public CallSetting() {
	}

	/** With default values a call offers one audio and one video stream, as the library's defaults do. */
	public CallSetting(boolean useDefaultValues) {
		if (useDefaultValues) {
			videoCount = 1;
		}
	}

}
