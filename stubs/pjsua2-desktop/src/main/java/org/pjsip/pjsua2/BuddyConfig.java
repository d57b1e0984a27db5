package org.pjsip.pjsua2;

/** Stand-in for the binding's BuddyConfig: a buddy's URI, persisted as JSON. */
public class BuddyConfig extends PersistentObject {
	private String uri = "";
	private boolean subscribe;

	public String getUri() {
		return uri;
	}

	public void setUri(String value) {
		uri = value;
	}

	public boolean getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(boolean value) {
		subscribe = value;
	}

	@Override
	public void readObject(ContainerNode node) {
		ContainerNode b = node.readContainer("BuddyConfig");
		uri = b.readString("uri");
		subscribe = b.readBool("subscribe");
	}

	@Override
	public void writeObject(ContainerNode node) {
		ContainerNode b = node.writeNewContainer("BuddyConfig");
		b.writeString("uri", uri);
		b.writeBool("subscribe", subscribe);
	}
}
