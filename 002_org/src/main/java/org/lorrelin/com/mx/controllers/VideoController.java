/*
 * Backs a dialog for choosing the video capture device used by the SIP account. initialize loads
 * the current user's stored device name from the embedded database, lists the pjsua2 capture
 * devices whose driver contains "AVF", fills the combo box and preselects the stored name when it
 * is among them. Choosing an entry sets capture_id, and Save applies that ID as the account's
 * default capture device, stores the chosen name and closes the window; Cancel only closes it.
 * Both buttons set HomeController.hc.bandCloseWinVid before closing.
 */
package org.lorrelin.com.mx.controllers;

import java.net.URL;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

import org.lorrelin.com.mx.beans.VideoDeviceBean;
import org.lorrelin.com.mx.helpers.SipAuthHelper;
import org.pjsip.pjsua2.VideoDevInfo;
import org.pjsip.pjsua2.VideoDevInfoVector;

public class VideoController implements Initializable {

    @FXML
    private ComboBox<String> cbxCaptureSelection;

    @FXML
    private AnchorPane videoPane;

    /**
     * Built side by side in initialize: the beans carry the ID that Save needs, the names feed the
     * combo box.
     */
    ArrayList<VideoDeviceBean> activeVideoDeviceList = new ArrayList<>();
    ArrayList<String> videoDevicenameList = new ArrayList<>();

    @FXML
    public Button btnSave;
    @FXML
    public Button btnCancel;
    private boolean foundVideo = false;

    /**
     * -3 marks that no device has been resolved yet; the combo box handler and Save both test or
     * overwrite it.
     */
    int capture_id = -3;
 
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
        try {

            // pjsua2 requires threads it did not create to be registered before calling into it,
            // so the FX thread is registered before the device manager is used.
            if (!MyApp.ep.libIsThreadRegistered()) {
                MyApp.ep.libRegisterThread(Thread.currentThread().getName()); // tell the jni about the thread

            }
            
            String sql = "SELECT task_value FROM DATABASEH2.TASK_USER WHERE task_id=? AND idUser=?";
            PreparedStatement selectStmt = HomeController.st.getConnection().prepareStatement(sql);
            selectStmt.setString(1, String.valueOf(HomeController.hc.idtaskVideo));
            selectStmt.setString(2, String.valueOf(HomeController.hc.idUser));
            // The result lands in the shared HomeController.rs; if several rows match, the last
            // task_value wins, and with none hc.video keeps its earlier value.
            HomeController.rs = selectStmt.executeQuery(); //retrieving the updated values from the bd
           
            while (HomeController.rs.next()) {
                HomeController.hc.video = HomeController.rs.getString("task_value");
                
            } 
            selectStmt.close();

            // Refreshing first makes enumDev report devices attached since the last scan.
            MyApp.ep.vidDevManager().refreshDevs();

            VideoDevInfoVector vidDevs = MyApp.ep.vidDevManager().enumDev();

            for (int i = 0; i < vidDevs.size(); i++) {
                VideoDevInfo device = vidDevs.get(i);

                System.out.println("driver video     " + device.getId() + "    " + device.getDriver() + "    " + device.getName());

                // Only devices whose driver contains "AVF" are offered; the others are printed but
                // not listed.
                if (device.getDriver().contains("AVF")) {

                    VideoDeviceBean vdb = new VideoDeviceBean();
                    vdb.setDeviceID(device.getId());
                    vdb.setDeviceType(device.getDriver());
                    videoDevicenameList.add(device.getName());

                    vdb.setDeviceName(device.getName());

                    activeVideoDeviceList.add(vdb);
                    if (HomeController.hc.video.equals(device.getName())) {
                        foundVideo = true;
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Preselects the stored device only if it is still present; otherwise the combo box starts
        // empty. The items themselves are set further down, after the handlers.
        if (foundVideo) {
            cbxCaptureSelection.setValue(
                    HomeController.hc.video);
        }


        btnCancel.setOnMousePressed(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                HomeController.hc.bandCloseWinVid = true;
                Stage stage = (Stage) videoPane.getScene().getWindow();
                stage.close();

            }
        });

        btnSave.setOnMousePressed(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                try {

                    if (cbxCaptureSelection.getSelectionModel().getSelectedItem() != null) {

                        if (!cbxCaptureSelection.getSelectionModel().getSelectedItem().isEmpty()) {

                            // capture_id is usually already set by the combo box handler; this
                            // lookup covers a preselected value the user never changed, matching
                            // the trimmed name, and leaves -3 if nothing matches.
                            if (capture_id == -3) {
                               
                                for (int i = 0; i < activeVideoDeviceList.size(); i++) {

                                    if (activeVideoDeviceList.get(i).getDeviceName().equals(cbxCaptureSelection.getSelectionModel().getSelectedItem().trim())) {

                                        capture_id = activeVideoDeviceList.get(i).getDeviceID();

                                    }
                                }

                            }
                            
                              System.out.println("capture id inside save "+capture_id+cbxCaptureSelection.getSelectionModel().getSelectedItem());
                          LoginController.LOGGER.logp(Level.INFO, "AudioController", "Inside Save button  capture_is " + capture_id, "AudioController");



                            // The account is modified before the database update; if either
                            // throws, the handler returns and the window stays open, so the user
                            // can retry or cancel.
                            if (capture_id != -3) {

                                try {

                                    SipAuthHelper.accCfg.getVideoConfig().setDefaultCaptureDevice(capture_id);
                                    SipAuthHelper.account.modify(SipAuthHelper.accCfg);

                                    System.out.println(MyApp.ep.vidDevManager().getDevCount());
                                    String query = "UPDATE DATABASEH2.TASK_USER "
                                            + "SET task_value=?"
                                            + " where task_id=?"
                                            + " and idUser = ?";

                                    PreparedStatement updateStmt = HomeController.st.getConnection().prepareStatement(query);
                                    updateStmt.setString(1, cbxCaptureSelection.getSelectionModel().getSelectedItem());
                                    updateStmt.setString(2, String.valueOf(HomeController.hc.idtaskVideo));
                                    updateStmt.setString(3, String.valueOf(HomeController.hc.idUser));
                                    updateStmt.executeUpdate();
                                    updateStmt.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }

                            }

                        }
                    }
                    // Reached with no selection, with a name that matched no device, or after a
                    // successful save; in each case the dialog closes.
                    HomeController.hc.bandCloseWinVid = true;
                   LoginController.LOGGER.logp(Level.INFO, "VideoController", "Video Data video id selected is   "+capture_id, "VideoController");
                    Stage stage = (Stage) videoPane.getScene().getWindow();
                    stage.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        );

        ObservableList<String> options = FXCollections.observableArrayList();
        options.addAll(videoDevicenameList);
        cbxCaptureSelection.setItems(options);

        // Each selection change scans the device list and keeps the ID of the last bean whose name
        // equals the trimmed selection; no match leaves capture_id unchanged.
        cbxCaptureSelection.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent e) {

                System.out.println("selected option video  " + cbxCaptureSelection.getSelectionModel().getSelectedItem());

                for (int i = 0; i < activeVideoDeviceList.size(); i++) {
                    System.out.println("name " + activeVideoDeviceList.get(i).getDeviceName());
                    if (activeVideoDeviceList.get(i).getDeviceName().equals(cbxCaptureSelection.getSelectionModel().getSelectedItem().trim())) {

                        System.out.println("inside device list");
                        capture_id = activeVideoDeviceList.get(i).getDeviceID();
                        System.out.println("id selected for camera " + capture_id);

                    }
                }
            }
        });

    }
}
