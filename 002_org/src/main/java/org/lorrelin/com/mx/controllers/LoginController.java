/*
 * Drives a JavaFX login window that checks a user against a remote service, then switches the
 * window to a welcome screen and, after a timeline delay, to the home screen. The constructor
 * loads the login FXML with this object as controller, so initialize runs inside the constructor.
 * initialize opens or creates a local H2 database, fills the user name combo box from saved users
 * and wires the UI handlers. The login button and autoLoad run the same sequence:
 * HttpAuthHelper.authenticate, getProperties, local user bookkeeping, XMPP authentication and
 * HomeController creation. The static stage, scene, pane and userID are shared with other screens,
 * and launchLogingController must be called to show the window.
 */
package org.lorrelin.com.mx.controllers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.TextAlignment;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.h2.jdbcx.JdbcConnectionPool;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.beans.SipAccountBean;
import org.lorrelin.com.mx.beans.SystemBean;
import org.lorrelin.com.mx.helpers.HttpAuthHelper;
import org.lorrelin.com.mx.helpers.XMPPAuthHelper;

/**
 * Login Screen for the Symphony Desktop application.
 * This class contains the actions perform on Login screen
 * Login class contains
 * FXMl object refs
 * Custom class linkage
 * Data Mem
 * Static init blocks
 * Constructor
 * member methods
 */
public class LoginController implements Initializable {

    /* FXML objects from Login FXML Screen */
    @FXML
    private AnchorPane parent;
    /**
     * Holds the login scene built in the constructor and is later replaced by the home scene, so
     * it always refers to the scene most recently built by this class.
     */
    public static Scene scene;
    /**
     * Assigned only in launchLogingController; the drag handlers and every screen switch read it,
     * so those paths need that call to have happened first.
     */
    public static Stage stage;

    /**
     * Read as the password for authentication, and also filled from saved local passwords; the
     * first key press inside it clears it (see passCount).
     */
    @FXML
    private TextField txtPassword;

    /**
     * Shows the message for each failed authentication code and for a local database that cannot
     * be opened.
     */
    @FXML
    private Label lblErrorMessage;

    /**
     * Also fired by Enter in the password field, so both paths share one action handler; disabled
     * when the local database fails to open.
     */
    @FXML
    private Button btnLogin;

    @FXML
    private ProgressIndicator pgIndicator;

    /**
     * Made visible again in every failure branch of the login flows.
     */
    @FXML
    private AnchorPane loginPanel;

    /**
     * Container that temporarily receives the plain text password field while the eye button is
     * held down.
     */
    @FXML
    private AnchorPane pnLoginButtons;

    /**
     * Disabled whenever the password field holds a password loaded from the local database, and
     * enabled again as soon as the user types in either field.
     */
    @FXML
    private Button btnEye;

    /**
     * Editable, and every flow reads the editor text rather than the selected value, so a typed
     * name that is not in the list is used as is.
     */
    @FXML
    private ComboBox<String> cbxUserName;

    /**
     * Decides after a successful login whether the password is stored locally (savePassword) or
     * only the user name (saveUserName).
     */
    @FXML
    private CheckBox chkboxSavePassword;

    /*
     * Home controller , FXMLLoader declaration
     */
    private HomeController homeController = null;
    /**
     * Reused: first loads the login FXML in the constructor, then is replaced by a loader for the
     * home FXML when the home screen is shown.
     */
    private FXMLLoader fxmlLoader;

    /* Login Bean class object ref after used in HomeController class methods */
    private LoginBean userLoginBean = null;

    /* Helper class object ref for Authenticate utility */
    private HttpAuthHelper httpAuthHelper = null;

    /* Logging Object */
    public static final Logger LOGGER = Logger.getLogger("Symphony Desktop Logger");
    /**
     * Passed as the source class, and in several calls also as the message, of every logp record
     * written by this controller.
     */
    private final String className = "LoginController";

    /* Sip Account bean ref */
    private SipAccountBean accountBean;

    /* Decl instance var for password , used in eye image flow */
    private String password;
    /**
     * Created anew on each press of the eye button and removed from the panel on release.
     */
    private TextField txtPasswordShow;

    /* Instance vars used in auth flow */
    private int count = 0;
    /**
     * Written as text into the field4 column of every user row this class inserts or updates;
     * onLoadComboBoxData hides rows whose FIELD4 is 2.
     */
    private int type = 1;
    /**
     * Filled once by onLoadComboBoxData with one LoginBean per saved row; getPasswordForUsername
     * searches it when a combo box entry is chosen.
     */
    private ArrayList<LoginBean> listDB = new ArrayList<>();
    /**
     * Opened in initialize and closed by the window close handler; every prepared statement in
     * this class is created from it.
     */
    private Connection cn;
    /**
     * Stays null if the database could not be opened, and initialize uses that to skip loading the
     * combo box.
     */
    private Statement st;
    /**
     * Shared by all query methods, each of which overwrites it with its own result set.
     */
    private ResultSet rs;

    /*
     * Instance vars for the selected user and the settings response
     */
    private String selectedUsername = null;
    /**
     * Saved password found for the chosen user name; written back into the password field after a
     * 404, 407 or unrecognised response code.
     */
    private String selectedPassword = null;
    /**
     * Captured from the first authentication attempt of the login button and shown as the error
     * text when the 412 retries end on 412.
     */
    private String jsonResponse = null;
    public static String authEndPoint;
    /**
     * Holds the last interfaceid string received by getProperties; the screen switch sets a
     * different window title when it contains any of the characters 1 to 5, so "12" and "5" both
     * match while "0" and "" do not.
     */
    public String arrInterfaces = "0";
    /**
     * Kept from the last settings entry whose folder is not the text "null", so entries with that
     * value leave the earlier folder and description in place.
     */
    public String validFolder;
    public String descSettings;
    /**
     * Static id of the logged in user, read from the local USER table after a successful login and
     * passed to XMPP authentication and HomeController.
     */
    public static int userID = 0;


    /*
    * static pane ref
    */
    public static AnchorPane pane;

    /*
     *  Intance varibales used in password validation
     */
    private String passwordFromLocalDatabase = null;


    /*
     * Database : H2 Database Creation Query
     *
     */
    public static String createDBTMessage = "CREATE SCHEMA DATABASEH2;CREATE TABLE DATABASEH2.MESSAGES(idMessage bigint  not null auto_increment,idUser int not null ,UserMessage varchar(200) not null,CONSTRAINT pk_idMessage primary key(idMessage),status varchar(12),mensajes varchar(1500) not null,hour timestamp(8) , read int not null , field1 varchar (100), field2 varchar(100) , field3 varchar(100) , field4 varchar(100), field5 varchar(250) , field6 varchar(250), field7 varchar(250));CREATE TABLE DATABASEH2.USER(idUser int not null auto_increment,UserNameLog varchar(500) not null,primary key(idUser),PassWord varchar(500),lastConnected timestamp(8), voiceMailCount varchar(4) , field1 varchar(100), field2 varchar(100) , field3 varchar(100) , field4 varchar(100),field5 varchar(250) , field6 varchar(250), field7 varchar(250));CREATE TABLE DATABASEH2.TASK_DESC(task_id int not null auto_increment,task_desc varchar(300) not null,CONSTRAINT pk_task_id primary key(task_id),field1 varchar(100),field2 varchar(1000),field3 timestamp(8) ,filed4 int,field14 int,field15 int,field5 timestamp(8), field6 varchar(100) , field7 varchar(200) , field8 varchar(100),field12 timestamp(8),field13 timestamp(8), field9 varchar(250) , field10 varchar(250), field11 varchar(250));CREATE TABLE DATABASEH2.TASK_USER(task_id int  not null ,idUser int not null ,task_value varchar(300),CONSTRAINT pk_task_user_id primary key(task_id, idUser),field1 varchar(200),field2 varchar(1000),field3 timestamp(8),field4 int,field14 int,field15 int, field5 timestamp(8),field12 timestamp(8),field13 timestamp(8), field6 varchar(100) , field7 varchar(200) , field8 varchar(200), field9 varchar(250) , field10 varchar(250), field11 varchar(250));alter table DATABASEH2.MESSAGES add constraint fk_idUser foreign key(idUser) references databaseh2.user(idUser);alter table DATABASEH2.TASK_USER add constraint fk_task_id foreign key(task_id) references databaseh2.task_desc(task_id);alter table DATABASEH2.TASK_USER add constraint fk_idUser1 foreign key(idUser) references databaseh2.user(idUser);";

    /*
      * Mouse event - dynamic drag of the application Pane
      */
    private double xOffset = 0;
    /**
     * Together with xOffset, the pointer position inside the scene at mouse press, so a drag keeps
     * the same point of the window under the pointer.
     */
    private double yOffset = 0;
    /**
     * Counts key presses in the password field so that only the very first one clears a prefilled
     * password.
     */
    private int passCount = 0;

    /* Bean class object ref to get the system state */
    private SystemBean systemBean = null;

    /* Background executor for the version check */
    public static ExecutorService execVersionCheck = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable));


    /*
     * CTOR, load the FXMl file, load scene and css, log file, version check
     */
    public LoginController() {
        // Setting this instance as controller before load makes the loader inject the @FXML fields
        // and call initialize here, so initialize runs before systemBean is assigned at the end of
        // the constructor.
        fxmlLoader = new FXMLLoader(getClass().getResource("/org/lorrelin/com/mx/fxml/Login.fxml"));
        fxmlLoader.setController(this);
        try {
            // The loaded root replaces the injected parent field and becomes the root of the 600
            // by 400 login scene.
            parent = fxmlLoader.load();
            scene = new Scene(parent, 600, 400);
            // The login style sheet is attached to the scene, so it applies to every node of the
            // login screen.
            scene.getStylesheets().add(LoginController.class.getResource(
                    "/org/lorrelin/com/mx/css/LoginStyle.css").toExternalForm());

            /*
             * Log file creation
             * Dir to save the file
             */
            try {
                // The log file sits in a Logs folder below a fixed folder in the user's Documents
                // directory.
                File logFile = new File(System.getProperty("user.home")
                        + File.separator + "Documents"
                        + File.separator + "Symphony"
                        + File.separator + "Logs"
                        + File.separator
                        + "Symphony.log");

                /*
                 * Create a folder named 'Logs' if does not exists
                 */
                if (logFile != null && !logFile.exists()) {
                    // mkdirs comes first because createNewFile does not create missing parent
                    // folders and would throw an IOException.
                    logFile.getParentFile().mkdirs();
                    logFile.createNewFile();
                }

                // The second argument true opens the file in append mode, so records from earlier
                // runs are kept.
                FileHandler fileHandler = new FileHandler(System.getProperty("user.home")
                        + File.separator + "Documents"
                        + File.separator + "Symphony"
                        + File.separator + "Logs"
                        + File.separator
                        + "Symphony.log",
                        true);
                // The handler is added to the static logger, so records from every class that uses
                // LOGGER land in this file.
                LOGGER.addHandler(fileHandler);

                // Stop sending log records to the console handler
                LOGGER.setUseParentHandlers(false);

                // Create Simple Formatter
                SimpleFormatter formatter = new SimpleFormatter();
                // Add formatter to the file handler
                fileHandler.setFormatter(formatter);
            } catch (SecurityException e) {
                // If the file handler cannot be set up, setUseParentHandlers(false) is never
                // reached and records still go to the console.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            // A failure to load the login FXML is logged and printed; the scene is not built in
            // that case.
            LOGGER.logp(Level.SEVERE, className, className, e.getMessage().toString());
            e.printStackTrace();
        }

        /*
         * Task that starts the Version Check Service
         */
        Task<Void> task = new Task<Void>() {
            // The task body runs on the single version-check executor thread.
            @Override
            protected Void call() throws Exception {
                VersionCheckService versionCheckService = null;
                try {
                    versionCheckService = new VersionCheckService();
                    // start is handed to the JavaFX application thread instead of being called on
                    // the executor thread.
                    Platform.runLater(versionCheckService::start);
                    // The task stays alive for half a second after queuing the start; an interrupt
                    // during that wait is only logged.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    LOGGER.logp(Level.SEVERE, className, className, e.getMessage().toString());
                }
                return null;
            }
        };

        /* exec the version check logic on background thread */
        execVersionCheck.submit(task);

        /* Create a instance of System Bean class */
        systemBean = new SystemBean();


    }

    /**
     * assign ref, set title, show the stage and handle its closing
     */
    public void launchLogingController(final Stage stage) {

        // The static stage must be set before any drag or screen switch, since those handlers read
        // LoginController.stage.
        LoginController.stage = stage;
        stage.setTitle("Symphony Desktop");
        // Shows the scene built in the constructor, so this method must be called on a constructed
        // controller.
        stage.setScene(scene);
        stage.setResizable(false);
        stage.show();

        // On window close, the FX shutdown is queued, the H2 statement and connection are closed,
        // and System.exit(0) then ends the JVM.
        stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent t) {
                LOGGER.logp(Level.INFO, className, "stage.setOnCloseRequest", className);
                Platform.runLater(() -> {
                    stage.close();
                    Platform.exit();
                });
                /* close the H2 database statement and connection */
                try {
                    // Both null checks are needed because initialize leaves st and cn null when
                    // the driver or the database failed to open; the statement is closed before
                    // its connection.
                    if (st != null) {
                        st.close();
                    }
                    if (cn != null) {
                        cn.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Ends the process even if other non-daemon threads, such as the version-check
                // thread, are still running.
                System.exit(0);
            }
        });
    }

    /**
     * GUI elements init here only.
     *
     * @param url
     * @param rb
     */
    public void initialize(URL url, final ResourceBundle rb) {

        /*
         * Create a folder named 'Database' in the user's Documents dir
         * Loading the driver file, Initialising the connection , firing the queries
         */
        try {
            // The database folder sits next to the Logs folder under the same fixed Documents
            // subfolder.
            File databaseFolPath = new File(System.getProperty("user.home")
                    + File.separator + "Documents"
                    + File.separator + "Symphony"
                    + File.separator + "Database");

            if (databaseFolPath != null && !databaseFolPath.exists()) {
                databaseFolPath.mkdirs();
            }

            // H2 stores a database named in the URL in a file with the .mv.db suffix, so the
            // presence of this file tells a first run apart from later runs.
            String pathSer = databaseFolPath.getAbsolutePath() + "/database.mv.db";
            File dbFile = new File(pathSer);

            // If the driver class is missing, cn and st stay null and no error message is shown;
            // the login button stays enabled.
            Class.forName("org.h2.Driver");

            if (!dbFile.exists()) {
                // First run: connect as sa with an empty password, set a new password for sa, then
                // run the schema script.
                cn = JdbcConnectionPool.create("jdbc:h2:" + databaseFolPath.getAbsolutePath() + File.separator + "database",
                        "sa", "").getConnection();
                st = cn.createStatement();
                st.execute("ALTER USER SA SET PASSWORD 'H2_DB_PASSWORD';");
                // Creates the DATABASEH2 schema with the MESSAGES, USER, TASK_DESC and TASK_USER
                // tables and their foreign keys in one call; it runs only when the database file
                // did not exist before.
                st.execute(createDBTMessage);

            } else {
                // Later runs connect with the password set on first run; a pool is created and
                // only one connection is taken from it.
                cn = JdbcConnectionPool.create("jdbc:h2:" + databaseFolPath.getAbsolutePath() + File.separator + "database",
                        "sa", "H2_DB_PASSWORD").getConnection();
                st = cn.createStatement();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
            // Any SQL failure while opening, such as the file being held by another process,
            // leaves the login button disabled for this session.
            lblErrorMessage.setText("The local database could not be opened, please close any other Symphony window and Try Again!!");
            btnLogin.setDisable(true);
        }

        /* Set CheckBox to unselected state on app load */
        chkboxSavePassword.setSelected(false);

        /* set a images to the UI */
        btnEye.getStyleClass().add("myeye");
        // Image paths are resolved relative to the stylesheet or working directory by JavaFX CSS,
        // not by this class.
        btnEye.setStyle("-fx-background-image: url(image/ojito2.png);-fx-background-position: center center; -fx-background-repeat: no-repeat;");

        /*
         * Re-positions the App by dragging with the mouse
         */
        btnLogin.requestFocus();
        // Records where inside the scene the press happened; the drag handler subtracts it from
        // the screen position.
        parent.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = event.getSceneX();
                yOffset = event.getSceneY();
            }
        });
        parent.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Example: a press at scene point (50, 20) and a drag to screen point (850, 420)
                // moves the window to (800, 400).
                stage.setX(event.getScreenX() - xOffset);
                stage.setY(event.getScreenY() - yOffset);
            }
        });

        /*
         * Enter key event handling on the password field
         */
        txtPassword.addEventHandler(KeyEvent.KEY_PRESSED, (event) -> {
            // Enter fires the login button, so the key path and the click path run the same action
            // handler.
            if (event.getCode() == KeyCode.ENTER)
                btnLogin.fire();
        });

        /*
         * Login(signin) button - mouse hovering
         */
        btnLogin.setOnMouseEntered(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Swaps the button image while the pointer is over it; the exit handler restores
                // the normal image.
                btnLogin.setStyle("-fx-background-image: url(image/sign-onmouse.png);-fx-background-position: center center; -fx-background-repeat: no-repeat;-fx-background-radius:5;");
            }
        });

        /*
         * Login(signin) button - mouse hovering exit
         */
        btnLogin.setOnMouseExited(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Restores the normal sign-in image when the pointer leaves the button.
                btnLogin.setStyle("-fx-background-image: url(image/signin.png);-fx-background-position: center center; -fx-background-repeat: no-repeat;-fx-background-radius:5;");
            }
        });

        /* Set CheckBox to unselected state */
        chkboxSavePassword.setSelected(false);

        /*
         * User name combo box accepts typed input
         */
        cbxUserName.setEditable(true);

        /*
         * Lauch first time, add items to the usename & password drop drop
         */
        if (st != null) {
            // Skipped when the database could not be opened, leaving the combo box empty and
            // listDB unfilled.
            onLoadComboBoxData();
        }
        // Runs on a selection or on Enter in the editor; it reads the editor text and fills the
        // password only when a non-empty saved password exists for that exact name.
        cbxUserName.setOnAction(event -> {
            btnEye.setDisable(false);
            selectedUsername = cbxUserName.getEditor().getText();
            // Looks up only the rows loaded at startup into listDB, so users saved during this
            // session are not found.
            selectedPassword = getPasswordForUsername(selectedUsername);
            if (selectedPassword != null && !selectedPassword.isEmpty()) {
                txtPassword.setText(selectedPassword);
                // While a saved password is in the field, the eye button stays disabled so the
                // password cannot be revealed.
                btnEye.setDisable(true);
            }

        });

        // Snapshot of the initial password text; the eye and key handlers refresh it before use.
        password = txtPassword.getText();
        txtPassword.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent key) {
                // Counts every key press, so the clearing below happens only once per controller.
                passCount++;
                // The first key press wipes a prefilled password; the key itself is inserted
                // afterwards, so typing "a" leaves "a" in the field.
                if (passCount == 1)
                    txtPassword.setText("");
                // Read on KEY_PRESSED, before the typed character is inserted, so this value lags
                // one key behind the field.
                password = txtPassword.getText();
                btnEye.setDisable(false);
            }
        });

        // An event filter runs before the editor handles the key, so any key in the user name
        // editor clears the password and re-enables the eye button.
        cbxUserName.getEditor().addEventFilter(KeyEvent.KEY_PRESSED, (event) -> {
            txtPassword.setText("");
            btnEye.setDisable(false);
        });

        /*
         * View password option
         * press shows the password in plain text, release hides it again
         */
        btnEye.addEventHandler(MouseEvent.MOUSE_PRESSED, new EventHandler<MouseEvent>() {
            // While the mouse is held down, the masked field is hidden and a plain text field with
            // the same text is placed at a fixed position over it.
            @Override
            public void handle(MouseEvent eve) {
                password = txtPassword.getText();
                txtPassword.setVisible(false);
                txtPasswordShow = new TextField();
                txtPasswordShow.setLayoutX(117);
                txtPasswordShow.setLayoutY(181);
                txtPasswordShow.setPrefHeight(25);
                txtPasswordShow.setPrefWidth(207);
                txtPasswordShow.setVisible(true);
                txtPasswordShow.setText(password);
                txtPasswordShow.setStyle("-fx-background-insets: 0,1,2,3,0;");
                // Added to pnLoginButtons, so the fixed layout position is relative to that pane.
                pnLoginButtons.getChildren().add(txtPasswordShow);
            }
        });

        btnEye.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent eve) {
                // On release the overlay is removed and the field gets back the text captured at
                // press; anything typed into the overlay is discarded.
                pnLoginButtons.getChildren().remove(txtPasswordShow);
                txtPassword.setVisible(true);
                txtPassword.setText(password);
            }
        });

        /*
         * Enter key press also lands to the same action hadling, passing event object
         */
        btnLogin.setOnAction((event) -> {
            /*
             * Do the length check
             * if >0 proceed else nothing
             */
            if (cbxUserName.getEditor().getText().length() > 0) {
                // Both fields must be non-empty; otherwise the button does nothing and no message
                // is shown.
                if (txtPassword.getLength() > 0) {
                    /*
                     * Pass the values to the Login Bean object and call the Auth helper method
                     * Based on the response code either continue to the home screen or show an error
                     */
                    userLoginBean = new LoginBean();
                    if (userLoginBean != null) {
                        // The bean carries the editor text and the current password field text to
                        // every later step of the flow.
                        userLoginBean.setUserName(cbxUserName.getEditor().getText());
                        userLoginBean.setPassword(txtPassword.getText());
                        // The user name is passed as the source method and the class name as the
                        // message of this log record.
                        LOGGER.logp(Level.INFO, className, cbxUserName.getEditor().getText(), className);
                        // A new helper is created for each login attempt; authenticate returns the
                        // account bean whose response code picks the branch below.
                        httpAuthHelper = new HttpAuthHelper();
                        if (httpAuthHelper != null) {

                            /*
                             * Passing the login data to the authenticate API
                             * Get the account bean and its response code
                             */
                            accountBean = httpAuthHelper.authenticate(userLoginBean, systemBean);
                            // Only the first response text is kept; the 412 retries below do not
                            // update it.
                            jsonResponse = accountBean.getJsonResponse();
                            LOGGER.logp(Level.INFO, className, "Response code for account bean - " +
                                    accountBean.getResponseCode(), className);
                            // Success path; getProperties must run first because it fills the
                            // bean's app id, folder, description and interface, and sets
                            // arrInterfaces for the window title.
                            if ((accountBean.getResponseCode() == 200)) {
                                getProperties();
                                // CheckPasswordExist also sets passwordFromLocalDatabase, which
                                // the next comparison reads, so the two calls must stay in this
                                // order.
                                if (CheckPasswordExist(userLoginBean)) {
                                    // Example: saved "abc", typed "abd" with the box ticked: the
                                    // new password is saved; typed "abc": only the last connected
                                    // time is updated.
                                    if (!txtPassword.getText().equals(passwordFromLocalDatabase)) {
                                        if (chkboxSavePassword.isSelected()) {
                                            savePassword(userLoginBean.getUserName(), userLoginBean.getPassword());
                                        }
                                    } else {
                                        updateLastConnected(userLoginBean.getUserName());
                                    }
                                } else {
                                    // With no saved password, a ticked box stores name and
                                    // password; otherwise only the user name is inserted or
                                    // refreshed.
                                    if (chkboxSavePassword.isSelected()) {
                                        savePassword(userLoginBean.getUserName(), userLoginBean.getPassword());
                                    } else {
                                        saveUserName(userLoginBean.getUserName());
                                    }
                                }
                                // Read after the save steps so that a newly inserted user row
                                // already has its id.
                                userID = getUserIDFromDatabase(userLoginBean);

                                /* Launch Welcome screen */
                                Platform.runLater(() -> {
                                    try {
                                        // Queued with runLater, so the welcome scene appears only
                                        // after this handler returns and the FX thread is free.
                                        AnchorPane pane = (AnchorPane) new FXMLLoader(getClass().getResource("/org/lorrelin/com/mx/fxml/Welcome.fxml")).load();
                                        Scene scene = new Scene(pane);
                                        stage.setScene(scene);
                                        stage.show();
                                    } catch (Exception e) {
                                        LOGGER.logp(Level.SEVERE, className, "initialize", e.getMessage().toString());
                                        e.printStackTrace();
                                    }
                                });


                                /*
                                 * TimeLine class used for event and key frames
                                 * Key frame is a period of time
                                 */
                                Timeline t = new Timeline(
                                        new KeyFrame(
                                                Duration.millis(1900),
                                                ae -> {
                                                    // After 1900 ms the key frame handler runs on the FX
                                                    // thread and authenticates over XMPP with the
                                                    // account bean and the local user id.
                                                    XMPPConnection connectionObject = XMPPAuthHelper.authenticate(userLoginBean, accountBean, userID, systemBean);
                                                    LOGGER.logp(Level.INFO, className, "XMPP authentication complete", className);

                                                    /* Init the home controller class object and ref back to the
                                                     * pane where it called from, FXML file ref as well
                                                     */
                                                    homeController = new HomeController(stage, userLoginBean, accountBean,
                                                            XMPPAuthHelper.xmppResponseCode, userID, connectionObject, systemBean);
                                                    LOGGER.logp(Level.INFO, className, "HomeController intialisation complete", className);
                                                    /*
                                                     * Changing the scene to other one
                                                     */
                                                    Platform.runLater(() -> {
                                                        // The field loader is replaced with one for the home
                                                        // FXML, and the freshly built HomeController becomes
                                                        // its controller.
                                                        fxmlLoader = new FXMLLoader(getClass().getResource("/org/lorrelin/com/mx/fxml/Home.fxml"));
                                                        fxmlLoader.setController(homeController);
                                                        try {
                                                            // Stores the home root in the static pane and builds
                                                            // a 300 by 597 scene with the chat style sheet.
                                                            pane = fxmlLoader.load();
                                                            pane.setStyle("-fx-background-color:linear-gradient(#1D75B8,#1D75B8);");
                                                            scene = new Scene(pane, 300, 597);
                                                            scene.getStylesheets().add(LoginController.class.getResource(
                                                                    "/org/lorrelin/com/mx/css/Chat.css").toExternalForm());
                                                            stage.centerOnScreen();
                                                            // Example: an interfaceid of "3" sets the alternate
                                                            // title, while "0" or an empty value keeps the login
                                                            // title.
                                                            if (arrInterfaces.contains("1") || arrInterfaces.contains("2") || arrInterfaces.contains("3") || arrInterfaces.contains("4") || arrInterfaces.contains("5")) {
                                                                stage.setTitle("Symphony Workspace");
                                                            }
                                                            stage.setScene(scene);
                                                            stage.setResizable(false);
                                                            stage.show();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    });
                                                }));
                                // Starts the one-shot timeline; the action handler itself returns
                                // without waiting for it.
                                t.play();
                            } else if (accountBean.getResponseCode() == 412) {
                                // Starting at 1 with a limit of 3 gives at most two more
                                // authenticate calls after the first 412.
                                int countNetFix = 1,
                                        max = 3;
                                while (countNetFix < max) {
                                    LOGGER.logp(Level.INFO, className, "Response code for account bean inside 412 - " +
                                            accountBean.getResponseCode() + "count - " + countNetFix, className);
                                    // Each retry replaces accountBean, and the checks below read
                                    // the newest response.
                                    accountBean = httpAuthHelper.authenticate(userLoginBean, systemBean);
                                    // A retry that returns 200 repeats the success steps, with a
                                    // 1500 ms home screen delay instead of 1900.
                                    if (accountBean.getResponseCode() == 200) {
                                        getProperties();
                                        if (CheckPasswordExist(userLoginBean)) {
                                            if (!txtPassword.getText().equals(passwordFromLocalDatabase)) {
                                                if (chkboxSavePassword.isSelected()) {
                                                    savePassword(userLoginBean.getUserName(), userLoginBean.getPassword());
                                                }
                                            } else {
                                                updateLastConnected(userLoginBean.getUserName());
                                            }
                                        } else {
                                            if (chkboxSavePassword.isSelected()) {
                                                savePassword(userLoginBean.getUserName(),
                                                        userLoginBean.getPassword());
                                            } else {
                                                saveUserName(userLoginBean.getUserName());
                                            }
                                        }
                                        userID = getUserIDFromDatabase(userLoginBean);
                        /* Launch Welcome screen */
                                        Platform.runLater(() -> {
                                            try {
                                                AnchorPane pane = (AnchorPane) new FXMLLoader(getClass().getResource("/org/lorrelin/com/mx/fxml/Welcome.fxml")).load();
                                                Scene scene = new Scene(pane);
                                                stage.setScene(scene);
                                                // The stage is hidden and shown again after the
                                                // welcome scene is set.
                                                stage.hide();
                                                stage.show();
                                            } catch (Exception e) {
                                                LOGGER.logp(Level.SEVERE, className, "initialize", e.getMessage().toString());
                                                e.printStackTrace();
                                            }
                                        });




                        /* Launch Home screen */
                                        Timeline t = new Timeline(
                                                new KeyFrame(
                                                        Duration.millis(1500),
                                                        ae -> {
                                                            // XMPP authentication uses the accountBean from the
                                                            // successful retry.
                                                            XMPPConnection connectObject = XMPPAuthHelper.authenticate(userLoginBean,
                                                                    accountBean, userID, systemBean);
                                                            homeController = new HomeController(stage, userLoginBean, accountBean,
                                                                    XMPPAuthHelper.xmppResponseCode, userID, connectObject, systemBean);

                                                            /*
                                                             * Changing the scene to other one
                                                             */
                                                            Platform.runLater(() -> {
                                                                fxmlLoader = new FXMLLoader(getClass().getResource("/org/lorrelin/com/mx/fxml/Home.fxml"));
                                                                fxmlLoader.setController(homeController);
                                                                try {
                                                                    pane = fxmlLoader.load();
                                                                    scene = new Scene(pane, 300, 597);
                                                                    scene.getStylesheets().add(LoginController.class.getResource(
                                                                            "/org/lorrelin/com/mx/css/Chat.css").toExternalForm());
                                                                    stage.centerOnScreen();
                                                                    if (arrInterfaces.contains("1") || arrInterfaces.contains("2") || arrInterfaces.contains("3") || arrInterfaces.contains("4") || arrInterfaces.contains("5")) {
                                                                        stage.setTitle("Symphony Workspace");
                                                                    }
                                                                    stage.setScene(scene);
                                                                    stage.setResizable(false);
                                                                    stage.show();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            });
                                                        }));
                                        t.play();
                                        // Leaves the retry loop once the screen switch is
                                        // scheduled.
                                        break;
                                    }
                                    countNetFix++;
                                }
                                // Only a final 412 is reported, using the text captured from the
                                // first attempt; any other code returned by a retry leaves the
                                // form as it is.
                                if (accountBean.getResponseCode() == 412) {
                                    loginPanel.setVisible(true);
                                    txtPassword.setText("");
                                    lblErrorMessage.setText(jsonResponse);
                                    lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                                    btnLogin.setDisable(false);
                                }
                            } else if (accountBean.getResponseCode() == 0) {
                                // Response code 0 is treated as a connection failure; the typed
                                // password is kept so the user can retry at once.
                                loginPanel.setVisible(true);
                                txtPassword.setText(userLoginBean.getPassword());
                                lblErrorMessage.setText("Please check your Interent connection and Try Again!!");
                                lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                                btnLogin.setDisable(false);
                            } else if (accountBean.getResponseCode() == 404 || accountBean.getResponseCode() == 407) {
                                // count is an instance field shared with autoLoad and only grows,
                                // so failures add up across attempts of this controller.
                                count++;
                                // Example: the first and second 404 or 407 ask for correct
                                // credentials; from the third on, the lockout message is shown and
                                // the password cleared.
                                if (count < 3) {
                                    // Restores the saved password for the chosen name, which is
                                    // null when the name was typed and not picked.
                                    txtPassword.setText(selectedPassword);
                                    loginPanel.setVisible(true);
                                    lblErrorMessage.setText("Please provide the correct UserName and Password.");
                                    lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                                    btnLogin.setDisable(false);
                                }
                                if (count >= 3) {
                                    loginPanel.setVisible(true);
                                    txtPassword.setText("");
                                    lblErrorMessage.setText("Please contact to the Service Desk (55501234) to unlock your password.");
                                    lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                                }
                            } else if (accountBean.getResponseCode() == 409) {
                                // 409, 406 and every other code each clear or restore the password
                                // and show a fixed message.
                                loginPanel.setVisible(true);
                                txtPassword.setText("");
                                lblErrorMessage.setText("You have exceeded the allowed number of devices, please contact the Service Desk (55501234).");
                                lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                                btnLogin.setDisable(false);
                            } else if (accountBean.getResponseCode() == 406) {
                                loginPanel.setVisible(true);
                                txtPassword.setText("");
                                lblErrorMessage.setText("Please contact to the Service Desk (55501234) to update your license.");
                                lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                                btnLogin.setDisable(false);
                            } else {
                                loginPanel.setVisible(true);
                                txtPassword.setText(selectedPassword);
                                lblErrorMessage.setText("Please try again . Application Error!!");
                                lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                                btnLogin.setDisable(false);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Update the last connected time of the user
     *
     * @param userName
     */
    private void updateLastConnected(String userName) {
        // The timestamp is taken from the current clock, with millisecond precision.
        Date date = new Date();
        Timestamp timestamp = new Timestamp(date.getTime());
        // Updates every row whose name matches, setting the last connected time and field4 to
        // type.
        String updateMessage = "UPDATE DATABASEH2.USER SET lastConnected=?," + "field4=? where usernamelog=?";

        try (PreparedStatement update = cn.prepareStatement(updateMessage)) {
            update.setTimestamp(1, timestamp);
            update.setString(2, String.valueOf(type));
            update.setString(3, userName);
            update.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save the username to database
     * Check the querying format . if not exists then inset
     *
     * @param userName
     */
    private void saveUserName(String userName) {
        // Looks up existing rows for the name before deciding between insert and update.
        String searchUser = "SELECT UserNameLOG"
                + " FROM DATABASEH2.USER"
                + " WHERE"
                + " UserNamelog=?";
        String userNameLog = null;
        boolean exist = false;
        Date date = new Date();
        Timestamp timestamp = new Timestamp(date.getTime());
        try (PreparedStatement search = cn.prepareStatement(searchUser)) {
            search.setString(1, userName);
            rs = search.executeQuery();
            while (rs.next()) {
                userNameLog = rs.getString("USERNAMELOG");
                // The last row read decides; a stored name must be longer than one character and
                // equal to userName to count as existing.
                exist = userNameLog.length() > 1 && userNameLog.equals(userName);
            }
            if (!exist) {
                // The new row has no password, so CheckPasswordExist will report false for it.
                String register = "INSERT INTO DATABASEH2.USER"
                        + "(UserNameLOG,"
                        + " lastConnected,"
                        + "field4)"
                        + "VALUES(?, ?, ?)";
                try (PreparedStatement insert = cn.prepareStatement(register)) {
                    insert.setString(1, userName);
                    insert.setTimestamp(2, timestamp);
                    insert.setString(3, String.valueOf(type));
                    insert.executeUpdate();
                }
            } else {
                // An existing row only gets its last connected time and field4 refreshed; its
                // password is left untouched.
                String updateMessage = "UPDATE DATABASEH2.USER SET lastConnected=?,"
                        + "field4=? where usernamelog=?";
                try (PreparedStatement update = cn.prepareStatement(updateMessage)) {
                    update.setTimestamp(1, timestamp);
                    update.setString(2, String.valueOf(type));
                    update.setString(3, userName);
                    update.executeUpdate();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * pick up the UserID of the logged in user from local database
     *
     * @param bean
     */
    private int getUserIDFromDatabase(LoginBean bean) {
        // The lookup uses the name held in the userLoginBean field.
        String valuesSelect = "SELECT idUser"
                + " FROM DATABASEH2.USER"
                + " WHERE"
                + " UserNamelog=?";
        try (PreparedStatement select = cn.prepareStatement(valuesSelect)) {
            select.setString(1, userLoginBean.getUserName());
            rs = select.executeQuery();
            // With several matching rows the last id read wins; with none, or on an SQL error, the
            // current static userID is returned unchanged.
            while (rs.next()) {
                userID = rs.getInt("idUser");
            }
        } catch (SQLException e) {

        }
        return userID;
    }

    /**
     * Save the password to db
     *
     * @param userName
     * @param userPassword
     */
    private void savePassword(String userName, String userPassword) {
        // Any row whose stored name equals userName makes exist true; a null name is skipped.
        String searchUser = "SELECT idUser,UserNameLOG, PassWord"
                + " FROM DATABASEH2.USER"
                + " WHERE"
                + " UserNamelog=?";
        String userNameLog = null;
        boolean exist = false;
        Date date = new Date();
        Timestamp timestamp = new Timestamp(date.getTime());
        try (PreparedStatement search = cn.prepareStatement(searchUser)) {
            search.setString(1, userName);
            rs = search.executeQuery();
            while (rs.next()) {
                userNameLog = rs.getString("USERNAMELOG");
                if (userNameLog != null) {
                    if (userNameLog.equals(userName)) {
                        exist = true;
                    }
                }
            }
            if (exist) {
                // Existing rows get the new password, the current time and field4 in one update.
                String updateMessage = "UPDATE DATABASEH2.USER SET PASSWORD=?,"
                        + "lastConnected =?,"
                        + "field4 =?"
                        + " where usernamelog=?";
                try (PreparedStatement update = cn.prepareStatement(updateMessage)) {
                    update.setString(1, userPassword);
                    update.setTimestamp(2, timestamp);
                    update.setString(3, String.valueOf(type));
                    update.setString(4, userName);
                    update.executeUpdate();
                }
            } else {
                // Without a matching row, a new row is inserted with name, password, time and
                // field4.
                String register = "INSERT INTO DATABASEH2.USER"
                        + "(UserNameLOG,"
                        + "PassWord,"
                        + "lastConnected,"
                        + "field4)"
                        + "VALUES(?,?,?,?)";
                try (PreparedStatement insert = cn.prepareStatement(register)) {
                    insert.setString(1, userName);
                    insert.setString(2, userPassword);
                    insert.setTimestamp(3, timestamp);
                    insert.setString(4, String.valueOf(type));
                    insert.executeUpdate();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Local database quering
     * check if password exists for the username provided
     *
     * @param bean
     * @return
     */
    public boolean CheckPasswordExist(LoginBean bean) {
        // Returns true when the last matching row holds a password longer than one character; it
        // also leaves that password in passwordFromLocalDatabase.
        String searchUser = "SELECT idUser,UserNameLOG, PassWord"
                + " FROM DATABASEH2.USER"
                + " WHERE"
                + " UserNamelog=?";
        boolean exist = false;

        try (PreparedStatement search = cn.prepareStatement(searchUser)) {
            search.setString(1, bean.getUserName());
            rs = search.executeQuery();
            while (rs.next()) {
                // Each matching row overwrites the field, even with null; with no matching row the
                // field keeps its value from an earlier call.
                passwordFromLocalDatabase = rs.getString("PassWord");
                if (passwordFromLocalDatabase != null) {
                    // Example: a stored "x" gives false and "xy" gives true.
                    exist = passwordFromLocalDatabase.length() > 1 && passwordFromLocalDatabase != null;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Query the local H2 database for the saved users during the application load
     * and fill the user name combo box, preselecting the most recently connected user
     */
    public void onLoadComboBoxData() {
        // Loads the saved users with the most recently connected first, leaving out rows whose
        // FIELD4 is 2.
        String valuesSelect = "SELECT idUser,USERNAMELOG, PASSWORD , lastConnected"
                + " FROM DATABASEH2.USER "
                + "WHERE FIELD4!=2 OR FIELD4 IS NULL ORDER BY LASTCONNECTED DESC;";
        String usernamelog = null, passWord = null;
        int userId = 0;
        ArrayList<String> usernamelogList = new ArrayList<String>();
        ArrayList<String> passWordList = new ArrayList<String>();
        ObservableList<String> data = FXCollections.observableArrayList();
        try {
            // Uses the plain statement st, so this method needs initialize to have opened the
            // database.
            rs = st.executeQuery(valuesSelect);
            while (rs.next()) {
                usernamelog = rs.getString("USERNAMELOG");
                passWord = rs.getString("PASSWORD");
                passWordList.add(passWord);
                userId = rs.getInt("idUser");
                usernamelogList.add(usernamelog);
                // Every row is also kept in listDB so a later combo box selection can find its
                // password without a query.
                listDB.add(new LoginBean(userId, usernamelog, passWord));
            }
            data.addAll(usernamelogList);
            cbxUserName.setItems(data);
            // Only with at least one row are the first user and its password put into the form.
            if (usernamelogList != null && passWordList != null && usernamelogList.size() > 0 &&
                    passWordList.size() > 0) {
                String firstUserName = usernamelogList.get(0);
                String firstPassword = passWordList.get(0);
                cbxUserName.setValue(usernamelogList.get(0));
                // The password shown is that of the most recently connected user, which may be
                // null when only the name was saved.
                txtPassword.setText(passWordList.get(0));
                if (firstUserName != null && !firstUserName.isEmpty()
                        && firstPassword != null && !firstPassword.isEmpty()) {
                    // A first user with a non-empty password whose name contains a fixed domain
                    // fragment triggers automatic login.
                    if (firstUserName.contains("corp.example")) {
                        autoLoad();
                    }
                }
                // With at least one saved user, the eye button starts disabled whether or not a
                // password was loaded.
                btnEye.setDisable(true);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same authentication flow as the login button, run on the FX thread
     */
    private void autoLoad() {
        // When the controller is built on the FX thread, this runs only after the constructor
        // returns, so systemBean is assigned by then.
        Platform.runLater(() -> {
            userLoginBean = new LoginBean();
            if (userLoginBean != null) {
                userLoginBean.setUserName(cbxUserName.getEditor().getText());
                userLoginBean.setPassword(txtPassword.getText());
                LOGGER.logp(Level.INFO, className, cbxUserName.getEditor().getText(), className);
                httpAuthHelper = new HttpAuthHelper();
                if (httpAuthHelper != null) {
                    // Unlike the button flow, this path does not copy the response text into
                    // jsonResponse.
                    accountBean = httpAuthHelper.authenticate(userLoginBean, systemBean);
                    LOGGER.logp(Level.INFO, className, "Response code for account bean - " +
                            accountBean.getResponseCode(), className);
                    // The success steps match the login button flow, with a 1500 ms delay before
                    // the home screen.
                    if ((accountBean.getResponseCode() == 200)) {
                        getProperties();
                        if (CheckPasswordExist(userLoginBean)) {
                            if (!txtPassword.getText().equals(passwordFromLocalDatabase)) {
                                if (chkboxSavePassword.isSelected()) {
                                    savePassword(userLoginBean.getUserName(), userLoginBean.getPassword());
                                }
                            } else {
                                updateLastConnected(userLoginBean.getUserName());
                            }
                        } else {
                            if (chkboxSavePassword.isSelected()) {
                                savePassword(userLoginBean.getUserName(), userLoginBean.getPassword());
                            } else {
                                saveUserName(userLoginBean.getUserName());
                            }
                        }
                        // Read after the save steps so a newly inserted row has its id.
                        userID = getUserIDFromDatabase(userLoginBean);

                        /* Launch Welcome screen */
                        Platform.runLater(() -> {
                            try {
                                AnchorPane pane = (AnchorPane) new FXMLLoader(getClass().getResource("/org/lorrelin/com/mx/fxml/Welcome.fxml")).load();
                                Scene scene = new Scene(pane);
                                stage.setScene(scene);
                                stage.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });

                        /* Launch Home screen */
                        Timeline t = new Timeline(
                                new KeyFrame(
                                        Duration.millis(1500),
                                        ae -> {
                                            // XMPP authentication and HomeController creation run
                                            // in the key frame handler on the FX thread.
                                            XMPPConnection connectionObject = XMPPAuthHelper.authenticate(userLoginBean, accountBean, userID, systemBean);
                                            LOGGER.logp(Level.INFO, className, "XMPP authentication complete", className);
                                            homeController = new HomeController(stage, userLoginBean, accountBean,
                                                    XMPPAuthHelper.xmppResponseCode, userID, connectionObject, systemBean);
                                            LOGGER.logp(Level.INFO, className, "HomeController intialisation complete", className);
                                            Platform.runLater(() -> {
                                                fxmlLoader = new FXMLLoader(getClass().getResource("/org/lorrelin/com/mx/fxml/Home.fxml"));
                                                fxmlLoader.setController(homeController);
                                                try {
                                                    // Stores the home root in the static pane and
                                                    // colours its background before building the 300 by
                                                    // 597 scene.
                                                    pane = fxmlLoader.load();
                                                    pane.setStyle("-fx-background-color:linear-gradient(#1D75B8,#1D75B8);");
                                                    scene = new Scene(pane, 300, 597);
                                                    scene.getStylesheets().add(LoginController.class.getResource(
                                                            "/org/lorrelin/com/mx/css/Chat.css").toExternalForm());
                                                    stage.centerOnScreen();
                                                    if (arrInterfaces.contains("1") || arrInterfaces.contains("2") || arrInterfaces.contains("3") || arrInterfaces.contains("4") || arrInterfaces.contains("5")) {
                                                        stage.setTitle("Symphony Workspace");
                                                    }
                                                    stage.setScene(scene);
                                                    stage.setResizable(false);
                                                    stage.show();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                        }));
                        t.play();
                    } else if (accountBean.getResponseCode() == 412) {
                        // Starting at 1 with a limit of 3 allows at most two more authenticate
                        // calls after the first 412.
                        int retryCount = 1,
                                max = 3;
                        while (retryCount < max) {
                            LOGGER.logp(Level.INFO, className, "Response code for account bean inside 412 - " +
                                    accountBean.getResponseCode() + "count - " + retryCount, className);
                            accountBean = httpAuthHelper.authenticate(userLoginBean, systemBean);
                            if (accountBean.getResponseCode() == 200) {
                                getProperties();
                                if (CheckPasswordExist(userLoginBean)) {
                                    if (!txtPassword.getText().equals(passwordFromLocalDatabase)) {
                                        if (chkboxSavePassword.isSelected()) {
                                            savePassword(userLoginBean.getUserName(), userLoginBean.getPassword());
                                        }
                                    } else {
                                        updateLastConnected(userLoginBean.getUserName());
                                    }
                                } else {
                                    if (chkboxSavePassword.isSelected()) {
                                        savePassword(userLoginBean.getUserName(),
                                                userLoginBean.getPassword());
                                    } else {
                                        saveUserName(userLoginBean.getUserName());
                                    }
                                }
                                userID = getUserIDFromDatabase(userLoginBean);
                                /* Launch Welcome screen */
                                Platform.runLater(() -> {
                                    try {
                                        AnchorPane pane = (AnchorPane) new FXMLLoader(getClass().getResource("/org/lorrelin/com/mx/fxml/Welcome.fxml")).load();
                                        Scene scene = new Scene(pane);
                                        stage.setScene(scene);
                                        stage.hide();
                                        stage.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                });

                                /* Launch Home screen */
                                Timeline t = new Timeline(
                                        new KeyFrame(
                                                Duration.millis(1500),
                                                ae -> {
                                                    XMPPConnection connectObject = XMPPAuthHelper.authenticate(userLoginBean,
                                                            accountBean, userID, systemBean);
                                                    homeController = new HomeController(stage, userLoginBean, accountBean,
                                                            XMPPAuthHelper.xmppResponseCode, userID, connectObject, systemBean);
                                                    Platform.runLater(() -> {
                                                        fxmlLoader = new FXMLLoader(getClass().getResource("/org/lorrelin/com/mx/fxml/Home.fxml"));
                                                        fxmlLoader.setController(homeController);
                                                        try {
                                                            pane = fxmlLoader.load();
                                                            scene = new Scene(pane, 300, 597);
                                                            scene.getStylesheets().add(LoginController.class.getResource(
                                                                    "/org/lorrelin/com/mx/css/Chat.css").toExternalForm());
                                                            stage.centerOnScreen();
                                                            if (arrInterfaces.contains("1") || arrInterfaces.contains("2") || arrInterfaces.contains("3") || arrInterfaces.contains("4") || arrInterfaces.contains("5")) {
                                                                stage.setTitle("Symphony Workspace");
                                                            }
                                                            stage.setScene(scene);
                                                            stage.setResizable(false);
                                                            stage.show();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    });
                                                }));
                                t.play();
                                // Leaves the loop once the screen switch is scheduled.
                                break;
                            }
                            retryCount++;
                        }
                        // A final 412 shows a fixed message here instead of the server's response
                        // text.
                        if (accountBean.getResponseCode() == 412) {
                            loginPanel.setVisible(true);
                            txtPassword.setText("");
                            lblErrorMessage.setText("Unable to connect, please try again later.");
                            lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                            btnLogin.setDisable(false);
                        }
                    } else if (accountBean.getResponseCode() == 0) {
                        loginPanel.setVisible(true);
                        txtPassword.setText(userLoginBean.getPassword());
                        lblErrorMessage.setText("Please check your Interent connection and Try Again!!");
                        lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                        btnLogin.setDisable(false);
                    } else if (accountBean.getResponseCode() == 404 || accountBean.getResponseCode() == 407) {
                        // Shares count with the button flow, so failed automatic and manual
                        // attempts add up.
                        count++;
                        if (count < 3) {
                            txtPassword.setText(selectedPassword);
                            loginPanel.setVisible(true);
                            lblErrorMessage.setText("Please provide the correct UserName and Password.");
                            lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                            btnLogin.setDisable(false);
                        }
                        if (count >= 3) {
                            loginPanel.setVisible(true);
                            txtPassword.setText("");
                            lblErrorMessage.setText("Please contact to the Service Desk (55501234) to unlock your password.");
                            lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                            // In this flow the login button is enabled again after the lockout
                            // message.
                            btnLogin.setDisable(false);
                        }
                    } else if (accountBean.getResponseCode() == 409) {
                        loginPanel.setVisible(true);
                        txtPassword.setText("");
                        lblErrorMessage.setText("You have exceeded the allowed number of devices, please contact the Service Desk (55501234).");
                        lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                        btnLogin.setDisable(false);
                    } else if (accountBean.getResponseCode() == 406) {
                        loginPanel.setVisible(true);
                        txtPassword.setText("");
                        lblErrorMessage.setText("Please contact to the Service Desk (55501234) to update your license.");
                        lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                        // In this flow a 406 response leaves the login button disabled.
                        btnLogin.setDisable(true);
                    } else {
                        loginPanel.setVisible(true);
                        txtPassword.setText(selectedPassword);
                        lblErrorMessage.setText("Please try again . Application Error!!");
                        lblErrorMessage.setTextAlignment(TextAlignment.CENTER);
                        btnLogin.setDisable(false);
                    }
                }
            }
        });
    }

    /**
     * Build a URL encoded form body from the name/value pairs
     *
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        // Builds an application/x-www-form-urlencoded body; example: request=1 and username "a
        // b@x" give "request=1&username=a+b%40x", and an empty list gives "".
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            // The flag puts an ampersand between pairs but not before the first one.
            if (first)
                first = false;
            else
                result.append("&");
            // Names and values are encoded separately with UTF-8, so the = and & added here are
            // the only unencoded separators.
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();

    }


    /**
     * Request the user settings
     * Update the Login Bean with app id, interface id, folder and description
     *
     * @return always null
     */
    String getProperties() {
        String result = null;
        try {


            //Create Basic Auth with Raw String
            String basicAuth = "Basic " + new String(new Base64().encode(("SETTINGS_USER:SETTINGS_PASSWORD").getBytes()));
            URL getProperties = new URL(String.format("https://settings.example/integrations2/get_settings.php"));
            System.out.println(getProperties);
            OutputStream os = null;
            HttpURLConnection conn = (HttpURLConnection) getProperties.openConnection();
            // A POST with a form body; setDoOutput is needed before getOutputStream can be used.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Authorization", basicAuth);
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("request", "1"));
            // The user name is taken from the combo box editor, the same text the login flow
            // placed in the bean.
            params.add(new BasicNameValuePair("username", cbxUserName.getEditor().getText()));
            os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The whole body is written and both streams closed before getResponseCode sends the
            // request and reads the status.
            writer.write(getQuery(params));
            writer.flush();
            writer.close();
            os.close();
            // Any status other than 200 leaves the bean's settings and arrInterfaces as they were.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream ins = null;
                ins = conn.getInputStream();
                // The reader uses the platform default charset, and readLine drops line breaks, so
                // the JSON ends up on one line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
                StringBuffer response = new StringBuffer();
                String progressLine;
                while ((progressLine = reader.readLine()) != null) {
                    response.append(progressLine);

                }
                reader.close();
                String json = response.toString();
                // strip byte order mark characters
                String json1 = json
                        .replace("\u00ef", "").replace("\u00bb", "").replace("\u00bf", "");


                if (json1 == null) {
                    arrInterfaces = "0";
                    userLoginBean.setAppId("0");
                    userLoginBean.setFolder("0");
                    userLoginBean.setDescription("0");
                    userLoginBean.setInterface("0");
                } else {
                    System.out.println(json1);
                    // The body must be an object with a settings array whose entries carry appid,
                    // interfaceid, folder and description; a missing key throws JSONException,
                    // which is caught after some values may already be set.
                    JSONArray settingsArray = new JSONObject(json1).getJSONArray("settings");
                    String appId = "";
                    // Reset to empty before the loop, so an empty settings array gives an empty
                    // interface string and keeps the default window title.
                    arrInterfaces = "";


                    // Each entry overwrites the previous one; example: entries with interfaceid
                    // "2" then "5" leave arrInterfaces at "5" and appId from the second entry.
                    for (int i = 0; i < settingsArray.length(); i++) {
                        appId = settingsArray.getJSONObject(i).getString("appid");
                        arrInterfaces = settingsArray.getJSONObject(i).getString("interfaceid");

                        // Compares against the text "null", so an entry with that folder keeps the
                        // folder and description from an earlier entry or call.
                        if (!settingsArray.getJSONObject(i).getString("folder").equals("null")) {
                            validFolder = settingsArray.getJSONObject(i).getString("folder");
                            descSettings = settingsArray.getJSONObject(i).getString("description");
                        }

                    }
                    System.out.println("folder   " + validFolder);
                    // The bean receives the last app id and interface, plus the last valid folder
                    // and description.
                    userLoginBean.setAppId(appId);
                    userLoginBean.setFolder(validFolder);
                    userLoginBean.setDescription(descSettings);
                    userLoginBean.setInterface(arrInterfaces);
                }

            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Loop through the username and password array
     *
     * @param SelectedUser
     * @return
     */
    private String getPasswordForUsername(String SelectedUser) {
        // Returns the password of the first bean whose name matches exactly, case-sensitive, or
        // null when no bean matches.
        String pssword = null;
        for (LoginBean bean : listDB) {
            if (bean.getUserName().equals(SelectedUser)) {
                pssword = bean.getPassword();
                break;
            }
        }
        return pssword;
    }

}
