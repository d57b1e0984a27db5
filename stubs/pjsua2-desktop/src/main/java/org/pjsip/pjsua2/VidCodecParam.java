package org.pjsip.pjsua2;

/** Stand-in for the binding's VidCodecParam: a video codec's parameters. */
public class VidCodecParam {
	private MediaFormatVideo encFmt = new MediaFormatVideo();

	public MediaFormatVideo getEncFmt() {
		return encFmt;
	}

	public void setEncFmt(MediaFormatVideo value) {
		encFmt = value;
	}
}
