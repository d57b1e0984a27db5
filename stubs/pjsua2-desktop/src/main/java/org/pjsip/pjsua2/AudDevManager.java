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

	public int getDevCount() {
		return Endpoint.engine().devices().audioDevs.size();
	}

	public void setCaptureDev(int id) {
		check(id);
		Endpoint.engine().devices().captureDev = id;
	}

	public int getCaptureDev() {
		return Endpoint.engine().devices().captureDev;
	}

	public void setPlaybackDev(int id) {
		check(id);
		Endpoint.engine().devices().playbackDev = id;
	}

	public int getPlaybackDev() {
		return Endpoint.engine().devices().playbackDev;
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
