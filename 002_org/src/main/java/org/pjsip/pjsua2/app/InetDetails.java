/*
 * Prints the local machine's identity to standard output: its IP address, the MAC address of the
 * interface that holds that address, the OS name, host name and user name, every system property,
 * and then the host name and address again. Each host lookup makes a fresh getLocalHost call.
 */
package org.pjsip.pjsua2.app;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public class InetDetails {

    /**
     * Prints host, network and system details to the console. Lookup failures are printed as stack
     * traces and end the output early; an address without a network interface or hardware address
     * prints an empty MAC address.
     */
    public static void main(String[] args) {
        InetAddress ipAddr = null;
        try {
            ipAddr = InetAddress.getLocalHost();
            System.out.println("Current IP address : " + ipAddr.getHostAddress());
            NetworkInterface network = NetworkInterface.getByInetAddress(ipAddr);
            // getByInetAddress gives null when no interface holds the address, so macAddr stays
            // null and the loop condition below skips formatting.
            byte[] macAddr = network != null ? network.getHardwareAddress() : null;
            System.out.print("Current MAC address : ");

            StringBuilder sb = new StringBuilder();
            for (int i = 0; macAddr != null && i < macAddr.length; i++) {
                // Each byte becomes two uppercase hex digits, with a dash after every byte except
                // the last, e.g. bytes 0x0A and 0xFF give "0A-FF". Formatter adds 256 to negative
                // bytes, so 0xFF never prints as a signed value.
                sb.append(String.format("%02X%s", macAddr[i], (i < macAddr.length - 1) ? "-" : ""));
            }
            System.out.println("Mac address - " + sb.toString());
            String osname = System.getProperty("os.name");
            System.out.println("os name - " + osname);
            String computername = InetAddress.getLocalHost().getHostName();
            System.out.println("Computer name" + computername);
            String username = System.getProperty("user.name");
            System.out.println("username - " + username);
            System.getProperties().list(System.out);
            InetAddress addr;
            addr = InetAddress.getLocalHost();
            System.out.println("Hostname of local machine: " + addr.getHostName());
            System.out.println("HostAddress of local machine: " + addr.getHostAddress());

        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }
}
