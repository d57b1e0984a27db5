package org.lorrelin.com.mx.beans;

/**
 * One camera as the video settings list it: name, library id and driver.
 */
public class VideoDeviceBean {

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

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

}
