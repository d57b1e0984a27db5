/*
 * Backs the audio settings dialog. On initialization it loads the user's saved microphone,
 * speaker, ringtone and volume values from the TASK_USER table into the shared HomeController
 * instance, enumerates pjsua2 audio devices, and fills three combo boxes and two level sliders.
 * Choosing a capture or playback entry resolves its pjsua2 device index, and the sliders change
 * transmit and receive levels live. Save switches the endpoint's devices, writes names and volumes
 * back, mirrors the levels onto the main window's sliders and closes the stage; Cancel only closes
 * it. All database access goes through HomeController's shared statement and result set.
 */
package org.lorrelin.com.mx.controllers;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.lorrelin.com.mx.beans.AudioDeviceBean;
import org.pjsip.pjsua2.AudioDevInfo;
import org.pjsip.pjsua2.AudioDevInfoVector;

public class AudioController implements Initializable {
	@FXML
	private ComboBox<String> cbxCaptureSelection;
	@FXML
	private ComboBox<String> cbxPlaybackSelection;
	@FXML
	private ComboBox<String> cbxRingtoneDeviceSelection;

	@FXML
	private AnchorPane audioPane;
	@FXML
	private Slider CaptureSlider;
	@FXML
	private Slider PlaybackSlider;
	/**
	 * Holds every listed device as a bean with its enumeration index and an Input or Output type.
	 * A device with both input and output channels appears twice, once for each type. The two
	 * string lists below hold only the names shown in the combo boxes.
	 */
	ArrayList<AudioDeviceBean> activeAudioDeviceList = new ArrayList<>();
	ArrayList<String> activePlaybackMediaList = new ArrayList<>();
	ArrayList<String> activeCaptureMediaList = new ArrayList<>();
	/**
	 * These hold the device indexes chosen in this dialog, and -3 marks one not yet resolved. Save
	 * neither switches nor stores a device whose index is still -3.
	 */
	int capture_id=-3;
	int playback_id=-3;
	int ringtone_id=-3;
	@FXML
	public Button btnSave;
	@FXML
	public Button btnCancel;
	/**
	 * Set during enumeration when a saved device name exactly equals an enumerated device name.
	 * This decides whether the combo box preselects the saved name.
	 */
	boolean foundSpeaker=false;
	boolean foundMicrophone=false;
	boolean foundRingtone=false;
	String ringtoneDevice=null;
	final URL resourceOutgoing = getClass().getResource("/sound/Beep2.wav");
	
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		try{
			// Each query returns the task_value stored for one setting of the current user. The
			// user and task ids come from the shared HomeController instance.
			String queryMic="SELECT task_value FROM DATABASEH2.TASK_USER WHERE task_id='"+HomeController.hc.idtaskMicrophone+"' AND idUser='"+HomeController.hc.idUser+"';";
			String querySpe="SELECT task_value FROM DATABASEH2.TASK_USER WHERE task_id='"+HomeController.hc.idtaskSpeakers+"' AND idUser='"+HomeController.hc.idUser+"';";
			String queryVolMic="SELECT task_value FROM DATABASEH2.TASK_USER WHERE task_id='"+HomeController.hc.idtaskVolMicro+"' AND idUser='"+HomeController.hc.idUser+"';";
			String queryVolSpe="SELECT task_value FROM DATABASEH2.TASK_USER WHERE task_id='"+HomeController.hc.idtaskVolSpeakers+"' AND idUser='"+HomeController.hc.idUser+"';"; 
			String queryRingtone="SELECT task_value FROM DATABASEH2.TASK_USER WHERE task_id='"+HomeController.hc.idtaskRingtone+"' AND idUser='"+HomeController.hc.idUser+"';"; 
			HomeController.rs=HomeController.st.executeQuery(queryMic);
			// If several rows match, the last one wins. If none match, the HomeController field
			// keeps the value it held before.
			while(HomeController.rs.next()) {
				HomeController.hc.microphone=HomeController.rs.getString("task_value");
			}
			HomeController.rs=HomeController.st.executeQuery(querySpe);
			while(HomeController.rs.next()) {
				HomeController.hc.speakers=HomeController.rs.getString("task_value");
			}
			HomeController.rs=HomeController.st.executeQuery(queryVolMic);
			while(HomeController.rs.next()) {
				HomeController.hc.volmicrophone=HomeController.rs.getString("task_value");
			}
			HomeController.rs=HomeController.st.executeQuery(queryVolSpe);
			while(HomeController.rs.next()) {
				HomeController.hc.volspeakers=HomeController.rs.getString("task_value");
			}
			HomeController.rs=HomeController.st.executeQuery(queryRingtone);
			while(HomeController.rs.next()) {
				HomeController.hc.ringtone=HomeController.rs.getString("task_value");
			}
			
		// pjsua2 needs threads it did not create to be registered before they call into it, and
		// this method runs on the JavaFX thread.
		if (MyApp.ep.libIsThreadRegistered() == false) {
			MyApp.ep.libRegisterThread(Thread.currentThread().getName());
		}
		
		
		System.out.println("Ringtone "+HomeController.hc.ringtone);
		
		
		System.out.println(HomeController.hc.volmicrophone+HomeController.hc.volspeakers);
		LoginController.LOGGER.logp(Level.INFO, "AudioController", "Audio Data microphone and speaker values from database "+HomeController.hc.microphone+HomeController.hc.speakers+ "   volume microphone-  "+HomeController.hc.volmicrophone+" volume speakers -   "+HomeController.hc.volspeakers, "AudioController");
		
		// When no specific device is saved, the dialog slider copies the main window's level and
		// stays disabled until a device is chosen. A null saved name throws here, and the catch
		// below then skips device enumeration, so the lists stay empty.
		if (HomeController.hc.microphone.equals("Default Capture") || HomeController.hc.microphone.isEmpty()) {
		CaptureSlider.setValue(HomeController.hc.micLevelSlider.getValue());
		CaptureSlider.setDisable(true);
		}
		if (HomeController.hc.speakers.equals("Default Speaker") || HomeController.hc.speakers.isEmpty()) {
			PlaybackSlider.setValue(HomeController.hc.volLevelSlider.getValue());
			PlaybackSlider.setDisable(true);
		}
		
		// A stored volume above zero makes the slider copy the main window's level, not the stored
		// number, and applies it to the capture media. A non-numeric stored value throws and ends
		// the try block early.
		if(HomeController.hc.volmicrophone!=null && !HomeController.hc.volmicrophone.trim().isEmpty() && Float.parseFloat(HomeController.hc.volmicrophone) >0) {
			
			CaptureSlider.setValue(HomeController.hc.micLevelSlider.getValue());
			MyApp.ep.audDevManager().getCaptureDevMedia().adjustTxLevel((float) (CaptureSlider.getValue()/ 100.0));
		}
		if(HomeController.hc.volspeakers!=null && !HomeController.hc.volspeakers.trim().isEmpty() && Float.parseFloat(HomeController.hc.volspeakers) >0) {
			
			PlaybackSlider.setValue(HomeController.hc.volLevelSlider.getValue());
			MyApp.ep.audDevManager().getPlaybackDevMedia().adjustRxLevel((float) (PlaybackSlider.getValue() / 100.0));
			
		}
		// Device indexes come from this enumeration, and the list is refreshed first so it
		// reflects the current devices.
		MyApp.ep.audDevManager().refreshDevs();
		AudioDevInfoVector devs = MyApp.ep.audDevManager().enumDev();
		
		for (int i = 0; i < devs.size(); ++i) {
			AudioDevInfo di = devs.get(i);
			System.out.println(di.getDriver());
			// Only devices whose driver string equals this literal are offered. The two name
			// checks below leave out one specific output entry and one specific input entry.
			if(di.getDriver().equals("core audio")) {
				System.out.println("device info "+di.getName()+ i+"    output  "+di.getOutputCount()+"   input   "+di.getInputCount());
				if(di.getOutputCount()>0 && !di.getName().equals("Microsoft Sound Mapper - Output")) {
					AudioDeviceBean device= new AudioDeviceBean();
					device.setDeviceName(di.getName());
					// The loop index is the device's pjsua2 index, which save later passes to
					// setCaptureDev or setPlaybackDev.
					device.setDeviceID(i);
					device.setDeviceType("Output");
					activeAudioDeviceList.add(device);
					activePlaybackMediaList.add(di.getName());
					}
				if(di.getInputCount()>0 && !di.getName().equals("Microsoft Sound Mapper - Input")) {
					AudioDeviceBean device= new AudioDeviceBean();
					device.setDeviceName(di.getName());
					device.setDeviceID(i);
					device.setDeviceType("Input");
					activeAudioDeviceList.add(device);
					activeCaptureMediaList.add(di.getName());
			   
				}
				// Matching uses the exact name and ignores direction, so a saved microphone name
				// that matches only an output device still sets the flag.
				if(HomeController.hc.microphone.equals(di.getName())) {
					foundMicrophone=true;
				}
				if(HomeController.hc.speakers.equals(di.getName())) {
					foundSpeaker=true;
				}
				
				if(HomeController.hc.ringtone.equals(di.getName())) {
					foundRingtone=true;
				}
				
		}
		}
		}catch(Exception e) {
			e.getMessage();
		}
		System.out.println(HomeController.hc.microphone+"    "+HomeController.hc.speakers+foundMicrophone+foundSpeaker);
		LoginController.LOGGER.logp(Level.INFO, "AudioController", "Audio Data microphone and speaker values from database "+HomeController.hc.microphone+"  "+foundMicrophone+"  "+HomeController.hc.speakers+"  "+foundSpeaker, "AudioController");
		ObservableList<String> ListEmisor = FXCollections.observableArrayList();
		ListEmisor.addAll(activeCaptureMediaList);
		cbxCaptureSelection.setItems(ListEmisor);
		
		
		// A saved microphone that was found is shown. Otherwise a device is preselected and its
		// slider enabled only when exactly one capture device exists; with zero or several devices
		// nothing is selected.
		if(foundMicrophone) {
			cbxCaptureSelection.setValue(HomeController.hc.microphone);
		}else if(activeCaptureMediaList.size()==1){
			cbxCaptureSelection.getSelectionModel().selectFirst();
			CaptureSlider.setDisable(false);
			
		}
		// The handler is attached after the preselection above, so that selection does not fire
		// it. capture_id then stays -3 until save resolves it by name.
		cbxCaptureSelection.setOnAction(new EventHandler<ActionEvent>() {
		// resolve the device id of the selected capture device, used later on save
		@Override
			public void handle(ActionEvent event) {
				System.out.println("selected option  "+cbxCaptureSelection.getSelectionModel().getSelectedItem());
					CaptureSlider.setDisable(false);
			try {
			for (int i = 0; i < activeAudioDeviceList.size(); i++) {
				System.out.println(activeAudioDeviceList.get(i).getDeviceName()+activeAudioDeviceList.get(i).getDeviceType());
				// If no entry matches, capture_id keeps its earlier value, so a previous choice
				// stays in effect.
				if(activeAudioDeviceList.get(i).getDeviceName().equals(cbxCaptureSelection.getSelectionModel().getSelectedItem().trim())
						&& activeAudioDeviceList.get(i).getDeviceType().equals("Input")) {
				capture_id=activeAudioDeviceList.get(i).getDeviceID();
				
				}
			}
			
			}catch(Exception e) {
				e.printStackTrace();
		}
			}
		});
		
		ObservableList<String> ListReceptor = FXCollections.observableArrayList();
		ListReceptor.addAll(activePlaybackMediaList);
		cbxPlaybackSelection.setItems(ListReceptor);
		if(foundSpeaker) {
			cbxPlaybackSelection.setValue(HomeController.hc.speakers);
		}else if(activePlaybackMediaList.size()==1){
			cbxPlaybackSelection.getSelectionModel().selectFirst();
			PlaybackSlider.setDisable(false);
		}
	cbxPlaybackSelection.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				System.out.println("selected option  "+cbxPlaybackSelection.getSelectionModel().getSelectedItem());
				PlaybackSlider.setDisable(false);
			try {
			for (int i = 0; i < activeAudioDeviceList.size(); i++) {
				// This is the same lookup limited to Output entries. A failed match leaves
				// playback_id unchanged.
				if(activeAudioDeviceList.get(i).getDeviceName().equals(cbxPlaybackSelection.getSelectionModel().getSelectedItem().trim())
						&& activeAudioDeviceList.get(i).getDeviceType().equals("Output")) {
				playback_id=activeAudioDeviceList.get(i).getDeviceID();
				
				}
			}
			
			}catch(Exception e) {
				e.printStackTrace();
		}
			
			}
		});
	
	// The ringtone box shares the playback list instance, so it offers the same output devices.
	cbxRingtoneDeviceSelection.setItems(ListReceptor);
	if(foundRingtone) {
		cbxRingtoneDeviceSelection.setValue(HomeController.hc.ringtone);
	}else if(ListReceptor.size()==1){
		cbxRingtoneDeviceSelection.getSelectionModel().selectFirst();
	}
	
	cbxRingtoneDeviceSelection.setOnAction(new EventHandler<ActionEvent>() {

		@Override
		public void handle(ActionEvent event) {
			System.out.println("selected option for ringtone "+cbxRingtoneDeviceSelection.getSelectionModel().getSelectedItem());
			
	
			// This only records the name; save reads the selection from the combo box itself.
			ringtoneDevice = cbxRingtoneDeviceSelection.getSelectionModel().getSelectedItem();
			
		}
	});
			
	btnSave.setOnMousePressed(new EventHandler<MouseEvent>() {

		@Override
		public void handle(MouseEvent event) {
			
			// The flag is set before the try block, so it is raised even when an exception later
			// keeps the window open.
			HomeController.hc.bandCloseWinAud=true;
			try {
				if(cbxCaptureSelection.getSelectionModel().getSelectedItem()!=null && !cbxCaptureSelection.getSelectionModel().getSelectedItem().isEmpty()) {
					// Like the playback and ringtone lookups, this one matches the exact name. The
					// last matching Input entry wins.
					if(capture_id==-3) {
						for (int i = 0; i < activeAudioDeviceList.size(); i++) {
							if(activeAudioDeviceList.get(i).getDeviceName().equals(cbxCaptureSelection.getSelectionModel().getSelectedItem().trim())
									&& activeAudioDeviceList.get(i).getDeviceType().equals("Input")) {
							capture_id=activeAudioDeviceList.get(i).getDeviceID();
							}
						}
					}
					System.out.println("capture id inside save "+capture_id+cbxCaptureSelection.getSelectionModel().getSelectedItem());
					LoginController.LOGGER.logp(Level.INFO, "AudioController", "Inside Save button  capture_is "+capture_id, "AudioController");
					
					
					// Switches the endpoint's capture device and stores its name, doubling single
					// quotes so the name fits inside the SQL string literal.
					if(capture_id!=-3) {
						MyApp.ep.audDevManager().setCaptureDev(capture_id);
						
					String query="UPDATE DATABASEH2.TASK_USER SET task_value='"+cbxCaptureSelection.getSelectionModel().getSelectedItem().replace("'", "''")+"' where task_id='"+HomeController.hc.idtaskMicrophone+"' and idUser = '"+HomeController.hc.idUser+"';";
					HomeController.st.executeUpdate(query);
					
					
					Double value=CaptureSlider.getValue();
					// The main window slider is enabled just long enough to take the new value and
					// is then disabled again, so it keeps its earlier state. The label shows the
					// truncated integer, so 42.7 becomes "42".
					if(HomeController.hc.micLevelSlider.isDisabled()) {
						HomeController.hc.micLevelSlider.setDisable(false);
						HomeController.hc.micLevelSlider.setValue(value);
						HomeController.hc.micValue.setText(String.format("%d", value.intValue()));
						HomeController.hc.micLevelSlider.setDisable(true);
					}else{
						HomeController.hc.micLevelSlider.setValue(value);
						HomeController.hc.micValue.setText(String.format("%d", value.intValue()));
					}
				}
					// The capture volume is stored whenever a device is selected, even if its
					// index did not resolve. A value such as 75.0 is written as "75.0", which
					// initialize later parses with Float.parseFloat.
					String qcp="UPDATE DATABASEH2.TASK_USER SET task_value='"+CaptureSlider.getValue()+"' where task_id='"+HomeController.hc.idtaskVolMicro+"' and idUser = '"+HomeController.hc.idUser+"';";
					HomeController.st.executeUpdate(qcp);
				}
				if(cbxPlaybackSelection.getSelectionModel().getSelectedItem()!=null && !cbxPlaybackSelection.getSelectionModel().getSelectedItem().isEmpty()) {
					if(playback_id==-3) {
						for (int i = 0; i < activeAudioDeviceList.size(); i++) {
							if(activeAudioDeviceList.get(i).getDeviceName().equals(cbxPlaybackSelection.getSelectionModel().getSelectedItem().trim())
									&& activeAudioDeviceList.get(i).getDeviceType().equals("Output")) {
							playback_id=activeAudioDeviceList.get(i).getDeviceID();
							}
						}
					}
					System.out.println("playback_id INSIDE SAVE " +playback_id);
					LoginController.LOGGER.logp(Level.INFO, "AudioController", "Inside Save button  playback_id  "+playback_id, "AudioController");
					if(playback_id!=-3) {
						MyApp.ep.audDevManager().setPlaybackDev(playback_id);
						String query1="UPDATE DATABASEH2.TASK_USER SET task_value='"+cbxPlaybackSelection.getSelectionModel().getSelectedItem().replace("'", "''")+"' where task_id='"+HomeController.hc.idtaskSpeakers+"' and idUser = '"+HomeController.hc.idUser+"';";
						HomeController.st.executeUpdate(query1);
					}
				// As with capture, the playback volume and the main window mirror are updated
				// whenever a playback device is selected, whatever playback_id holds.
				String query2="UPDATE DATABASEH2.TASK_USER SET task_value='"+PlaybackSlider.getValue()+"' where task_id='"+HomeController.hc.idtaskVolSpeakers+"' and idUser = '"+HomeController.hc.idUser+"';";
				HomeController.st.executeUpdate(query2);
				Double value=PlaybackSlider.getValue();
				if(HomeController.hc.volLevelSlider.isDisabled()) {
					HomeController.hc.volLevelSlider.setDisable(false);
					HomeController.hc.volLevelSlider.setValue(value);
					HomeController.hc.volValue.setText(String.format("%d", value.intValue()));
					HomeController.hc.volLevelSlider.setDisable(true);
				}else{
					HomeController.hc.volLevelSlider.setValue(value);
					HomeController.hc.volValue.setText(String.format("%d", value.intValue()));
				}
				}
				// The ringtone choice is only stored and copied into HomeController; no device is
				// switched here.
				if(cbxRingtoneDeviceSelection.getSelectionModel().getSelectedItem()!=null && !cbxRingtoneDeviceSelection.getSelectionModel().getSelectedItem().isEmpty()) {
					if(ringtone_id==-3) {
						for (int i = 0; i < activeAudioDeviceList.size(); i++) {
							if(activeAudioDeviceList.get(i).getDeviceName().equals(cbxRingtoneDeviceSelection.getSelectionModel().getSelectedItem().trim())
									&& activeAudioDeviceList.get(i).getDeviceType().equals("Output")) {
								ringtone_id=activeAudioDeviceList.get(i).getDeviceID();
							}
						}
					}
					
					System.out.println("ringtone_id INSIDE SAVE " +ringtone_id);
					LoginController.LOGGER.logp(Level.INFO, "AudioController", "Inside Save button  ringtone_id  "+ringtone_id, "AudioController");
					
					if(ringtone_id!=-3) {
						String queryRingtone="UPDATE DATABASEH2.TASK_USER SET task_value='"+cbxRingtoneDeviceSelection.getSelectionModel().getSelectedItem().replace("'", "''")+"' where task_id='"+HomeController.hc.idtaskRingtone+"' and idUser = '"+HomeController.hc.idUser+"';";
						HomeController.st.executeUpdate(queryRingtone);
						HomeController.hc.ringtone = cbxRingtoneDeviceSelection.getSelectionModel().getSelectedItem();
					}
					
				}
				LoginController.LOGGER.logp(Level.INFO, "AudioController", "Audio Data capture_is and playback:id inside on save clicked  "+capture_id+"  "+playback_id, "AudioController");
				System.out.println("capture_is and playback:id inside on save clicked  "+capture_id+"  "+playback_id+cbxCaptureSelection.getSelectionModel().getSelectedItem()+cbxPlaybackSelection.getSelectionModel().getSelectedItem());
				// Closing is the last step inside the try, so an exception above leaves the dialog
				// open with the earlier steps already applied.
				Stage stage = (Stage) audioPane.getScene().getWindow();
				stage.close();
		
	
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
	btnCancel.setOnMousePressed(new EventHandler<MouseEvent>() {

		@Override
		public void handle(MouseEvent event) {
			// Nothing is undone here, and levels that the slider listeners already applied stay in
			// effect.
			HomeController.hc.bandCloseWinAud=true;
			Stage stage = (Stage) audioPane.getScene().getWindow();
			stage.close();
			
		}
		
	});
	// Scaled by 100 like the initial level and the main window sliders: 80 gives 0.8.
	CaptureSlider.valueProperty().addListener(new InvalidationListener() {
		
			@Override
			public void invalidated(Observable arg0) {
			try {
				// The listeners are added after initialize's own setValue calls, so only later
				// changes reach this code, and each one is applied to the capture media at once.
				MyApp.ep.audDevManager().getCaptureDevMedia().adjustTxLevel((float) (CaptureSlider.getValue()/ 100.0));
			
			}catch (Exception e) {
				e.printStackTrace();
			}
			}
		});
		PlaybackSlider.valueProperty().addListener(new InvalidationListener() {
			
			@Override
			public void invalidated(Observable arg0) {
				try {
					// Applies the receive level to the playback media, in the same way as the
					// capture level.
					MyApp.ep.audDevManager().getPlaybackDevMedia().adjustRxLevel((float) (PlaybackSlider.getValue()/ 100.0));
				
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}

}
