/*
 * Drives the main window after sign-in: it reads and saves per-user settings in the local H2
 * database and shows registration, call, chat and call-history state. It lets the user place,
 * answer, hold, transfer, conference, record and end calls. Handlers update CallBeans and labels
 * on the JavaFX thread, then queue library work on the single exec worker, which calls
 * CallControllerService in submission order. SIP and network callbacks arrive on other threads,
 * store state in fields and pass UI work to Platform.runLater. The static hc, callList and
 * callService are shared with other classes; chat and web requests run on their own workers.
 */
package org.lorrelin.com.mx.controllers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Slider;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorrelin.com.mx.beans.CallBean;
import org.lorrelin.com.mx.beans.CallHistoryBean;
import org.lorrelin.com.mx.beans.ContactsBean;
import org.lorrelin.com.mx.beans.LoginBean;
import org.lorrelin.com.mx.beans.MessageHistoryBean;
import org.lorrelin.com.mx.beans.SipAccountBean;
import org.lorrelin.com.mx.beans.SystemBean;
import org.lorrelin.com.mx.helpers.CallHistoryHelper;
import org.lorrelin.com.mx.helpers.SipAuthHelper;
import org.lorrelin.com.mx.helpers.XMPPAuthHelper;
import org.lorrelin.com.mx.helpers.XMPPChatHelper;
import org.lorrelin.com.mx.helpers.XMPPContactsHelper;
import org.lorrelin.com.mx.properties.ApplicationProperties;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
 * Home screen after sign-in: calls, contacts, chat and call history. Home.fxml names no
 * fx:controller: LoginController sets this object as its controller. Callbacks from the SIP
 * library and NetworkService arrive off the JavaFX thread and hand their UI work to it.
 */
public class HomeController implements Initializable {

	private static final String className = "HomeController";
	private static final String CHAT_DOMAIN = "@chatserver.example";
	/**
	 * CallBean statuses are set and compared as these enum texts. ACTIVE and LOCAL_HOLD mark
	 * running and held calls, INCOMING marks a ringing call and DISCONNECTED marks the call hangUp
	 * should end.
	 */
	private static final String ACTIVE = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE.toString();
	private static final String LOCAL_HOLD = pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD.toString();
	private static final String INCOMING = pjsip_inv_state.PJSIP_INV_STATE_INCOMING.toString();
	private static final String DISCONNECTED = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.toString();
	/* TASK_DESC rows of the settings and their first values */
	private static final String[] SETTINGS = { "microphone", "speakers", "volmicrophone", "volspeakers", "ringtone", "video", "autoreplay" };
	/**
	 * Lines up by index with SETTINGS: index 0 (microphone) starts as 'Default Capture' and index
	 * 6 (autoreplay) as '0', which is off. The empty volume defaults make bindLevel start the
	 * sliders at 100.
	 */
	private static final String[] DEFAULTS = { "Default Capture", "Default Speaker", "", "", "Default Speaker", "", "0" };
	/**
	 * Seeded with the start time in milliseconds and incremented once per message, so ids within a
	 * run differ. For example, seed 1700000000000 gives m1700000000001 first.
	 */
	private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

	/* The running home screen, its calls and the user's local database */
	public static HomeController hc;
	/**
	 * The current calls, read on the JavaFX thread and replaced on the exec worker with the lists
	 * makeCall and hangUp return. When Add is used, entry 0 is the call that was there first.
	 */
	public static ArrayList<CallBean> callList = new ArrayList<CallBean>();
	public static CallControllerService callService;
	/* One worker, so the library steps run in the order they were asked */
	public static ExecutorService exec = Executors.newSingleThreadExecutor(runnable -> {
		// Daemon threads, so a queued library step does not keep the JVM running at exit.
		Thread t = new Thread(runnable, "HomeCalls");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Chat sends get their own worker, so a slow XMPP send does not delay the call steps queued on
	 * exec.
	 */
	private static ExecutorService chatExec = Executors.newSingleThreadExecutor(runnable -> {
		Thread t = new Thread(runnable, "HomeChat");
		t.setDaemon(true);
		return t;
	});
	/**
	 * recordOn mirrors the record toggle and is passed to hold, unhold and conference so recording
	 * carries across them. disconnect is read after a two-call transfer to decide whether to hang
	 * up, and endCalls resets it.
	 */
	public static boolean recordOn = false;
	public static boolean disconnect = false;
	/**
	 * Created in initialize; salesforceUser uses its connection and returns null while it is still
	 * null.
	 */
	public static Statement st;
	public static ResultSet rs;
	/**
	 * startSalesforceAndUpdates reads updateAvailable; checkUpdates shows dmgPath when it is set.
	 */
	public static boolean updateAvailable = false;
	public static String dmgPath;
	public static List<ContactsBean> fullAndsearchContacts = new ArrayList<ContactsBean>();
	/**
	 * Cache for database(): the connection is reopened when it is closed or when the computed path
	 * differs from the one it was opened with.
	 */
	private static Connection cn;
	private static String cnPath;

	/* FXML nodes other classes use */
	@FXML
	public Button btnSend;
	@FXML
	public ListView<ContactsBean> lstDisplayBuddys;
	@FXML
	public Label lblIdUser;
	@FXML
	public Label lblPresence;
	@FXML
	public Slider micLevelSlider;
	@FXML
	public Slider volLevelSlider;
	@FXML
	public Label micValue;
	@FXML
	public Label volValue;

	/* FXML nodes of this view */
	@FXML
	Label lblUserName, lblUserNumber, lblRegState, lblVoiceMail, lblChatName, lblHistoryError;
	@FXML
	Label lblCallState, lblDuration, lblIncomingName, lblIncomingNumber;
	@FXML
	TextField txtDial, txtSearch, txtMessage;
	@FXML
	TabPane tabPane;
	@FXML
	Tab tabChat;
	@FXML
	ListView<MessageHistoryBean> lstMessages;
	@FXML
	ListView<CallHistoryBean> lstCallHistory;
	@FXML
	VBox callPane, callsBox, incomingPane;
	@FXML
	ToggleButton tglMute, tglHold, tglRecord;

	/* Selected contact */
	public String SelectedUserName = "";
	public String phoneNumber = "";
	public String presence = "";
	public ContactsBean SelectedUserContactBean;

	/* Saved settings and their TASK_DESC ids */
	public String microphone = "";
	public String speakers = "";
	public String volmicrophone = "";
	public String volspeakers = "";
	public String ringtone = "";
	public String video = "";
	public String autoreplayActive = "0";
	public int idUser;
	public int idtaskMicrophone;
	public int idtaskSpeakers;
	public int idtaskVolMicro;
	public int idtaskVolSpeakers;
	public int idtaskRingtone;
	public int idtaskVideo;
	public int idtaskSettingAutoreplay;
	/**
	 * A flag is true while its dialog is closed. The open methods clear it and the dialog's hide
	 * handler sets it again, so a second click does not open a second copy.
	 */
	public boolean bandCloseWinAud = true;
	public boolean bandCloseWinVid = true;
	public boolean bandCloseWinSalf = true;

	/* Registration and call state */
	public int registrationCode;
	/**
	 * Null until the first notifyRegState; updateRegUI shows null as still registering.
	 */
	public String registrationState;
	public boolean isRinging = false;
	public boolean videoRequestAccepted = false;
	/**
	 * Started at most once, by startSalesforceAndUpdates; per createPopUps' doc it calls that
	 * method every 10 minutes.
	 */
	public PopUp p = new PopUp();
	/* Correlation info of the latest call (infomycall) */
	public String infoCorrelation = "";

	private Stage stage;
	private LoginBean loginBean;
	private SipAccountBean accountBean;
	private int xmppResponseCode;
	XMPPConnection connection;
	private SystemBean systemBean;
	CallBean incomingBean;
	/**
	 * Ids of calls that reached the confirmed state. disconnect adds the SIP code and reason only
	 * for calls missing from this set, that is, calls that never connected.
	 */
	private Set<Integer> confirmedCalls = new HashSet<Integer>();
	/**
	 * Start of the first connected call in milliseconds, or 0 when none is connected; the clock in
	 * initialize shows time only while it is positive.
	 */
	private long callStart = 0;
	Stage videoStage;
	/**
	 * Set by notConnected. The next updateRegUI that finds no registration state clears it and
	 * asks for one re-registration.
	 */
	private boolean networkLost = false;

	public HomeController(Stage stage, LoginBean loginBean, SipAccountBean accountBean, int xmppResponseCode,
			int userId, XMPPConnection connection, SystemBean systemBean) {
		// Publishes this instance in the static hc before the FXML loads, so callbacks from other
		// classes reach it.
		hc = this;
		this.stage = stage;
		this.loginBean = loginBean;
		this.accountBean = accountBean;
		this.xmppResponseCode = xmppResponseCode;
		this.idUser = userId;
		this.connection = connection;
		this.systemBean = systemBean;
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		try {
			// st is created before loadSettings, which uses cn directly. On an SQL failure the
			// fields keep their defaults and the screen still loads, with both sliders at 100.
			st = database().createStatement();
			loadSettings();
		} catch (SQLException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "initialize", e.getMessage());
		}
		lblUserName.setText(accountBean.getDisplayName());
		lblUserNumber.setText(accountBean.getPhoneNumber());
		lblVoiceMail.setText("Voicemail: " + voiceMailCount());
		// Bound after loadSettings so the sliders start from the saved levels.
		bindLevel(micLevelSlider, micValue, volmicrophone, true);
		bindLevel(volLevelSlider, volValue, volspeakers, false);
		lstDisplayBuddys.getStylesheets().add(getClass().getResource(ApplicationProperties.CONTACTS_CSS).toExternalForm());
		lstDisplayBuddys.setCellFactory(list -> new ContactCell());
		lstDisplayBuddys.getSelectionModel().selectedItemProperty().addListener((o, old, bean) -> {
			if (bean != null) {
				selectContact(bean);
			}
		});
		lstMessages.setCellFactory(list -> new MessageCell());
		lstCallHistory.setCellFactory(list -> new HistoryCell());
		// Ticks once a second and formats the elapsed time as mm:ss; for example, 125 s after
		// callStart shows 02:05.
		Timeline clock = new Timeline(new KeyFrame(Duration.seconds(1), e -> {
			if (callStart > 0) {
				long s = (System.currentTimeMillis() - callStart) / 1000;
				lblDuration.setText(String.format("%02d:%02d", s / 60, s % 60));
			}
		}));
		clock.setCycleCount(Timeline.INDEFINITE);
		clock.play();

		// Stored in the static callService, which dial checks before placing a call. It is started
		// before NetworkService and the contacts helper.
		callService = new CallControllerService();
		callService.setUserLoginBean(loginBean);
		callService.setAccountBean(accountBean);
		callService.setOnFailed(e -> LoginController.LOGGER.logp(Level.SEVERE, className, "callService", String.valueOf(callService.getException())));
		callService.start();
		new NetworkService().start();
		if (XMPPContactsHelper.contacts == null) {
			new XMPPContactsHelper();
		}
		// Contacts and history load on a later JavaFX pulse, after initialize has returned and the
		// nodes are in place.
		Platform.runLater(() -> {
			loadContacts();
			loadHistory();
		});
		startSalesforceAndUpdates();
	}

	/* The user's local database, the file LoginController made */
	static synchronized Connection database() throws SQLException {
		// The path is rebuilt on every call, so a different user.home opens a new connection. The
		// method is synchronized because chat listeners and the JavaFX thread both call it.
		String path = symphonyFolder() + File.separator + "Database" + File.separator + "database";
		if (cn == null || cn.isClosed() || !path.equals(cnPath)) {
			cn = DriverManager.getConnection("jdbc:h2:" + path, "sa", "H2_DB_PASSWORD");
			cnPath = path;
		}
		return cn;
	}

	private static String symphonyFolder() {
		return System.getProperty("user.home") + File.separator + "Documents" + File.separator + "Symphony";
	}

	/* Makes sure each setting has its TASK_DESC row and the user's TASK_USER row, then reads them */
	private void loadSettings() throws SQLException {
		// For each of the seven SETTINGS names: find or create its TASK_DESC id, then read this
		// user's TASK_USER value, or insert the default when the user has no row yet. A stored
		// null reads as an empty string. A new user therefore ends with microphone 'Default
		// Capture' and autoreplay '0'.
		int[] taskIds = new int[SETTINGS.length];
		String[] values = new String[SETTINGS.length];
		for (int i = 0; i < SETTINGS.length; i++) {
			taskIds[i] = settingId(SETTINGS[i]);
			values[i] = DEFAULTS[i];
			try (PreparedStatement select = cn.prepareStatement("SELECT task_value FROM DATABASEH2.TASK_USER WHERE task_id=? AND idUser=?")) {
				select.setInt(1, taskIds[i]);
				select.setInt(2, idUser);
				ResultSet r = select.executeQuery();
				if (r.next()) {
					values[i] = r.getString(1) == null ? "" : r.getString(1);
				} else {
					try (PreparedStatement insert = cn.prepareStatement("INSERT INTO DATABASEH2.TASK_USER(task_id, idUser, task_value) VALUES(?, ?, ?)")) {
						insert.setInt(1, taskIds[i]);
						insert.setInt(2, idUser);
						insert.setString(3, DEFAULTS[i]);
						insert.executeUpdate();
					}
				}
			}
		}
		// These assignments follow the index order of SETTINGS; reordering that array means
		// changing them too.
		idtaskMicrophone = taskIds[0];
		idtaskSpeakers = taskIds[1];
		idtaskVolMicro = taskIds[2];
		idtaskVolSpeakers = taskIds[3];
		idtaskRingtone = taskIds[4];
		idtaskVideo = taskIds[5];
		idtaskSettingAutoreplay = taskIds[6];
		microphone = values[0];
		speakers = values[1];
		volmicrophone = values[2];
		volspeakers = values[3];
		ringtone = values[4];
		video = values[5];
		autoreplayActive = values[6];
	}

	/**
	 * Returns the TASK_DESC id for desc. When no row exists, it inserts one and returns the
	 * generated key from the first column of getGeneratedKeys.
	 */
	private int settingId(String desc) throws SQLException {
		try (PreparedStatement select = cn.prepareStatement("SELECT task_id FROM DATABASEH2.TASK_DESC WHERE task_desc=?")) {
			select.setString(1, desc);
			ResultSet r = select.executeQuery();
			if (r.next()) {
				return r.getInt(1);
			}
		}
		try (PreparedStatement insert = cn.prepareStatement("INSERT INTO DATABASEH2.TASK_DESC(task_desc) VALUES(?)", Statement.RETURN_GENERATED_KEYS)) {
			insert.setString(1, desc);
			insert.executeUpdate();
			ResultSet keys = insert.getGeneratedKeys();
			keys.next();
			return keys.getInt(1);
		}
	}

	/**
	 * Only updates an existing TASK_USER row, which loadSettings creates; with no matching row
	 * nothing changes. Errors are logged, not thrown.
	 */
	private void saveSetting(int taskId, String value) {
		try (PreparedStatement update = cn.prepareStatement("UPDATE DATABASEH2.TASK_USER SET task_value=? WHERE task_id=? AND idUser=?")) {
			update.setString(1, value);
			update.setInt(2, taskId);
			update.setInt(3, idUser);
			update.executeUpdate();
		} catch (SQLException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "saveSetting", e.getMessage());
		}
	}

	/* Volume sliders: 0..100, applied to the capture (mic) or playback device and saved */
	private void bindLevel(Slider slider, Label value, String saved, boolean mic) {
		// A missing or blank saved level starts the slider at 100; a saved '55.0' starts it at 55.
		slider.setValue(saved == null || saved.trim().isEmpty() ? 100 : Double.parseDouble(saved));
		value.setText(String.format("%d", (int) slider.getValue()));
		slider.valueProperty().addListener((o, old, now) -> {
			value.setText(String.format("%d", now.intValue()));
			// While the user drags, only the label follows. The level is applied once, when
			// dragging ends, by the second listener. Clicks and key presses, which are not drags,
			// apply at once.
			if (!slider.isValueChanging()) {
				applyLevel(mic, now.doubleValue());
			}
		});
		slider.valueChangingProperty().addListener((o, was, changing) -> {
			if (!changing) {
				applyLevel(mic, slider.getValue());
			}
		});
	}

	private void applyLevel(boolean mic, double level) {
		if (mic) {
			volmicrophone = String.valueOf(level);
			saveSetting(idtaskVolMicro, volmicrophone);
		} else {
			volspeakers = String.valueOf(level);
			saveSetting(idtaskVolSpeakers, volspeakers);
		}
		// The library call runs on exec, whose thread is registered with PJSIP first. The level is
		// scaled to 0..1, so slider 80 gives 0.8 on the capture or playback port.
		exec.submit(() -> {
			try {
				if (!MyApp.ep.libIsThreadRegistered()) {
					MyApp.ep.libRegisterThread(Thread.currentThread().getName());
				}
				if (mic) {
					MyApp.ep.audDevManager().getCaptureDevMedia().adjustTxLevel((float) (level / 100.0));
				} else {
					MyApp.ep.audDevManager().getPlaybackDevMedia().adjustRxLevel((float) (level / 100.0));
				}
			} catch (Exception e) {
				LoginController.LOGGER.logp(Level.WARNING, className, "applyLevel", e.getMessage());
			}
		});
	}

	/* Registration and network */

	public void notifyRegState(pjsip_status_code code, String reason, int expiration) {
		// Runs on a library thread. It stores the numeric SIP code and the enum's text, then
		// redraws on the JavaFX thread; a 403 answer, for example, shows 'Registration failed
		// (403)'.
		registrationCode = code.swigValue();
		registrationState = code.toString();
		LoginController.LOGGER.logp(Level.INFO, className, "notifyRegState", registrationCode + " " + reason + " " + expiration);
		Platform.runLater(this::updateRegUI);
	}

	public void updateRegUI() {
		// May be called from any thread; it re-posts itself onto the JavaFX thread.
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(this::updateRegUI);
			return;
		}
		if (registrationState == null) {
			lblRegState.setText("Registering...");
			// The flag is cleared before the request is queued, so one network loss triggers one
			// re-registration.
			if (networkLost) {
				networkLost = false;
				exec.submit(() -> SipAuthHelper.app.setRegistration());
			}
		} else if (registrationState.equals(pjsip_status_code.PJSIP_SC_OK.toString())) {
			lblRegState.setText("Registered");
			lblRegState.getStyleClass().setAll("label", "reg-ok");
		} else {
			lblRegState.setText("Registration failed (" + registrationCode + ")");
			lblRegState.getStyleClass().setAll("label", "reg-failed");
		}
	}

	public void notConnected() {
		// The flag is set on the calling thread for updateRegUI to read; the label change waits
		// for the JavaFX thread.
		networkLost = true;
		Platform.runLater(() -> {
			lblRegState.setText("No network connection");
			lblRegState.getStyleClass().setAll("label", "reg-failed");
		});
	}

	public void showNetworkDownMessage() {
		Platform.runLater(() -> new Alert(AlertType.WARNING, "There has been no network connection for 30 minutes. Please check your connection.").show());
	}

	/* Re-registers when the registration was lost */
	public void tryreconnect() {
		// Re-registers when no result has arrived yet or the last one was not 200 OK.
		if (registrationState == null || !registrationState.equals(pjsip_status_code.PJSIP_SC_OK.toString())) {
			exec.submit(() -> SipAuthHelper.app.setRegistration());
		}
	}

	public void libraryNotFound() {
		LoginController.LOGGER.logp(Level.SEVERE, className, "libraryNotFound", "pjsua2");
		showError("The phone library was not found: calls are not available.", false);
	}

	public static void stopApplication(Exception ex) {
		LoginController.LOGGER.logp(Level.SEVERE, className, "stopApplication", String.valueOf(ex));
		// Called off the JavaFX thread, it waits until the user closes the error; with no home
		// screen yet, it only logs.
		if (hc != null) {
			hc.showError("The phone library could not start (" + ex.getMessage() + "). The application will close.", true);
		}
	}

	/* Shows an error; with wait, a thread other than the JavaFX one waits until the user closed it */
	private void showError(String text, boolean wait) {
		// The alert is always shown through runLater. Only a caller off the JavaFX thread that
		// passes wait blocks on the latch, for at most two minutes.
		CountDownLatch closed = new CountDownLatch(1);
		Platform.runLater(() -> {
			new Alert(AlertType.ERROR, text).showAndWait();
			closed.countDown();
		});
		if (wait && !Platform.isFxApplicationThread()) {
			try {
				closed.await(2, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/* Calls */

	@FXML
	void dial(ActionEvent event) {
		// Places the typed text, trimmed, with no contact name, so the row shows the number.
		dial(txtDial.getText().trim(), null);
	}

	private void dial(String number, String name) {
		// Does nothing without a number or before initialize has created callService. Only the
		// first call goes through here; further calls use Add.
		if (number == null || number.isEmpty() || callService == null) {
			return;
		}
		if (!callList.isEmpty()) {
			lblCallState.setText("Use Add to place another call");
			return;
		}
		CallBean bean = new CallBean(number);
		bean.setContactName(name == null || name.isEmpty() ? number : name);
		bean.setLblCallInfo(new Label("Calling"));
		// The bean is listed and shown as Calling before the library is asked, so the row appears
		// at once.
		callList.add(bean);
		callStart = 0;
		lblDuration.setText("");
		lblCallState.setText("Calling " + bean.getContactName());
		refreshCalls();
		exec.submit(() -> {
			// makeCall returns the new list. An empty one means the call could not be placed, and
			// the screen is reset with 'Call failed'.
			callList = callService.makeCall(callList);
			if (callList.isEmpty()) {
				Platform.runLater(() -> endCalls("Call failed"));
			}
		});
	}

	public void notifyIncomingCall(MyCall call) {
		try {
			// Answers 180 Ringing at once on the library thread. If that fails, the failure is
			// logged and the call is still listed.
			CallOpParam ringing = new CallOpParam();
			ringing.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
			call.answer(ringing);
		} catch (Exception e) {
			LoginController.LOGGER.logp(Level.WARNING, className, "notifyIncomingCall", e.getMessage());
		}
		// Audio-only setting (one audio stream, no video), kept with the bean for the later
		// answer.
		CallSetting setting = new CallSetting();
		setting.setAudioCount(1);
		setting.setVideoCount(0);
		CallOpParam param = new CallOpParam();
		param.setOpt(setting);
		Platform.runLater(() -> {
			// The caller's name from the contacts when the call brings none
			String name = call.name;
			// Uses a contact's name when the call brings none, a 'sip:' text or only the number. A
			// caller named '5551234' with a contact for that number shows the contact's name.
			for (ContactsBean contact : fullAndsearchContacts) {
				if (contact.getContactPhoneNumber().equals(call.phoneNumber) && (name == null || name.isEmpty() || name.contains("sip:") || name.equals(call.phoneNumber))) {
					name = contact.getContactName();
				}
			}
			// A name still null or containing 'sip:' falls back to the phone number.
			CallBean bean = new CallBean(call.getId(), INCOMING, call, param, name == null || name.contains("sip:") ? call.phoneNumber : name, call.phoneNumber, new Label("Incoming"));
			callList.add(bean);
			ring(bean);
			showIncoming(bean);
			refreshCalls();
		});
	}

	public void infomycall(String correlationInfo) {
		infoCorrelation = correlationInfo;
	}

	/* A new call from a number whose earlier incoming call is gone replaces that entry */
	public void checkDuplicate(String phone) {
		Platform.runLater(() -> {
			for (CallBean bean : new ArrayList<CallBean>(callList)) {
				// Removes only ringing entries for this number whose library call is no longer
				// active, stopping their ringtone first. It loops over a copy because it removes
				// from callList.
				if (INCOMING.equals(bean.getStatus()) && phone != null && phone.equals(bean.getPhoneNumber()) && !bean.getCall().isActive()) {
					stopRinging(bean);
					callList.remove(bean);
				}
			}
		});
	}

	public void updateVoiceMessageCount(String count) {
		// The trimmed count is saved for this user and shown. voiceMailCount reads it at the next
		// start and gives '0' when nothing is stored.
		String value = count.trim();
		try (PreparedStatement update = database().prepareStatement("UPDATE DATABASEH2.USER SET voiceMailCount=? WHERE idUser=?")) {
			update.setString(1, value);
			update.setInt(2, idUser);
			update.executeUpdate();
		} catch (SQLException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "updateVoiceMessageCount", e.getMessage());
		}
		Platform.runLater(() -> lblVoiceMail.setText("Voicemail: " + value));
	}

	private String voiceMailCount() {
		try (PreparedStatement select = database().prepareStatement("SELECT voiceMailCount FROM DATABASEH2.USER WHERE idUser=?")) {
			select.setInt(1, idUser);
			ResultSet r = select.executeQuery();
			if (r.next() && r.getString(1) != null) {
				return r.getString(1);
			}
		} catch (SQLException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "voiceMailCount", e.getMessage());
		}
		return "0";
	}

	public void calling() {
		Platform.runLater(() -> lblCallState.setText("Calling..."));
	}

	public void incoming() {
		Platform.runLater(() -> {
			// Shows Ringing only while no call is connected and the incoming panel is hidden, so
			// an active call's state stays visible.
			if (callStart == 0 && !incomingPane.isVisible()) {
				lblCallState.setText("Ringing");
			}
		});
	}

	public void confirmed(MyCall call) {
		// Recorded at once on the library thread, so a disconnect that follows soon still sees the
		// call as confirmed.
		confirmedCalls.add(call.getId());
		Platform.runLater(() -> {
			CallBean bean = findBean(call);
			if (bean != null) {
				stopRinging(bean);
				bean.getLblCallInfo().setText("Active");
			}
			// Only the first connected call starts the clock; a later call keeps the original
			// start.
			if (callStart == 0) {
				callStart = System.currentTimeMillis();
			}
			lblCallState.setText("Connected");
			refreshCalls();
		});
	}

	public void disconnect(MyCall call) {
		String status = "Call ended";
		try {
			CallInfo ci = call.getInfo();
			// Calls that never connected show the last code and reason, for example 'Call ended:
			// 486 Busy Here'. A failure to read the info leaves plain 'Call ended'.
			if (!confirmedCalls.contains(call.getId())) {
				status = "Call ended: " + ci.getLastStatusCode().swigValue() + " " + ci.getLastReason();
			}
		} catch (Exception e) {
			LoginController.LOGGER.logp(Level.WARNING, className, "disconnect", e.getMessage());
		}
		confirmedCalls.remove(call.getId());
		String text = status;
		Platform.runLater(() -> {
			CallBean bean = findBean(call);
			if (bean != null) {
				stopRinging(bean);
				callList.remove(bean);
				// If the ended call was on the incoming panel, the panel moves to another ringing
				// call or hides.
				if (bean == incomingBean) {
					showIncoming(null);
				}
			}
			// When the last call is gone the whole call area is reset; otherwise only the state
			// text and rows change.
			if (callList.isEmpty()) {
				endCalls(text);
			} else {
				lblCallState.setText(text);
				refreshCalls();
			}
		});
	}

	/* Records a confirmed call when the general setting asks for it */
	public void autoRecord() {
		// Starts recording only when the autoreplay setting is '1' and recording is off, so
		// repeated confirmations start it once.
		if ("1".equals(autoreplayActive) && !recordOn) {
			recordOn = true;
			exec.submit(() -> callService.record(callList, true));
			Platform.runLater(() -> tglRecord.setSelected(true));
		}
	}

	public void startVideo(MyCall call) {
		Platform.runLater(() -> {
			// One video window at a time: a request while it shows does nothing. The window holds
			// only the number on black.
			if (videoStage != null && videoStage.isShowing()) {
				return;
			}
			Label label = new Label("Video " + (call.phoneNumber == null ? "" : call.phoneNumber));
			label.setTextFill(Color.WHITE);
			StackPane screen = new StackPane(label);
			screen.setStyle("-fx-background-color: black;");
			videoStage = new Stage();
			videoStage.setTitle("Video");
			videoStage.setScene(new Scene(screen, 320, 240));
			videoStage.show();
		});
	}

	public void videoRequestConfirmation(MyCall call) {
		Platform.runLater(() -> {
			Alert ask = new Alert(AlertType.CONFIRMATION, "Accept the video request?", ButtonType.YES, ButtonType.NO);
			// Closing the question without a choice counts as No.
			if (ask.showAndWait().orElse(ButtonType.NO) == ButtonType.YES) {
				videoRequestAccepted = true;
				exec.submit(() -> callService.sendVideoRequest(callList));
				startVideo(call);
			}
		});
	}

	/* After DialDtmfController added a call (its task runs before this one on exec) */
	public void updateAddUI() {
		// Queued on exec behind the add task, so the rows are redrawn only after the new call is
		// in callList; the redraw then goes back to the JavaFX thread.
		exec.submit(() -> Platform.runLater(this::refreshCalls));
	}

	@FXML
	void answerCall(ActionEvent event) {
		CallBean bean = incomingBean;
		if (bean == null) {
			return;
		}
		stopRinging(bean);
		// Every other active call is marked held in its bean at once, and held in the library on
		// exec before the answer, so the hold reaches the library first.
		boolean hold = false;
		for (CallBean other : callList) {
			if (other != bean && ACTIVE.equals(other.getStatus())) {
				other.setStatus(LOCAL_HOLD);
				other.getLblCallInfo().setText("ON HOLD");
				hold = true;
			}
		}
		bean.getLblCallInfo().setText("Active");
		showIncoming(null);
		refreshCalls();
		// Copied into an effectively final local so the lambda can use it.
		boolean holdOthers = hold;
		exec.submit(() -> {
			if (holdOthers) {
				callService.hold(callList, recordOn);
			}
			callService.answer(callList);
		});
	}

	@FXML
	void declineCall(ActionEvent event) {
		CallBean bean = incomingBean;
		if (bean == null) {
			return;
		}
		stopRinging(bean);
		showIncoming(null);
		exec.submit(() -> {
			try {
				if (!MyApp.ep.libIsThreadRegistered()) {
					MyApp.ep.libRegisterThread(Thread.currentThread().getName());
				}
				// Rejects with 486 Busy Here on exec. The entry stays in callList until the
				// library reports the disconnect.
				CallOpParam busy = new CallOpParam();
				busy.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
				bean.getCall().hangup(busy);
			} catch (Exception e) {
				LoginController.LOGGER.logp(Level.WARNING, className, "declineCall", e.getMessage());
			}
		});
	}

	@FXML
	void hangUpCall(ActionEvent event) {
		if (callList.isEmpty()) {
			return;
		}
		// With several calls, the active one (or else the latest) is marked DISCONNECTED before
		// hangUp runs; with one call nothing is marked.
		if (callList.size() > 1) {
			currentCall().setStatus(DISCONNECTED);
		}
		exec.submit(() -> {
			// hangUp returns the list to keep; the UI follows the library's disconnect reports.
			callList = callService.hangUp(callList, false);
		});
	}

	@FXML
	void muteCall(ActionEvent event) {
		// The toggle is read now on the JavaFX thread and passed in, because exec runs later.
		boolean mute = tglMute.isSelected();
		exec.submit(() -> callService.mute(callList, mute));
	}

	@FXML
	void holdCall(ActionEvent event) {
		// With no call the toggle is reset and nothing is sent.
		if (callList.isEmpty()) {
			tglHold.setSelected(false);
			return;
		}
		// Acts on the active call, or on the latest one when none is active.
		CallBean bean = currentCall();
		if (tglHold.isSelected()) {
			bean.setStatus(LOCAL_HOLD);
			bean.getLblCallInfo().setText("ON HOLD");
			exec.submit(() -> callService.hold(callList, recordOn));
		} else {
			bean.setStatus(ACTIVE);
			bean.getLblCallInfo().setText("Active");
			exec.submit(() -> callService.unhold(callList, recordOn));
		}
	}

	@FXML
	void openKeypad(ActionEvent event) {
		keypad("DialDtmf", false);
	}

	@FXML
	void addCall(ActionEvent event) {
		if (callList.isEmpty()) {
			return;
		}
		// Only the first call is put on hold, and only when it is active.
		CallBean first = callList.get(0);
		if (ACTIVE.equals(first.getStatus())) {
			first.setStatus(LOCAL_HOLD);
			first.getLblCallInfo().setText("ON HOLD");
			exec.submit(() -> callService.hold(callList, recordOn));
		}
		// With wait, keypad blocks here until the add dialog closes, so the check below is queued
		// after any task the dialog put on exec.
		keypad("AddDialPad", true);
		// Nothing added: the first call comes back
		exec.submit(() -> {
			if (callList.size() == 1 && LOCAL_HOLD.equals(callList.get(0).getStatus())) {
				callList.get(0).setStatus(ACTIVE);
				callService.unhold(callList, recordOn);
				Platform.runLater(() -> {
					callList.get(0).getLblCallInfo().setText("Active");
					refreshCalls();
				});
			}
		});
	}

	/* With two calls an attended transfer joins them; with one, the keypad asks for the number */
	@FXML
	void transferCall(ActionEvent event) {
		if (callList.size() == 2) {
			exec.submit(() -> {
				// Attended transfer joining the two calls. If disconnect is true afterwards, the
				// worker waits one second and then hangs up the remaining calls.
				callService.transfer(callList, "transfer", null, null);
				if (disconnect) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					callList = callService.hangUp(callList, false);
				}
			});
		} else if (callList.size() == 1) {
			keypad("Transfer", false);
		}
	}

	@FXML
	void conferenceCalls(ActionEvent event) {
		// Needs at least two calls. The labels change at once, and the join runs on exec with the
		// current recording flag.
		if (callList.size() < 2) {
			return;
		}
		for (CallBean bean : callList) {
			bean.getLblCallInfo().setText("Conference");
		}
		lblCallState.setText("Conference");
		exec.submit(() -> callService.conference(callList, null, true, recordOn));
	}

	@FXML
	void recordCall(ActionEvent event) {
		// recordOn changes at once, so hold and conference requests queued later keep recording;
		// the lambda gets a copy.
		recordOn = tglRecord.isSelected();
		boolean record = recordOn;
		exec.submit(() -> callService.record(callList, record));
	}

	@FXML
	void requestVideo(ActionEvent event) {
		exec.submit(() -> callService.sendVideoRequest(callList));
	}

	/**
	 * Loads the keypad view with a new controller whose flag ('DialDtmf', 'AddDialPad' or
	 * 'Transfer') tells it its purpose. With wait, the caller blocks until the dialog closes. If
	 * loading fails, the controller is returned with no window.
	 */
	private DialDtmfController keypad(String flag, boolean wait) {
		DialDtmfController controller = new DialDtmfController();
		controller.setKeypadFlag(flag);
		try {
			FXMLLoader loader = new FXMLLoader(getClass().getResource(ApplicationProperties.DIALDTMF_FXML_PATH));
			loader.setController(controller);
			Parent root = loader.load();
			Stage dialog = new Stage();
			dialog.initOwner(stage);
			// 'Transfer' gives the title Transfer, 'AddDialPad' gives Add call, and any other flag
			// gives Keypad.
			dialog.setTitle(flag.equals("Transfer") ? "Transfer" : flag.equals("AddDialPad") ? "Add call" : "Keypad");
			dialog.setScene(new Scene(root));
			if (wait) {
				dialog.showAndWait();
			} else {
				dialog.show();
			}
		} catch (IOException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "keypad", e.getMessage());
		}
		return controller;
	}

	/* The active call, else the latest one */
	private CallBean currentCall() {
		// Scans from the end, so with two active calls the later one wins. Callers check that the
		// list is not empty, since get would fail on it.
		for (int i = callList.size() - 1; i >= 0; i--) {
			if (ACTIVE.equals(callList.get(i).getStatus())) {
				return callList.get(i);
			}
		}
		return callList.get(callList.size() - 1);
	}

	private CallBean findBean(MyCall call) {
		for (CallBean bean : callList) {
			// Matches by object or by call id, so a bean holding another object for the same call
			// is still found.
			if (bean.getCall() == call || (bean.getCall() != null && bean.getCallID() == call.getId())) {
				return bean;
			}
		}
		return null;
	}

	private void showIncoming(CallBean bean) {
		// Given null, it picks the last ringing call not yet shown as Active, or hides the panel
		// when none is left.
		if (bean == null) {
			for (CallBean other : callList) {
				if (INCOMING.equals(other.getStatus()) && !"Active".equals(other.getLblCallInfo().getText())) {
					bean = other;
				}
			}
		}
		incomingBean = bean;
		incomingPane.setVisible(bean != null);
		incomingPane.setManaged(bean != null);
		if (bean != null) {
			lblIncomingName.setText(bean.getContactName());
			lblIncomingNumber.setText(bean.getPhoneNumber());
		}
	}

	/* One row a call: name or number and its state */
	private void refreshCalls() {
		// Rebuilds every row from callList; a bean without a label gets 'Active' or 'Calling' from
		// its status.
		callsBox.getChildren().clear();
		for (CallBean bean : callList) {
			if (bean.getLblCallInfo() == null) {
				bean.setLblCallInfo(new Label(ACTIVE.equals(bean.getStatus()) ? "Active" : "Calling"));
			}
			Label name = new Label(bean.getContactName() == null ? bean.getPhoneNumber() : bean.getContactName());
			HBox.setHgrow(name, Priority.ALWAYS);
			name.setMaxWidth(Double.MAX_VALUE);
			callsBox.getChildren().add(new HBox(6, name, bean.getLblCallInfo()));
		}
		// A call still ringing here shows in the incoming panel only
		boolean calls = callList.stream().anyMatch(bean -> !INCOMING.equals(bean.getStatus()) || "Active".equals(bean.getLblCallInfo().getText()));
		callPane.setVisible(calls);
		callPane.setManaged(calls);
	}

	/* The last call is gone: recording, mute and hold end with it */
	private void endCalls(String text) {
		// Recording stops through an empty list, and mute is undone in the library before the
		// toggles clear, because the toggle decides whether unmuting is needed.
		if (recordOn) {
			recordOn = false;
			exec.submit(() -> callService.record(new ArrayList<CallBean>(), false));
		}
		if (tglMute.isSelected()) {
			exec.submit(() -> callService.mute(callList, false));
		}
		tglMute.setSelected(false);
		tglHold.setSelected(false);
		tglRecord.setSelected(false);
		disconnect = false;
		callStart = 0;
		showIncoming(null);
		refreshCalls();
		lblCallState.setText(text);
		// The call area stays visible for two seconds with the final text, then hides and reloads
		// the history, unless a new call started meanwhile.
		callPane.setVisible(true);
		callPane.setManaged(true);
		if (videoStage != null) {
			videoStage.close();
		}
		Timeline later = new Timeline(new KeyFrame(Duration.seconds(2), e -> {
			if (callList.isEmpty()) {
				callPane.setVisible(false);
				callPane.setManaged(false);
				loadHistory();
			}
		}));
		later.play();
	}

	/* Rings /sound/Beep2.wav on the ringtone device saved in the settings */
	private void ring(CallBean bean) {
		try {
			// Uses the mixer whose name equals the saved ringtone device, the last one on a tie,
			// or the default clip when none matches. Any failure only logs, so the call is still
			// shown, without sound.
			AudioInputStream stream = AudioSystem.getAudioInputStream(getClass().getResource("/sound/Beep2.wav"));
			Clip clip = null;
			for (Mixer.Info info : AudioSystem.getMixerInfo()) {
				if (info.getName().equals(ringtone)) {
					clip = AudioSystem.getClip(info);
				}
			}
			if (clip == null) {
				clip = AudioSystem.getClip();
			}
			clip.open(stream);
			clip.loop(Clip.LOOP_CONTINUOUSLY);
			bean.setClip(clip);
			bean.setInputStream(stream);
		} catch (Exception e) {
			LoginController.LOGGER.logp(Level.WARNING, className, "ring", String.valueOf(e));
		}
	}

	private void stopRinging(CallBean bean) {
		// Clears clip and stream after closing them, so a second stop does nothing.
		if (bean.getClip() != null) {
			bean.getClip().stop();
			bean.getClip().close();
			bean.setClip(null);
		}
		if (bean.getInputStream() != null) {
			try {
				bean.getInputStream().close();
			} catch (IOException e) {
				LoginController.LOGGER.logp(Level.WARNING, className, "stopRinging", e.getMessage());
			}
			bean.setInputStream(null);
		}
	}

	/* Contacts, chat and history */

	private void loadContacts() {
		try {
			// A null result gives an empty list; an exception keeps the previous one. The list
			// view gets its own copy, so searches can replace its items without touching
			// fullAndsearchContacts.
			ArrayList<ContactsBean> contacts = ContactsController.getContactsList(loginBean, accountBean, systemBean);
			fullAndsearchContacts = contacts == null ? new ArrayList<ContactsBean>() : contacts;
		} catch (RuntimeException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "loadContacts", String.valueOf(e));
		}
		lstDisplayBuddys.setItems(FXCollections.observableArrayList(fullAndsearchContacts));
	}

	@FXML
	void searchContacts() {
		String text = txtSearch.getText().trim();
		// Empty text restores the full list; any other text is handed to XMPPContactsHelper's
		// search.
		if (text.isEmpty()) {
			lstDisplayBuddys.setItems(FXCollections.observableArrayList(fullAndsearchContacts));
			return;
		}
		try {
			XMPPContactsHelper.contacts.search(text);
		} catch (Exception e) {
			LoginController.LOGGER.logp(Level.WARNING, className, "searchContacts", String.valueOf(e));
		}
	}

	public void updateList() {
		lstDisplayBuddys.refresh();
	}

	private static boolean available(ContactsBean bean) {
		// Either presence text counts as online.
		return "Available".equals(bean.getIconStaus()) || "green-led".equals(bean.getIconStaus());
	}

	private void selectContact(ContactsBean bean) {
		SelectedUserContactBean = bean;
		SelectedUserName = bean.getContactName();
		phoneNumber = bean.getContactPhoneNumber();
		presence = bean.getIconStaus();
		lblIdUser.setText(phoneNumber);
		lblPresence.setText(available(bean) ? "Available" : "Offline");
		lblChatName.setText(SelectedUserName);
		// Clears the unread count on this row and on every full-list row with the same number.
		bean.setNewMessage(0);
		for (ContactsBean other : fullAndsearchContacts) {
			if (other.getContactPhoneNumber().equals(phoneNumber)) {
				other.setNewMessage(0);
			}
		}
		// loadConversation reads the number from lblIdUser, which is why the label is set before
		// this call.
		loadConversation();
		lstDisplayBuddys.refresh();
	}

	/* The conversation with the selected contact, marked read */
	private void loadConversation() {
		String number = lblIdUser.getText();
		ObservableList<MessageHistoryBean> items = FXCollections.observableArrayList();
		SimpleDateFormat time = new SimpleDateFormat("dd/MM HH:mm");
		// Reads this contact's messages in insertion order, then marks the unread ones as read.
		// field1 'file' marks an image whose Base64 file name is in field2.
		try (PreparedStatement select = database().prepareStatement("SELECT status, mensajes, hour, field1, field2 FROM DATABASEH2.MESSAGES WHERE idUser=? AND UserMessage=? ORDER BY idMessage");
				PreparedStatement read = database().prepareStatement("UPDATE DATABASEH2.MESSAGES SET read=1 WHERE idUser=? AND UserMessage=? AND read=0")) {
			select.setInt(1, idUser);
			select.setString(2, number);
			ResultSet r = select.executeQuery();
			while (r.next()) {
				items.add(new MessageHistoryBean(idUser, r.getString("mensajes"), 0, r.getString("status"), null,
						time.format(r.getTimestamp("hour")), false, "file".equals(r.getString("field1")), r.getString("field2")));
			}
			read.setInt(1, idUser);
			read.setString(2, number);
			read.executeUpdate();
		} catch (SQLException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "loadConversation", e.getMessage());
		}
		lstMessages.setItems(items);
		// Scrolls to the newest message; with no messages the index is -1.
		lstMessages.scrollTo(items.size() - 1);
	}

	@FXML
	void sendChat(ActionEvent event) {
		String text = txtMessage.getText() == null ? "" : txtMessage.getText().trim();
		String number = lblIdUser.getText();
		if (text.isEmpty() || number == null || number.isEmpty()) {
			return;
		}
		txtMessage.clear();
		// Stored as 'Enviando' before it is sent. The same id goes to sendMessage, and the sending
		// listener in xmppMessageReceiver sets 'Enviado' on the row whose field3 equals the
		// message thread.
		String id = storeMessage(idUser, newId(), number, "Enviando", text, 1, null, null);
		loadConversation();
		// The text travels Base64-encoded; received text is decoded with decodeBase64.
		chatExec.submit(() -> new XMPPAuthHelper().sendMessage(XMPPChatHelper.encodeBase64(text), number + CHAT_DOMAIN, id));
	}

	/* An image file: kept in Base64 under the user's Symphony/Files folder and sent as a file message */
	@FXML
	void sendFile(ActionEvent event) {
		String number = lblIdUser.getText();
		if (number == null || number.isEmpty()) {
			return;
		}
		FileChooser chooser = new FileChooser();
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Images", "*.png", "*.jpg", "*.jpeg", "*.gif"));
		File file = chooser.showOpenDialog(stage);
		if (file == null) {
			return;
		}
		try {
			// The whole file is read and encoded in memory. The encoded text is both saved as
			// <id>.b64 and sent, and the row stores the original file name with field1 'file'.
			String encoded = Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
			String id = newId();
			storeMessage(idUser, id, number, "Enviando", file.getName(), 1, "file", saveFile(id, encoded));
			loadConversation();
			chatExec.submit(() -> new XMPPAuthHelper().sendMessageFile(encoded, number + CHAT_DOMAIN, id));
		} catch (IOException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "sendFile", e.getMessage());
		}
	}

	private static String newId() {
		return "m" + ids.incrementAndGet();
	}

	private static String saveFile(String id, String encoded) throws IOException {
		// Creates the Files folder when it is missing and returns the bare file name, which
		// MessageCell resolves against the same folder.
		File folder = new File(symphonyFolder(), "Files");
		folder.mkdirs();
		Files.write(new File(folder, id + ".b64").toPath(), encoded.getBytes(StandardCharsets.US_ASCII));
		return id + ".b64";
	}

	/* Stores a message of the user with a contact; the id goes into field3, the thread it is sent with */
	private static String storeMessage(int user, String id, String number, String status, String text, int read, String field1, String field2) {
		// On an SQL error the error is logged and the id is still returned, so the send goes ahead
		// without a stored row.
		try (PreparedStatement insert = database().prepareStatement("INSERT INTO DATABASEH2.MESSAGES(idUser, UserMessage, status, mensajes, hour, read, field1, field2, field3) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			insert.setInt(1, user);
			insert.setString(2, number);
			insert.setString(3, status);
			insert.setString(4, text);
			insert.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			insert.setInt(6, read);
			insert.setString(7, field1);
			insert.setString(8, field2);
			insert.setString(9, id);
			insert.executeUpdate();
		} catch (SQLException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "storeMessage", e.getMessage());
		}
		return id;
	}

	/* Listens for chats after the chat login: stores what arrives and marks what leaves as sent */
	public static void xmppMessageReceiver(XMPPConnection connection, int userId) {
		// Each outgoing Message that has a thread turns the matching 'Enviando' row into
		// 'Enviado'. When a row changed, the open conversation is redrawn.
		connection.addPacketSendingListener(packet -> {
			String thread = ((Message) packet).getThread();
			if (thread != null) {
				try (PreparedStatement update = database().prepareStatement("UPDATE DATABASEH2.MESSAGES SET status='Enviado' WHERE field3=? AND status='Enviando'")) {
					update.setString(1, thread);
					if (update.executeUpdate() > 0 && hc != null) {
						Platform.runLater(() -> hc.showChat(null));
					}
				} catch (SQLException e) {
					LoginController.LOGGER.logp(Level.SEVERE, className, "xmppMessageReceiver", e.getMessage());
				}
			}
		}, new PacketTypeFilter(Message.class));
		connection.getChatManager().addChatListener((chat, createdLocally) -> chat.addMessageListener((c, message) -> {
			// Skips messages without a body and error messages.
			if (message.getBody() == null || message.getType() == Message.Type.error) {
				return;
			}
			// The sender's number is the part of the participant before '@'; for example,
			// '5551234@chat' gives '5551234'.
			String number = c.getParticipant().split("@")[0];
			String id = newId();
			try {
				// A 'file' property marks an image whose body is already Base64 and is saved
				// unchanged; plain text is decoded. Both are stored unread.
				if (message.getProperty("file") != null) {
					storeMessage(userId, id, number, "Recibido", "image", 0, "file", saveFile(id, message.getBody()));
				} else {
					storeMessage(userId, id, number, "Recibido", XMPPChatHelper.decodeBase64(message.getBody()), 0, null, null);
				}
			} catch (IOException e) {
				LoginController.LOGGER.logp(Level.SEVERE, className, "xmppMessageReceiver", e.getMessage());
			}
			if (hc != null) {
				Platform.runLater(() -> hc.showChat(number));
			}
		}));
	}

	/* Shows a new message in its open conversation, or counts it on the sender's row */
	private void showChat(String number) {
		// null, meaning a status change, or the open contact's number reloads the open
		// conversation. Any other number raises that contact's unread count by one on the rows of
		// both lists, then re-sorts the shown list.
		if (number == null || number.equals(lblIdUser.getText())) {
			if (!lblIdUser.getText().isEmpty()) {
				loadConversation();
			}
			return;
		}
		// A set, so a bean present in both lists is counted only once.
		Set<ContactsBean> rows = new HashSet<ContactsBean>(fullAndsearchContacts);
		rows.addAll(lstDisplayBuddys.getItems());
		for (ContactsBean bean : rows) {
			if (number.equals(bean.getContactPhoneNumber())) {
				bean.setNewMessage(bean.getNewMessage() + 1);
			}
		}
		FXCollections.sort(lstDisplayBuddys.getItems(), ContactsBean.iconComparator);
		lstDisplayBuddys.refresh();
	}

	@FXML
	void refreshHistory(ActionEvent event) {
		loadHistory();
	}

	private void loadHistory() {
		// Fetches on a daemon thread. A null result leaves the shown history and the error label
		// unchanged.
		Task<ArrayList<CallHistoryBean>> task = new Task<ArrayList<CallHistoryBean>>() {
			@Override
			protected ArrayList<CallHistoryBean> call() {
				return new CallHistoryHelper().getUserCallHistoryList(loginBean, systemBean);
			}
		};
		task.setOnSucceeded(e -> {
			if (task.getValue() != null) {
				lblHistoryError.setVisible(false);
				lstCallHistory.setItems(FXCollections.observableArrayList(task.getValue()));
			}
		});
		Thread worker = new Thread(task, "CallHistory");
		worker.setDaemon(true);
		worker.start();
	}

	public void loadErrorCallHistory() {
		Platform.runLater(() -> {
			lblHistoryError.setText("The call history could not be loaded");
			lblHistoryError.setVisible(true);
		});
	}

	/* A contact row: presence, name, number, new messages, call and chat buttons */
	private class ContactCell extends ListCell<ContactsBean> {
		{
			// as wide as the list: long rows shorten their text instead of scrolling sideways
			setPrefWidth(0);
		}

		@Override
		protected void updateItem(ContactsBean item, boolean empty) {
			super.updateItem(item, empty);
			setText(null);
			if (empty || item == null) {
				setGraphic(null);
				return;
			}
			// The buttons are made once per contact and kept on the bean, so later redraws reuse
			// them; their handlers capture this item.
			if (item.getCall() == null) {
				Button call = new Button("Call");
				call.setOnAction(e -> dial(item.getContactPhoneNumber(), item.getContactName()));
				Button chat = new Button("Chat");
				chat.setOnAction(e -> {
					lstDisplayBuddys.getSelectionModel().select(item);
					selectContact(item);
					tabPane.getSelectionModel().select(tabChat);
				});
				call.setMinWidth(Button.USE_PREF_SIZE);
				chat.setMinWidth(Button.USE_PREF_SIZE);
				item.setCall(call);
				item.setChat(chat);
			}
			// Unread messages show in parentheses with another style, for example 'Name (3)'.
			Label name = new Label(item.getContactName() + (item.getNewMessage() > 0 ? " (" + item.getNewMessage() + ")" : ""));
			name.getStyleClass().add(item.getNewMessage() > 0 ? "contact-new" : "contact-name");
			Label number = new Label(item.getContactPhoneNumber() + "  " + (available(item) ? "Available" : "Offline"));
			VBox text = new VBox(name, number);
			text.setMinWidth(0);
			HBox.setHgrow(text, Priority.ALWAYS);
			HBox row = new HBox(6, new Circle(5, available(item) ? Color.LIMEGREEN : Color.GRAY), text, item.getCall(), item.getChat());
			row.setAlignment(Pos.CENTER_LEFT);
			setGraphic(row);
		}
	}

	/* A chat row: received on the left, sent on the right with its status; images through decodeImageBase64 */
	private class MessageCell extends ListCell<MessageHistoryBean> {
		{
			// as wide as the list: long rows shorten their text instead of scrolling sideways
			setPrefWidth(0);
		}

		@Override
		protected void updateItem(MessageHistoryBean item, boolean empty) {
			super.updateItem(item, empty);
			setText(null);
			if (empty || item == null) {
				setGraphic(null);
				return;
			}
			// Every status other than 'Recibido' counts as sent, and sent rows show on the right
			// with their status.
			boolean mine = !"Recibido".equals(item.getStatus());
			VBox box = new VBox(2);
			if (item.isonlyImgflag()) {
				String encoded = "";
				try {
					// An unreadable file leaves the text empty, and the empty text is still passed
					// to decodeImageBase64.
					encoded = new String(Files.readAllBytes(new File(new File(symphonyFolder(), "Files"), item.getField2()).toPath()), StandardCharsets.US_ASCII);
				} catch (IOException e) {
					LoginController.LOGGER.logp(Level.WARNING, className, "MessageCell", e.getMessage());
				}
				ImageView image = XMPPChatHelper.decodeImageBase64(encoded);
				image.setPreserveRatio(true);
				image.setFitWidth(140);
				box.getChildren().add(image);
			} else {
				Label text = new Label(item.getMessage());
				text.setWrapText(true);
				text.setMaxWidth(200);
				box.getChildren().add(text);
			}
			box.getChildren().add(new Label(item.getdate() + (mine ? "  " + item.getStatus() : "")));
			box.getStyleClass().add(mine ? "message-sent" : "message-received");
			HBox row = new HBox(box);
			row.setAlignment(mine ? Pos.CENTER_RIGHT : Pos.CENTER_LEFT);
			setGraphic(row);
		}
	}

	/* A call history row with its type and a button that calls back */
	private class HistoryCell extends ListCell<CallHistoryBean> {
		{
			// as wide as the list: long rows shorten their text instead of scrolling sideways
			setPrefWidth(0);
		}

		@Override
		protected void updateItem(CallHistoryBean item, boolean empty) {
			super.updateItem(item, empty);
			setText(null);
			if (empty || item == null) {
				setGraphic(null);
				return;
			}
			// 'P' means placed, 'R' means received and any other code means missed. The type also
			// picks the style class, for example history-missed.
			String type = "P".equals(item.getTypeOfCall()) ? "Placed" : "R".equals(item.getTypeOfCall()) ? "Received" : "Missed";
			Label name = new Label(item.getContactName());
			Label info = new Label(type + "  " + item.getContactPhoneNumber() + "  " + new SimpleDateFormat("dd/MM HH:mm").format(item.getDateTimeOfCall()));
			info.getStyleClass().add("history-" + type.toLowerCase());
			VBox text = new VBox(name, info);
			text.setMinWidth(0);
			HBox.setHgrow(text, Priority.ALWAYS);
			Button call = new Button("Call");
			call.setMinWidth(Button.USE_PREF_SIZE);
			call.setOnAction(e -> dial(item.getContactPhoneNumber(), item.getContactName()));
			HBox row = new HBox(6, text, call);
			row.setAlignment(Pos.CENTER_LEFT);
			setGraphic(row);
		}
	}

	// Settings, Salesforce, popups and updates

	/* Call logging and popups need a Salesforce sign-in: activateButtonsSF turns them on */
	private boolean salesforceOn = false;
	/* The update notice, shown once */
	private Alert updateNotice;
	/* Popups shown so far, to stack them in the screen's lower right corner */
	private int popUpCount = 0;
	/* The requests to the provider's web services, off the JavaFX thread and the calls' worker */
	private static final ExecutorService webExec = Executors.newCachedThreadPool(runnable -> {
		// A cached pool, so slow requests run side by side and idle threads are reused; being
		// daemons, they do not hold the JVM at exit.
		Thread t = new Thread(runnable, "HomeWeb");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Run by initialize: shows the update notice when the check at sign-in found a newer version,
	 * and turns Salesforce on (with its popups) when the user signed in to it before.
	 */
	void startSalesforceAndUpdates() {
		// The update notice and the popups start only here, after initialize has created st and
		// the settings.
		if (updateAvailable) {
			checkUpdates();
		}
		if (salesforceUser() != null) {
			activateButtonsSF();
			// Guarded by isAlive, so a running PopUp is not started again.
			if (!p.isAlive()) {
				p.start();
			}
		}
	}

	@FXML
	public void openAudioSettings(ActionEvent event) {
		// The dialog sets bandCloseWinAud back when it closes, so only one is open at a time
		if (bandCloseWinAud) {
			bandCloseWinAud = false;
			// If the dialog cannot load, showDialog runs the close action at once, so the flag
			// does not stay false.
			showDialog(new FXMLLoader(getClass().getResource(ApplicationProperties.AUDIO_FXML_PATH)),
					"Audio Settings", false, () -> bandCloseWinAud = true);
		}
	}

	@FXML
	public void openVideoSettings(ActionEvent event) {
		if (bandCloseWinVid) {
			bandCloseWinVid = false;
			showDialog(new FXMLLoader(getClass().getResource(ApplicationProperties.VIDEO_FXML_PATH)),
					"Video Settings", false, () -> bandCloseWinVid = true);
		}
	}

	@FXML
	public void openGeneralSettings(ActionEvent event) {
		// Modal: the home screen waits until it is closed
		showDialog(new FXMLLoader(getClass().getResource(ApplicationProperties.GENERAL_FXML_PATH)),
				"General Settings", true, null);
	}

	@FXML
	public void openSDesk(ActionEvent event) {
		// SDeskController needs the settings read (Settings) before its view loads; the home screen
		// waits meanwhile
		Stage wait = showDialog(new FXMLLoader(getClass().getResource(ApplicationProperties.TIMER_FXML_PATH)),
				"Call forwarding", true, null);
		SDeskController sDeskController = new SDeskController(loginBean.getUserName());
		// A modal wait dialog shows while Settings runs on webExec. Then, on the JavaFX thread,
		// the wait dialog closes and the forwarding view opens with the controller made above; if
		// that view fails to load, an error alert shows instead.
		webExec.submit(() -> {
			try {
				SDeskController.Settings();
			} catch (Exception e) {
				LoginController.LOGGER.logp(Level.SEVERE, className, "openSDesk", String.valueOf(e));
			}
			Platform.runLater(() -> {
				if (wait != null) {
					wait.close();
				}
				FXMLLoader loader = new FXMLLoader(getClass().getResource(ApplicationProperties.SDESK_FXML_PATH));
				loader.setController(sDeskController);
				if (showDialog(loader, "Call forwarding", true, null) == null) {
					new Alert(AlertType.ERROR,
							"The call-forwarding settings could not be read. Please try again later.").show();
				}
			});
		});
	}

	@FXML
	public void openSalesforce(ActionEvent event) {
		if (bandCloseWinSalf) {
			bandCloseWinSalf = false;
			Stage salesforceStage = new Stage();
			// The sign-in until the user has signed in to Salesforce, then the signed-in view; both
			// controllers load their own view
			if (salesforceUser() == null) {
				new SalesforceController();
				SalesforceController.stage = salesforceStage;
				salesforceStage.setScene(SalesforceController.scene);
			} else {
				new LogedSalesforceController();
				salesforceStage.setScene(LogedSalesforceController.scene);
			}
			// If the controller produced no scene, the flag is reset and nothing opens.
			if (salesforceStage.getScene() == null) {
				bandCloseWinSalf = true;
				return;
			}
			salesforceStage.setTitle("Salesforce");
			salesforceStage.setResizable(false);
			// However the window is hidden, the flag is reset and the next click can open it
			// again.
			salesforceStage.setOnHidden(e -> bandCloseWinSalf = true);
			salesforceStage.show();
		}
	}

	/**
	 * Loads a dialog and shows it over the home screen; onClose runs when it closes, or at once if it
	 * cannot load. Returns its stage, or null.
	 */
	private Stage showDialog(FXMLLoader loader, String title, boolean modal, Runnable onClose) {
		try {
			Parent root = loader.load();
			Stage dialog = new Stage();
			// Owned by the home window when there is one; with modal set, it blocks input to that
			// owner only (WINDOW_MODAL).
			if (stage != null) {
				dialog.initOwner(stage);
			}
			if (modal) {
				dialog.initModality(Modality.WINDOW_MODAL);
			}
			dialog.setTitle(title);
			dialog.setResizable(false);
			dialog.setScene(new Scene(root));
			if (onClose != null) {
				dialog.setOnHidden(e -> onClose.run());
			}
			dialog.show();
			return dialog;
		} catch (IOException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "showDialog " + title, String.valueOf(e));
			if (onClose != null) {
				onClose.run();
			}
			return null;
		}
	}

	/** After a Salesforce sign-in: confirmed calls are logged to it and its popups are shown. */
	public void activateButtonsSF() {
		// Only sets the flag that Embedded and createPopUps check first.
		salesforceOn = true;
	}

	/** The integration folder the settings service returned at sign-in. */
	public String getFolder() {
		return loginBean.getFolder();
	}

	/** The integration description the settings service returned at sign-in. */
	public String getDescription() {
		return loginBean.getDescription();
	}

	/** Encodes a value for a URL query. */
	public String urlencode(String value) {
		try {
			// Spaces become '+' and reserved characters are percent-encoded; 'a b&c' gives
			// 'a+b%26c'.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * The Salesforce user the user last signed in with: its Salesforce id and user name, or null when
	 * the user never signed in to Salesforce.
	 */
	private String[] salesforceUser() {
		// Uses st's connection, so it returns null until initialize has created st.
		if (st == null) {
			return null;
		}
		try (PreparedStatement select = st.getConnection().prepareStatement(
				"SELECT USERNAMELOG, field3 FROM DATABASEH2.USER WHERE field4=? ORDER BY LASTCONNECTED DESC LIMIT 1")) {
			// Takes the most recently connected USER row whose field4 is '2' and returns its
			// field3 and USERNAMELOG, in that order.
			select.setString(1, "2");
			ResultSet found = select.executeQuery();
			if (found.next()) {
				return new String[] { found.getString("field3"), found.getString("USERNAMELOG") };
			}
		} catch (SQLException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "salesforceUser", String.valueOf(e));
		}
		return null;
	}

	/** Sends one request to the Salesforce integration; returns the answer's body on 200, else null. */
	private String integrationRequest(String query) {
		try {
			// The sign-in folder becomes part of the path, and the query is appended as given, so
			// callers encode its values. This is a POST with no body; any status other than 200,
			// or any I/O error, gives null.
			HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/integrations2/"
					+ getFolder() + "/httpreq.php?" + query).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString("API_USER:API_PASSWORD".getBytes()));
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LoginController.LOGGER.logp(Level.WARNING, className, "integrationRequest", "HTTP " + connection.getResponseCode());
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "integrationRequest", String.valueOf(e));
			return null;
		}
	}

	/**
	 * A call was confirmed ("R" placed, "I" received): logs it, with its correlation info, to the
	 * Salesforce integration when the user is signed in to it. Called from the SIP thread.
	 */
	public void Embedded(String type) {
		// Returns at once while the flag is off. The correlation text is copied now, on the SIP
		// thread, so a later infomycall does not change what this request sends.
		if (!salesforceOn) {
			return;
		}
		String correlation = infoCorrelation == null ? "" : infoCorrelation;
		webExec.submit(() -> {
			String[] salesforceUser = salesforceUser();
			if (salesforceUser != null) {
				// Request 19 carries the stored id, this user's name, the type and the
				// correlation; a placed call sends type=R.
				integrationRequest("request=19&userId=" + urlencode(salesforceUser[0]) + "&BSuser="
						+ urlencode(loginBean.getUserName()) + "&type=" + type + "&extTrackingId=" + urlencode(correlation));
			}
		});
	}

	/**
	 * Asks the Salesforce integration for the calls still to document and the scheduled calls, and
	 * shows a popup for each. Runs on the JavaFX thread (PopUp, every 10 minutes).
	 */
	public void createPopUps() {
		if (!salesforceOn) {
			return;
		}
		webExec.submit(() -> {
			String[] salesforceUser = salesforceUser();
			String body = salesforceUser == null ? null : integrationRequest("request=20&userId=" + urlencode(salesforceUser[0])
					+ "&BSuser=" + urlencode(loginBean.getUserName()));
			// Parsing starts at the first '{', so leading text in the answer is skipped. No
			// answer, or no '{', means no popups.
			if (body == null || body.indexOf("{") < 0) {
				return;
			}
			try {
				JSONArray calls = new JSONObject(body.substring(body.indexOf("{"))).getJSONArray("response");
				for (int i = 0; i < calls.length(); i++) {
					JSONObject call = calls.getJSONObject(i);
					PopUpController popUpController = new PopUpController(call.getString("tel"), call.getString("startTime"),
							call.getString("extTrackingId"), call.getString("callType"), call.getString("duration"),
							call.getString("agenda"), call.getString("startTimeProgrammed"), call.getString("telProgrammed"));
					// agenda '1' marks a scheduled call, which gets the scheduled-call view and
					// style.
					boolean scheduled = call.getString("agenda").equals("1");
					// Each popup is built on the JavaFX thread.
					Platform.runLater(() -> showPopUp(popUpController, scheduled));
				}
			} catch (JSONException e) {
				LoginController.LOGGER.logp(Level.SEVERE, className, "createPopUps", String.valueOf(e));
			}
		});
	}

	private void showPopUp(PopUpController popUpController, boolean scheduled) {
		FXMLLoader loader = new FXMLLoader(getClass().getResource(scheduled
				? ApplicationProperties.PROGRAMEDCALL_FXML_PATH
				: ApplicationProperties.UNDOCUMENTEDCALL_FXML_PATH));
		loader.setController(popUpController);
		try {
			Scene scene = new Scene(loader.load());
			scene.getStylesheets().add(getClass().getResource(scheduled
					? ApplicationProperties.CALL_NOW_CSS_PATH
					: ApplicationProperties.POPUP_CSS_PATH).toExternalForm());
			Stage popUp = new Stage();
			popUp.setTitle(scheduled ? "Scheduled call" : "Call to document");
			popUp.setScene(scene);
			popUp.setAlwaysOnTop(true);
			Rectangle2D screen = Screen.getPrimary().getVisualBounds();
			// Popups sit 320 px from the right edge and climb 30 px each, wrapping every ten. The
			// 12th popup, with count 11, is 30 px above the first.
			popUp.setX(screen.getMaxX() - 320);
			popUp.setY(screen.getMaxY() - 200 - 30 * (popUpCount++ % 10));
			popUp.show();
		} catch (IOException e) {
			LoginController.LOGGER.logp(Level.SEVERE, className, "showPopUp", String.valueOf(e));
		}
	}

	/** Tells the user a newer version is there, and where its file was saved. */
	public void checkUpdates() {
		// Re-posts itself to the JavaFX thread when needed. Once built, the notice stays set, so
		// later calls return at once.
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(this::checkUpdates);
			return;
		}
		if (updateNotice != null) {
			return;
		}
		updateNotice = new Alert(AlertType.INFORMATION);
		updateNotice.setTitle(ApplicationProperties.LOGIN_DIALOG_TITLE);
		updateNotice.setHeaderText("A newer version of this program is available.");
		// Without a saved path, it says the file could not be downloaded yet.
		updateNotice.setContentText(dmgPath != null ? "It was saved to " + dmgPath : "It could not be downloaded yet.");
		if (stage != null) {
			updateNotice.initOwner(stage);
		}
		updateNotice.show();
	}

}
