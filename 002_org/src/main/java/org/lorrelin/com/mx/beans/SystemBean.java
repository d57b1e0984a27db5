/*
 * Collects details of the local machine when constructed: the local address, a hardware-address
 * string, the OS name, the host name and a combined device version. All work happens in the
 * constructor, and a lookup failure is only printed, which leaves the remaining fields at null.
 */
package org.lorrelin.com.mx.beans;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 *Bean class to store UDID of the system 
 */
public class SystemBean {
	InetAddress ip;
	StringBuilder udid = null;
	
	String computerName = null;
	
	String os_name = null;

	String device_version = null;
	
	
	public SystemBean(){

		try {
			
			// If this lookup throws, control jumps to the catch before udid is created, so every
			// getter returns null.
			ip = InetAddress.getLocalHost();
			
			NetworkInterface.getByInetAddress(ip);
			byte[] mac = null;
			
			udid = new StringBuilder();
			
			if (mac != null) {
				
				for (int i = 0; i < mac.length; i++) {
					udid.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
				}
				
			} else {
				// Use the first interface that reports a hardware address
				try {
					Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
					while (interfaces.hasMoreElements()) {
						NetworkInterface network = interfaces.nextElement();
	
						byte[] mac1 = network.getHardwareAddress();
						if (mac1 != null) {
							// Each byte becomes two uppercase hex digits with hyphens between
							// them, so bytes 0x0A and 0xB1 give "0A-B1"; if no interface reports
							// an address, udid stays an empty builder.
							for (int i = 0; i < mac1.length; i++) {
								udid.append(String.format("%02X%s", mac1[i], (i < mac1.length - 1) ? "-" : ""));
							}
	
							break;
						} else {
							System.out.println("null mac");
						}
					}
				} catch (SocketException e) {
	
					e.printStackTrace();
				}
			}
			
			os_name = System.getProperty("os.name");
			
			computerName = InetAddress.getLocalHost().getHostName();
		    
		    InetAddress addr = InetAddress.getLocalHost();
			
			// A missing property is concatenated as the text null; all whitespace is then removed,
			// so the prefix with "Service Pack 1", "x86" and "6.1" becomes "32ServicePack1x866.1".
			device_version = "32"+ System.getProperty("sun.os.patch.level") + System.getProperty("os.arch") + System.getProperty("os.version");
			device_version = device_version.replaceAll("\\s","");
			os_name = os_name.replaceAll("\\s","");
			
		} catch (UnknownHostException e) {

			e.printStackTrace();
		} catch (SocketException e) {

			e.printStackTrace();
		}

	}

	public StringBuilder getUdid() {
		return udid;
	}

	public void setUdid(StringBuilder udid) {
		this.udid = udid;
	}

	public InetAddress getIp() {
		return ip;
	}

	public void setIp(InetAddress ip) {
		this.ip = ip;
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public String getOs_name() {
		return os_name;
	}

	public void setOs_name(String os_name) {
		this.os_name = os_name;
	}

	public String getDevice_version() {
		return device_version;
	}

	public void setDevice_version(String device_version) {
		this.device_version = device_version;
	}
	

}
