/*
 * Drives a twelve-key phone keypad dialog that works in one of three modes, chosen by keypadFlag
 * before FXML loading calls initialize. In "DialDtmf" mode a key press sends its character as a
 * DTMF tone to a call in the shared HomeController.callList whose media status is active, and only
 * the first two entries are ever checked. In "AddDialPad" and "Transfer" modes key presses build
 * up a number in dialledNumber, which is mirrored into the text field, shortened by the delete
 * button and submitted by the add button. On submit the dialog closes and a background Task on
 * HomeController.exec either inserts a new CallBean as the second call and passes the list to
 * callService.add, or hands the number to callService.transfer. The digit handlers and the add
 * handler first register the current thread with the pjsua2 endpoint MyApp.ep before calling into
 * the library.
 */
package org.lorrelin.com.mx.controllers;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.media.AudioClip;
import javafx.stage.Stage;

import org.lorrelin.com.mx.beans.CallBean;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class DialDtmfController implements Initializable {

	/**
	 * The twelve keypad keys (0 to 9, star and hash). FXMLLoader injects each one by matching its
	 * fx:id to the field name, so renaming a field also means renaming the id in the FXML.
	 */
	@FXML
	private javafx.scene.control.Button btn0;
	@FXML
	private javafx.scene.control.Button btn1;
	@FXML
	private javafx.scene.control.Button btn2;
	@FXML
	private javafx.scene.control.Button btn3;
	@FXML
	private javafx.scene.control.Button btn4;
	@FXML
	private javafx.scene.control.Button btn5;
	@FXML
	private javafx.scene.control.Button btn6;
	@FXML
	private javafx.scene.control.Button btn7;
	@FXML
	private javafx.scene.control.Button btn8;
	@FXML
	private javafx.scene.control.Button btn9;
	@FXML
	private javafx.scene.control.Button btnasterik;
	@FXML
	private javafx.scene.control.Button btnhash;

	/**
	 * The add and delete buttons matter only in "AddDialPad" and "Transfer" modes. initialize
	 * hides and disables both of them in "DialDtmf" mode.
	 */
	@FXML
	private javafx.scene.control.Button btnAdd;
	@FXML
	private javafx.scene.control.Button btnDelete;
	/**
	 * The label is only shown or hidden and given a single space as its text. The entered number
	 * itself appears in txtPhoneNumberDialLittle.
	 */
	@FXML
	private Label lblDialledNumber;

	/**
	 * Each key and delete handler rewrites this field from dialledNumber. Its text, not
	 * dialledNumber, is what the add button submits and what getDialledNumber returns.
	 */
	@FXML
	private TextField txtPhoneNumberDialLittle;

	/**
	 * A leading slash resolves each sound path from the classpath root. getResource returns null
	 * when a file is not found.
	 */
	final URL resource0 = getClass().getResource("/sound/bt0.mp3");
	final URL resource1 = getClass().getResource("/sound/bt1.mp3");
	final URL resource2 = getClass().getResource("/sound/bt2.mp3");
	final URL resource3 = getClass().getResource("/sound/bt3.mp3");
	final URL resource4 = getClass().getResource("/sound/bt4.mp3");
	final URL resource5 = getClass().getResource("/sound/bt5.mp3");
	final URL resource6 = getClass().getResource("/sound/bt6.mp3");
	final URL resource7 = getClass().getResource("/sound/bt7.mp3");
	final URL resource8 = getClass().getResource("/sound/bt8.mp3");
	final URL resource9 = getClass().getResource("/sound/bt9.mp3");
	final URL resourcepound = getClass().getResource("/sound/btpound.mp3");
	final URL resourcestar = getClass().getResource("/sound/btstar.mp3");
	final URL resourcedel = getClass().getResource("/sound/delete2.aiff");
	/**
	 * Each key has one clip, built once per controller in the initializer blocks below and
	 * replayed on every press of that key.
	 */
	AudioClip clip0;
	AudioClip clip1;
	AudioClip clip2;
	AudioClip clip3;
	AudioClip clip4;
	AudioClip clip5;
	AudioClip clip6;
	AudioClip clip7;
	AudioClip clip8;
	AudioClip clip9;
	AudioClip clipPound;
	AudioClip clipStar;
	AudioClip clipDel;
	/**
	 * Holds the mode string compared in initialize and in every key handler. Only "DialDtmf",
	 * "AddDialPad" and "Transfer" lead to any action.
	 */
	private String keypadFlag;
	/**
	 * Holds the characters entered in "AddDialPad" or "Transfer" mode. It starts empty, each key
	 * appends one character and delete removes the last one. For example "12" becomes "120" after
	 * key 0 and then "12" again after delete.
	 */
	private String dialledNumber = new String();

	{
		// Instance initializers run in textual order after the URL field initializers above them,
		// so resource0 is already set here. A missing sound file leaves its URL null, and calling
		// toString on it throws NullPointerException, which makes constructing the controller
		// fail.
		clip0 = new AudioClip(resource0.toString());
	}

	{
		clip1 = new AudioClip(resource1.toString());
	}

	{
		clip2 = new AudioClip(resource2.toString());
	}

	{
		clip3 = new AudioClip(resource3.toString());
	}

	{
		clip4 = new AudioClip(resource4.toString());
	}

	{
		clip5 = new AudioClip(resource5.toString());
	}

	{
		clip6 = new AudioClip(resource6.toString());
	}

	{
		clip7 = new AudioClip(resource7.toString());
	}

	{
		clip8 = new AudioClip(resource8.toString());
	}

	{
		clip9 = new AudioClip(resource9.toString());
	}

	{
		clipPound = new AudioClip(resourcepound.toString());
	}

	{
		clipStar = new AudioClip(resourcestar.toString());
	}

	{
		// The delete sound is loaded the same way as the key sounds, from an AIFF file instead of
		// an MP3.
		clipDel = new AudioClip(resourcedel.toString());
	}

	public String getKeypadFlag() {
		return keypadFlag;
	}

	/**
	 * This must be called before FXMLLoader invokes initialize. initialize reads the flag straight
	 * away, and a null flag throws NullPointerException there.
	 */
	public void setKeypadFlag(String keypadFlag) {
		this.keypadFlag = keypadFlag;
	}

	/**
	 * This returns whatever the text field currently shows, not the dialledNumber field. The two
	 * match whenever the last change came from a key or the delete button. The method needs the
	 * FXML fields to be injected already.
	 */
	public String getDialledNumber() {
		return txtPhoneNumberDialLittle.getText();
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {

		if (keypadFlag.equals("DialDtmf")) {
			// The keypad sends DTMF tones to the active call
			btnDelete.setVisible(false);
			btnDelete.setDisable(true);
			btnAdd.setDisable(true);
			btnAdd.setVisible(false);
			lblDialledNumber.setVisible(false);
			lblDialledNumber.setDisable(true);
		} else if (keypadFlag.equals("AddDialPad")) {
			// The keypad collects a number to add as a new call
			btnDelete.setVisible(true);
			btnDelete.setDisable(false);
			// Add stays disabled until the first key press enables it, so an empty number cannot
			// be submitted straight after the dialog opens.
			btnAdd.setDisable(true);
			btnAdd.setVisible(true);
			lblDialledNumber.setText(" ");
			lblDialledNumber.setVisible(true);
			lblDialledNumber.setDisable(false);
		} else if (keypadFlag.equals("Transfer")) {
			// The keypad collects a number to transfer the call to
			btnDelete.setVisible(true);
			btnDelete.setDisable(false);
			btnAdd.setDisable(true);
			btnAdd.setVisible(true);
			lblDialledNumber.setText(" ");
			lblDialledNumber.setVisible(true);
			lblDialledNumber.setDisable(false);
		}

		btn8.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (keypadFlag.equals("DialDtmf")) {
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("8");
							}
						}
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("8");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("8");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("8");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Every key handler follows the same order: register the thread, play the key's clip, send
		// DTMF in "DialDtmf" mode, and append the character in the two number-entry modes. Only
		// the character and the clip change from key to key.
		btn0.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					// pjsua2 expects any thread that did not come from the library to be
					// registered before it makes library calls. Handlers run on the JavaFX
					// application thread, so this registers that thread on its first use and skips
					// registration on later presses.
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (clip0 != null)
						clip0.play();
					// A call counts as active only when its stored status string equals the
					// toString of PJSUA_CALL_MEDIA_ACTIVE. Statuses must therefore be stored as
					// that same string form, as the add handler does with PJSUA_CALL_MEDIA_NONE.
					if (keypadFlag.equals("DialDtmf")) {
						// With exactly one call, the tone goes to it only if that call is active.
						// Otherwise nothing is sent and nothing is printed. An empty list skips
						// both branches.
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("0");
							}
						}
						// With two or more calls, entry 0 is preferred, then entry 1. Entries
						// after index 1 are never checked. For example, statuses [NONE, ACTIVE,
						// ACTIVE] send "0" to entry 1, while [NONE, NONE, ACTIVE] print the
						// no-active-calls message.
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("0");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("0");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					// The whole text field is rewritten from dialledNumber instead of appending to
					// it. Both buttons are enabled because the number now holds at least one
					// character.
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("0");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}

				} catch (Exception e) {
					// Failures from thread registration or dialDtmf are printed here and the
					// handler returns. In "DialDtmf" mode the number-entry branch never runs
					// anyway.
					e.printStackTrace();
				}

			}
		});

		// The steps match the 0 key, with "1" as both the DTMF character and the appended
		// character.
		btn1.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (clip1 != null)
						clip1.play();
					if (keypadFlag.equals("DialDtmf")) {
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("1");
							}
						}
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("1");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("1");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("1");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The steps match the 0 key, with "2" as both the tone and the appended character.
		btn2.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (clip2 != null)
						clip2.play();

					if (keypadFlag.equals("DialDtmf")) {
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("2");
							}
						}
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("2");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("2");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("2");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		btn3.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (clip3 != null)
						clip3.play();
					if (keypadFlag.equals("DialDtmf")) {
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("3");
							}
						}
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("3");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("3");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("3");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The steps match the 0 key, with "4" as the character.
		btn4.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (clip4 != null)
						clip4.play();
					if (keypadFlag.equals("DialDtmf")) {
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("4");
							}
						}
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("4");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("4");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("4");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		btn5.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (clip5 != null)
						clip5.play();
					if (keypadFlag.equals("DialDtmf")) {
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("5");
							}
						}
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("5");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("5");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("5");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		btn6.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (clip6 != null)
						clip6.play();
					if (keypadFlag.equals("DialDtmf")) {
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("6");
							}
						}
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("6");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("6");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("6");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The steps match the 0 key, with "7" as the character.
		btn7.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (clip7 != null)
						clip7.play();
					if (keypadFlag.equals("DialDtmf")) {
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("7");
							}

						}
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("7");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("7");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("7");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// This handler plays clip8 and then sends or appends "8" by the same rules as the 0 key.
		btn8.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (clip8 != null)
						clip8.play();
					if (keypadFlag.equals("DialDtmf")) {
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("8");
							}
						}
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("8");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("8");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("8");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		btn9.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (clip9 != null)
						clip9.play();
					if (keypadFlag.equals("DialDtmf")) {
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("9");
							}
						}
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("9");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("9");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("9");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The hash key sends "#", one of the DTMF characters alongside the digits, and appends the
		// same character to the number.
		btnhash.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (clipPound != null)
						clipPound.play();
					if (keypadFlag.equals("DialDtmf")) {
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("#");
							}
						}
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("#");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("#");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("#");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The star key sends and appends "*" by the same rules as the digit keys.
		btnasterik.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					if (clipStar != null)
						clipStar.play();
					if (keypadFlag.equals("DialDtmf")) {
						if (HomeController.callList.size() == 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("*");
							}
						}
						if (HomeController.callList.size() > 1) {
							if (HomeController.callList.get(0).getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {
								HomeController.callList.get(0).getCall()
										.dialDtmf("*");

							} else if (HomeController.callList.get(1)
									.getStatus()
									.equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
											.toString())) {

								System.out.println(HomeController.callList
										.get(1).getCall());
								HomeController.callList.get(1).getCall()
										.dialDtmf("*");

							} else {
								System.out.println("no active calls for dialdtmf");
							}
						}
					}
					if (keypadFlag.equals("AddDialPad")
							|| keypadFlag.equals("Transfer")) {
						dialledNumber = dialledNumber.concat("*");
						txtPhoneNumberDialLittle.setText(dialledNumber);
						btnDelete.setDisable(false);
						btnAdd.setDisable(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The delete handler makes no pjsua2 call, so it skips thread registration.
		btnDelete.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				if (clipDel != null)
					clipDel.play();
				// This removes only the last character. For example "120" becomes "12", and the
				// text field is rewritten to match.
				if (dialledNumber != null && dialledNumber.length() > 0) {
					dialledNumber = dialledNumber.substring(0,
							dialledNumber.length() - 1);
					txtPhoneNumberDialLittle.setText(dialledNumber);
				}
				// When the number becomes empty, both buttons are disabled again. This holds even
				// when delete is pressed with nothing entered, since that path skips the removal
				// and only reaches this check.
				if (dialledNumber.length() == 0) {
					btnDelete.setDisable(true);
					btnAdd.setDisable(true);
				}
			}
		});

		// The number is read and the dialog closed before any call work starts. The call work
		// itself then runs on HomeController.exec so the JavaFX thread does not wait for it.
		btnAdd.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// The window is found through the add button's scene and is assumed to be a Stage.
				Stage window = (Stage) btnAdd.getScene().getWindow();

				// The text is read before close so the number is captured while the dialog still
				// exists. It is final so the anonymous Tasks below can capture it.
				final String DialledNumber = txtPhoneNumberDialLittle.getText();
				window.close();
				try {
					if (!MyApp.ep.libIsThreadRegistered())
						MyApp.ep.libRegisterThread(Thread.currentThread()
								.getName());
					// Text made of exactly one space is treated as no number and nothing is
					// submitted.
					if (keypadFlag.equals("AddDialPad")) {
						if (DialledNumber != null && !DialledNumber.equals(" ")) {
							// The call setup runs on HomeController.exec instead of the JavaFX
							// thread. Exceptions thrown inside call() are kept by the Task and
							// printed when it fails, not by the catch below.
							Task<Void> task = new Task<Void>() {
								@Override
								protected Void call() throws Exception {

									// The new call starts with the dialled number as its contact
									// name and a media status of NONE. It cannot receive DTMF
									// until something else sets its status to ACTIVE.
									CallBean bean = new CallBean(DialledNumber);
									bean.setContactName(DialledNumber);
									bean.setStatus(pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE
											.toString());
									// Inserting at index 1 puts the new call right after the
									// existing first call. It needs at least one entry already in
									// the list: an empty list throws IndexOutOfBoundsException
									// here, which fails the task.
									HomeController.callList.add(1, bean);
									// callService.add returns the list that replaces the static
									// reference shared with HomeController and with the key
									// handlers. It is also given the current recordOn setting.
									HomeController.callList = HomeController.callService
											.add(HomeController.callList,
													HomeController.recordOn);
									return null;

								}
							};

							// Task runs its failure handler on the JavaFX application thread, so
							// the stack trace is printed there.
							task.setOnFailed(failed -> task.getException().printStackTrace());
							// submit returns at once, so the next line calls updateAddUI without
							// waiting for the new bean to be inserted.
							HomeController.exec.submit(task);
							HomeController.hc.updateAddUI();
						}
					}
					if (keypadFlag.equals("Transfer")) {
						// A transfer is attempted only when the list holds at least one call. A
						// null or empty list skips submission silently.
						if (DialledNumber != null && !DialledNumber.equals(" ")
								&& HomeController.callList != null
								&& !HomeController.callList.isEmpty()) {
							Task<Void> task = new Task<Void>() {
								@Override
								protected Void call() throws Exception {
									// The whole shared list is passed along with the literal
									// "replace" and a null last argument. This handler itself
									// picks no particular call.
									HomeController.callService.transfer(HomeController.callList, "replace", DialledNumber, null);
									return null;
								}
							};

							HomeController.exec.submit(task);
						}
					}
				} catch (Exception e) {
					// This catch sees only failures on the JavaFX thread, such as thread
					// registration or task submission.
					e.printStackTrace();
				}

			}

		});

	}

}
