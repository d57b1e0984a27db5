/*
 * Unlike the binding's class, it has no MediaFormat base or bitrate fields.
 */
package org.pjsip.pjsua2;

/** Stand-in for the binding's MediaFormatVideo: a video format (size and frame rate). */
public class MediaFormatVideo {
	private long width;
	private long height;
	private long fpsNum;
	private long fpsDenum = 1;

	public long getWidth() {
		return width;
	}

	public void setWidth(long value) {
		width = value;
	}

	public long getHeight() {
		return height;
	}

	public void setHeight(long value) {
		height = value;
	}

	public long getFpsNum() {
		return fpsNum;
	}

	public void setFpsNum(long value) {
		fpsNum = value;
	}

	public long getFpsDenum() {
		return fpsDenum;
	}

	public void setFpsDenum(long value) {
		fpsDenum = value;
	}
}
