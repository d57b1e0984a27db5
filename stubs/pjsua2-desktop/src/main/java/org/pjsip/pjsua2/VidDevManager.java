package org.pjsip.pjsua2;

import sipstub.engine.Devices;

/** Plain stand-in for the binding's VidDevManager: a fixed list of cameras. */
public class VidDevManager {
	public void refreshDevs() {
	}

	public VideoDevInfoVector enumDev() {
		VideoDevInfoVector v = new VideoDevInfoVector();
		for (Devices.VideoDev d : Endpoint.engine().devices().videoDevs) {
			v.add(new VideoDevInfo(d.id, d.name, d.driver));
		}
		return v;
	}

	public long getDevCount() {
		return Endpoint.engine().devices().videoDevs.size();
	}
}
