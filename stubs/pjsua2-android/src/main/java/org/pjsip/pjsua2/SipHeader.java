// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): one SIP header, name and value.
package org.pjsip.pjsua2;

public class SipHeader {

	private String hName = "";
	private String hValue = "";

	public String getHName() {
		return hName;
	}

	public void setHName(String value) {
		hName = value;
	}

	public String getHValue() {
		return hValue;
	}

	public void setHValue(String value) {
		hValue = value;
	}
}
