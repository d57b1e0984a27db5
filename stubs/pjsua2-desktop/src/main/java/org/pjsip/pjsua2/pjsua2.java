package org.pjsip.pjsua2;

/** Stand-in for the binding's module class pjsua2: its constants. */
public class pjsua2 {
	public final static int INVALID_ID = -1;
}
