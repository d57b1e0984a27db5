package org.lorrelin.com.mx.beans;

/**
 * One sound device as the audio settings list it: name, library id and type (Input/Output).
 */
public class AudioDeviceBean {

	private String deviceName;
	private int deviceID;
	private String deviceType;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

}
