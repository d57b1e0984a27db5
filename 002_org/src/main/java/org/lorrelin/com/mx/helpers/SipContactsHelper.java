/*
 * Fetches the user's contact list from the remote request service and caches it in a static list
 * shared by every caller. The request is sent on each call, but the body is parsed only when
 * refreshCheck is true and the answer is 200. Otherwise the cached list is returned, or null if
 * none was ever built. The answer is a JSON object with keys "0", "1" and so on, each holding an
 * array that becomes one ContactsBean.
 */
package org.lorrelin.com.mx.helpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorrelin.com.mx.beans.ContactsBean;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.beans.SipAccountBean;
import org.lorrelin.com.mx.beans.SystemBean;
import org.lorrelin.com.mx.controllers.LoginController;

public class SipContactsHelper {
	/**
	 * The static cache is shared across all calls and threads, so one refresh replaces the list
	 * for every caller.
	 */
	private static ArrayList<ContactsBean> contactsBeanList = null;

	/**************************************************************************************************
	 * Obtencion de la lista de contactos
	 **************************************************************************************************/

	public static ArrayList<ContactsBean> getUserContactsList(LoginBean loginBean, SipAccountBean accountObj,
			SystemBean systemBeanObj, boolean refreshCheck) {

		LoginController.LOGGER.logp(Level.SEVERE, "SipContactsHelper", "SipContactsHelper.getUserContactsList",
				"SipContactsHelper");

		HttpURLConnection con = null;

		StringBuffer response = null;

		JSONObject jsonObject = null;

		// A refresh builds the list again from the answer, so it never keeps an earlier (or another user's) list
		if (refreshCheck) {
			contactsBeanList = null;
		}

		try {

			URL url = new URL("https://calls.provider.example/mobile/sd/bs_request.php?" + "type=4" + "&request=6"
					+ "&user=" + URLEncoder.encode(loginBean.getUserName(), "UTF-8") + "&password=" + URLEncoder.encode(loginBean.getPassword(), "UTF-8") + "&app="
					+ "SDM" + "&appversion=" + "4.6" + "&devicename="
					+ URLEncoder.encode(systemBeanObj.getComputerName(), "UTF-8") + "&devicemodel=" + URLEncoder.encode(systemBeanObj.getOs_name(), "UTF-8") + "&deviceversion="
					+ URLEncoder.encode(systemBeanObj.getDevice_version(), "UTF-8") + "&network=wifi" + "&lang="
					+ System.getProperty("user.language.format"));

			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);

			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication("AUTH_USER_PLACEHOLDER",
							"AUTH_PASSWORD_PLACEHOLDER".toCharArray());
				}
			});

			LoginController.LOGGER.logp(Level.SEVERE, "SipContactsHelper",
					"Response code for contacts list from sip inside Sipcontactshelper" + con.getResponseCode(),
					"SipContactsHelper");
			// When refreshCheck is false, the response body is not read and the cached list is
			// returned unchanged.
			if ((con.getResponseCode() == HttpURLConnection.HTTP_OK) && (refreshCheck)) {

				InputStream is = con.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				String inputLine;
				response = new StringBuffer();
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

				// Math.max keeps the whole text when there is no "{". The JSONObject constructor
				// then throws, the exception is caught at 689, and the list stays null after the
				// refresh reset.
				String strResponse = response.substring(Math.max(0, response.indexOf("{")));

				jsonObject = new JSONObject(strResponse);

				// This is always true after a refresh reset, because the list was cleared at 624.
				if (contactsBeanList == null) {
					try {
						contactsBeanList = new ArrayList<ContactsBean>();

						// Reads keys "0", "1", and so on until getJSONArray throws for the first
						// missing or non-array key. For example, keys 0, 1 and 3 yield only two
						// contacts.
						for (int index = 0;; index++) {
							JSONArray jsonArray = jsonObject.getJSONArray(index + "");
							// Commas in the name become spaces, so "A,B" is stored as "A B".
							String contactName = jsonArray.get(0).toString().replace(",", " ");
							// Array element 2 is passed as the second constructor argument and
							// element 1 as the third. Every contact starts as "Offline" with "0".
							contactsBeanList.add(new ContactsBean(contactName, jsonArray.get(2).toString(), jsonArray.get(1).toString(),
									"Offline", "0"));
						}
					} catch (JSONException e) {
						// la lista termina cuando ya no existe la siguiente clave numerica
					} 
				}
			}
		} catch (MalformedURLException e1) {
			// Errors are only printed, and whatever the list holds at that point is returned.
			e1.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		} catch (JSONException e) {

			e.printStackTrace();
		}
		LoginController.LOGGER.logp(Level.SEVERE, "SipContactsHelper", "SipContactsHelper.getUserContactsList return",
				"SipContactsHelper");
		return contactsBeanList;
	}

} // End main class
