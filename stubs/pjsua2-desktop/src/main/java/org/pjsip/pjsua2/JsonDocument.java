package org.pjsip.pjsua2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

/** Stand-in for the binding's JsonDocument: a JSON file of persistent objects (org.json). */
public class JsonDocument {
	private JSONObject root = new JSONObject();
	private ContainerNode rootNode = new ContainerNode(root);

	public void loadFile(String filename) throws Exception {
		try {
			root = new JSONObject(new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8));
		} catch (IOException | RuntimeException e) {
			throw new Exception("PJ_EINVAL: cannot load " + filename + ": " + e.getMessage(), e);
		}
		rootNode = new ContainerNode(root);
	}

	public void saveFile(String filename) throws Exception {
		Files.write(Paths.get(filename), root.toString(2).getBytes(StandardCharsets.UTF_8));
	}

	public ContainerNode getRootContainer() {
		return rootNode;
	}

	public void writeObject(PersistentObject obj) {
		obj.writeObject(rootNode);
	}

	public ContainerNode writeNewContainer(String name) {
		return rootNode.writeNewContainer(name);
	}

	public ContainerNode writeNewArray(String name) {
		return rootNode.writeNewArray(name);
	}

	/**
	 * Empty, as there is no native document to free.
	 */
	public void delete() {
	}
}
