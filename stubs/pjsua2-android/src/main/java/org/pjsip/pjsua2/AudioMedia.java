// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): a port of the conference bridge (plain stand-in:
// the bridge only keeps its connections, there is no sound).
package org.pjsip.pjsua2;

public class AudioMedia {

	private final int portId;

	AudioMedia(int portId) {
		this.portId = portId;
	}

	public int getPortId() {
		return portId;
	}

	public void startTransmit(AudioMedia sink) throws Exception {
		Endpoint.engine().devices().connect(portId, sink.portId);
	}

	public void stopTransmit(AudioMedia sink) throws Exception {
		Endpoint.engine().devices().disconnect(portId, sink.portId);
	}
}
