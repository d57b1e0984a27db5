// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the sound device manager (plain stand-in: the
// sound device is port 0 of the conference bridge, for capture and playback alike).
package org.pjsip.pjsua2;

public class AudDevManager {

	public AudioMedia getCaptureDevMedia() throws Exception {
		return new AudioMedia(0);
	}

	public AudioMedia getPlaybackDevMedia() throws Exception {
		return new AudioMedia(0);
	}
}
