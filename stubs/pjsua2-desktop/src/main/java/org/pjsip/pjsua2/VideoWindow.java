package org.pjsip.pjsua2;

/** Plain stand-in for the binding's VideoWindow: a video window id (nothing is rendered). */
public class VideoWindow {
	private final int id;

	public VideoWindow(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void delete() {
	}
}
