/*
 * Runs the sample app end to end and prints each step instead of asserting. The observer is the
 * only link from SIP events back to run. Any registration event releases the registered latch, and
 * a confirmed call state releases confirmed, so run waits up to 20 seconds on each and prints
 * whether it came. The account, SIP host, port and realm come from the provider data file, read by
 * a path relative to the working directory.
 */
package org.pjsip.pjsua2.app;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.lorrelin.com.mx.controllers.MyAccount;
import org.lorrelin.com.mx.controllers.MyBuddy;
import org.lorrelin.com.mx.controllers.MyCall;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * PJSIP's sample app run against the provider stand-in (README:
 * `mvn -q -DskipTests install && bash stubs/bin/prepare.sh && bash stubs/bin/start-servers.sh && \
 *   mvn -q -pl 002_org test -Dtest=MyAppExample -Dsurefire.failIfNoSpecifiedTests=false`): signs in with Login, starts MyApp, adds an account of the provider's
 * data file, goes online, calls a far-end number until the call is confirmed, then removes the account and stops,
 * printing each step and each event. It asserts nothing.
 */
public class MyAppExample {
	/**
	 * Count 1: the first registration event releases it whatever its status code, failures
	 * included.
	 */
	private final CountDownLatch registered = new CountDownLatch(1);
	private final CountDownLatch confirmed = new CountDownLatch(1);

	private final MyAppObserver observer = new MyAppObserver() {
		@Override
		public void notifyRegState(pjsip_status_code code, String reason, int expiration) {
			System.out.println("event: registration " + code.swigValue() + " " + reason + ", expires in " + expiration + " s");
			registered.countDown();
		}

		@Override
		public void notifyIncomingCall(MyCall call) {
			System.out.println("event: incoming call from " + call.phoneNumber);
		}

		@Override
		public void notifyCallState(MyCall call) {
			// getInfo can throw. The exception is caught and printed, so it does not escape the
			// callback.
			try {
				CallInfo info = call.getInfo();
				System.out.println("event: call " + call.getId() + " state " + info.getStateText() + " (" + info.getLastStatusCode().swigValue() + ")");
				if (info.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
					confirmed.countDown();
				}
			} catch (Exception e) {
				System.out.println("event: call state unreadable: " + e);
			}
		}

		@Override
		public void notifyCallMediaState(MyCall call) {
			System.out.println("event: call " + call.getId() + " media changed");
		}

		@Override
		public void notifyBuddyState(MyBuddy buddy) {
			System.out.println("event: buddy changed");
		}
	};

	@Test
	public void run() throws Exception {
		// The path is resolved against the working directory, so the run must start one level
		// below the folder that holds stubs.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("../stubs/provider/data.json").toPath()), "UTF-8"));
		JSONObject account = data.getJSONArray("accounts").getJSONObject(0);
		String host = data.getString("sipHost");

		System.out.println("Login.authenticate with the sample's pair: " + Login.authenticate("5550100000", "PASSWORD_PLACEHOLDER"));
		System.out.println("Login.authenticate with a wrong pair: " + Login.authenticate("5550100000", "wrong"));

		MyApp app = new MyApp();
		app.init(observer, new File("target").getAbsolutePath());
		System.out.println("MyApp.init done");

		String idUri = "sip:" + account.getString("username") + "@" + host;
		AccountConfig cfg = new AccountConfig();
		cfg.setIdUri(idUri);
		cfg.getRegConfig().setRegistrarUri("sip:" + host);
		// With sipPort 5061, this adds sip:<host>:5061;transport=tls as the outbound proxy.
		cfg.getSipConfig().getProxies().add("sip:" + host + ":" + data.getInt("sipPort") + ";transport=tls");
		// Data type 0 with the plain sipPassword from the data file.
		cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("Digest", data.getString("realm"), account.getString("authUsername"), 0, account.getString("sipPassword")));
		MyAccount acc = app.addAcc(cfg);
		System.out.println("addAcc " + idUri + ": " + (acc == null ? "failed" : "created"));
		System.out.println("registration event seen: " + registered.await(20, TimeUnit.SECONDS));

		app.setOnline(acc);
		System.out.println("setOnline done");

		// The directory's first number that no account has: the far end answers it
		String accounts = data.getJSONArray("accounts").toString();
		String number = null;
		// The loop ends only on a free number. If every directory number is taken, getJSONObject
		// runs past the end and throws a JSONException, which ends run.
		for (int i = 0; number == null; i++) {
			String candidate = data.getJSONArray("directory").getJSONObject(i).getString("number");
			if (!accounts.contains("\"" + candidate + "\"")) {
				number = candidate;
			}
		}
		app.makeCall(acc, number);
		System.out.println("makeCall " + number + " sent");
		System.out.println("call confirmed: " + confirmed.await(20, TimeUnit.SECONDS));

		app.delAcc(acc);
		// Prints how many accounts remain in accList after the removal.
		System.out.println("delAcc done, accounts left: " + app.accList.size());
		app.deinit();
		System.out.println("deinit done");
	}
}
