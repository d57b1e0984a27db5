/*
 * Fetches the user's call history from the remote request service as JSON and turns it into one
 * list of CallHistoryBean records, newest first by the bean's own ordering. A single POST carries
 * the credentials and device details in the query string. The "placed", "received" and "missed"
 * sections are each read into their own list, tagged "P", "R" or "M". The three lists are then
 * merged, blank or "unavailable" names are filled in, and the result is sorted. On a non-200
 * answer, or on any exception before the merge, the method returns null.
 */
package org.lorrelin.com.mx.helpers;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorrelin.com.mx.beans.CallHistoryBean;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.beans.SystemBean;
import org.lorrelin.com.mx.controllers.HomeController;

/**************************************************************************************************
 * Clase que se encarga de obtener de bs_request.php el call Historial en formato JSON
 **************************************************************************************************/
public class CallHistoryHelper {

	/**
	 * Reset to null at the start of every call, so it never carries entries from an earlier call.
	 * A null return therefore means this call failed or got no 200 answer.
	 */
	private ArrayList<CallHistoryBean> callHistoryBeanList = null;

	public ArrayList<CallHistoryBean> getUserCallHistoryList(LoginBean loginBean, SystemBean systemBeanObj) {

		HttpURLConnection con = null;
		StringBuffer response = null;
		JSONObject jsonObject = null;
		JSONObject placed = null;
		JSONObject receivedObj = null;
		JSONObject missed = null;

		Object placedObj = null;
		Object receivedObject = null;
		Object missedObj = null;
		callHistoryBeanList = null;

		JSONArray placedArray = null;

		JSONArray receivedArray = null;
		JSONArray missedArray = null;

		JSONObject placedSingleObj = null;
		JSONObject receivedSingleObj = null;
		JSONObject missedSingleObj = null;

		ArrayList<CallHistoryBean> placedArrayList = null;
		ArrayList<CallHistoryBean> receivedArrayList = null;
		ArrayList<CallHistoryBean> missedArrayList = null;

		try {

			// The POST sends no body, so every parameter travels in the query string. If the
			// "user.language.format" property is not set, string concatenation puts the text
			// "null" into lang.
			URL url = new URL("https://calls.provider.example/mobile/sd/bs_request.php?" + "type=4" + "&request=5"
					+ "&user=" + URLEncoder.encode(loginBean.getUserName(), "UTF-8") + "&password=" + URLEncoder.encode(loginBean.getPassword(), "UTF-8")  + "&app=SDW"
					+ "&appversion=" + "4.6" + "&devicename=" + URLEncoder.encode(systemBeanObj.getComputerName(), "UTF-8") + "&devicemodel="
					+ URLEncoder.encode(systemBeanObj.getOs_name(), "UTF-8") + "&deviceversion=" + URLEncoder.encode(systemBeanObj.getDevice_version(), "UTF-8") + "&network=wifi"
					+ "&lang=" + System.getProperty("user.language.format"));

			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);

			// This replaces the JVM-wide default Authenticator, which HttpURLConnection asks when
			// a server or proxy sends an authentication challenge. It is set before
			// getResponseCode, which is the call that actually sends the request.
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication("AUTH_USER_PLACEHOLDER", "AUTH_PASSWORD_PLACEHOLDER".toCharArray());
				}
			});

			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream is = con.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				String inputLine;
				response = new StringBuffer();

				// readLine strips line terminators, so the body is joined into one line with no
				// breaks.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);

				}
				in.close();

				// Skips any text before the first "{". If the body has no "{", indexOf gives -1
				// and substring throws, so the catch below runs and the method returns null.
				String strresponse = response.substring(response.indexOf("{"));
				jsonObject = new JSONObject(strresponse);

				// The cast and get need "placed" to be present and to be an object. Otherwise the
				// exception reaches the catch and nothing is returned.
				placed = (JSONObject) jsonObject.get("placed");
				// callLogsEntry is a JSONArray when there are several entries and a single
				// JSONObject when there is one. When the key is absent, the list for this section
				// stays empty.
				if (placed.has("callLogsEntry")) {
					placedObj = placed.get("callLogsEntry");
				}

				if (placedObj != null) {
					if (placedObj instanceof JSONArray) {
						System.out.println("insidre array");
						placedArray = (JSONArray) placedObj;
					} else if (placedObj instanceof JSONObject) {
						System.out.println("inside obj ");
						placedSingleObj = (JSONObject) placedObj;

					}
				}
				// Setting objects of JSON- Placed in one arraylist
				SimpleDateFormat fmt2 = null;
				Date formattedTime = null;
				placedArrayList = new ArrayList<CallHistoryBean>();
				if (placedArray != null) {
					for (int i = 0; i < placedArray.length(); i++) {

						placedSingleObj = (JSONObject) placedArray.get(i);
						// The pattern expects milliseconds and an ISO 8601 zone, such as "Z" or
						// "+01:00", after the seconds. A time in another shape makes parse throw,
						// and the whole call returns null.
						fmt2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
						formattedTime = fmt2.parse((String) placedSingleObj.get("time"));
						// The bean receives the name, phoneNumber, parsed time and callLogId,
						// followed by the section letter. getString throws if any of these keys is
						// missing.
						placedArrayList.add(new CallHistoryBean(placedSingleObj.getString("name"), placedSingleObj.getString("phoneNumber"), formattedTime,
								placedSingleObj.getString("callLogId"), "P"));

					}
				} else if (placedSingleObj != null) {
					fmt2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
					formattedTime = fmt2.parse((String) placedSingleObj.get("time"));
					placedArrayList.add(new CallHistoryBean(placedSingleObj.getString("name"), placedSingleObj.getString("phoneNumber"), formattedTime,
							placedSingleObj.getString("callLogId"), "P"));
				}

				// RECEIVED OBJECTS
				receivedObj = (JSONObject) jsonObject.get("received");
				// Handled the same way as "placed": an array or a single object, with the entries
				// tagged "R".
				if (receivedObj.has("callLogsEntry")) {
					receivedObject = receivedObj.get("callLogsEntry");
				}
				if (receivedObject instanceof JSONArray) {
					receivedArray = (JSONArray) receivedObject;
				} else if (receivedObject instanceof JSONObject) {
					receivedSingleObj = (JSONObject) receivedObject;
				}
				// Setting objects of JSON- Received in one arraylist
				receivedArrayList = new ArrayList<CallHistoryBean>();
				if (receivedArray != null) {
					for (int i = 0; i < receivedArray.length(); i++) {

						receivedSingleObj = (JSONObject) receivedArray.get(i);
						fmt2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
						formattedTime = fmt2.parse((String) receivedSingleObj.get("time"));
						receivedArrayList.add(new CallHistoryBean(receivedSingleObj.getString("name"), receivedSingleObj.getString("phoneNumber"), formattedTime,
								receivedSingleObj.getString("callLogId"), "R"));
					}
				} else if (receivedSingleObj != null) {
					fmt2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
					formattedTime = fmt2.parse((String) receivedSingleObj.get("time"));
					receivedArrayList.add(new CallHistoryBean(receivedSingleObj.getString("name"), receivedSingleObj.getString("phoneNumber"), formattedTime,
							receivedSingleObj.getString("callLogId"), "R"));
				}

				// MISSED OBJECTS
				missed = (JSONObject) jsonObject.get("missed");
				// Handled the same way again, with the entries tagged "M".
				if (missed.has("callLogsEntry")) {
					missedObj = missed.get("callLogsEntry");
				}
				if (missedObj instanceof JSONArray) {
					missedArray = (JSONArray) missedObj;
				} else if (missedObj instanceof JSONObject) {
					missedSingleObj = (JSONObject) missedObj;
				}

				// Setting objects of JSON- missed in one arraylist
				missedArrayList = new ArrayList<CallHistoryBean>();
				if (missedArray != null) {
					for (int i = 0; i < missedArray.length(); i++) {

						missedSingleObj = (JSONObject) missedArray.get(i);
						fmt2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
						formattedTime = fmt2.parse((String) missedSingleObj.get("time"));
						missedArrayList.add(new CallHistoryBean(missedSingleObj.getString("name"), missedSingleObj.getString("phoneNumber"), formattedTime,
								missedSingleObj.getString("callLogId"), "M"));
					}
				} else if (missedSingleObj != null) {
					fmt2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
					formattedTime = fmt2.parse((String) missedSingleObj.get("time"));
					missedArrayList.add(new CallHistoryBean(missedSingleObj.getString("name"), missedSingleObj.getString("phoneNumber"), formattedTime,
							missedSingleObj.getString("callLogId"), "M"));
				}

				System.out.println("size list " + missedArrayList.size() + receivedArrayList.size() + placedArrayList.size());

				if (callHistoryBeanList == null) {
					callHistoryBeanList = new ArrayList<CallHistoryBean>();
					// The merge order is placed, missed, received, and the sort below decides the
					// final order.
					callHistoryBeanList.addAll(placedArrayList);
					callHistoryBeanList.addAll(missedArrayList);
					callHistoryBeanList.addAll(receivedArrayList);

					for (int i = 0; i < callHistoryBeanList.size(); i++) {
						// A name equal to "unavailable" in any case, or to a single space, is
						// replaced by the phone number. If the phone number is a single space, the
						// extension is used instead. If both are single spaces, the name is left
						// as it was.
						if (callHistoryBeanList.get(i).getContactName().equalsIgnoreCase("unavailable") || callHistoryBeanList.get(i).getContactName().equals(" ")) {
							if (!" ".equals(callHistoryBeanList.get(i).getContactPhoneNumber())) {
								callHistoryBeanList.get(i).setContactName(callHistoryBeanList.get(i).getContactPhoneNumber());
							} else if (!" ".equals(callHistoryBeanList.get(i).getContactExt())) {
								callHistoryBeanList.get(i).setContactName(callHistoryBeanList.get(i).getContactExt());

							}
						}
					}
					// Sorting ArrayList into sorted ArrayList in Descending Order
					Collections.sort(callHistoryBeanList, Collections.reverseOrder());

				}
			} else if (responseCode == HttpURLConnection.HTTP_PROXY_AUTH) {
				// A 407 answer tells the home screen to show its call-history error, and the
				// method then returns null.
				HomeController.hc.loadErrorCallHistory();

			}
		} catch (Exception e) {

			// Exceptions are only printed. The caller sees the field's value at that moment, which
			// is null unless the merge at 191 had already happened.
			e.printStackTrace();
		}
		return callHistoryBeanList;
	}
} // End Main class
