package org.lorrelin.com.mx.controllers;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.ContainerNode;

/**
 * One saved account of the config file: the account config, read from and written to the
 * "accounts" array of the JSON document by MyApp's loadConfig/saveConfig.
 */
public class MyAccountConfig {

	private AccountConfig accCfg = new AccountConfig();

	public void readObject(ContainerNode node) throws Exception {
		accCfg.readObject(node);
	}

	public void writeObject(ContainerNode node) throws Exception {
		accCfg.writeObject(node);
	}
}
