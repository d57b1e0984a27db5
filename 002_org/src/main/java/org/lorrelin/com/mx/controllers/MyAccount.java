/*
 * Handles SIP account callbacks from pjsua2. Registration results are passed straight to
 * MyApp.observer. An incoming call has its raw SIP message searched as plain text for the
 * correlation info and the From header, yielding a display name and phone number. These are
 * wrapped in a MyCall and handed to the observer. Voice-message notifications update the count in
 * HomeController.hc.
 */
package org.lorrelin.com.mx.controllers;

import java.util.logging.Level;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnMwiInfoParam;
import org.pjsip.pjsua2.OnRegStateParam;

/**
 * 
 * This class tries to register account to SIP server and receives SIP events
 * like incoming calls etc.
 */
public class MyAccount extends Account {
	/**
	 * Account configuration
	 */
	public AccountConfig cfg;
	/**
	 * Name of the class used in the LOGGER file
	 */
	private final String className = "MyAccount";

	/**
	 * get the Account configuration
	 * 
	 * @param cfg
	 *            configuration of the account
	 */
	public MyAccount(AccountConfig cfg) {
		this.cfg = cfg;
	}

	@Override
	public void onRegState(OnRegStateParam prm) {
		MyApp.observer.notifyRegState(prm.getCode(), prm.getReason(), prm.getExpiration());
	}

	@Override
	public void onIncomingCall(OnIncomingCallParam prm) {
		LoginController.LOGGER.logp(Level.INFO, className, "onIncomingCall", className);
		String wholeMsg = prm.getRdata().getWholeMsg();
		// An empty string makes the indexOf searches below return -1 instead of throwing.
		if (wholeMsg == null) {
			wholeMsg = "";
		}
		HomeController.hc.infomycall(correlationInfo(wholeMsg));
		System.out.println("======== Incoming call ======== ");
		String phone = null;
		String display = null;
		String from = "";
		// Takes the From header up to ";tag". For example, From: "Ann"<sip:1234@host>;tag=x gives
		// display Ann and phone 1234. Without a ";tag", from stays "" and phone ends up "".
		int fromStart = wholeMsg.indexOf("From:");
		if (fromStart >= 0) {
			int tagStart = wholeMsg.indexOf(";tag", fromStart);
			if (tagStart >= 0) {
				from = wholeMsg.substring(fromStart, tagStart);
			}
		}
		display = from;
		int ini = display.indexOf("\"");
		int end = display.indexOf("\"<");
		if (ini > 0 && end > 0) {
			display = display.substring(ini + 1, end);
		}
		if (display != null && display.contains("@symphony")) {
			String user = sipUser(display);
			if (user != null) {
				display = user;
			}
		}
		// A display name of a single space falls back to the SIP user part.
		if (display != null && display.equals(" ")) {
			String user = sipUser(from);
			if (user != null) {
				display = user;
			}
		}

		// from is never null here, so phone is always the user part or "".
		if (from != null) {
			String user = sipUser(from);
			phone = user != null ? user : "";
		}
		HomeController.hc.checkDuplicate(phone);
		LoginController.LOGGER.logp(Level.INFO, className, "onIncomingCall " + display + " " + phone, className);
		MyCall call = new MyCall(this, prm.getCallId(), display, phone);
		MyApp.observer.notifyIncomingCall(call);
	}

	/**
	 * Takes the text before the first "Accept", then the correlation-info header value up to
	 * "Content-Type", trimmed, with folded lines joined. Returns "" when the header is absent.
	 */
	private static String correlationInfo(String wholeMsg) {
		String[] beforeAccept = wholeMsg.split("Accept");
		if (beforeAccept.length == 0) {
			return "";
		}
		String[] parts = beforeAccept[0].split("X-BroadWorks-Correlation-Info: ");
		if (parts.length < 2) {
			return "";
		}
		String[] value = parts[1].split("Content-Type");
		if (value.length == 0) {
			return "";
		}
		return value[0].trim().replaceAll("\n ", "");
	}

	/**
	 * Returns the text between the first "<sip:" and the first "@". For example, "<sip:1234@host>"
	 * gives "1234". Returns null when "<sip:" is missing or the first "@" comes before the user
	 * part.
	 */
	private static String sipUser(String value) {
		int start = value.indexOf("<sip:");
		int at = value.indexOf("@");
		if (start < 0 || at < start + 5) {
			return null;
		}
		return value.substring(start + 5, at);
	}

	@Override
	public void onInstantMessage(OnInstantMessageParam prm) {
	}

	@Override
	public void onMwiInfo(OnMwiInfoParam prm) {
		super.onMwiInfo(prm);
		String message = prm.getRdata().getWholeMsg();
		if (message != null) {
			// Keeps the text after "voice-message:" up to the first "/". For example,
			// "voice-message: 2/7" passes " 2", with the leading space kept.
			int voiceMessageStart = message.indexOf("voice-message:");
			if (voiceMessageStart > 0) {
				String subMessage = message.substring(voiceMessageStart + 14, message.length());
				int limit = subMessage.indexOf("/");
				if (limit >= 0) {
					subMessage = subMessage.substring(0, limit);
					LoginController.LOGGER.logp(Level.INFO, className, "onMwiInfo " + subMessage, className);
					HomeController.hc.updateVoiceMessageCount(subMessage);
				}
			}
		}
	}

}
