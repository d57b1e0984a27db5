package sipstub.engine;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for PJSIP's account settings (pjsua_acc_config): what the engine needs to register an account. */
public class AccountSpec {
	/** The account's address of record, e.g. "sip:1001@sip.provider.example". */
	public String idUri;
	/** "sip:host[:port]"; null means the account never registers. */
	public String registrarUri;
	/** Outbound proxies, e.g. "sip:host:5061;transport=tls"; requests go to the first. */
	public final List<String> proxies = new ArrayList<>();
	/** Digest credentials, each {realm, username, password}; realm "*" fits any. */
	public final List<String[]> creds = new ArrayList<>();
	public int regTimeoutSec = 300;
	public boolean mwiEnabled;
	public boolean registerOnAdd = true;
}
