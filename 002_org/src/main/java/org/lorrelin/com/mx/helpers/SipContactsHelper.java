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

		String password = loginBean.getPassword();
		if (password.contains("#")) {

			password = password.replace("#", "%23");
		}
		if (password.contains("<")) {

			password = password.replace("<", "%3C");
		}
		if (password.contains(">")) {

			password = password.replace(">", "%3E");
		}
		if (password.contains("`")) {

			password = password.replace("`", "%60");
		}
		if (password.contains("&")) {

			password = password.replace("&", "%26");
		}
		if (password.contains("+")) {

			password = password.replace("+", "%2B");
		}
		if (password.contains(":")) {

			password = password.replace(":", "%3A");
		}
		if (password.contains("/")) {

			password = password.replace("/", "%2F");
		}
		if (password.contains("\"")) {

			password = password.replace("\"", "%22");
		}

		try {

			URL url = new URL("https://calls.provider.example/mobile/sd/bs_request.php?" + "type=4" + "&request=6"
					+ "&user=" + loginBean.getUserName() + "&password=" + password + "&app="
					+ "SDM" + "&appversion=" + "4.6" + "&devicename="
					+ systemBeanObj.getComputerName() + "&devicemodel=" + systemBeanObj.getOs_name() + "&deviceversion="
					+ systemBeanObj.getDevice_version() + "&network=wifi" + "&lang="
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
			if ((con.getResponseCode() == HttpURLConnection.HTTP_OK) && (refreshCheck)) {

				InputStream is = con.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				String inputLine;
				response = new StringBuffer();
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

				String strResponse = response.substring(response.indexOf("{"));

				jsonObject = new JSONObject(strResponse);

				if (contactsBeanList == null) {
					try {
						contactsBeanList = new ArrayList<ContactsBean>();

						for (int index = 0;; index++) {
							JSONArray jsonArray = jsonObject.getJSONArray(index + "");
							String contactName = jsonArray.get(0).toString().replace(",", " ");
							contactsBeanList.add(new ContactsBean(contactName, jsonArray.get(2).toString(), jsonArray.get(1).toString(),
									"Offline", "0"));
						}
					} catch (JSONException e) {
						// la lista termina cuando ya no existe la siguiente clave numerica
					} 
				}
			}
		} catch (MalformedURLException e1) {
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
