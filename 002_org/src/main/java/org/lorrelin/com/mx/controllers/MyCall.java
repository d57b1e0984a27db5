/*
 * Call subclass that passes pjsua2 call events to the UI. onCallState reports each state to
 * MyApp.observer and drives HomeController through the early, incoming, calling, confirmed and
 * disconnected states. onCallMediaState links audio streams to the sound devices and decides when
 * to start video or ask about it. onCallTsxState logs transaction status. MyApp.observer and
 * HomeController.hc must be set before any call event arrives.
 */
package org.lorrelin.com.mx.controllers;

import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_role_e;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua2;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class MyCall extends Call {
	/* Call status */
	int count=0;
	/**
	 * Never reset, so once video has started, later media updates for this call do not start it
	 * again.
	 */
	int videoStartCount=0;
	boolean foundDevice = false;

	/**
	 * Set when the call is confirmed: "R" when this side placed the call (UAC role), "I"
	 * otherwise; passed to HomeController.hc.Embedded.
	 */
	public String type;
	public String name;
	public String phoneNumber;
	
	public VideoWindow incomingVideoWindow = null;
	public VideoWindow outgoingVideoWindow = null;
	/* Constructor */
	public MyCall(MyAccount account, int call_id) {

			super(account, call_id);
	}

	public MyCall(MyAccount acc) {

		super(acc);
	}
	
	
	/**
	 * Also keeps a display name and number for the UI.
	 */
	public MyCall(MyAccount acc,int call_id,String name,String number) {

		super(acc,call_id);
		this.name=name;
		this.phoneNumber=number;
	}
	/* Notification on call state change */
	@Override
	public void onCallState(OnCallStateParam prm) {
		try {
			CallInfo ci = getInfo();
			// The observer is told first, for every state, including states that are not handled
			// below.
			MyApp.observer.notifyCallState(this);
			
			if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY || ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
				System.out.println("code===="+ci.getLastStatusCode().swigValue());
				System.out.println("Reason===="+ci.getLastReason());
				/* Extract the correlation info header from the raw SIP message */
				String str=prm.getE().getBody().getTsxState().getSrc().getRdata().getWholeMsg();
				// Example: "...Info: abc\n def\nContent-Type..." splits to "abc\n def" after trim,
				// then the line below joins the folded lines into "abcdef"; if the header is
				// absent, index 1 is out of range and the catch is taken.
				str=str.split("Content-Length")[0];
				str=str.split("X-BroadWorks-Correlation-Info: ")[1].split("Content-Type")[0].trim();
				str=str.replaceAll("\n ", "");
				
				HomeController.hc.infomycall(str);

			}
			
			
			if(ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)
			{
				// Clears the video flag, so the next call starts with video not yet accepted.
				HomeController.hc.videoRequestAccepted = false;

				HomeController.hc.disconnect(this);
				
				if(ci.getLastStatusCode().equals(pjsip_status_code.PJSIP_SC_BUSY_HERE)){
				}
				
			}

			if(ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING)
			{
			}
			if(ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING)
			{
				 HomeController.hc.calling();
			}
			if(ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED)
			{
				HomeController.hc.confirmed(this);
				HomeController.hc.autoRecord();
				
				if(ci.getRole()==pjsip_role_e.PJSIP_ROLE_UAC)
				{
					type="R";
					HomeController.hc.Embedded(type);

				}
				else
				{
					type="I";
					HomeController.hc.Embedded(type);
				}

				
				
			}
			
			// Same states as the first check, handled after the header has been extracted.
			if (ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY || ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
				HomeController.hc.incoming();
			}
			
			
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void onCallMediaState(OnCallMediaStateParam prm) {

		CallInfo ci;
		try {
			ci = getInfo();
			System.out.println("callinfo state " + ci.getState() + ci.getStateText() + ci.getSetting());
			// isRinging ends up true only when the last status is 180 Ringing.
			HomeController.hc.isRinging = false;
			if (getInfo().getLastStatusCode().equals(pjsip_status_code.PJSIP_SC_RINGING)) {
				HomeController.hc.isRinging = true;
			}
			System.out.println(getInfo().getLastStatusCode());

		} catch (Exception e) {
			// If the call info cannot be read, no media is connected and the observer is not
			// notified.
			return;
		}
		System.out.println("call id inside media " + getId());
		HomeController.hc.tryreconnect();
		// For audio, capture feeds the call and the call feeds playback so both directions flow; a
		// failure on one stream is printed.
		CallMediaInfoVector cmiv = ci.getMedia();
		for (int i = 0; i < cmiv.size(); i++) {
			CallMediaInfo cmi = cmiv.get(i);
			if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) {
				System.out.println("inside media " + cmi.getStatus());
				AudioMedia aud_med = AudioMedia.typecastFromMedia(getMedia(i));
				// connect ports
				try {
					MyApp.ep.audDevManager().getCaptureDevMedia().startTransmit(aud_med);
					aud_med.startTransmit(MyApp.ep.audDevManager().getPlaybackDevMedia());

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			else if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO) {
				System.out.println("video123 "+HomeController.hc.videoRequestAccepted+"  "+count+" rem  "+ci.getRemVideoCount());
				System.out.println("inside callinfo" + cmi.getStatus() + "   and  " + cmi.getVideoIncomingWindowId());

				// Video is handled only while the user has not yet accepted a video request.
				if(!HomeController.hc.videoRequestAccepted)
				{
					// With no remote video, active media with an incoming window starts video at
					// once; otherwise, no media and no window asks the user to confirm.
					if (ci.getRemVideoCount() == 0) {
						if (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE && cmi.getVideoIncomingWindowId() != pjsua2.INVALID_ID) {
							  HomeController.hc.startVideo(this);
						}
						
					}else {
						if (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE && cmi.getVideoIncomingWindowId() == pjsua2.INVALID_ID) {
							HomeController.hc.videoRequestConfirmation(this);
						} else if (cmi.getStatus() != pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE && cmi.getVideoIncomingWindowId() != pjsua2.INVALID_ID) {
							/* Start video only on the first such update */
							videoStartCount++;
							if (videoStartCount == 1) {

								HomeController.hc.startVideo(this);

							}

						}
					}
				}
			}
		}
		// Runs after the media loop and is skipped only when getInfo failed above.
		MyApp.observer.notifyCallMediaState(this);
	}

	@Override
	public void onCallTsxState(OnCallTsxStateParam prm) {
		// Base handling runs first; the rest only logs the transaction's status code and text.
		super.onCallTsxState(prm);
		System.out.println("status code "+prm.getE().getBody().getTsxState().getTsx().getStatusCode());
		System.out.println("status text "+prm.getE().getBody().getTsxState().getTsx().getStatusText());
	}
	
}
