/*
 * Holds string constants shared across the application: classpath paths for FXML views,
 * stylesheets and an icon, the login dialog title, user-facing error messages, version details and
 * two user name and password pairs. Every field is public static final String, so the compiler
 * inlines the values into the classes that use them, and a change needs those classes recompiled.
 */
package org.lorrelin.com.mx.properties;

/**
 * Symphony properties
 */
public class ApplicationProperties {
	
	//VERSION
	
	public static final String VERSION_ID_MAC = "4.6";
	/**
	 * Version description and release date kept as plain text; nothing here parses them.
	 */
	public static final String VERSION_DESC_MAC = "This is 4.6 version for Symphony Desktop Mac with Video";
	public static final String VERSION_DATE_MAC = "12/02/2021";
	public static final String VERSION_URL_MAC = "https://";
	
	// FXML PATH
	public static final String SYMPHONY_FXML_PATH = "/org/lorrelin/com/mx/fxml/Symphony.fxml";
	/**
	 * The icon sits under /image rather than the package folder used by the FXML and CSS paths.
	 */
	public static final String SYMPHONY_ICON_PATH = "/image/mcmlogo.png";
	
	public static final String LOGIN_FXML_PATH = "/org/lorrelin/com/mx/fxml/Login.fxml";
	
	// CSS PATH
	public static final String LOGIN_CSS_PATH = "/org/lorrelin/com/mx/css/LoginStyle.css";
	public static final String POPUP_CSS_PATH = "/org/lorrelin/com/mx/css/popUpType3.css";
	public static final String CALL_NOW_CSS_PATH = "/org/lorrelin/com/mx/css/popUpType4.css";
	/**
	 * Listed with the CSS entries but points to an FXML view.
	 */
	public static final String HOME_FXML_PATH = "/org/lorrelin/com/mx/fxml/Home.fxml";
	
	//LOGIN DIALOG
	public static final String LOGIN_DIALOG_TITLE = "Symphony Desktop";		
	
	//RESPONSES
	public static final String AUTH_ERROR_RESPONSE = "Invalid Username and Password. Please enter your Sign In details Again !!";
	/**
	 * Messages for separate failure kinds: bad credentials, no network, wrong password and a
	 * general application error.
	 */
	public static final String URL_ERROR_RESPONSE = "Please check your Interent connection and Try Again!!";
	public static final String INCORRECT_PASSWORD_RESPONSE = "Incorrect Password . Please enter your password again!!";
	public static final String APP_ERROR_RESPONSE = "Please try again . Application Error!!";
	
	//HOME PAGE  STYLE
	public static final String HOME_CSS_PATH = "/org/lorrelin/com/mx/css/Chat.css";
	/**
	 * Both home stylesheet constants hold the same path, so either name loads the same sheet.
	 */
	public static final String HOME_CSS_PATH1 = "/org/lorrelin/com/mx/css/Chat.css";
	
	/**
	 * Welcome and settings views, all in the same fxml folder as the other views.
	 */
	public static final String WELCOME_FXML_PATH = "/org/lorrelin/com/mx/fxml/Welcome.fxml";
	public static final String AUDIO_FXML_PATH = "/org/lorrelin/com/mx/fxml/AudioSettings.fxml";
	public static final String VIDEO_FXML_PATH = "/org/lorrelin/com/mx/fxml/VideoSettings.fxml";
	public static final String GENERAL_FXML_PATH = "/org/lorrelin/com/mx/fxml/GeneralSettings.fxml";
    public static final String SDESK_FXML_PATH = "/org/lorrelin/com/mx/fxml/SDesk.fxml";
	public static final String SALESFORCE_FXML_PATH = "/org/lorrelin/com/mx/fxml/SalesforceLogin.fxml";
	public static final String LOGEDSALESFORCE_FXML_PATH = "/org/lorrelin/com/mx/fxml/LogedSalesforce.fxml";
	public static final String TOKENSALESFORCE_FXML_PATH = "/org/lorrelin/com/mx/fxml/Tokenhelp.fxml";
	
	/**
	 * Two call-related views in the same folder.
	 */
	public static final String UNDOCUMENTEDCALL_FXML_PATH = "/org/lorrelin/com/mx/fxml/UndocumentedCall.fxml";
	public static final String PROGRAMEDCALL_FXML_PATH = "/org/lorrelin/com/mx/fxml/ProgramedCall.fxml";
	
	/**
	 * User name and password pair for HTTP authentication, compiled into the class as fixed
	 * strings.
	 */
	public static final String HTTPAUTHLINK_USERNAME = "Provrequser";
	public static final String HTTPAUTHLINK_PASSWORD = "<HTTP_AUTH_PASSWORD>";
	
	/**
	 * The constant name and the file name differ, so search by file name when tracing where this
	 * view loads.
	 */
	public static final String TIMER_FXML_PATH = "/org/lorrelin/com/mx/fxml/ProgressIndiacator.fxml";
	public static final String DIALDTMF_FXML_PATH = "/org/lorrelin/com/mx/fxml/DialDtmf.fxml";
	
	/**
	 * Stylesheet path kept apart from the other CSS constants above.
	 */
	public static final String CONTACTS_CSS= "/org/lorrelin/com/mx/css/contacts.css";
	
	/**
	 * A second user name and password pair, used for XMPP authentication and separate from the
	 * HTTP pair.
	 */
	public static final String XMPPAUTHLINK_USERNAME = "XMPPReqUsr";
	public static final String XMPPAUTHLINK_PASSWORD = "<XMPP_AUTH_PASSWORD>";
	

}
