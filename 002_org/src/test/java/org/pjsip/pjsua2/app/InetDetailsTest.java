/*
 * Runs InetDetails.main with System.out swapped for a UTF-8 buffer and restores it in finally. It
 * then checks the printed text against InetAddress.getLocalHost and the os.name property.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import org.junit.Test;

/** InetDetails prints this host's address, MAC address, system and host name. */
public class InetDetailsTest {

	@Test
	public void printsThisHostsDetails() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			InetDetails.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		InetAddress local = InetAddress.getLocalHost();
		assertTrue(text, text.contains("Current IP address : " + local.getHostAddress()));
		// (?s) lets .* cross line breaks. The MAC must be six upper-case hex pairs joined by '-',
		// e.g. 0A-0B-0C-0D-0E-0F.
		assertTrue(text, text.matches("(?s).*Mac address - ([0-9A-F]{2}-){5}[0-9A-F]{2}.*"));
		assertTrue(text, text.contains("os name - " + System.getProperty("os.name")));
		assertTrue(text, text.contains("Hostname of local machine: " + local.getHostName()));
	}
}
