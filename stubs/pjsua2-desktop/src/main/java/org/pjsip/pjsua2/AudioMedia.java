package org.pjsip.pjsua2;

/** Plain stand-in for the binding's AudioMedia: a port of the conference bridge (no sound flows). */
public class AudioMedia extends Media {
	int port = pjsua2.INVALID_ID;

	public AudioMedia() {
	}

	AudioMedia(int port) {
		this.port = port;
	}

	public static AudioMedia typecastFromMedia(Media media) {
		return (AudioMedia) media;
	}

	public void startTransmit(AudioMedia sink) {
		Endpoint.engine().devices().connect(port, sink.port);
	}

	public void stopTransmit(AudioMedia sink) {
		Endpoint.engine().devices().disconnect(port, sink.port);
	}

	public void adjustTxLevel(float level) {
		Endpoint.engine().devices().levels(port)[0] = level;
	}

	public void adjustRxLevel(float level) {
		Endpoint.engine().devices().levels(port)[1] = level;
	}
}
