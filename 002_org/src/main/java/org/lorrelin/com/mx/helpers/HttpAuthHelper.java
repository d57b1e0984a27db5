/*
 * Signs the user in against the remote sign-in endpoint and copies the SIP account settings from
 * the XML answer into a SipAccountBean. The HTTP status code and status message are written to the
 * bean first, whatever their value. Only a 200 answer is parsed, with external entities and DTDs
 * turned off, and each Account element sets username, phone number, auth name, display name,
 * password, realm, proxy port and address, and registrar address. Text is read through
 * getCharacterDataFromElement and getChild.
 */
package org.lorrelin.com.mx.helpers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.beans.SipAccountBean;
import org.lorrelin.com.mx.beans.SystemBean;
import org.lorrelin.com.mx.controllers.LoginController;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class HttpAuthHelper {

	private URL url;
	private HttpURLConnection connection = null;
	private int responseCode = 0;
	private final String className = "HttpAuthHelper";
	final Logger LOGGER = Logger.getLogger(HttpAuthHelper.class.getName());
	private StringBuffer response = null;
	/**
	 * One bean per helper instance, returned by every authenticate call. A failed later call keeps
	 * the fields set by earlier calls.
	 */
	private SipAccountBean accountBean = new SipAccountBean();

	public SipAccountBean authenticate(LoginBean loginBean, SystemBean systemBean) {

		try {

			// The udid value is added without URL encoding, while the other user and device values
			// are encoded. country, phoneno and email are fixed values.
			url = new URL("https://calls.provider.example/mobile/desktop/sign_in.php?" + "trans=1"
					+ "&udid=" + systemBean.getUdid().toString() + "&model=PC" + "&country=52" + "&phoneno=abc"
					+ "&email=abc" + "&username=" + URLEncoder.encode(loginBean.getUserName(), "UTF-8") + "&password=" + URLEncoder.encode(loginBean.getPassword(), "UTF-8")
					+ "&app=SDM" + "&appversion=" + "4.6" + "&devicename=" + URLEncoder.encode(systemBean.getComputerName(), "UTF-8")
					+ "&devicemodel=" + URLEncoder.encode(systemBean.getOs_name(), "UTF-8") + "&deviceversion=" + URLEncoder.encode(systemBean.getDevice_version(), "UTF-8")
					+ "&network=wifi" + "&lang=" + System.getProperty("user.language.format"));
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);

			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication("AUTH_USER_PLACEHOLDER",
							"AUTH_PASSWORD_PLACEHOLDER".toCharArray());
				}
			});
			
			// The first getResponseCode sends the request, and later calls return the same cached
			// code.
			System.out.println("Response Code From SIP - " + connection.getResponseCode());
			LoginController.LOGGER.logp(Level.INFO, "HttpAuthHelper","Response Code From SIP - " + connection.getResponseCode(), "HttpAuthHelper");

			responseCode = connection.getResponseCode();

			// The jsonResponse field receives the HTTP status message, not the response body.
			accountBean.setJsonResponse(connection.getResponseMessage());

			accountBean.setResponseCode(responseCode);

			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream is = connection.getInputStream();

				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				String inputLine;
				response = new StringBuffer();

				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);

				}
				in.close();
				Element item;
				String name;
				
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// No se resuelven entidades ni DTD externos
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				// getBytes uses the platform default charset, and the line breaks were already
				// dropped by readLine.
				ByteArrayInputStream stream = new ByteArrayInputStream(response.toString().getBytes());
				
				String responseStr = response.toString();
				responseStr = responseStr.substring(responseStr.indexOf("<?") + 1);

				org.w3c.dom.Document doc = db.parse(stream);
				// Each Account element overwrites the same bean fields, so the last one wins. With
				// no Account element, only the code and message are set.
				NodeList accountList = doc.getElementsByTagName("Account");
				Element element = null;

				for (int index = 0; index < accountList.getLength(); index++) {

					element = (Element) accountList.item(index);

						// item(0) is null when the tag is absent. getCharacterDataFromElement then
						// throws a NullPointerException, which none of the catches below handle.
						item = (Element) element.getElementsByTagName("Username").item(0);
						name = getCharacterDataFromElement(item);
						accountBean.setUserName(name);

						// The phone number is the Username text without its first character. For
						// example, "x5551" becomes "5551". The text needs at least one character
						// for substring to work.
						accountBean.setPhoneNumber(getCharacterDataFromElement(item).substring(1, getCharacterDataFromElement(item).length()));

						item = (Element) element.getElementsByTagName("AuthUsername").item(0);
						name = getCharacterDataFromElement(item);
						accountBean.setAuthName(name);

						item = (Element) element.getElementsByTagName("DisplayName").item(0);
						name = getCharacterDataFromElement(item);
						accountBean.setDisplayName(name);

						item = (Element) element.getElementsByTagName("Password").item(0);
						name = getCharacterDataFromElement(item);
						accountBean.setPassword(name);

						item = (Element) element.getElementsByTagName("Realm").item(0);
						name = getCharacterDataFromElement(item);
						accountBean.setRealm(name);

						item = (Element) element.getElementsByTagName("Proxy").item(0);
						// Searches only the direct children of Proxy. getChild returns null when
						// no child matches, and then getTextContent throws.
						Node child = getChild(item.getChildNodes(), "Port");
						name = child.getTextContent();
						accountBean.setPort(name);

						child = getChild(item.getChildNodes(), "Address");
						name = child.getTextContent();
						accountBean.setAddress(name);

						// The registrar address comes from Registrar's own direct Address child,
						// not from the one under Proxy.
						item = (Element) element.getElementsByTagName("Registrar").item(0);
						child = getChild(item.getChildNodes(), "Address");
						name = child.getTextContent();
						accountBean.setRegistrar(name);

				}
			}
		} catch (MalformedURLException e) {
			// Only these four checked exceptions are logged here. The bean is returned with
			// whatever fields were set before the failure.
			LOGGER.logp(Level.SEVERE, className, "authenticate", e.getMessage().toString());

		} catch (IOException e) {
			LOGGER.logp(Level.SEVERE, className, "authenticate", e.getMessage().toString());

		} catch (ParserConfigurationException e) {
			LOGGER.logp(Level.SEVERE, className, "authenticate", e.getMessage().toString());

		} catch (SAXException e) {
			LOGGER.logp(Level.SEVERE, className, "authenticate", e.getMessage().toString());

		}

		return accountBean;

	}
	
	
	/**
	 * Obtains character data found inside an xml tag level - Element
	 * 
	 * @param e
	 *            Element object
	 * @return String value
	 */
	public static String getCharacterDataFromElement(Element e) {
		// An empty element has no first child and gives "". Comment nodes are CharacterData too,
		// so a leading comment's text would be returned.
		Node child = e.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "";
	}

	/**
	 * Obtains a specific child from a nodelist
	 * 
	 * @param nodeList
	 *            NodeList Object
	 * @param nodeName
	 *            String name of Node Object
	 * @return Node Object iterating if nodeName is the same
	 */
	static Node getChild(NodeList nodeList, String nodeName) {
		// Returns the first direct child whose node name matches exactly. It does not search
		// deeper levels and returns null when nothing matches.
		for (int index = 0; index < nodeList.getLength(); index++) {
			Node child = nodeList.item(index);
			if (nodeName.equals(child.getNodeName())) {
				return child;
			}
		}
		return null;
	}

}
