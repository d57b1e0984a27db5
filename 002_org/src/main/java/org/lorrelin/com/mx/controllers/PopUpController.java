/*
 * Supplies the text for a call pop-up: the constructor turns raw call fields into display strings,
 * and initialize, run after FXML injects the labels, copies them in.
 */
package org.lorrelin.com.mx.controllers;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class PopUpController implements Initializable {

    @FXML
    private AnchorPane Undocumented;

    @FXML
    private Label telephone_text;

    @FXML
    private Label starttime_text;

    @FXML
    private Label calltype_text;

    @FXML
    private Label duration_text;

    private String tel = null;
    private String startTime = null;
    private String extTrackingId = null;
    private String callType = null;
    private String callduration = null;

    public PopUpController(String tel, String startTime, String extTrackingId, String callType, String callDuration, String agenda, String startime_programmed, String tel_programmed) {

        this.tel = tel;
        this.startTime = startTime;
        this.extTrackingId = extTrackingId;

        // Call type "1" gives inbound and "2" gives outbound, each with the duration suffixed, so
        // "42" becomes "42 sec"; any other code leaves type and duration null. callType and agenda
        // must be non-null because equals is called on them.
        if (callType.equals("1")) {
            this.callType = "inbound";
            this.callduration = callDuration + " sec";
        } else if (callType.equals("2")) {
            this.callType = "outbound";
            this.callduration = callDuration + " sec";
        }

        // A scheduled call replaces number, type, start time and duration with the programmed
        // values, whatever the call type code was.
        if (agenda.equals("1")) {
            this.tel = tel_programmed;
            this.callType = "Llamada Agendada";
            this.callduration = "";
            this.startTime = startime_programmed;

        }

    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        telephone_text.setText(tel);
        telephone_text.setWrapText(true);
        starttime_text.setText(startTime);
        calltype_text.setText(callType);
        duration_text.setText(callduration);

    }

}
