// Stand-in for Smack's org.jivesoftware.smackx.ping.PingManager (Smack 3.3+, not served for 3.2.1):
// sends XEP-0199 pings to the server over Smack 3.2.1's IQ API and tells the listeners when one goes unanswered.
package org.jivesoftware.smackx.ping;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * Unlike Smack's PingManager, which also answers the pings the server sends, this stub only sends
 * its own pings and never replies to one from the server.
 */
public class PingManager {

	private static final Map<Connection, PingManager> INSTANCES = new WeakHashMap<Connection, PingManager>();
	private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "Smack Ping");
		t.setDaemon(true);
		return t;
	});

	private final Connection connection;
	private final Set<PingFailedListener> listeners = new CopyOnWriteArraySet<PingFailedListener>();
	private ScheduledFuture<?> task;

	private PingManager(Connection connection) {
		this.connection = connection;
	}

	public static synchronized PingManager getInstanceFor(Connection connection) {
		PingManager manager = INSTANCES.get(connection);
		if (manager == null) {
			manager = new PingManager(connection);
			INSTANCES.put(connection, manager);
		}
		return manager;
	}

	/** Pings the server every {@code seconds} seconds while the connection is up; 0 or less stops. */
	public synchronized void setPingIntervall(int seconds) {
		if (task != null) {
			task.cancel(false);
			task = null;
		}
		if (seconds > 0) {
			task = TIMER.scheduleWithFixedDelay(this::pingServer, seconds, seconds, TimeUnit.SECONDS);
		}
	}

	public void registerPingFailedListener(PingFailedListener listener) {
		listeners.add(listener);
	}

	private void pingServer() {
		if (!connection.isConnected() || !connection.isAuthenticated()) {
			return;
		}
		IQ ping = new IQ() {
			@Override
			public String getChildElementXML() {
				return "<ping xmlns='urn:xmpp:ping'/>";
			}
		};
		ping.setType(IQ.Type.GET);
		ping.setTo(connection.getServiceName());
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
		Packet reply;
		try {
			connection.sendPacket(ping);
			reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		} catch (RuntimeException e) {
			reply = null;
		} finally {
			collector.cancel();
		}
		if (reply == null) {
			for (PingFailedListener listener : listeners) {
				listener.pingFailed();
			}
		}
	}
}
