/*
 * Sound device holding only name, driver and channel counts.
 */
package org.pjsip.pjsua2;

/** Plain stand-in for the binding's AudioDevInfo: a listed sound device. */
public class AudioDevInfo {
	private final String name, driver;
	private final long inputCount, outputCount;

	AudioDevInfo(String name, String driver, long inputCount, long outputCount) {
		this.name = name;
		this.driver = driver;
		this.inputCount = inputCount;
		this.outputCount = outputCount;
	}

	public String getName() {
		return name;
	}

	public String getDriver() {
		return driver;
	}

	public long getInputCount() {
		return inputCount;
	}

	public long getOutputCount() {
		return outputCount;
	}
}
