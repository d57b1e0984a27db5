package org.pjsip.pjsua2;

import sipstub.engine.Devices;

/** Plain stand-in for the binding's AudDevManager: a fixed list of sound devices and the chosen ones. */
public class AudDevManager {
	private final AudioMedia soundDevice = new AudioMedia(0);

	public void refreshDevs() {
	}

	public AudioDevInfoVector enumDev() {
		AudioDevInfoVector v = new AudioDevInfoVector();
		for (Devices.AudioDev d : Endpoint.engine().devices().audioDevs) {
			v.add(new AudioDevInfo(d.name, d.driver, d.inputCount, d.outputCount));
		}
		return v;
	}

	public void setCaptureDev(int id) {
		check(id);
	}

	public void setPlaybackDev(int id) {
		check(id);
	}

	private static void check(int id) {
		if (id < -2 || id >= Endpoint.engine().devices().audioDevs.size()) {
			throw new IllegalArgumentException("PJMEDIA_EAUD_INVDEV: no audio device " + id);
		}
	}

	/** The sound device's port 0 of the bridge (capture side). */
	public AudioMedia getCaptureDevMedia() {
		return soundDevice;
	}

	/** The sound device's port 0 of the bridge (playback side). */
	public AudioMedia getPlaybackDevMedia() {
		return soundDevice;
	}
}
