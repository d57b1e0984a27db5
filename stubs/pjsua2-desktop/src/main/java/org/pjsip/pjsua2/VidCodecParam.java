package org.pjsip.pjsua2;

/** Stand-in for the binding's VidCodecParam: a video codec's parameters. */
public class VidCodecParam {
	private MediaFormatVideo encFmt = new MediaFormatVideo();
	private MediaFormatVideo decFmt = new MediaFormatVideo();

	public MediaFormatVideo getEncFmt() {
		return encFmt;
	}

	public void setEncFmt(MediaFormatVideo value) {
		encFmt = value;
	}

	public MediaFormatVideo getDecFmt() {
		return decFmt;
	}

	public void setDecFmt(MediaFormatVideo value) {
		decFmt = value;
	}
}
