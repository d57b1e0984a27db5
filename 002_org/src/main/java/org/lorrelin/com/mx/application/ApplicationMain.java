/*
 * Starts the JavaFX application: start hands the primary stage to symphony, which stops unless the
 * JVM reports a 64-bit data model. It then loads the Symphony FXML layout into a fixed-size,
 * non-resizable window and, 1.2 seconds later, passes the same stage to LoginController to
 * continue with the login.
 */
package org.lorrelin.com.mx.application;

import java.io.IOException;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Application;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.lorrelin.com.mx.controllers.LoginController;

/**
 * Main class of application.
 *
 */
public class ApplicationMain extends Application {

	@FXML private AnchorPane pnSymPhony;
	
 	@Override
	public void start(Stage primaryStage) throws Exception {
 		
		symphony(primaryStage);
		
	}

	public static void main(String[] args) {
		launch(args);
	}

	/**
	 * Checks the JRE, shows the splash screen and opens the login after a short delay.
	 */
	public void symphony(Stage primaryStage) {
		
		String jreBitVersion = System.getProperty("sun.arch.data.model");
		
		System.out.println("Java Bit" + jreBitVersion);
		
		System.out.println("********** library path" + System.getProperty("java.library.path"));
		
		// The property can be absent, which yields null; a null value skips the check and startup
		// continues.
		if (jreBitVersion != null) {
			 
			// Any value other than "64" blocks startup: showAndWait returns only after the dialog
			// is closed, and the process then exits with status -1.
			if(!(jreBitVersion.equals("64"))){
				
				Alert alert = new Alert(Alert.AlertType.WARNING, "Accept");
				alert.setContentText("");
				alert.initStyle(StageStyle.TRANSPARENT);
				alert.setHeaderText("");
				alert.getDialogPane().setStyle("-fx-background-color:linear-gradient(rgba(140,198,65,1),rgba(140,198,65,1));"
						               + "  -fx-font-weight: bold; "
						               + "-fx-font: 16.0px FuturaStd-Book;");
				alert.getDialogPane().setContentText("Please install a 32 bit version of JRE.");
				alert.showAndWait();
				
				System.exit(-1);
			}
		}
		
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/org/lorrelin/com/mx/fxml/Symphony.fxml"));
		AnchorPane root;
		
		try {
			root = loader.load();
			Scene scene = new Scene(root, 900, 350);

			primaryStage.setScene(scene);
			primaryStage.setResizable(false);

			primaryStage.hide();
			primaryStage.show();

			primaryStage.getIcons().add(new Image("/image/mcmlogo.png"));
			
			
			// The timeline runs its one key frame once, on the JavaFX application thread, so the
			// login controller can work with the stage directly.
			Timeline loginDelay = new Timeline(new KeyFrame(Duration.millis(1200), event -> {

    			new LoginController().launchLogingController(primaryStage);
	        	
	        }));
	        loginDelay.play();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
