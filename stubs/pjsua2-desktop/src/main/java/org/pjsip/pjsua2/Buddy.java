package org.pjsip.pjsua2;

/** Stand-in for the binding's Buddy: the stand-in makes no presence subscription, so its info stays NULL. */
public class Buddy {
	private final BuddyInfo info = new BuddyInfo();

	public BuddyInfo getInfo() {
		return info;
	}

	public void onBuddyState() {
	}
}
