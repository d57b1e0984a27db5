/*
 * Runs a JavaFX sign-in window that takes a user name, password and token, checks them against a
 * remote HTTP endpoint, and records the account in a local H2 database. The constructor loads the
 * FXML with this object as controller, so JavaFX calls initialize, which opens the database, fills
 * the user combo box from stored rows and wires every handler. On a login click,
 * CheckPasswordExist reads the stored password and UserId posts the credentials and sets the
 * responseCode field. The outcome then picks which of savePassword, saveUserName or
 * updateLastConnected write back. The cn, st and rs fields carry the database connection and the
 * latest result set across these methods, and public static fields expose the entered credentials,
 * scenes and stage to other classes.
 */
package org.lorrelin.com.mx.controllers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.ClientProtocolException;
import org.h2.jdbcx.JdbcConnectionPool;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.beans.SipAccountBean;
import org.lorrelin.com.mx.beans.SystemBean;
import org.lorrelin.com.mx.helpers.HttpAuthHelper;

public class SalesforceController implements Initializable {

	@FXML
	private ComboBox<String> cbxUserName;

	@FXML
	private PasswordField txtPassword;

	@FXML
	private PasswordField txtToken;

	@FXML
	private Button btnEye;

	@FXML
	private Button btnLogin;

	@FXML
	private Button btnEye2;

	@FXML
	private Button qtok;

	@FXML
	private Label lblErrorMessage;

	@FXML
	private Label lblSalesforceLogin;

	@FXML
	private Label lblWelcome;

	@FXML
	private Label wrongCredentials;

	@FXML
	private Label wrongCredentials2;

	@FXML
	private CheckBox chkboxSavePassword;

	@FXML
	private AnchorPane parent;

	@FXML
	private AnchorPane tokenparent;
	
	@FXML
	private AnchorPane anchorPane;

	@FXML
	private AnchorPane tokenpane;

	@FXML
	private ProgressIndicator progress;

	private String salespassword;
	private TextField txtSalesPasswordShow;
	private String selectedSalesUsername = null;
	private String selectedSalesPassword = null;

	public static AnchorPane pane;

	/**
	 * Filled by CheckPasswordExist with the PassWord column of the last matching row. The login
	 * handler compares the typed password against it to choose which save path runs.
	 */
	private String passwordFromLocalDatabase = null;

	/**
	 * Count key presses in each field since the window opened, so only the very first press in a
	 * field clears the value that was prefilled from the database.
	 */
	private int passCount = 0;
	private int tokenCount=0;

	/**
	 * Pointer position inside the scene at mouse press. During a drag it is subtracted from the
	 * screen position, so the window keeps the same grab point instead of jumping its corner to
	 * the pointer.
	 */
	private double xOffset = 0;
	private double yOffset = 0;

	private SystemBean systemBean = null;

	private FXMLLoader fxmlLoader;

	/**
	 * Passed as the source class in every logp call made from this controller.
	 */
	private final String className = "SalesforceController";

	/**
	 * Static, so all instances share it; openLogFile attaches the file handler only when the
	 * logger has none yet.
	 */
	public static final Logger LOGGER = Logger.getLogger( "Salesforce Logger" );

	/**
	 * scene is built by the constructor and scene2 by the token-help action; being static, each
	 * new load overwrites the previous value.
	 */
	public static Scene scene;
	public static Scene scene2;

	/**
	 * Set by connectDatabase and kept open for the controller's lifetime; st serves the
	 * unparameterised queries in UserId and onLoadComboBoxData.
	 */
	private Connection cn;
	private Statement st;
	/**
	 * Folder of the local database; connectDatabase appends /database to it to form the JDBC URL.
	 */
	public static String path = System.getProperty( "user.home" ) + File.separator
			+ "Documents" + File.separator + "Symphony" + File.separator + "Database";

	/**
	 * Evaluated when the instance is created, before connectDatabase opens the database, so it
	 * tells whether the folder existed beforehand and the table-creation statement has to run.
	 */
	boolean existe = new File( path ).exists();

	/**
	 * The drag handler moves this stage, so it has to be assigned before the window is dragged, or
	 * the handler throws a NullPointerException.
	 */
	public static Stage stage;

	private String selectedUsername = null;
	private String selectedPassword = null;
	private String selectedToken = null;

	/**
	 * Last known field text; each eye button's release handler writes this value back into its
	 * field.
	 */
	private String password;
	private String token;

	private TextField txtPasswordShow;
	private TextField txtTokenShow;

	private int count = 0;

	/**
	 * Written into field4 of every row saved here. onLoadComboBoxData lists only rows whose field4
	 * is 2, so accounts saved by this window reappear in its combo box on the next start.
	 */
	private int type = 2;

	/**
	 * Shared by every query method; each call replaces the previous result set.
	 */
	private ResultSet rs;

	private LoginBean userLoginBean = null;

	/**
	 * Set after a successful login by getUserIDFromDatabase.
	 */
	public static int userID = 0;

	/**
	 * Rows loaded at startup, filled only by onLoadComboBoxData; the combo box action searches it
	 * to refill password and token.
	 */
	private ArrayList<LoginBean> listDB = new ArrayList<LoginBean>();

	private HttpAuthHelper httpAuthHelper = null;

	private SipAccountBean accountBean;

	private HomeController homeController = null;
	/**
	 * Stays 0 until UserId gets HTTP 200 and parses a user id; the login handler treats only 200
	 * as a successful sign-in.
	 */
	public int responseCode = 0;

	/**
	 * username, pass and tok are set on each login click. UserId then replaces tok with its
	 * URL-encoded form, and that encoded value is what savePassword stores.
	 */
	public static String id, resulta, ida, username, authEndPoint, pass, tok;

	public SalesforceController()
	{
		// Setting this object as controller makes load inject the @FXML fields and call initialize
		// before it returns, so the form is fully wired when the 600 by 400 scene is built.
		fxmlLoader = new FXMLLoader( getClass().getResource( "/org/lorrelin/com/mx/fxml/SalesforceLogin.fxml" ) );
		fxmlLoader.setController( this );
		try
		{
			parent = (AnchorPane) fxmlLoader.load();
			scene = new Scene( parent, 600, 400 );
			scene.getStylesheets().add( LoginController.class.getResource( "/org/lorrelin/com/mx/css/LoginStyle.css" )
					.toExternalForm() );

			openLogFile();

		}
		catch( IOException exception )
		{
			LOGGER.logp( Level.SEVERE, className, className,
					exception.getMessage().toString() );
			exception.printStackTrace();
		}
	}

	/** Opens the shared log file, creating it when missing. */
	private static void openLogFile()
	{
		try
		{
			File log = new File( System.getProperty( "user.home" ) + File.separator + "Documents"
					+ File.separator + "Symphony" + File.separator + "Logs" + File.separator
					+ "Symphony.log" );
			if( log != null && !log.exists() )
			{
				log.getParentFile().mkdir();
				log.createNewFile();
			}
			// The logger is static: one file handler for all the windows
			if( LOGGER.getHandlers().length == 0 )
			{
				// Opening in append mode keeps entries from earlier runs, and turning off parent
				// handlers stops the same records from also reaching the console.
				FileHandler fileHandler = new FileHandler( System.getProperty( "user.home" )
						+ File.separator + "Documents" + File.separator + "Symphony"
						+ File.separator + "Logs" + File.separator + "Symphony.log", true );
				LOGGER.addHandler( fileHandler );
				LOGGER.setUseParentHandlers( false );
				SimpleFormatter simpleFormatter = new SimpleFormatter();
				fileHandler.setFormatter( simpleFormatter );
			}
		}
		catch( SecurityException e )
		{
			e.printStackTrace();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}

	public void initialize(URL location, ResourceBundle resources)
	{
		// The token help view is loaded with this controller too; the sign-in form is set up once
		if( location.getPath().endsWith( "Tokenhelp.fxml" ) )
			return;

		// The welcome, progress and error labels start hidden; the login handler later reveals one
		// set depending on the outcome.
		lblWelcome.setVisible( false );
		progress.setVisible( false );
		wrongCredentials.setVisible( false );
		wrongCredentials2.setVisible( false );

		// Must run before onLoadComboBoxData, which reads through st.
		connectDatabase();
		systemBean = new SystemBean();
		chkboxSavePassword.setSelected( false );

		String cssDefault = "-fx-background-image: url(image/cerrar_rojo.png);  "
				+ "-fx-background-repeat: no-repeat; "
				+ "-fx-background-color:#1D75B8; "
				+ "-fx-background-position: center " + "center;";

		btnEye.getStyleClass().add( "myeye" );
		btnEye.setStyle(
				"-fx-background-image: url(image/ojito2.png);-fx-background-position: center center; -fx-background-repeat: no-repeat;" );

		btnEye2.getStyleClass().add( "myeye" );
		btnEye2.setStyle(
				"-fx-background-image: url(image/ojito2.png);-fx-background-position: center center; -fx-background-repeat: no-repeat;" );
		
		qtok.getStyleClass().add( "myeye" );
		qtok.setStyle(
				"-fx-background-image: url(image/help.png);-fx-background-position: center center; -fx-background-repeat: no-repeat;" );
		
		btnLogin.requestFocus();

		// Pressing and dragging anywhere on the background moves the whole undecorated window.
		parent.setOnMousePressed( new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event)
			{
				xOffset = event.getSceneX();
				yOffset = event.getSceneY();
			}
		} );

		parent.setOnMouseDragged( new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event)
			{
				stage.setX( event.getScreenX() - xOffset );
				stage.setY( event.getScreenY() - yOffset );
			}
		} );

		// Enter in the token field fires the login button, so it follows exactly the same path as
		// a click.
		txtToken.addEventHandler( KeyEvent.KEY_PRESSED, e -> {
			if( e.getCode().equals( KeyCode.ENTER ) )
			{
				btnLogin.fire();
			}
		} );

		// Hover swaps the button image and leaving restores it.
		btnLogin.setOnMouseEntered( new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent arg0)
			{
				btnLogin.setStyle(
						"-fx-background-image: url(image/sign-onmouse.png);-fx-background-position: center center; -fx-background-repeat: no-repeat;-fx-background-radius:5;" );

			}
		} );

		btnLogin.setOnMouseExited( new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent arg0)
			{
				btnLogin.setStyle(
						"-fx-background-image: url(image/signin.png);-fx-background-position: center center; -fx-background-repeat: no-repeat;-fx-background-radius:5;" );

			}
		} );

		chkboxSavePassword.setSelected( false );

		cbxUserName.setEditable( true );

		// Prefills name, password and token from the most recently connected stored account.
		onLoadComboBoxData();

		// Picking or typing a name looks it up in listDB. Both fields are filled and both eye
		// buttons disabled only when a non-empty password and a non-null token are stored, so
		// stored values cannot be shown with the eye buttons. A name not in listDB yields null for
		// both lookups, leaving the fields as they were with the eyes enabled.
		cbxUserName.setOnAction( event -> {
			btnEye.setDisable( false );
			btnEye2.setDisable( false );
			selectedUsername = cbxUserName.getEditor().getText();
			selectedPassword = getPasswordForUsername( selectedUsername );
			selectedToken = getTokenForUsername( selectedUsername );
			if( selectedPassword != null && !selectedPassword.isEmpty() )
			{
				if( selectedToken != null )
				{
					txtPassword.setText( selectedPassword );
					btnEye.setDisable( true );

					txtToken.setText( selectedToken );
					btnEye2.setDisable( true );
				}
			}

		} );

		password = txtPassword.getText();
		token = txtToken.getText();

		// KEY_PRESSED fires before the typed character is inserted, so the first press empties a
		// prefilled password before the new character lands. The text captured here is the text
		// before this key's character.
		txtPassword.setOnKeyPressed( new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event)
			{
				passCount++;
				// The first key press clears the remembered password
				if( passCount == 1 )
					txtPassword.setText( "" );
				password = txtPassword.getText();
				btnEye.setDisable( false );

			}
		} );

		txtToken.setOnKeyPressed( new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event)
			{
				tokenCount++;
				if( tokenCount == 1 )
					txtToken.setText( "" );
				token = txtToken.getText();
				btnEye2.setDisable( false );

			}
		} );

		// An event filter runs before the editor handles the key, so any key in the name field
		// empties both secret fields, and a newly typed name never keeps another account's
		// password or token.
		cbxUserName.getEditor().addEventFilter( KeyEvent.KEY_PRESSED, e -> {
			txtPassword.setText( "" );
			btnEye.setDisable( false );
			txtToken.setText( "" );
			btnEye2.setDisable( false );
		} );

		// While the eye is held, a plain TextField is placed at the same spot as the hidden
		// password field and shows its text. On release the overlay is removed and the saved
		// password is written back, so edits made in the overlay are discarded.
		btnEye.addEventHandler( MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event)
			{
				password = txtPassword.getText();
				txtPassword.setVisible( false );
				txtPasswordShow = new TextField();
				txtPasswordShow.setLayoutX( 79 );
				txtPasswordShow.setLayoutY( 75 );
				txtPasswordShow.setPrefHeight( 25 );
				txtPasswordShow.setPrefWidth( 156 );
				txtPasswordShow.setVisible( true );
				txtPasswordShow.setText( password );
				txtPasswordShow.setStyle( "-fx-background-insets: 0,1,2,3,0;" );
				anchorPane.getChildren().add( txtPasswordShow );
			}
		} );

		btnEye.addEventHandler( MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event)
			{
				anchorPane.getChildren().remove( txtPasswordShow );
				txtPassword.setVisible( true );
				txtPassword.setText( password );
			}
		} );

		// Same reveal overlay for the token, placed 30 pixels lower to line up with the token
		// field.
		btnEye2.addEventHandler( MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event)
			{
				token = txtToken.getText();
				txtToken.setVisible( false );
				txtTokenShow = new TextField();
				txtTokenShow.setLayoutX( 79 );
				txtTokenShow.setLayoutY( 105 );
				txtTokenShow.setPrefHeight( 25 );
				txtTokenShow.setPrefWidth( 156 );
				txtTokenShow.setVisible( true );
				txtTokenShow.setText( token );
				txtTokenShow.setStyle( "-fx-background-insets: 0,1,2,3,0;" );
				anchorPane.getChildren().add( txtTokenShow );
			}
		} );

		btnEye2.addEventHandler( MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event)
			{
				anchorPane.getChildren().remove( txtTokenShow );
				txtToken.setVisible( true );
				txtToken.setText( token );
			}
		} );

		
		// Runs the whole sign-in on the JavaFX thread, including the blocking HTTP request inside
		// UserId.
		btnLogin.setOnAction( event -> {

			System.out.println( "Salesforce Login!!! ---------------------------------" );

			// When any of the three fields is empty, the click does nothing.
			if( cbxUserName.getEditor().getText().length() <= 0
					|| txtPassword.getLength() <= 0 || txtToken.getLength() <= 0 )
			{
				
			}
			
			else
			{
				
				// Json api integration
				HomeController.hc.bandCloseWinSalf = true;
				userLoginBean = new LoginBean();
				System.out.println( "Salesforce Login!!! ----------------inside :D----------------" );
				if( userLoginBean != null )
				{
					userLoginBean.setUserName( cbxUserName.getEditor().getText() );
					userLoginBean.setPassword( txtPassword.getText() );
					// These static values must be set before UserId runs, since it reads and
					// rewrites tok.
					username=cbxUserName.getEditor().getText();
					pass=txtPassword.getText();
					tok=txtToken.getText();
					LOGGER.logp( Level.INFO, className,
							cbxUserName.getEditor().getText(), className );

					httpAuthHelper = new HttpAuthHelper();
					System.out.println( userLoginBean + " " + cbxUserName.getEditor().getText() );

					if( httpAuthHelper != null )
					{
						LOGGER.logp( Level.INFO, className,
								"Response code for account bean - " + responseCode, className );

						int resetPass = 0;

						// Runs before the save decision because it fills
						// passwordFromLocalDatabase, which the comparison below reads.
						boolean passwordInLocalDatabase = CheckPasswordExist( userLoginBean );

						// UserId performs the request and sets the responseCode field, so it has
						// to precede the check that follows.
						String UserId = UserId( userLoginBean.getUserName(), userLoginBean.getPassword() );

						if( responseCode == HttpURLConnection.HTTP_OK )
						{
							System.out.println( "fine!!!----------------------------------" );

							// With a stored password that differs from the typed one, a ticked box
							// saves the new password; otherwise only the name row is touched and
							// the old password stays. When they match, all three writers run.
							// Without a stored password, the box alone decides between
							// savePassword and saveUserName.
							if( passwordInLocalDatabase )
							{
								System.out.println( "password in DB!!!----------------------------------" );
								if( !txtPassword.getText().equals( passwordFromLocalDatabase ) )
								{
									if( chkboxSavePassword.isSelected() )
									{

										System.out.println( "saving password!!!----------------------" );
										savePassword( userLoginBean.getUserName(), userLoginBean.getPassword(),
												UserId );

									}
									else
									{
										saveUserName( userLoginBean.getUserName(), UserId );
									}
								}
								else
								{
									updateLastConnected( userLoginBean.getUserName(), UserId );
									saveUserName( userLoginBean.getUserName(), UserId );
									savePassword( userLoginBean.getUserName(), userLoginBean.getPassword(),
											UserId );
								}
							}
							else
							{
								System.out.println( "password not in DB!!!----------------------------------" );
								if( chkboxSavePassword.isSelected() )
								{
									System.out
											.println( "checkbox selected!!!----------------------------------" );
									savePassword( userLoginBean.getUserName(), userLoginBean.getPassword(),
											UserId );
								}
								else
								{
									System.out
											.println( "checkbox not selected!!!----------------------------------" );
									saveUserName( userLoginBean.getUserName(), UserId );
								}
							}

							// Read after the writes so that a row inserted just now is found.
							userID = getUserIDFromDatabase( userLoginBean );

							
							
							// Queued to the JavaFX thread, this swaps the form for the welcome
							// label and spinner.
							Platform.runLater(() -> {
								lblSalesforceLogin.setVisible( false );
								cbxUserName.setVisible( false );
								txtPassword.setVisible( false );
								btnEye.setVisible( false );
								txtToken.setVisible( false );
								btnEye2.setVisible( false );
								btnLogin.setVisible( false );
								lblErrorMessage.setVisible( false );
								chkboxSavePassword.setVisible( false );
								qtok.setVisible(false);
								lblWelcome.setVisible( true );
								progress.setVisible( true );
							});
							
							
							// After 1.5 seconds the window holding this form closes; it is looked
							// up from parent, not from the static stage.
							Timeline timeline = new Timeline(
									new KeyFrame( Duration.millis( 1500 ), frameEvent -> {
										Platform.runLater(() ->
										{
											System.out.println("hey!!!!-----");
											Stage stage = (Stage) parent.getScene().getWindow();
											System.out.println(stage+"closing !!!!-----");
											stage.close();
										});
										
									} ) );
							timeline.play();
							
							HomeController.hc.activateButtonsSF();
							if (HomeController.hc.p.isAlive()){
								System.out.println("R*1------------------- El proceso esta activo validacion cuando presionas login ----------------------");
							}else{
								System.out.println("R*1----------------------------- El proceso no se encuentra activo, por lo que se inicia -----------------------------------");
								HomeController.hc.p.start();
							}

						}
						else
						{
							
							// On failure nothing is saved; both wrong-credential labels show and
							// the window closes after 2.5 seconds.
							Platform.runLater(() -> {
								lblSalesforceLogin.setVisible( false );
								cbxUserName.setVisible( false );
								txtPassword.setVisible( false );
								btnEye.setVisible( false );
								txtToken.setVisible( false );
								btnEye2.setVisible( false );
								btnLogin.setVisible( false );
								lblErrorMessage.setVisible( false );
								chkboxSavePassword.setVisible( false );
								qtok.setVisible(false);
								wrongCredentials.setVisible( true );
								wrongCredentials2.setVisible( true );
							});
							
							Timeline timeline = new Timeline(
									new KeyFrame( Duration.millis( 2500 ), frameEvent -> {
										Platform.runLater(() ->
										{
											Stage stage = (Stage)  parent.getScene().getWindow();
											stage.close();
										});
										
									} ) );
							timeline.play();
						}
					}
				}
			}
		} );

		qtok.setOnAction( event -> {
			String cont="TokenController";
			// Reuses this controller for the help view, so initialize runs again and returns early
			// on the location check; fxmlLoader is replaced by this new loader.
			fxmlLoader = new FXMLLoader( getClass().getResource( "/org/lorrelin/com/mx/fxml/Tokenhelp.fxml" ) );
			fxmlLoader.setController( this );
			try
			{
				tokenparent = (AnchorPane) fxmlLoader.load();
				scene2 = new Scene( tokenparent, 600, 860 );
				scene2.getStylesheets().add( LoginController.class.getResource( "/org/lorrelin/com/mx/css/LoginStyle.css" )
						.toExternalForm() );

				openLogFile();

			}
			catch( IOException exception )
			{
				LOGGER.logp( Level.SEVERE, className, cont,
						exception.getMessage().toString() );
				exception.printStackTrace();
			}
			tokenparent.setStyle("-fx-background-image: url(image/tokenhelp.png);-fx-background-position: center center; -fx-background-repeat: no-repeat;");
			Stage tokenStage=new Stage();
			tokenStage.setScene(scene2);
			// The help window opens at a fixed screen position of 1200 by 100, independent of
			// where the sign-in window is.
			tokenStage.setX(1200);
			tokenStage.setY(100);
			tokenStage.show();
		} );
		
		
	}

	/**
	 * Refreshes lastConnected, field4 (the type), field1 and field3 (the remote user id) on every
	 * row with this name. When no row matches, nothing changes, and SQL errors are only printed.
	 */
	private void updateLastConnected(String userNameToSave, String UserId)
	{
		
		Date date = new java.util.Date();
		Timestamp timestamp = new Timestamp( date.getTime() );

		String query = "UPDATE DATABASEH2.USER SET lastConnected=?," + "field4=?,"
				+ "field1='" + 200 + "', " + "field3=?" + " where usernamelog=?";

		try( PreparedStatement statement = cn.prepareStatement( query ) )
		{
			statement.setTimestamp( 1, timestamp );
			statement.setString( 2, String.valueOf( type ) );
			statement.setString( 3, String.valueOf( UserId ) );
			statement.setString( 4, userNameToSave );
			statement.executeUpdate();
		}
		catch( SQLException e )
		{
			e.printStackTrace();
		}

	}

	/**
	 * Updates the row for this name or inserts one, without touching PASSWORD or field2, so an
	 * already stored password and token survive. Only a match longer than one character counts as
	 * existing; a one-character name therefore always takes the insert branch.
	 */
	private void saveUserName(String userNameToSave, String UserId)
	{
		String query = "SELECT UserNameLOG FROM DATABASEH2.USER" + " " + "WHERE UserNamelog=?";
		String userDetected = null;
		boolean userExists = false;
		Date date = new java.util.Date();
		Timestamp timestamp = new Timestamp( date.getTime() );

		try
		{
			try( PreparedStatement select = cn.prepareStatement( query ) )
			{
				select.setString( 1, userNameToSave );
				rs = select.executeQuery();
				while( rs.next() )
				{
					userDetected = rs.getString( "USERNAMELOG" );

					userExists = userDetected.length() > 1 && userDetected.equals( userNameToSave );

				}
			}

			if( userExists == false )
			{
				query = "INSERT INTO DATABASEH2.USER(UserNameLOG, lastConnected," + "field4," + "field1," + "field3)"
						+ "VALUES(?, ?, ?,"
						+ "'" + 200 + "'," + " ?)";
				try( PreparedStatement insert = cn.prepareStatement( query ) )
				{
					insert.setString( 1, userNameToSave );
					insert.setTimestamp( 2, timestamp );
					insert.setString( 3, String.valueOf( type ) );
					insert.setString( 4, String.valueOf( UserId ) );
					insert.executeUpdate();
				}
			}
			else
			{
				query = "UPDATE DATABASEH2.USER SET lastConnected=?," + "field4=?,"
						+ "field1='" + 200 + "', " + "field3=?" + " where usernamelog=?";
				try( PreparedStatement update = cn.prepareStatement( query ) )
				{
					update.setTimestamp( 1, timestamp );
					update.setString( 2, String.valueOf( type ) );
					update.setString( 3, String.valueOf( UserId ) );
					update.setString( 4, userNameToSave );
					update.executeUpdate();
				}
			}
		}
		catch( SQLException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns idUser of the last row matching the entered name and also stores it in the static
	 * userID. With no match it returns whatever userID already held; on an SQL error it returns 0.
	 */
	private int getUserIDFromDatabase(LoginBean loginBean)
	{
		String query = "SELECT idUser" + " " + "FROM DATABASEH2.USER" + " " + "WHERE UserNamelog=?";

		try( PreparedStatement statement = cn.prepareStatement( query ) )
		{
			statement.setString( 1, userLoginBean.getUserName() );
			rs = statement.executeQuery();
			while( rs.next() )
			{
				userID = rs.getInt( "idUser" );
			}
		}
		catch( SQLException e )
		{
			e.printStackTrace();
			userID = 0;
		}
		return userID;
	}

	/**
	 * Saves password and token together with the name. The token comes from the static tok, which
	 * UserId has already URL-encoded, and a null tok is stored as the text "null" by
	 * String.valueOf.
	 */
	private void savePassword(String userNameToSave, String passwordToSave, String UserId)
	{

		byte[] latin1Bytes = userNameToSave.getBytes( StandardCharsets.ISO_8859_1 );
		byte[] latin1Bytes2 = passwordToSave.getBytes( StandardCharsets.ISO_8859_1 );

		String usernameCodificado = new String( latin1Bytes, StandardCharsets.UTF_8 );
		String PasswordCodificado = new String( latin1Bytes2, StandardCharsets.UTF_8 );

		System.out.println( usernameCodificado + " codificado" );

		String query = "SELECT idUser,UserNameLOG, PassWord" + " " + "FROM DATABASEH2.USER" + " "
				+ "WHERE UserNamelog=?";

		String userDetected = null;
		boolean userExists = false;
		Date date = new java.util.Date();
		Timestamp timestamp = new Timestamp( date.getTime() );

		try
		{
			try( PreparedStatement select = cn.prepareStatement( query ) )
			{
				select.setString( 1, userNameToSave );
				rs = select.executeQuery();
				while( rs.next() )
				{
					userDetected = rs.getString( "USERNAMELOG" );

					if( userDetected != null && userDetected.equals( userNameToSave ) )
					{
						userExists = true;
					}

				}
			}
			if( userExists == true )
			{
				// field2 holds the token and field3 the remote user id; onLoadComboBoxData reads
				// field2 back as the token.
				query = "UPDATE DATABASEH2.USER SET PASSWORD=?,"
						+ "lastConnected =?," + "field4 =? ," + "field1='" + 200 + "',"
						+ " field2=?, field3=?" + " where usernamelog=?";
				try( PreparedStatement update = cn.prepareStatement( query ) )
				{
					update.setString( 1, passwordToSave );
					update.setTimestamp( 2, timestamp );
					update.setString( 3, String.valueOf( type ) );
					update.setString( 4, String.valueOf( tok ) );
					update.setString( 5, String.valueOf( UserId ) );
					update.setString( 6, userNameToSave );
					update.executeUpdate();
				}
			}
			else
			{
				query = "INSERT INTO DATABASEH2.USER(UserNameLOG,PassWord,lastConnected,field4,field1,field2,field3)" + "VALUES("
						+ "?,?,?,?,"
						+ "'" + 200 + "'," + "?," + "?)";
				try( PreparedStatement insert = cn.prepareStatement( query ) )
				{
					insert.setString( 1, userNameToSave );
					insert.setString( 2, passwordToSave );
					insert.setTimestamp( 3, timestamp );
					insert.setString( 4, String.valueOf( type ) );
					insert.setString( 5, String.valueOf( tok ) );
					insert.setString( 6, String.valueOf( UserId ) );
					insert.executeUpdate();
				}
			}

		}
		catch( SQLException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the last matching row holds a password longer than one character.
	 * With no matching row, passwordFromLocalDatabase keeps its earlier value rather than being
	 * reset.
	 */
	public boolean CheckPasswordExist(LoginBean userLoginBean)
	{
		String query = "SELECT idUser,UserNameLOG, PassWord" + " " + "FROM DATABASEH2.USER" + " "
				+ "WHERE UserNamelog=?";

		boolean passwordExists = false;

		try( PreparedStatement statement = cn.prepareStatement( query ) )
		{
			statement.setString( 1, userLoginBean.getUserName() );
			rs = statement.executeQuery();
			while( rs.next() )
			{
				passwordFromLocalDatabase = rs.getString( "PassWord" );

				if( passwordFromLocalDatabase != null )
				{
					passwordExists = passwordFromLocalDatabase.length() > 1
							&& passwordFromLocalDatabase != null;
				}
			}
		}
		catch( SQLException e )
		{
			e.printStackTrace();
		}

		return passwordExists;
	}

	/**
	 * Returns the remote user id, or an empty string when the request fails, returns another
	 * status or the JSON cannot be read; in those cases the responseCode field is left unchanged.
	 */
	public String UserId(String username, String password)
	{

		String userId = "";
		String usuarioBaseDatos = "";

		try
		{
			// Picks the name of the most recently connected row with field4 equal to 1 to send as
			// BSuser; when there is none, an empty value is sent.
			rs = st.executeQuery(
					"SELECT USERNAMELOG FROM DATABASEH2.USER  WHERE field4=1 ORDER BY LASTCONNECTED DESC LIMIT 1;" );
			while( rs.next() )
			{
				usuarioBaseDatos = rs.getString( "USERNAMELOG" );
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		try
		{
			String usernameEncoded = HomeController.hc.urlencode( username );
			String passwordEncoded = HomeController.hc.urlencode( password );
			tok= HomeController.hc.urlencode(tok);
			
			String blueBerriFolder = HomeController.hc.getFolder();

			// Basic authentication header: the fixed user:password pair is Base64-encoded behind
			// the Basic prefix.
			String authorization = "Basic " + new String( new Base64().encode( "API_USER:API_PASSWORD".getBytes() ) );

			// Credentials travel as URL query parameters even though the method is POST; no
			// request body is written.
			URL url = new URL( "https://api.example/integrations2/"
					+ blueBerriFolder
					+ "/httpreq.php?request=18&"
					+ "username=" + usernameEncoded + "&"
					+ "password=" + passwordEncoded + "&"
					+ "token="+tok+"&"
					+ "BSuser=" + usuarioBaseDatos + "");

			HttpURLConnection connection = null;
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod( "POST" );
			connection.setDoOutput( true );
			connection.setDoInput( true );
			connection.setRequestProperty( "Authorization", authorization );

			// This local variable shadows the field; the field is only updated once parsing
			// succeeds.
			int responseCode = connection.getResponseCode();
			System.out.println( "***************************************" + connection.getResponseCode() );

			if( responseCode == HttpURLConnection.HTTP_OK )
			{
				InputStream inputStream = connection.getInputStream();
				BufferedReader reader = new BufferedReader( new InputStreamReader( inputStream ) );
				StringBuffer response = new StringBuffer();

				String inputLine;
				String temporal = "";
				String responseText = "";
				while( (inputLine = reader.readLine()) != null )
				{
					response.append( inputLine );
				}
				reader.close();
				responseText = response.toString();
				// Drops anything before the first brace. For a body such as
				// ok{"response":[{"userId":"42"}]} it keeps the text from index 2 and yields
				// userId 42; when there is no brace, indexOf gives -1, Math.max makes it 0, and
				// the whole text is parsed.
				temporal = responseText.substring( Math.max( 0, responseText.indexOf( "{" ) ) );
				/**
				 * Empezar a utilizar objetos json para obtener los datos de
				 * la peticion "POST"
				 */
				JSONObject jsonResponse = new JSONObject( temporal );
				userId = ((JSONObject) jsonResponse.getJSONArray( "response" )
						.get( 0 )).getString( "userId" );
				// Signed in only once the answer gave the user id
				this.responseCode = responseCode;
			}
		}
		catch( ClientProtocolException e )
		{
			e.printStackTrace();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		catch( JSONException e )
		{
			e.printStackTrace();
		}
		return userId;
	}

	/**
	 * Loads every row with field4 equal to 2, newest connection first, into the combo box and
	 * listDB. The first row also prefills password and token, and the eye buttons are disabled so
	 * those stored values cannot be shown.
	 */
	public void onLoadComboBoxData()
	{
		String query = "SELECT idUser,USERNAMELOG, PASSWORD , lastConnected,field2" + " "
				+ "FROM DATABASEH2.USER" + " " + "WHERE field4=2" + " ORDER BY LASTCONNECTED DESC;";

		String user = null;
		String pass = null;
		String tok = null;
		int id = 0;
		ArrayList<String> list = new ArrayList<>();
		ArrayList<String> listPass = new ArrayList<>();
		ArrayList<String> listTokens = new ArrayList<>();
		ObservableList<String> data = FXCollections.observableArrayList();

		try
		{
			rs = st.executeQuery( query );

			while( rs.next() )
			{
				user = rs.getString( "USERNAMELOG" );
				pass = rs.getString( "PASSWORD" );
				listPass.add( pass );
				tok = rs.getString( "field2" );
				listTokens.add( tok );
				id = rs.getInt( "idUser" );
				list.add( user );
				listDB.add( new LoginBean( id, user, pass, tok ) );
			}
			data.addAll( list );

			cbxUserName.setItems( data );

			if( list != null && listPass != null && listTokens != null && list.size() > 0
					&& listPass.size() > 0 && listTokens.size() > 0 )
			{
				cbxUserName.setValue( list.get( 0 ) );
				txtPassword.setText( listPass.get( 0 ) );
				btnEye.setDisable( true );
				txtToken.setText( listTokens.get( 0 ) );
				btnEye2.setDisable( true );
			}
		}
		catch( SQLException e )
		{
			e.printStackTrace();
		}

	}

	/**
	 * Linear search over listDB that returns the password of the first row whose name matches, or
	 * null when none does.
	 */
	private String getPasswordForUsername(String selectedUsername2)
	{

		String selectedPassword2 = null;

		for( LoginBean loginBean : listDB )
		{
			if( loginBean.getUserName().equals( selectedUsername2 ) )
			{
				selectedPassword2 = loginBean.getPassword();
				break;
			}
		}

		return selectedPassword2;

	}

	/**
	 * Same search as getPasswordForUsername, returning the token read from field2.
	 */
	private String getTokenForUsername(String selectedUsername2)
	{
		String selectedToken2 = null;

		for( LoginBean loginBean : listDB )
		{
			if( loginBean.getUserName().equals( selectedUsername2 ) )
			{
				selectedToken2 = loginBean.getToken();
				break;
			}
		}

		return selectedToken2;
	}

	/**
	 * Creates a connection pool and takes a single connection that the controller keeps open. On a
	 * first run, when the database folder did not exist, it executes LoginController's
	 * table-creation statement. Errors are logged, and cn and st stay unset.
	 */
	private void connectDatabase()
	{

		try
		{

			Class.forName( "org.h2.Driver" );
			cn = JdbcConnectionPool
					.create( "jdbc:h2:" + path + "/database", "sa", "H2_DB_PASSWORD" )
					.getConnection();
			st = cn.createStatement();

			if( !existe )
			{
				st.execute( LoginController.createDBTMessage );
			}

			LoginController.LOGGER.logp( Level.INFO, className,
					"Local Database Check complete", className );

		}
		catch( ClassNotFoundException ex )
		{
			ex.printStackTrace();
			LoginController.LOGGER.logp( Level.SEVERE, className, ex.getMessage(),
					className );
		}
		catch( SQLException sqlex )
		{
			sqlex.printStackTrace();
			LoginController.LOGGER.logp( Level.SEVERE, className,
					sqlex.getMessage(), className );
		}
	}

}
