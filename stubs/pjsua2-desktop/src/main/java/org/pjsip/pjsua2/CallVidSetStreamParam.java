package org.pjsip.pjsua2;

/** Stand-in for the binding's CallVidSetStreamParam: the parameters of a video stream operation. */
public class CallVidSetStreamParam {
	private int medIdx = -1;
	private pjmedia_dir dir = pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING;
	private int capDev = -3;

	public int getMedIdx() {
		return medIdx;
	}

	public void setMedIdx(int value) {
		medIdx = value;
	}

	public pjmedia_dir getDir() {
		return dir;
	}

	public void setDir(pjmedia_dir value) {
		dir = value;
	}

	public int getCapDev() {
		return capDev;
	}

	public void setCapDev(int value) {
		capDev = value;
	}
}
