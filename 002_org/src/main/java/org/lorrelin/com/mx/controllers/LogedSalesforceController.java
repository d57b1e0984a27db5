package org.lorrelin.com.mx.controllers;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.AnchorPane;

import org.h2.jdbcx.JdbcConnectionPool;

public class LogedSalesforceController implements Initializable{
	
	/**
	 * Reference to the main panel where the UI is located.
	 */
	@FXML
	private AnchorPane parent;
	
	/**
	 * Reference to the Welcome label, this label shows a dynamic text built from the description.
	 */
	@FXML
	private Label lblWelcome;
	
	/**
	 * Reference to the user name label, this label shows the salesforce user name loaded from the database.
	 */
	@FXML
	private Label lblUserName;
	
	/**
	 * Reference to the signOut label.
	 */
	@FXML
	private Label lblOut;
	
	/**
	 * Reference to the status label where this is check if the account is ok
	 */
	@FXML
	private Label lblStatus;
	
	/**
	 * Reference to the progress indicator, this one shows an icon charging while the app manage the information
	 */
	@FXML
	private ProgressIndicator progress;
	
	/**
	 * Variable to load the LogedSalesforce UI
	 */
	private FXMLLoader fxmlLoader;
	
	
	/**
	 * Variable to generate the LogedSalesforce UI
	 */
	public static Scene scene;
	
	/**
	 * The LOGGER used for persistence data in a log file
	 */
	public static final Logger LOGGER = Logger.getLogger("LogedSalesforce Logger");
	
	/**
	 * Name of the class used in the LOGGER file
	 */
	private final String className = "LogedSalesforceController";
	
	/**
	 * Common variable to work with the database
	 */
	private ResultSet rs;
	
	/**
	 * Common variable to work with database
	 */
	private Statement st;
	
	/**
	 * Variable to store the salesfoce user from database
	 */
	public String salesUser;
	
	/**
	 * Response code, initially 100
	 */
	public int responseCode=100;
	
	/**
	 * Variable connection to database
	 */
	private Connection cn;
	
	/**
	 * default constructor
	 */
	public LogedSalesforceController(){
		// setController must come before load() so the @FXML fields and initialize() are bound to
		// this instance. load() runs initialize() before the scene and log file handler are set
		// up. The instance field existe is already set by then, because field initializers run
		// before the constructor body.
		fxmlLoader = new FXMLLoader(getClass().getResource("/org/lorrelin/com/mx/fxml/LogedSalesforce.fxml"));
		fxmlLoader.setController(this);
		try {
			parent = (AnchorPane) fxmlLoader.load();
			// The scene is static, so the most recently constructed controller's scene is the one
			// kept.
			scene = new Scene(parent, 600, 400);
			scene.getStylesheets().add(LoginController.class.getResource("/org/lorrelin/com/mx/css/LoginStyle.css").toExternalForm());
			
			FileHandler fh;  

	        try { 
	            /*This block configure the logger with handler and formatter  */
	            //Specify the location and the name of the file. true is for append option.
	        	File log = new File(System.getProperty("user.home") + File.separator + "Documents" + File.separator + "Symphony" + File.separator + "Logs" + File.separator + "Symphony.log");
	            // Creates the log file if it is absent. The handler below opens the same path with
	            // append set to true, so earlier entries are kept.
	            if(log != null && !log.exists()){
					log.getParentFile().mkdir();
					log.createNewFile();
				}
	            // The logger is static: one file handler for all the views
	            if(LOGGER.getHandlers().length == 0){
		            fh = new FileHandler(System.getProperty("user.home") + File.separator + "Documents" + File.separator + "Symphony" + File.separator + "Logs" + File.separator + "Symphony.log", true); 
		            LOGGER.addHandler(fh);
		            // Stops records from also going to the root logger's handlers, so they appear only
		            // in the log file.
		            LOGGER.setUseParentHandlers(false);
		            SimpleFormatter formatter = new SimpleFormatter();  
		            fh.setFormatter(formatter);
	            }
	        } catch (SecurityException e) {  
	            e.printStackTrace(); 
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
			
		} catch (IOException e) {
			// If the FXML fails to load, the error is logged and no scene is built.
			LOGGER.logp(Level.SEVERE, className, className, e.getMessage().toString());
			e.printStackTrace();
		}
		
	}


	/**
	 * existe is captured when the controller is created, before connectDatabase runs. H2 creates
	 * the database files on first connect, so checking later would always find the folder.
	 */
	public static String path = System.getProperty("user.home") + File.separator + "Documents" + File.separator + "Symphony"  + File.separator + "Database";
	boolean existe =  new File(path).exists();
	
	
	@Override
	public void initialize(URL arg0, ResourceBundle arg1) {
		// Must run first, because the query below uses st.
		connectDatabase();
		lblStatus.setText("Ok");		
		String description= HomeController.hc.getDescription();
		lblWelcome.setText("Loged in "+description+" as");	
		lblOut.setVisible(false);
		progress.setVisible(false);
		try {
			// Picks the most recently connected user with field4=2. With no such row, salesUser
			// stays null and the label is set to null text.
			String query = "SELECT idUser,USERNAMELOG, PASSWORD , lastConnected,field1 FROM DATABASEH2.USER  WHERE field4=2 ORDER BY LASTCONNECTED DESC LIMIT 1;";
			rs = st.executeQuery(query);
			while (rs.next()){			
				salesUser=rs.getString("USERNAMELOG");
			}			
		} catch (Exception e) {
			lblStatus.setText("Error");
			e.printStackTrace();
		}
		lblUserName.setText(salesUser);

		if(HomeController.hc.p.isAlive()){
			System.out.println("R*1------------------- El proceso esta activo validacion cuando presionas login ----------------------");
		}else{
			System.out.println("R*1----------------------------- El proceso no se encuentra activo, por lo que se inicia -----------------------------------");
			HomeController.hc.p.start();
		}	
	}
	
	
	/**
	 * On failure, cn and st stay null. The query in initialize then throws, and its catch absorbs
	 * the exception.
	 */
	private void connectDatabase(){
		try {
			Class.forName("org.h2.Driver");
			cn = JdbcConnectionPool.create("jdbc:h2:"+path+"/database","sa", "H2_DB_PASSWORD").getConnection();
			st = cn.createStatement();
			// The table script runs only when the database folder did not exist at construction,
			// so it runs only on a first start.
			if(!existe){
				st.execute(LoginController.createDBTMessage);
			}
			LoginController.LOGGER.logp(Level.INFO, className, "Local Database Check complete", className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			LoginController.LOGGER.logp(Level.SEVERE, className, e.getMessage(), className);
		} catch (SQLException e) {
			e.printStackTrace();
			LoginController.LOGGER.logp(Level.SEVERE, className, e.getMessage(), className);
		}
	}
}
