package org.pjsip.pjsua2;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the binding's ContainerNode: an object or array in a JSON document. An object is read and written
 * by name; an array is read in order (the names are ignored) and written by appending.
 */
public class ContainerNode {
	private final JSONObject object;
	private final JSONArray array;
	private int next;
	private final Set<String> read = new HashSet<>();

	ContainerNode(JSONObject object) {
		this.object = object;
		this.array = null;
	}

	ContainerNode(JSONArray array) {
		this.object = null;
		this.array = array;
	}

	public boolean hasUnread() {
		return array != null ? next < array.length() : !read.containsAll(object.keySet());
	}

	/**
	 * A missing name or an exhausted array throws an unchecked IllegalStateException here, whereas
	 * the binding's read methods throw a checked java.lang.Exception.
	 */
	private Object readValue(String name) {
		if (array != null) {
			if (next >= array.length()) {
				throw new IllegalStateException("PJ_EEOF: no more elements to read for " + name);
			}
			return array.get(next++);
		}
		if (!object.has(name)) {
			throw new IllegalStateException("PJ_ENOTFOUND: " + name + " not found");
		}
		read.add(name);
		return object.get(name);
	}

	private void writeValue(String name, Object value) {
		if (array != null) {
			array.put(value);
		} else {
			object.put(name, value);
		}
	}

	public ContainerNode readContainer(String name) {
		return new ContainerNode((JSONObject) readValue(name));
	}

	public ContainerNode readArray(String name) {
		return new ContainerNode((JSONArray) readValue(name));
	}

	public String readString(String name) {
		return String.valueOf(readValue(name));
	}

	public int readInt(String name) {
		return ((Number) readValue(name)).intValue();
	}

	public boolean readBool(String name) {
		return (Boolean) readValue(name);
	}

	public StringVector readStringVector(String name) {
		StringVector v = new StringVector();
		for (Object o : (JSONArray) readValue(name)) {
			v.add(String.valueOf(o));
		}
		return v;
	}

	public ContainerNode writeNewContainer(String name) {
		JSONObject o = new JSONObject();
		writeValue(name, o);
		return new ContainerNode(o);
	}

	public ContainerNode writeNewArray(String name) {
		JSONArray a = new JSONArray();
		writeValue(name, a);
		return new ContainerNode(a);
	}

	public void writeString(String name, String value) {
		writeValue(name, value);
	}

	public void writeInt(String name, int value) {
		writeValue(name, value);
	}

	public void writeBool(String name, boolean value) {
		writeValue(name, value);
	}

	public void writeStringVector(String name, StringVector value) {
		writeValue(name, new JSONArray(value));
	}
}
