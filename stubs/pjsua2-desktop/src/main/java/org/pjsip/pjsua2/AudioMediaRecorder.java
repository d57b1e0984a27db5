package org.pjsip.pjsua2;

import java.io.IOException;

/** Stand-in for the binding's AudioMediaRecorder: a bridge port that writes a 16-bit PCM WAV file, finished on delete. */
public class AudioMediaRecorder extends AudioMedia {
	public void createRecorder(String fileName) throws Exception {
		try {
			port = Endpoint.engine().devices().createRecorder(fileName);
		} catch (IOException e) {
			throw new Exception("PJ_ENOTFOUND: cannot create " + fileName + ": " + e.getMessage(), e);
		}
	}

	@Override
	public void delete() {
		Endpoint.engine().devices().removePort(port);
		port = pjsua2.INVALID_ID;
	}
}
