/*
 * Video settings of an account, only four of the binding's fields.
 */
package org.pjsip.pjsua2;

/** Stand-in for the binding's AccountVideoConfig: video settings of an account. */
public class AccountVideoConfig {
	private boolean autoShowIncoming;
	private boolean autoTransmitOutgoing;
	private int defaultCaptureDevice = -1;
	private int defaultRenderDevice = -2;

	public boolean getAutoShowIncoming() {
		return autoShowIncoming;
	}

	public void setAutoShowIncoming(boolean value) {
		autoShowIncoming = value;
	}

	public boolean getAutoTransmitOutgoing() {
		return autoTransmitOutgoing;
	}

	public void setAutoTransmitOutgoing(boolean value) {
		autoTransmitOutgoing = value;
	}

	public int getDefaultCaptureDevice() {
		return defaultCaptureDevice;
	}

	public void setDefaultCaptureDevice(int value) {
		defaultCaptureDevice = value;
	}

	public int getDefaultRenderDevice() {
		return defaultRenderDevice;
	}

	public void setDefaultRenderDevice(int value) {
		defaultRenderDevice = value;
	}
}
