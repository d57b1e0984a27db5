package org.pjsip.pjsua2;

/** Stand-in for the binding's CodecInfo: a codec's id, description and priority (changing it here does not change the library; use Endpoint.codecSetPriority). */
public class CodecInfo {
	private String codecId;
	private short priority;
	private String desc;

	public String getCodecId() {
		return codecId;
	}

	public void setCodecId(String value) {
		codecId = value;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short value) {
		priority = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String value) {
		desc = value;
	}
}
