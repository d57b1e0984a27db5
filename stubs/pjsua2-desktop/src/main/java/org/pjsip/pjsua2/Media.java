package org.pjsip.pjsua2;

/** Stand-in for the binding's Media: a media stream of a call. */
public class Media {
	public void delete() {
	}
}
