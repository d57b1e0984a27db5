/*
 * Sets up and runs a single pjsua2 SIP endpoint shared through a static field. The static block
 * loads the native library and creates that endpoint. init then creates the library, reads an
 * optional JSON config, overrides logging and user-agent settings, initializes the library, opens
 * a TLS transport, ranks codecs and starts the library. addAcc, setOnline and makeCall act on
 * accounts once init has run. deinit destroys the endpoint and nulls it, so no method may use ep
 * afterwards.
 */
package org.pjsip.pjsua2.app;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;

import org.lorrelin.com.mx.controllers.MyAccount;
import org.lorrelin.com.mx.controllers.MyAccountConfig;
import org.lorrelin.com.mx.controllers.MyCall;
import org.lorrelin.com.mx.controllers.MyLogWriter;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.ContainerNode;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.JsonDocument;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.MediaFormatVideo;
import org.pjsip.pjsua2.PresenceStatus;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.VidCodecParam;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_buddy_status;

class MyApp {
	static {
		System.loadLibrary("pjsua2");
		System.out.println("Library loaded");
		ep = new Endpoint();
	}
	public static Endpoint ep;
	public static MyAppObserver observer;

	/**
	 * Raw list holding the MyAccount objects that addAcc created successfully.
	 */
	public ArrayList accList;
	/**
	 * Holds MyAccountConfig entries read by loadConfig and written back by saveConfig.
	 */
	private ArrayList accCfgs;
	private EpConfig epConfig;
	private TransportConfig sipTpConfig;
	private String appDir;
	private MyLogWriter logWriter;
	private final String configName = "pjsua2.json";
	/**
	 * Used only when no config file exists; otherwise the port comes from the file's SipTransport
	 * node.
	 */
	private final int SIP_PORT = 5061;
	private final int LOG_LEVEL = 4;
	private JFrame frame;
	

	/*Presence status*/
	private PresenceStatus ps = new PresenceStatus();

	/* Constructor */
	MyApp()
	{
		accList = new ArrayList();
		accCfgs = new ArrayList();
		epConfig = new EpConfig();
		sipTpConfig = new TransportConfig();
	}

	/**
	 * Same as the three-argument init with mainThreadOnly set to false.
	 */
	public void init(MyAppObserver observer, String appDir) {
		init(observer, appDir, false);
	}
	
	/* Initialize */
	public void init(MyAppObserver observer, String appDir, boolean mainThreadOnly)
	{
		/* Create endpoint */

		this.observer = observer;
		// MyAccount and MyCall report to the controllers' MyApp.observer
		org.lorrelin.com.mx.controllers.MyApp.observer = observer;
		this.appDir = appDir;

		// If libCreate fails, the failure is thrown to the caller and none of the later steps run.
		try {
			ep.libCreate();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		/* Load config */
		String configPath = appDir + "/" + configName;
		// When the file exists, loadConfig fills epConfig, sipTpConfig and accCfgs. When it does
		// not, only the transport port is set and everything else keeps its defaults.
		File f = new File(configPath);
		if (f.exists()) {
			loadConfig(configPath);
		} else {
			sipTpConfig.setPort(SIP_PORT);
		}

		/* Override log setting */
		epConfig.getLogConfig().setLevel(LOG_LEVEL);
		// These overrides run after loadConfig, so any log levels in the file are replaced by 4.
		epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);
		LogConfig log_cfg = epConfig.getLogConfig();

		logWriter = new MyLogWriter();
		log_cfg.setWriter(logWriter);
		// Clears only the CR and newline bits from the decoration mask and keeps the rest, so
		// MyLogWriter receives lines without line endings.
		log_cfg.setDecor(log_cfg.getDecor() &
				~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() |
						pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

		/* Set ua config */
		UaConfig ua_cfg = epConfig.getUaConfig();
		ua_cfg.setUserAgent("Pjsua2 Windows " + ep.libVersion().getFull());
		StringVector stunServer = new StringVector();
		stunServer.add("sip:pbx.example");
		ua_cfg.setStunServer(stunServer);

		// Both branches set the thread count to 0; they differ only in the mainThreadOnly flag.
		if (mainThreadOnly) {
			ua_cfg.setThreadCnt(0);
			ua_cfg.setMainThreadOnly(true);
		} else {
			ua_cfg.setMainThreadOnly(false);
			ua_cfg.setThreadCnt(0);
		}

		/* Init endpoint */
		try {
			// Everything set on epConfig above takes effect here. The transport and codec calls
			// below need an initialized library.
			ep.libInit( epConfig );
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		/* Create transports. */
		try {
			// A transport failure is only printed; init goes on and starts the library without
			// that transport.
			ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, sipTpConfig);
		} catch (Exception e) {System.out.println(e);}

		System.out.println("codec setting");

		try {
			CodecInfoVector codecInfoList = ep.codecEnum();
			
			System.out.println("codecInfo.isEmpty()" +codecInfoList.isEmpty());
			// Each codec passes through two steps. The first gives opus 135 and everything else 0.
			// The else-if chain then overrides by name, and the first match wins. For example,
			// "PCMU/8000/1" gets 0 and then 120, while a codec that matches no name keeps the
			// value from the first step.
			if (!codecInfoList.isEmpty()) {
				for(int i=0;i<(codecInfoList.size());i++) {
					CodecInfo codecInfo = codecInfoList.get(i);
					if(codecInfo.getCodecId() != null && codecInfo.getCodecId().contains("opus")) {
						codecInfo.setPriority((short)135);
					}else {
						codecInfo.setPriority((short)0);
					}
					if(codecInfo.getCodecId() != null && codecInfo.getCodecId().contains("speex")) {
						codecInfo.setPriority((short)0);
					}else if(codecInfo.getCodecId() != null && codecInfo.getCodecId().contains("PCMU")) {
						codecInfo.setPriority((short)120);
					}else if(codecInfo.getCodecId() != null && codecInfo.getCodecId().contains("PCMA")) {
						codecInfo.setPriority((short)115);
					}else if(codecInfo.getCodecId() != null && codecInfo.getCodecId().contains("iLBC")) {//internet low bitrate
						codecInfo.setPriority((short)0);
					}else if(codecInfo.getCodecId() != null && codecInfo.getCodecId().contains("GSM")) {
						codecInfo.setPriority((short)0);
					}else if(codecInfo.getCodecId() != null && codecInfo.getCodecId().contains("G729")) {
						codecInfo.setPriority((short)130);
					}
					System.out.println(codecInfo.getCodecId() +"   codec priority " +
							" is  --      " + codecInfo.getPriority());
				}
				
			}
			
			CodecInfoVector codecInfoVideoList = ep.videoCodecEnum();
			System.out.println("video codecInfo.isEmpty()" +codecInfoVideoList.isEmpty());
			if(!codecInfoVideoList.isEmpty()) {
				for(int i=0;i<codecInfoVideoList.size();i++) {
					CodecInfo codecInfo = codecInfoVideoList.get(i);
					// H263 and H264 get a priority on the endpoint and a 352x288 encoder format,
					// which is written back and read again so the printed values are the ones the
					// endpoint holds. Other video codecs get 0 on the enumerated entry only.
					if (codecInfo.getCodecId() != null && codecInfo.getCodecId().contains("H263")) {
						codecInfo.setPriority((short)110);
						ep.videoCodecSetPriority(codecInfo.getCodecId(),(short)110);
						VidCodecParam param = ep.getVideoCodecParam(codecInfo.getCodecId());
						MediaFormatVideo format = param.getEncFmt();
						format.setHeight(288);
						format.setWidth(352);
						param.setEncFmt(format);
						ep.setVideoCodecParam(codecInfo.getCodecId(),param);
						VidCodecParam paramAfterSetting = ep.getVideoCodecParam(codecInfo.getCodecId());
						System.out.println("codec info for "+codecInfo.getCodecId()+" height"+paramAfterSetting.getEncFmt().getHeight()+
						" width "+paramAfterSetting.getEncFmt().getWidth());
						System.out.println("codec info for "+codecInfo.getCodecId()+" fps num"+paramAfterSetting.getEncFmt().getFpsNum()+
						" width "+paramAfterSetting.getEncFmt().getFpsDenum());
					}else if(codecInfo.getCodecId() != null && codecInfo.getCodecId().contains("H264")) {
						codecInfo.setPriority((short)120);
						ep.videoCodecSetPriority(codecInfo.getCodecId(),(short)120);
						VidCodecParam param = ep.getVideoCodecParam(codecInfo.getCodecId());
						MediaFormatVideo format = param.getEncFmt();
						format.setHeight(288);
						format.setWidth(352);
						param.setEncFmt(format);
						ep.setVideoCodecParam(codecInfo.getCodecId(),param);
						VidCodecParam paramAfterSetting = ep.getVideoCodecParam(codecInfo.getCodecId());
						System.out.println("codec info for "+codecInfo.getCodecId()+" height"+paramAfterSetting.getEncFmt().getHeight()+
						" width "+paramAfterSetting.getEncFmt().getWidth());
						System.out.println("codec info for "+codecInfo.getCodecId()+" fps num"+paramAfterSetting.getEncFmt().getFpsNum()+
						" width "+paramAfterSetting.getEncFmt().getFpsDenum());
					}else {
						codecInfo.setPriority((short)0);
					}
					System.out.println(codecInfo.getCodecId() +"   codec priority " +
							" is  --      " + codecInfo.getPriority());
				}
			}
		}catch(Exception ex) {
			// Any codec error skips the rest of codec setup, but libStart below still runs.
			ex.printStackTrace();
		}

		/* Start. */
		try {
			ep.libStart();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * If create throws, the account is not added to accList and null is returned, so callers must
	 * check for null.
	 */
	public MyAccount addAcc(AccountConfig cfg)
	{
		MyAccount acc = new MyAccount(cfg);
		try {
			acc.create(cfg);
		} catch (Exception e) {
			acc = null;
			return null;
		}
		accList.add(acc);

		return acc;
	}

	public void delAcc(MyAccount acc)
	{
		// Only drops the account from accList; nothing else is called on it.
		accList.remove(acc);
	}

	private void loadConfig(String filename)
	{
		// An exception anywhere below is printed and leaves whatever was read so far in place. For
		// example, epConfig may be loaded while accCfgs stays cleared. json.delete runs in every
		// case because the catch does not return.
		JsonDocument json = new JsonDocument();
		try {
			/* Load file */
			json.loadFile(filename);
			ContainerNode root = json.getRootContainer();

			/* Read endpoint config */
			epConfig.readObject(root);

			/* Read transport config */
			ContainerNode tp_node = root.readContainer("SipTransport");
			sipTpConfig.readObject(tp_node);

			/* Read accounts config */
			accCfgs.clear();
			ContainerNode accs_node = root.readArray("accounts");
			// Each pass reads the next array element into a new MyAccountConfig until the array
			// has no unread items.
			while (accs_node.hasUnread()) {
				MyAccountConfig macc = new MyAccountConfig();
				macc.readObject(accs_node);
				accCfgs.add(macc);
			}
		} catch (Exception e) {
			System.out.println(e);
		}

		json.delete();
	}

	private void buildAccConfigs()
	{
	}

	private void saveConfig(String filename)
	{
		// Writes in the same order and layout that loadConfig reads: the endpoint object at the
		// root, a SipTransport container, then an accounts array.
		JsonDocument json = new JsonDocument();

		try {
			/* Write endpoint config */
			json.writeObject(epConfig);

			/* Write transport config */
			ContainerNode tp_node = json.writeNewContainer("SipTransport");
			sipTpConfig.writeObject(tp_node);

			/* Write account configs */
			ContainerNode accs_node = json.writeNewArray("accounts");
			for (int i = 0; i < accCfgs.size(); ++i) {
				MyAccountConfig my_acc_cfg = (MyAccountConfig)accCfgs.get(i);
				my_acc_cfg.writeObject(accs_node);
			}

			/* Save file */
			json.saveFile(filename);
		} catch (Exception e) {
		}

		json.delete();
	}

	/**
	 * ep is created only in the static block, so after this method nulls it a later init call in
	 * the same class loader would fail on libCreate.
	 */
	public void deinit() {

		/* Force GC to cleanup selfs etc */
		Runtime.getRuntime().gc();

		/* Force delete Endpoint here */
		try {
			// A GC is requested first so unreachable wrappers can be collected while the library
			// still exists. Errors from libDestroy are ignored so the native Endpoint is still
			// deleted.
			ep.libDestroy();
		} catch (Exception e) {}
		
		ep.delete();
		ep = null;
	}

	
	/**
	 * Reuses the shared ps object. Any exception is ignored, so the caller gets no sign of
	 * failure.
	 */
	public void setOnline(MyAccount acc) {
        try {
            ps.setStatus(pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE);
            acc.setOnlineStatus(ps);
        } catch (Exception e) {
        }
    }
	
	public void makeCall(MyAccount acc,String phoneNumber){
		MyCall call = new MyCall(acc, 0);
		CallOpParam prm = new CallOpParam(true);
		
		try {
			call.makeCall("sip:"+phoneNumber+"@pbx.example", prm);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
