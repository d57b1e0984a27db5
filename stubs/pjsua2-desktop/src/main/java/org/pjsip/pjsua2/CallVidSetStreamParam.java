package org.pjsip.pjsua2;

/** Stand-in for the binding's CallVidSetStreamParam: the parameters of a video stream operation. */
public class CallVidSetStreamParam {
	private int medIdx = -1;
	private pjmedia_dir dir = pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING;

	public void setMedIdx(int value) {
		medIdx = value;
	}

	public void setDir(pjmedia_dir value) {
		dir = value;
	}
}
