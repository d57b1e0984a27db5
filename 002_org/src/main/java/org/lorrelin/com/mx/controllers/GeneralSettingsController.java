/*
 * Loads the current user's auto-reply setting from the TASK_USER table into
 * HomeController.hc.autoreplayActive and shows it in the check box. The accept button writes the
 * check box back as "1" or "0" and closes the window. Cancel closes it without saving. All
 * database access goes through the shared HomeController statement and result set, and the task
 * and user ids in HomeController.hc, so those must be set before this view is initialized.
 */
package org.lorrelin.com.mx.controllers;

import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class GeneralSettingsController implements Initializable {

	
	@FXML
	private Button btnAcptGralSet;
	
	@FXML
	private Button btnCnclGralSet;
	
	@FXML
	private AnchorPane gralSettingsPane;
	
	@FXML
	private CheckBox chkBxAutRep;
	
	

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		try {
			String sin = "SELECT task_value FROM DATABASEH2.TASK_USER WHERE task_id='"+HomeController.hc.idtaskSettingAutoreplay+"' AND idUser='"+HomeController.hc.idUser+"';";		
			HomeController.rs =HomeController.st.executeQuery(sin);
			// If several rows match, the last row read wins; if none match, autoreplayActive keeps
			// whatever value it already had.
			while (HomeController.rs.next()){
				HomeController.hc.autoreplayActive = HomeController.rs.getString("task_value");
			}
			if (!MyApp.ep.libIsThreadRegistered()){
				MyApp.ep.libRegisterThread(Thread.currentThread().getName());
			}
			// Any value other than "1" or "0" leaves the check box as the FXML set it. A null
			// value throws here and lands in the catch, which unchecks the box.
			if (HomeController.hc.autoreplayActive.equals("1")){
				chkBxAutRep.setSelected(true);
			}else if(HomeController.hc.autoreplayActive.equals("0")){
				chkBxAutRep.setSelected(false);
			}
			
		} catch (Exception e) {
			chkBxAutRep.setSelected(false);
			e.printStackTrace();
		}
		
		btnAcptGralSet.setOnMousePressed(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				try {
					String isChecked = null;
					
					// The same "1"/"0" strings that initialize() compares against, so a saved
					// value reloads correctly.
					if (chkBxAutRep.isSelected()){
						isChecked = "1";					
					}else{
						isChecked= "0";
					}
				
				
				String sentence = "UPDATE DATABASEH2.TASK_USER SET task_value='"+isChecked+"' where task_id='"+HomeController.hc.idtaskSettingAutoreplay+"' and idUser = '"+HomeController.hc.idUser+"';";
				// When this update fails the failure is printed and the window stays open.
				HomeController.st.executeUpdate(sentence);
				// The shared flag changes only after the UPDATE succeeds, so memory and the
				// database stay in step.
				HomeController.hc.autoreplayActive = isChecked;
				} catch (SQLException e) {		
					e.printStackTrace();
					return;
				}
				((Stage)gralSettingsPane.getScene().getWindow()).close();
			}

		});
		
		// Cancel touches neither the database nor autoreplayActive, so any toggling of the check
		// box is discarded.
		btnCnclGralSet.setOnMousePressed(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				((Stage)gralSettingsPane.getScene().getWindow()).close();
			}

		});
		
	}

}
