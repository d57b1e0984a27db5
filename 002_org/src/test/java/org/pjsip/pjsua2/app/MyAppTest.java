/*
 * Follows the same steps as MyAppExample, but with fixed account values and with assertions.
 * CompletableFutures carry the first registration status and the call confirmation from the
 * observer's callbacks to the test thread. There, get with a timeout fails the test with a
 * TimeoutException if the event never comes.
 */
package org.pjsip.pjsua2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.lorrelin.com.mx.controllers.MyAccount;
import org.lorrelin.com.mx.controllers.MyBuddy;
import org.lorrelin.com.mx.controllers.MyCall;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * The sample app on the SIP stand-in: init, an account of the data file that registers, online
 * presence, and a call to a directory number the far end answers.
 */
public class MyAppTest {

	@Test
	public void initRegisterGoOnlineAndCall() throws Exception {
		CompletableFuture<pjsip_status_code> registered = new CompletableFuture<>();
		CompletableFuture<Boolean> confirmed = new CompletableFuture<>();
		MyApp app = new MyApp();
		app.init(new MyAppObserver() {
			public void notifyRegState(pjsip_status_code status, String reason, int expiration) {
				// Only the first status counts; complete ignores the later ones.
				registered.complete(status);
			}
			public void notifyIncomingCall(MyCall call) { }
			public void notifyCallState(MyCall call) {
				try {
					if (call.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
						confirmed.complete(true);
					}
				} catch (Exception e) {
					// An error while reading the call info fails the later get with an
					// ExecutionException at once, instead of after the 20-second wait.
					confirmed.completeExceptionally(e);
				}
			}
			public void notifyCallMediaState(MyCall call) { }
			public void notifyBuddyState(MyBuddy buddy) { }
		}, Files.createTempDirectory("sample").toString());

		AccountConfig cfg = new AccountConfig();
		cfg.setIdUri("sip:s5550101002@sip.provider.example");
		cfg.getRegConfig().setRegistrarUri("sip:sip.provider.example");
		cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("Digest", "provider.example", "5550101002", 0, "sipLuis1002"));
		cfg.getSipConfig().getProxies().add("sip:sip.provider.example:5061;transport=tls");
		MyAccount acc = app.addAcc(cfg);
		assertNotNull(acc);
		// A registration answered with anything but 200 OK fails here and does not wait out the
		// timeout.
		assertEquals(pjsip_status_code.PJSIP_SC_OK, registered.get(15, TimeUnit.SECONDS));

		app.setOnline(acc);
		app.makeCall(acc, "5550109000");
		assertTrue("the far end answers", confirmed.get(20, TimeUnit.SECONDS));
		// deinit is reached only when every assertion above passed.
		app.deinit();
	}
}
