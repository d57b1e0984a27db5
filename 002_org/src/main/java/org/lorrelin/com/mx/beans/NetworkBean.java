/*
 * Holds one network interface's name, whether it is connected, and a host name and address. The
 * constructor sets all four at once and setters can change each afterwards; nothing here checks
 * that the values agree with one another.
 */
package org.lorrelin.com.mx.beans;

public class NetworkBean {
	
	private String networkInterfaceName;
	private boolean isConnected;
	private String hostName;
	private String hostAddress;

	public String getNetworkInterfaceName() {
		return networkInterfaceName;
	}

	public void setNetworkInterfaceName(String networkInterfaceName) {
		this.networkInterfaceName = networkInterfaceName;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}
	
	

	public NetworkBean(String networkInterfaceName, boolean isConnected,
			String hostName, String hostAddress) {
		super();
		this.networkInterfaceName = networkInterfaceName;
		this.isConnected = isConnected;
		this.hostName = hostName;
		this.hostAddress = hostAddress;
	}

	
}
