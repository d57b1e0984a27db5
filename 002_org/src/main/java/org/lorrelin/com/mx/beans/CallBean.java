/*
 * Carries the state of one call between the SIP layer and the UI: identifiers and the number, the
 * pjsua2 call object and its operation parameters, a status string, hold values, the JavaFX
 * labels, buttons and image nodes that show the call, and an audio clip with its input stream. The
 * many constructors fill different subsets and leave the other fields at null, 0 or false, so
 * readers must allow for any of them being unset.
 */
package org.lorrelin.com.mx.beans;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;

import org.lorrelin.com.mx.controllers.MyCall;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallOpParam;

public class CallBean {
	private int callID;
	private String phoneNumber;
	private String accountID;
	private String status;
	/**
	 * Held as MyCall: every constructor and setCall cast the incoming Call, so any other Call
	 * subclass throws ClassCastException, while null passes through.
	 */
	private MyCall call;
	private CallOpParam callopparam;
	private String callButton;
	/**
	 * Starts false in every constructor.
	 */
	private boolean holdOn=false;
	private String confHold;
	private String contactName;
	private Label lblCall;
	private Image userImage;
	private ImageView userImageView;
	private Button btnUserCall;
	private Label lblCallInfo;
	private Label lblIncomingCallInfo;
	private Button btnIncomingAnswer;
	private Button btnIncomingDisonnect;
	
	/**
	 * The clip and its input stream are only stored here; nothing in this class opens, starts or
	 * closes them.
	 */
	private Clip clip;
	private AudioInputStream inputStream;
	
	public AudioInputStream getInputStream() {
		return inputStream;
	}
	public void setInputStream(AudioInputStream inputStream) {
		this.inputStream = inputStream;
	}
	public Clip getClip() {
		return clip;
	}
	public void setClip(Clip clip) {
		this.clip = clip;
	}
	public Button getBtnIncomingAnswer() {
		return btnIncomingAnswer;
	}
	public void setBtnIncomingAnswer(Button btnIncomingAnswer) {
		this.btnIncomingAnswer = btnIncomingAnswer;
	}
	public Button getBtnIncomingDisonnect() {
		return btnIncomingDisonnect;
	}
	public void setBtnIncomingDisonnect(Button btnIncomingDisonnect) {
		this.btnIncomingDisonnect = btnIncomingDisonnect;
	}
	public Label getLblIncomingCallInfo() {
		return lblIncomingCallInfo;
	}
	public void setLblIncomingCallInfo(Label lblIncomingCallInfo) {
		this.lblIncomingCallInfo = lblIncomingCallInfo;
	}
	public Label getLblCallInfo() {
		return lblCallInfo;
	}
	public void setLblCallInfo(Label lblCallInfo) {
		this.lblCallInfo = lblCallInfo;
	}
	public Button getBtnUserCall() {
		return btnUserCall;
	}
	public void setBtnUserCall(Button btnUserCall) {
		this.btnUserCall = btnUserCall;
	}
	public Label getLblCall() {
		return lblCall;
	}
	public void setLblCall(Label lblCall) {
		this.lblCall = lblCall;
	}
	public Image getUserImage() {
		return userImage;
	}
	public void setUserImage(Image userImage) {
		this.userImage = userImage;
	}
	public ImageView getUserImageView() {
		return userImageView;
	}
	public void setUserImageView(ImageView userImageView) {
		this.userImageView = userImageView;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getConfHold() {
		return confHold;
	}

	public void setConfHold(String confHold) {
		this.confHold = confHold;
	}

	public boolean isHoldOn() {
		return holdOn;
	}

	public void setHoldOn(boolean holdOn) {
		this.holdOn = holdOn;
	}

	public String getCallButton() {
		return callButton;
	}

	public void setCallButton(String callButton) {
		this.callButton = callButton;
	}

	/**
	 * Leaves callopparam, contactName, accountID and every UI field null.
	 */
	public CallBean(int callID, String phoneNumber, String status,Call call) {
		super();
		
		this.callID = callID;
		this.phoneNumber = phoneNumber;
		this.status = status;
		this.call = (MyCall) call;
	}
	
	/**
	 * Adds operation parameters and a contact name to the previous form; UI fields stay null.
	 */
	public CallBean(int callID, String status,Call call,CallOpParam callopparam,String contactName,String phoneNumber) {
		super();
		
		this.callID = callID;
		this.status = status;
		this.call = (MyCall) call;
		this.callopparam = callopparam;
		this.contactName = contactName;
		this.phoneNumber = phoneNumber;
	}
	/**
	 * Also attaches the call-info label, the only UI node any constructor sets.
	 */
	public CallBean(int callID, String status,Call call,CallOpParam callopparam,String contactName,String phoneNumber,Label lblCallInfo) {
		super();
		
		this.callID = callID;
		this.status = status;
		this.call = (MyCall) call;
		this.callopparam = callopparam;
		this.contactName = contactName;
		this.phoneNumber = phoneNumber;
		this.lblCallInfo = lblCallInfo;
	}

	/**
	 * Returned as the base Call type even though the field is a MyCall, so callers needing MyCall
	 * methods must cast back.
	 */
	public Call getCall() {
		return call;
	}
	public void setCall(Call call) {
		this.call = (MyCall) call;
	}
	public CallOpParam getCallopparam() {
		return callopparam;
	}
	public void setCallopparam(CallOpParam callopparam) {
		this.callopparam = callopparam;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}


	public CallBean(String phoneNumber) {
		super();
		this.phoneNumber = phoneNumber;
	}
	/**
	 * Only the id is set; phoneNumber, status and the call stay null.
	 */
	public CallBean(int callID) {
		super();
		this.callID = callID;
	}


	public CallBean(int callID, String phoneNumber) {
		super();
		this.callID = callID;
		this.phoneNumber = phoneNumber;
	}
	/**
	 * The only constructor that sets accountID.
	 */
	public CallBean(int callID, String phoneNumber, String accountID) {
		super();
		this.callID = callID;
		this.phoneNumber = phoneNumber;
		this.accountID = accountID;
	}
	/**
	 * Leaves callID at 0 and every reference null, so the bean must be filled through setters
	 * before use.
	 */
	public CallBean(){
		
		
	}
	
	public CallBean( String phoneNumber,
			String contactName) {
		super();
		
		this.phoneNumber = phoneNumber;
		this.contactName = contactName;
		
	}
	public CallBean( String phoneNumber,
			String contactName,String status) {
		super();
		
		this.phoneNumber = phoneNumber;
		this.contactName = contactName;
		this.status =status;
		
	}

	public int getCallID() {
		return callID;
	}
	public void setCallID(int callID) {
		this.callID = callID;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getAccountID() {
		return accountID;
	}
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

}
