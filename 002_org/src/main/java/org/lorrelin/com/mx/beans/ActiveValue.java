package org.lorrelin.com.mx.beans;

/**
 * One call-forwarding setting: its value (a number) and whether it is active.
 */
public class ActiveValue {

	private String value;
	private String active;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

}
