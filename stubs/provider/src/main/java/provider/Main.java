/*
 * Stand-in for the provider's servers: starts the web services (HTTPS 443, HTTP 80) and the SIP side (TLS 5061, UDP 5060)
 * from the data file. Usage: java -jar provider.jar <data.json> <prosody.cfg.lua>, with -Djavax.net.ssl.keyStore/trustStore set;
 * java -jar provider.jar --chat-users <data.json> prints each account's chat user and password (for stubs/bin/prepare.sh).
 */
package provider;

public class Main {

	public static void main(String[] args) throws Exception {
		if (args.length > 1 && args[0].equals("--chat-users")) {
			for (Data.Account a : Data.load(args[1]).accounts)
				System.out.println(a.number.toLowerCase() + " " + chatPassword(a.password));
			return;
		}
		Data data = Data.load(args.length > 0 ? args[0] : "data.json");
		CallLog log = new CallLog();
		SipServer sip = new SipServer(data, log);
		Web web = new Web(data, log, args.length > 1 ? args[1] : "prosody.cfg.lua");
		web.sip = sip;
		try {
			sip.start();
			web.start(443, 80);
		} catch (Exception e) {
			// the SIP stack's threads would keep a half-started server alive
			e.printStackTrace();
			System.exit(1);
		}
		System.out.println("provider stand-in running: HTTPS 443, HTTP 80, SIP TLS 5061 / UDP 5060");
	}

	/** The chat password the desktop client derives from the sign-in password (and sends to xmpp_task.php). */
	static String chatPassword(String p) {
		String[][] r = { { ";", "59" }, { "|", "124" }, { "<", "&lt;" }, { ">", "&gt;" }, { "&", "&amp;" }, { "!", "33" },
				{ "#", "35" }, { "$", "36" }, { "%", "37" }, { "(", "40" }, { ")", "41" }, { "@", "64" }, { "=", "61" },
				{ "+", "43" }, { "*", "42" } };
		for (String[] x : r)
			p = p.replace(x[0], x[1]);
		return p;
	}
}
