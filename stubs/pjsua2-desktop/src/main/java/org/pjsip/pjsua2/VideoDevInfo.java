package org.pjsip.pjsua2;

/** Plain stand-in for the binding's VideoDevInfo: a listed camera. */
public class VideoDevInfo {
	private final int id;
	private final String name, driver;

	VideoDevInfo(int id, String name, String driver) {
		this.id = id;
		this.name = name;
		this.driver = driver;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDriver() {
		return driver;
	}
}
