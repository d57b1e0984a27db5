// Stand-in for Smack's org.jivesoftware.smackx.ping.PingFailedListener (Smack 3.3+, not served for 3.2.1).
package org.jivesoftware.smackx.ping;

public interface PingFailedListener {

	void pingFailed();
}
