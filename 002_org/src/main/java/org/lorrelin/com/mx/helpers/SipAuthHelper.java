/*
 * Drives a pjsua2 SIP client for the app's controllers. One worker registers an account and then
 * polls library events, while the other methods place, answer, hold, resume, transfer, conference,
 * hang up and record calls. Call state travels in a list of CallBean entries whose status string
 * (the name of a pjsip invite state or a media status) picks which entries each method acts on.
 * The methods write the call object, its parameters and a new status back into those entries. The
 * library app and account are static and shared by every instance, so runWorker must have created
 * or reused the account before makeCall or add build calls on it.
 */
package org.lorrelin.com.mx.helpers;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;

import org.lorrelin.com.mx.beans.CallBean;
import org.lorrelin.com.mx.beans.SipAccountBean;
import org.lorrelin.com.mx.controllers.HomeController;
import org.lorrelin.com.mx.controllers.LoginController;
import org.lorrelin.com.mx.controllers.MyAccount;
import org.lorrelin.com.mx.controllers.MyApp;
import org.lorrelin.com.mx.controllers.MyAppObserver;
import org.lorrelin.com.mx.controllers.MyCall;
import org.lorrelin.com.mx.controllers.MyObserver;
import org.lorrelin.com.mx.controllers.MyShutdownHook;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountMwiConfig;
import org.pjsip.pjsua2.AccountRegConfig;
import org.pjsip.pjsua2.AccountSipConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaRecorder;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.CallVidSetStreamParam;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.pjmedia_dir;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.pjsip.pjsua2.pjsua_call_vid_strm_op;
import org.pjsip.pjsua2.pjsua_vid_req_keyframe_method;

/**
 * Mixes static state (app, account, the last outgoing call's settings) shared by every instance
 * with per-instance call and recording state, so all instances use one registration but each keeps
 * its own recorder.
 */
public class SipAuthHelper {
	/**
	 * Attribute that holds the "MyApp" object
	 */
	public static MyApp app = new MyApp();

	/**
	 * Observer attribute
	 */
	private static MyAppObserver observer = new MyObserver();

	/**
	 * Perform the account registration
	 */
	public static MyAccount account = null;

	/**
	 * Account config
	 */
	public static AccountConfig accCfg = null;
	
	/**
	 * Sip account object that retreives the call credentials
	 */
	private static SipAccountBean accountBean = null;

	/**
	 * This attribute holds the MyCall object, that allows you to execute all controls of the call.
	 */
	private static MyCall mainCall;
	
	/**
	 * Last call created by add; it is overwritten for each dialed entry, and each bean keeps its
	 * own reference.
	 */
	private MyCall addedCall;
	
	/**
	 * Set true only by the blind-transfer branch of transfer and never reset in this class.
	 */
	private boolean isTransfer = false;

	private static boolean runOnce = false;

	/**
	 * Parameters of the call placed by makeCall; the same object is stored in the bean so hangUp,
	 * hold and unhold reuse it.
	 */
	private static CallOpParam makeCallParam;

	/**
	 * Parameters of the latest call made by add or answered by answer, replaced on each such call.
	 */
	private CallOpParam callParam;

	/**
	 * Setting object for makeCall, replaced on each outgoing call.
	 */
	private static CallSetting callSetting = null;

	/**
	 * Cached audio media of the first call, used to feed the recorder; record clears it when
	 * recording stops.
	 */
	private AudioMedia firstAudioMedia = null;

	private AudioMedia secondAudioMedia = null;

	private ArrayList<AudioMedia> audioMediaList;

	/**
	 * Audio media collected by conference and record; each replaces it with a new list, so its
	 * contents reflect only the most recent of those calls.
	 */
	private ArrayList<AudioMedia> audioMediaArrayList = new ArrayList<>();

	/**
	 * Info snapshot of the call being processed in conference's loop.
	 */
	private CallInfo firstCallInfo;

	private CallInfo secondCallInfo;

	/**
	 * Capture-device media that streams the local microphone into the recorder.
	 */
	private AudioMedia cap_med;

	/**
	 * Non-null while a recording is open: record creates it when null and deletes and nulls it on
	 * stop, and reRecord acts only when it is set.
	 */
	private AudioMediaRecorder recorder = null;
	int count = 0;

	/**
	 * SipAuthHelper class constructor
	 * 
	 * @param sipAccountBean   object that contains the login credentials.
	 */
	public SipAuthHelper(SipAccountBean sipAccountBean) {

		// Adding a shutdown hook to close the instance.

		Runtime.getRuntime().addShutdownHook(new MyShutdownHook(Thread.currentThread()));

		// The field is static, so each new instance replaces the bean for all instances; each
		// construction also adds another shutdown hook.
		accountBean = sipAccountBean;
	}

	
	
	/**
	 * Blocks in the event loop below and returns only after the thread is interrupted, so other
	 * methods reach the account through the static field while it runs.
	 */
	public MyAccount runWorker(SipAccountBean accountData) {

		System.out.println("inside worker");
		// The worker begins running

		try {

			// On init failure the error is passed to HomeController, the library is torn down and
			// the process exits with status -1.
			app.init(observer, ".", false);

		}

		catch (Exception ex) {

			System.out.println(ex);

			HomeController.stopApplication(ex);

			app.deinit();

			System.exit(-1);

		}

		// The account is configured only when the app has none; otherwise the first existing
		// account is reused, so a later call with different credentials keeps the old
		// registration.
		if (app.accList.size() == 0) {

			accCfg = new AccountConfig();

			accCfg.setIdUri("sip:" + accountData.getUserName() + "@sip.provider.example");


			System.out.print("************************"); // Registro
			System.out.print(accountData.getUserName());
			System.out.print(accountData.getRegistrar());
			System.out.print(accountData.getRealm());
			System.out.print(accountData.getAddress());
			System.out.print("************************");

			// Contact and Via rewriting, UDP keep-alive, SIP outbound and ICE are all switched
			// off, so the configured addresses are used as they stand.
			accCfg.getNatConfig().setContactRewriteUse(0);

			accCfg.getNatConfig().setUdpKaIntervalSec(0);

			accCfg.getNatConfig().setViaRewriteUse(0);

			accCfg.getNatConfig().setSipOutboundUse(0);

			accCfg.getNatConfig().setIceEnabled(false);

			// Enable auto transmit for outgoing video stream when call is
			// established
			accCfg.getVideoConfig().setAutoTransmitOutgoing(true);

			accCfg.getVideoConfig().setAutoShowIncoming(true);

			AccountSipConfig accountSipConfig = accCfg
					.getSipConfig();

			AccountMwiConfig accountMwiConfig = accCfg
					.getMwiConfig();

			accountMwiConfig.setEnabled(true);

			// Digest credentials come from the bean's realm, auth name and password.
			accountSipConfig.getAuthCreds()
					.add(new AuthCredInfo("Digest", accountData.getRealm(), accountData.getAuthName(), 0, accountData.getPassword()));

			// Outbound proxy over TLS, e.g. host h and port 5061 give sip:h:5061;transport=tls.
			accountSipConfig.getProxies().add("sip:" + accountData.getAddress() + ":" + accountData.getPort() + ";transport=tls");

			AccountRegConfig regConfig = accCfg
					.getRegConfig();

			regConfig.setRegistrarUri("sip:" + accountData.getRegistrar());

			regConfig.setFirstRetryIntervalSec(0);

			regConfig.setRetryIntervalSec(0);

			// The account is added to the app and then marked online.
			account = app.addAcc(accCfg);

			app.setOnline(account);

		} else {

			// Reuse the account that is already registered.

			account = (MyAccount) app.accList.get(0);

			// The config is taken from the reused account so accCfg keeps matching the active
			// account.
			accCfg = account.cfg;

		}

		// Keep processing library events until the thread is interrupted.

		while (true) {
			if (!Thread.currentThread().isInterrupted()) {

				// Events are handled for up to 10 ms per pass; with the 500 ms sleep below, the
				// library is polled about twice a second.
				MyApp.ep.libHandleEvents(10);

				try {

					// An interrupt during sleep throws and clears the thread's interrupt flag, so
					// the loop must break here rather than rely on the check above.
					Thread.currentThread().sleep(500);

				} catch (InterruptedException e) {

					LoginController.LOGGER.logp(Level.SEVERE,"Thread interrupted inside sipauthhelper","SipAuthHelper","");

					break;
				}

			}
			
			else{
				
				break;
			}
		}

		return account;

	}

	/**
	 * Dials only the first entry; an empty list throws before the try, because that entry is read
	 * outside it.
	 */
	public ArrayList<CallBean> makeCall(ArrayList<CallBean> listData){
		CallBean selectedData = listData.get(0);

		try{
			

			// pjsua2 requires threads it did not create to register before calling it, so every
			// public operation here repeats this check.
			if (!(MyApp.ep.libIsThreadRegistered()))

				MyApp.ep.libRegisterThread(

						Thread.currentThread().getName());

			mainCall = new MyCall(account);

			// The id is stored again after the call is placed, so the bean ends with the id the
			// placed call reports.
			selectedData.setCallID(mainCall.getId());

			 callSetting = new CallSetting();

			// Offers audio only; the SIP INFO keyframe method matters only if video is added later
			// by sendVideoRequest.
			callSetting.setVideoCount(0);

			callSetting.setAudioCount(1);

			callSetting.setReqKeyframeMethod(pjsua_vid_req_keyframe_method.PJSUA_VID_REQ_KEYFRAME_SIP_INFO
					.swigValue());

			 makeCallParam = new CallOpParam();

					makeCallParam.setOpt(callSetting);

			mainCall.makeCall("sip:" + selectedData.getPhoneNumber() + "@sip.provider.example",
					makeCallParam);
		}catch (Exception ex) {
			// On failure the shared HomeController list is emptied and returned instead of
			// listData.
			HomeController.callList.removeAll(HomeController.callList);
			return HomeController.callList;
		}

		selectedData.setCallID(mainCall.getId());
		selectedData.setCall(mainCall);
		selectedData.setCallopparam(makeCallParam);
		// Marked active right after dialing, before the far end answers; hold, unhold and record
		// filter entries on this string.
		selectedData.setStatus(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE.toString());
		listData.set(0, selectedData);

		return listData;
	}
	
	/**
	 * Mutes by setting the transmit level of the playback-device media to 0.0, or restores it with
	 * 1.0; returns the requested state even if the library call failed.
	 */
	public boolean mute(ArrayList<CallBean> listData, boolean btnMuteCheck){
		try{
			if (!(MyApp.ep.libIsThreadRegistered())) {
				MyApp.ep.libRegisterThread(Thread.currentThread().getName());
			}


			if(btnMuteCheck){
				MyApp.ep.audDevManager().getPlaybackDevMedia().adjustTxLevel(0.0f);
			}else{
				MyApp.ep.audDevManager().getPlaybackDevMedia().adjustTxLevel(1.0f);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return btnMuteCheck;
	}
	
	public ArrayList<CallBean> hangUp(ArrayList<CallBean> listData, boolean btnHangUpCheck){
		try {
		MyCall currentCall = null;
		if (!(MyApp.ep.libIsThreadRegistered())) {
					MyApp.ep.libRegisterThread(Thread.currentThread().getName());
				}
		if(listData.size() == 1){
			currentCall = (MyCall) listData.get(0).getCall();
			System.out.println("current call info "+currentCall+" more "+listData.get(0).getCallID());
				
				try {
					// A call already in the disconnected state is not hung up again.
					if (!(currentCall.getInfo().getState().equals(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED))) {
						currentCall.hangup(listData.get(0).getCallopparam());
					}
				} catch (Exception e) {
					LoginController.LOGGER.logp(Level.INFO,"siphelper","Error en nuevo try catch","siphelper");
					// When the library reports the session already terminated, the entry is
					// dropped from the list; other errors leave it in place.
					if(e.getMessage().contains("PJSIP_ESESSIONTERMINATED")){
						listData.remove(0);
					}
					e.printStackTrace();
				}
		}else if(listData.size() > 1){
			int i = 0;
			for (i = 0; i < listData.size(); i++) {
				// With several calls, hangs up entries whose status already names the disconnected
				// invite state, such as those marked by transfer.
				if(listData.get(i).getStatus().equals(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.toString())){
					MyCall lastCall = (MyCall) listData.get(i).getCall();
					lastCall.hangup(listData.get(i).getCallopparam());
				}
			}
			// The loop has no break, so i equals the list size here and lastIndex is the final
			// entry; e.g. with three entries index 2 is hung up only if its status is local hold,
			// then marked disconnected.
			if(i == listData.size()){
				int lastIndex = i-1;
				if (listData.get(lastIndex).getStatus().equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD.toString())) {
					MyCall lastCall = (MyCall) listData.get(lastIndex).getCall();
					lastCall.hangup(listData.get(lastIndex).getCallopparam());
					listData.get(lastIndex).setStatus(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.toString());
				}
				
			}
		}
		}catch (Exception e) {
			LoginController.LOGGER.logp(Level.INFO,"siphelper","Error end session","siphelper");
			e.printStackTrace();
		}
		return listData;
	}

	/**
	 * Dials every entry whose status is the NONE media status, i.e. rows added but not yet called;
	 * an exception stops dialing at that entry.
	 */
	public ArrayList<CallBean> add(ArrayList<CallBean> listData, boolean isRecording){
		MyCall currentCall = null;
		try {
			if (!(MyApp.ep.libIsThreadRegistered())) {
				MyApp.ep.libRegisterThread(Thread.currentThread().getName());
			}

			for (int i = 0; i < listData.size(); i++) {
				CallBean listItem = listData.get(i);
				if(listItem.getStatus().equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE.toString())){
					addedCall = new MyCall(account);

					CallSetting callSetting = new CallSetting();

					callSetting.setVideoCount(0);

					callSetting.setAudioCount(1);

					callParam = new CallOpParam();

					callParam.setOpt(callSetting);

					addedCall.makeCall("sip:"+listItem.getPhoneNumber()+"@sip.provider.example", callParam);
					// A one-second pause follows each dial before the next entry is processed.
					Thread.currentThread().sleep(1000);
					listItem.setCallID(addedCall.getId());
					listItem.setCallopparam(callParam);
					listItem.setStatus(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE.toString());
					listItem.setCall(addedCall);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(isRecording){
			// The log line reads entries 0 and 1, so this recording path expects at least two
			// entries.
			System.out.println("recorder called from add "+listData.size()+"   "+listData.get(0).getStatus()+"  "+listData.get(1).getStatus());
			record(listData,isRecording);
		}

		System.out.println("before return ");
		return listData;
	}
	
	/**
	 * Holds only entries whose status the caller already set to local hold, as conference does,
	 * pausing 500 ms after each.
	 */
	public void hold(ArrayList<CallBean> listData, boolean isRecording){
		try{
				if (!(MyApp.ep.libIsThreadRegistered())) {
					MyApp.ep.libRegisterThread(Thread.currentThread().getName());
				}
				if(listData.size() > 1){
					for (int i = 0; i < listData.size(); i++) {
						if (listData.get(i).getStatus().equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD.toString())) {
							listData.get(i).getCall().setHold(listData.get(i).getCallopparam());
							Thread.currentThread().sleep(500);
						}
					}
					if(isRecording){
						// Recording is refreshed so the recorder's sources match the new hold
						// state.
						record(listData,isRecording);
					}
				}else if(listData.size() == 1){
					// With one call, recording is refreshed only when that call was actually held.
					if(listData.get(0).getStatus().equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD.toString())){
						listData.get(0).getCall().setHold(listData.get(0).getCallopparam());
						Thread.currentThread().sleep(500);
						if(isRecording){
							record(listData,isRecording);
						}
					}
				}
		}catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Resumes entries marked active by setting flag 1 on their stored call setting and sending an
	 * update.
	 */
	public void unhold(ArrayList<CallBean> listData, boolean isRecording){

		try {
			if (!(MyApp.ep.libIsThreadRegistered())) {
				MyApp.ep.libRegisterThread(Thread.currentThread().getName());
			}
			if(listData.size() > 1){
				for (int i = 0; i < listData.size(); i++) {
					if (listData.get(i).getStatus().equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE.toString())) {
						// The flag is written into the bean's stored parameter object, so it stays
						// set for later uses of that object.
						listData.get(i).getCallopparam().getOpt().setFlag(1);


						Thread.sleep(400);
						listData.get(i).getCall().update(listData.get(i).getCallopparam());
						Thread.currentThread().sleep(800);
					}
				}
				if(isRecording){
					record(listData,isRecording);
				}
			}else if(listData.size() == 1){
				if(listData.get(0).getStatus().equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE.toString())){
					listData.get(0).getCallopparam().getOpt().setFlag(1);
					Thread.sleep(200);
					listData.get(0).getCall().update(listData.get(0).getCallopparam());
					Thread.sleep(800);
					if(isRecording){
						record(listData,isRecording);
					}
				}

			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The click value "transfer" selects attended transfer (two calls) or transfer of a chosen
	 * call (more than two); any other value blind-transfers a single call.
	 */
	public void transfer(ArrayList<CallBean> listData, String whichClick, String transferNumber, CallBean selectedFromDialog){
		try {
			if (!(MyApp.ep.libIsThreadRegistered())) {
				MyApp.ep.libRegisterThread(Thread.currentThread().getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!listData.isEmpty()) {
			try {
				if (whichClick.equals("transfer")) {
					if (listData != null && listData.size() == 2) {
						// The second call is re-invited with flag 1, then the first call is
						// transferred with Replaces onto it; both entries are marked disconnected
						// so hangUp's multi-call branch ends them, and HomeController is flagged.
						listData.get(0).getCall().getInfo().getMedia().get(0).setStatus(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE);
						listData.get(1).getCall().getInfo().getMedia().get(0).setStatus(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE);
						listData.get(1).getCallopparam().getOpt().setFlag(1);
						listData.get(1).getCall().reinvite(listData.get(1).getCallopparam());
						listData.get(0).getCall().xferReplaces(listData.get(1).getCall(), listData.get(1).getCallopparam());
						listData.get(0).setStatus(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.toString());
						listData.get(1).setStatus(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED.toString());
						HomeController.disconnect = true;
					} else if (listData != null && listData.size() > 2 && selectedFromDialog != null) {
						for (int i = 0; i < listData.size(); i++) {
							if (listData.get(i).getCallID() == selectedFromDialog.getCallID()) {
								listData.get(i).getCall().xfer("sip:" + transferNumber + "@sip.provider.example", listData.get(i).getCallopparam());
							}
						}
					}
				} else {

					isTransfer = true;
					// With two or more calls this branch transfers nothing.
					if (transferNumber != null && listData != null && listData.size() == 1) {
						listData.get(0).getCall().xfer("sip:" + transferNumber + "@sip.provider.example", listData.get(0).getCallopparam());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * True re-invites every call and cross-connects their audio; false marks every call held and
	 * delegates to hold.
	 */
	public void conference(ArrayList<CallBean> listData, CallBean selectedData, boolean isConference, boolean isRecording){
		try{
			if (!(MyApp.ep.libIsThreadRegistered())) {
				MyApp.ep.libRegisterThread(Thread.currentThread().getName());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		try{
			if(isConference){
				audioMediaArrayList = new ArrayList<>();
				for (int i = 0; i < listData.size(); i++){
					try{
						// The info is read before the re-invite, and its media list is used below
						// to find the audio indexes.
						firstCallInfo = listData.get(i).getCall().getInfo();
						listData.get(i).getCallopparam().getOpt().setFlag(1);
						Thread.sleep(400);
						// Every call is re-invited with the first entry's parameters, whose flag
						// was set to 1 on the first pass.
						listData.get(i).getCall().reinvite(listData.get(0).getCallopparam());
						listData.get(i).getCall().getInfo().getMedia().get(0).setStatus(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE);
						listData.get(i).setStatus(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE.toString());
						Thread.sleep(1000);

						CallMediaInfoVector media = firstCallInfo.getMedia();
						// Each audio media of the call is appended; the bridge below indexes this
						// list by call position, which lines up only when every call contributed
						// exactly one audio media.
						for(int j = 0; j < media.size(); j++){
							if(media.get(j).getType().equals(pjmedia_type.PJMEDIA_TYPE_AUDIO)){
								listData.get(i).getCall().getInfo().getMedia().get(j).setAudioConfSlot(1);
								Media currentMedia = listData.get(i).getCall().getMedia(j);
								audioMediaArrayList.add(AudioMedia.typecastFromMedia(currentMedia));
							}
						}
						Thread.sleep(1000);

					}catch (Exception e){
						e.printStackTrace();
					}
				}
				System.out.println("active call done for all list after audio media list is not 0  "+listData.size()+" audio media size "+audioMediaArrayList.size());
				if(audioMediaArrayList != null && audioMediaArrayList.size() > 0){
					try{
						// Connect every pair of calls in both directions
						for(int i =0; i < listData.size();i++){
							System.out.println("count "+i);
							// Example: three calls give pairs (0,1), (0,2) and (1,2), six
							// startTransmit calls 300 ms apart.
							for (int j = i+1; j < listData.size(); j++) {
								System.out.println("count1 "+j);
								audioMediaArrayList.get(i).startTransmit(audioMediaArrayList.get(j));
								Thread.sleep(300);
								audioMediaArrayList.get(j).startTransmit(audioMediaArrayList.get(i));
								Thread.sleep(300);
							}
						}
						if(isRecording){
							record(listData, isRecording);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				System.out.println("conference created check ports");

			}else{
				for (int i = 0; i < listData.size(); i++){
					// Every entry is marked local hold and labelled first, so hold then holds each
					// call.
					listData.get(i).setStatus(pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD.toString());
					listData.get(i).getLblCallInfo().setText("ON HOLD");
				}
				hold(listData, isRecording);
			}
		}catch (Exception E){
			E.printStackTrace();
		}
	}

	/**
	 * Creates a recorder on first use; then false tears it down, while true connects the
	 * microphone and active calls to it.
	 */
	public void record(ArrayList<CallBean> listData, boolean isRecord){
		try {

			// Recordings go under the user's home in Documents/Symphony/Recordings; mkdirs also
			// creates missing parent folders.
			File rootPath = new File(System.getProperty( "user.home" ) + File.separator + "Documents" + File.separator + "Symphony" + File.separator+"Recordings");
			System.out.println(rootPath.exists() + " testing" + rootPath.isDirectory());
			if (rootPath != null && rootPath.exists() && rootPath.isDirectory()) {
			}
			if(rootPath != null && !rootPath.exists()){
				rootPath.mkdirs();
			}

			if (!(MyApp.ep.libIsThreadRegistered())) {
				MyApp.ep.libRegisterThread(Thread.currentThread().getName());
			}
			System.out.println("is reocrder null "+recorder+"  "+isRecord);
			if (recorder == null){
				recorder = new AudioMediaRecorder();
				DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
				Calendar cal = Calendar.getInstance();
				// File name is a yyyy_MM_dd_HH_mm_ss timestamp, an underscore and the first
				// entry's number with * and # removed, e.g. number *72# gives suffix 72.
				String filePath = dateFormat.format(cal.getTime())+"_"+listData.get(0).getPhoneNumber();
				filePath = filePath.replace("*","");
				filePath = filePath.replace("#","");
				if (listData.size() == 1){
					recorder.createRecorder(rootPath.getAbsolutePath() + File.separator + filePath + ".wav");
				}else if(listData.size() > 1){
					// With several calls the first active entry's number names the file; if none
					// is active, no file is created.
					for (int i = 0; i < listData.size(); i++) {
						if (listData.get(i).getStatus().equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE.toString())) {
							String filePathHold = dateFormat.format(cal.getTime()) + "_" + listData.get(i).getPhoneNumber();
							recorder.createRecorder(rootPath.getAbsolutePath() + File.separator + filePathHold + ".wav");
							break;
						}
					}
				}

				// The microphone is streamed into the recorder so the local side is captured.
				cap_med = MyApp.ep.audDevManager().getCaptureDevMedia();
				cap_med.startTransmit(recorder);
				Thread.currentThread().sleep(1000);
				// A fresh list is made whenever a recorder is created, which restores it after a
				// previous stop left it null.
				audioMediaArrayList = new ArrayList<>();
				System.out.println("create recorder complete");
			}

			// Stopping disconnects and deletes the capture media and recorder and clears the
			// cached media, so the next record call starts a new file.
			if (!isRecord){
				System.out.println(cap_med+" inside "+recorder);
				if(cap_med != null){
					cap_med.stopTransmit(recorder);
					cap_med.delete();

				}
				if(recorder != null) {
					recorder.delete();
					Thread.sleep(500);
				}

				cap_med = null;
				recorder = null;
				firstAudioMedia = null;
				secondAudioMedia = null;
				if (audioMediaArrayList != null){
					audioMediaArrayList.remove(audioMediaArrayList);
					audioMediaArrayList = null;
					System.out.println("after delete ");
				}
			}else if(isRecord){
				// For a single call the microphone is reconnected and the call's first audio media
				// is cached once; it feeds the recorder only while the call is active, so a held
				// call's audio is left out.
				if(listData.size() == 1){
					if(cap_med == null){
						cap_med = MyApp.ep.audDevManager().getCaptureDevMedia();
					}
					Thread.sleep(100);

					cap_med.startTransmit(recorder);
					Thread.sleep(100);
					if(firstAudioMedia == null) {
						System.out.println("inside audiomedia0 null ");
						CallInfo callInfo0 = listData.get(0).getCall().getInfo();
						for (int i = 0; i < callInfo0.getMedia().size(); i++) {
							if (callInfo0.getMedia().get(i).getType().equals(pjmedia_type.PJMEDIA_TYPE_AUDIO)) {
								firstAudioMedia = AudioMedia.typecastFromMedia(listData.get(0).getCall().getMedia(i));
								audioMediaArrayList.add(firstAudioMedia);
								break;
							}
						}
						Thread.sleep(1000);
					}
					if (listData.get(0).getStatus().equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE.toString())) {
						System.out.println("inside size 1 active " + listData.size());
						firstAudioMedia.startTransmit(recorder);
						Thread.currentThread().sleep(500);
					}
				}
				else if(listData.size() > 1){
					// The list is rebuilt from every call's audio media, and entry i feeds the
					// recorder when call i is active, which assumes one audio media per call.
					audioMediaArrayList = new ArrayList<>();
					for (int i = 0; i < listData.size(); i++) {
						System.out.println(i + "  " + listData.get(i).getStatus() + listData.size());
						CallInfo callInfo0 = new CallInfo();
						callInfo0 = listData.get(i).getCall().getInfo();
						System.out.println("size arraylist "+audioMediaArrayList.size());
						System.out.println(callInfo0.getMedia().size()+" callInfo0.getMedia().size()  "+i+"  "+listData.get(i).getStatus());
						for (int j = 0; j < callInfo0.getMedia().size(); j++) {
							if (callInfo0.getMedia().get(j).getType().equals(pjmedia_type.PJMEDIA_TYPE_AUDIO)) {
								Media currentMedia = listData.get(i).getCall().getMedia(j);
								audioMediaArrayList.add(AudioMedia.typecastFromMedia(currentMedia));
								System.out.println("added audio media");
							}
						}
						System.out.println("size arraylist after "+audioMediaArrayList.size());
						if (listData.get(i).getStatus().equals(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE.toString())) {
							audioMediaArrayList.get(i).startTransmit(recorder);
							System.out.println("audio media is transmitting" + i);
							Thread.currentThread().sleep(500);

						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			if (recorder == null) {
				System.out.println("inside record null");
			}

		}
	}

	/**
	 * Answers only the first entry whose status is the incoming invite state and whose label reads
	 * "Active", and stops after that attempt even if it failed.
	 */
	public void answer(ArrayList<CallBean> listData){
		MyCall firstCall = null;

		try {
			if (!(MyApp.ep.libIsThreadRegistered())) {
				MyApp.ep.libRegisterThread(Thread.currentThread().getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

			for (CallBean callListItem : listData) {
System.out.println("state  inside answer "+callListItem.getStatus());
				if (callListItem.getStatus().equals(pjsip_inv_state.PJSIP_INV_STATE_INCOMING.toString()) && callListItem.getLblCallInfo().getText().equals("Active")){
					firstCall = (MyCall) callListItem.getCall();
					try {
						CallSetting callSetting = new CallSetting();
						callSetting.setVideoCount(0);
						callSetting.setAudioCount(1);
						callSetting.setReqKeyframeMethod(pjsua_vid_req_keyframe_method.PJSUA_VID_REQ_KEYFRAME_SIP_INFO
								.swigValue());
						callParam = new CallOpParam();
						callParam.setOpt(callSetting);
						// Answers with 200 OK and an audio-only setting.
						callParam.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
						firstCall.answer(callParam);

						callListItem.setStatus(pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE.toString());
						System.out.println("finish answer call");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
		}
	}

	/**
	 * Acts only when exactly one call exists, adding a two-way video stream at media index 1; a
	 * failure is printed and ignored.
	 */
	public void sendVideoRequest(ArrayList<CallBean> listData){
		try {
			if (!(MyApp.ep.libIsThreadRegistered())) {
				MyApp.ep.libRegisterThread(Thread.currentThread().getName());
			}
			if(listData.size() == 1){

					for(int i =0; i < listData.size();i++) {
						MyCall myCall = (MyCall)listData.get(i).getCall();

					pjsua_call_vid_strm_op streamOperation = pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_ADD;
					CallVidSetStreamParam callVidSetStreamParam = new CallVidSetStreamParam();
					callVidSetStreamParam.setDir(pjmedia_dir.PJMEDIA_DIR_ENCODING_DECODING);
					callVidSetStreamParam.setMedIdx(1);
					System.out.println("setting video done");
					try {
						myCall.vidSetStream(streamOperation, callVidSetStreamParam);
					} catch (Exception ex) {
						System.out.println(ex);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restarts the recorder's feed from the first call's first audio media; does nothing when no
	 * recorder is open or the call has no audio.
	 */
	public void reRecord(ArrayList<CallBean> listData){
		try{
			if (!(MyApp.ep.libIsThreadRegistered())) {
				MyApp.ep.libRegisterThread(Thread.currentThread().getName());
			}
			if(recorder != null){
				CallInfo callInfo0 = listData.get(0).getCall().getInfo();
				for (int i = 0; i < callInfo0.getMedia().size(); i++) {
					if (callInfo0.getMedia().get(i).getType().equals(pjmedia_type.PJMEDIA_TYPE_AUDIO)) {
						firstAudioMedia = AudioMedia.typecastFromMedia(listData.get(0).getCall().getMedia(i));
						firstAudioMedia.startTransmit(recorder);
						return;

					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
