package org.pjsip.pjsua2;

/** Stand-in for the binding's PersistentObject: something that reads and writes itself in a ContainerNode. */
public abstract class PersistentObject {
	public abstract void readObject(ContainerNode node);

	public abstract void writeObject(ContainerNode node);
}
