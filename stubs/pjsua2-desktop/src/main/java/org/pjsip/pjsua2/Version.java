package org.pjsip.pjsua2;

/** Stand-in for the binding's Version: the library's version. */
public class Version {
	public String getFull() {
		return "2.14-sipstub (JAIN-SIP)";
	}
}
