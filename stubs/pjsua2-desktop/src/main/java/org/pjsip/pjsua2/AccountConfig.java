/*
 * Builds the engine's account spec from these settings and saves or loads them as nested
 * containers, with far fewer fields than the binding's AccountConfig.
 */
package org.pjsip.pjsua2;

import sipstub.engine.AccountSpec;

/** Stand-in for the binding's AccountConfig: an account's settings, persisted as JSON. */
public class AccountConfig extends PersistentObject {
	private String idUri = "";
	private AccountRegConfig regConfig = new AccountRegConfig();
	private AccountSipConfig sipConfig = new AccountSipConfig();
	private AccountMwiConfig mwiConfig = new AccountMwiConfig();
	private AccountNatConfig natConfig = new AccountNatConfig();
	private AccountVideoConfig videoConfig = new AccountVideoConfig();

	public void setIdUri(String value) {
		idUri = value;
	}

	public AccountRegConfig getRegConfig() {
		return regConfig;
	}

	public AccountSipConfig getSipConfig() {
		return sipConfig;
	}

	public AccountMwiConfig getMwiConfig() {
		return mwiConfig;
	}

	public AccountNatConfig getNatConfig() {
		return natConfig;
	}

	public AccountVideoConfig getVideoConfig() {
		return videoConfig;
	}

	AccountSpec toSpec() {
		AccountSpec s = new AccountSpec();
		s.idUri = idUri;
		s.registrarUri = regConfig.getRegistrarUri().isEmpty() ? null : regConfig.getRegistrarUri();
		s.regTimeoutSec = (int) regConfig.getTimeoutSec();
		s.registerOnAdd = regConfig.getRegisterOnAdd();
		s.proxies.addAll(sipConfig.getProxies());
		for (AuthCredInfo c : sipConfig.getAuthCreds()) {
			s.creds.add(new String[] {c.getRealm(), c.getUsername(), c.getData()});
		}
		s.mwiEnabled = mwiConfig.getEnabled();
		return s;
	}

	/**
	 * Unlike the binding, which saves every part of the account, NAT settings are neither read nor
	 * written here, so a load leaves them as they were.
	 */
	@Override
	public void readObject(ContainerNode node) {
		ContainerNode a = node.readContainer("AccountConfig");
		idUri = a.readString("idUri");
		ContainerNode reg = a.readContainer("AccountRegConfig");
		regConfig.setRegistrarUri(reg.readString("registrarUri"));
		regConfig.setRegisterOnAdd(reg.readBool("registerOnAdd"));
		regConfig.setTimeoutSec(reg.readInt("timeoutSec"));
		regConfig.setRetryIntervalSec(reg.readInt("retryIntervalSec"));
		regConfig.setFirstRetryIntervalSec(reg.readInt("firstRetryIntervalSec"));
		ContainerNode sip = a.readContainer("AccountSipConfig");
		sipConfig.getAuthCreds().clear();
		ContainerNode creds = sip.readArray("authCreds");
		while (creds.hasUnread()) {
			ContainerNode c = creds.readContainer("credential");
			sipConfig.getAuthCreds().add(new AuthCredInfo(c.readString("scheme"), c.readString("realm"),
					c.readString("username"), c.readInt("dataType"), c.readString("data")));
		}
		sipConfig.setProxies(sip.readStringVector("proxies"));
		ContainerNode mwi = a.readContainer("AccountMwiConfig");
		mwiConfig.setEnabled(mwi.readBool("enabled"));
		mwiConfig.setExpirationSec(mwi.readInt("expirationSec"));
		ContainerNode vid = a.readContainer("AccountVideoConfig");
		videoConfig.setAutoShowIncoming(vid.readBool("autoShowIncoming"));
		videoConfig.setAutoTransmitOutgoing(vid.readBool("autoTransmitOutgoing"));
		videoConfig.setDefaultCaptureDevice(vid.readInt("defaultCaptureDevice"));
		videoConfig.setDefaultRenderDevice(vid.readInt("defaultRenderDevice"));
	}

	@Override
	public void writeObject(ContainerNode node) {
		ContainerNode a = node.writeNewContainer("AccountConfig");
		a.writeString("idUri", idUri);
		ContainerNode reg = a.writeNewContainer("AccountRegConfig");
		reg.writeString("registrarUri", regConfig.getRegistrarUri());
		reg.writeBool("registerOnAdd", regConfig.getRegisterOnAdd());
		reg.writeInt("timeoutSec", (int) regConfig.getTimeoutSec());
		reg.writeInt("retryIntervalSec", (int) regConfig.getRetryIntervalSec());
		reg.writeInt("firstRetryIntervalSec", (int) regConfig.getFirstRetryIntervalSec());
		ContainerNode sip = a.writeNewContainer("AccountSipConfig");
		ContainerNode creds = sip.writeNewArray("authCreds");
		for (AuthCredInfo c : sipConfig.getAuthCreds()) {
			ContainerNode n = creds.writeNewContainer("credential");
			n.writeString("scheme", c.getScheme());
			n.writeString("realm", c.getRealm());
			n.writeString("username", c.getUsername());
			n.writeInt("dataType", c.getDataType());
			n.writeString("data", c.getData());
		}
		sip.writeStringVector("proxies", sipConfig.getProxies());
		ContainerNode mwi = a.writeNewContainer("AccountMwiConfig");
		mwi.writeBool("enabled", mwiConfig.getEnabled());
		mwi.writeInt("expirationSec", (int) mwiConfig.getExpirationSec());
		ContainerNode vid = a.writeNewContainer("AccountVideoConfig");
		vid.writeBool("autoShowIncoming", videoConfig.getAutoShowIncoming());
		vid.writeBool("autoTransmitOutgoing", videoConfig.getAutoTransmitOutgoing());
		vid.writeInt("defaultCaptureDevice", videoConfig.getDefaultCaptureDevice());
		vid.writeInt("defaultRenderDevice", videoConfig.getDefaultRenderDevice());
	}
}
