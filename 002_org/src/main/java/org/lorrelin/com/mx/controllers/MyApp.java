/*
 * Wraps the pjsua2 Endpoint for the desktop client. A static block loads the native library and
 * creates the shared static Endpoint ep; init then creates, configures, initializes and starts the
 * library with a TLS transport and fixed codec priorities. When pjsua2.json exists in the app
 * directory, loadConfig reads it into the endpoint, transport and account config fields, and
 * saveConfig writes the same layout. The observer given to init is kept in a static field that
 * MyCall reads on call events. Accounts from addAcc are kept in accList, and setOnline remembers
 * one account so setRegistration can re-register it later.
 */
package org.lorrelin.com.mx.controllers;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.ContainerNode;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.JsonDocument;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.PresenceStatus;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TlsConfig;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjsip_ssl_method;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_buddy_status;

public class MyApp {

	private final String className = "MyApp"; 

	static {
		// The native library must load before any pjsua2 object exists, so the Endpoint is built
		// in this same static block once the load succeeded; otherwise ep stays null.
		try {

			System.loadLibrary("pjsua2");
			System.out.println("Library loaded");
			LoginController.LOGGER.logp(Level.INFO, "MyApp","Library loaded", "MyApp");
			ep = new Endpoint();
		} catch (UnsatisfiedLinkError e) {
			System.out.println("UnsatisfiedLinkError: " + e.getMessage());
			LoginController.LOGGER.logp(Level.INFO, "MyApp","UnsatisfiedLinkError: " + e.getMessage(), "MyApp");
			// Tells the UI through HomeController that the native library could not be loaded.
			HomeController.hc.libraryNotFound();


		}
	}
	/**
	 * Accounts created by addAcc, in creation order; a raw list holding MyAccount objects.
	 */
	public ArrayList 	 accList;

	/**
	 * MyAccountConfig entries read from the accounts array by loadConfig and written back by
	 * saveConfig.
	 */
	private ArrayList	 accCfgs;
	private EpConfig 	 epConfig;
	private TransportConfig  sipTpConfig;
	/**
	 * Static so MyCall callbacks can reach it as MyApp.observer; it is assigned by init.
	 */
	public static MyAppObserver 	   observer;


	private String   	 appDir;
	private MyLogWriter	 logWriter;		
	private final String configName = "pjsua2.json";
	/**
	 * Transport port used only when no config file exists; a loaded file supplies its own
	 * transport settings.
	 */
	private final int    SIP_PORT = 5061;
	/**
	 * Applied after loadConfig runs, so it replaces any log levels stored in the config file.
	 */
	private final int    LOG_LEVEL = 6;

	/**
	 * One presence object, reused by every setOnline call.
	 */
	private PresenceStatus ps=new PresenceStatus();
	/**
	 * Last account passed to setOnline; setRegistration acts on it and does nothing while it is
	 * null.
	 */
	MyAccount account=null;

	public static Endpoint ep;
	public MyApp()
	{
		accList = new ArrayList();
		accCfgs = new ArrayList(); 
		epConfig = new EpConfig();
		sipTpConfig = new TransportConfig();
	}
	public void init(MyAppObserver observer, String app_dir)
	{
		init(observer, app_dir, false);
	}


	/**
	 * Order is libCreate, config, libInit, TLS transport, codec priorities, libStart; a failing
	 * library step is thrown to the caller and later steps do not run. A failing codec priority
	 * step is only printed, and the library still starts.
	 */
	public void init(MyAppObserver observer, String app_dir, boolean own_worker_thread)
	{
		this.observer = observer;
		appDir = app_dir;

		/* Create endpoint */
		try {
			ep.libCreate();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}


		/* Load persisted config, if none is loaded then we need to
		 * configure the default config values here
		 */
		try {
			// For app_dir "/home/u/app" the path is "/home/u/app/pjsua2.json".
			String configPath = appDir + "/" + configName;

			File f = new File(configPath);
			if (f.exists()) {
				loadConfig(configPath);
			} else {
				/* Set SIP port */
				sipTpConfig.setPort(SIP_PORT);

				// The TLS settings are read, given the unspecified method and written back with
				// setTlsConfig, so sipTpConfig holds the new method.
				TlsConfig tlsConfig = sipTpConfig.getTlsConfig();
				tlsConfig.setMethod(pjsip_ssl_method.PJSIP_SSL_UNSPECIFIED_METHOD);

				sipTpConfig.setTlsConfig(tlsConfig);
			}


			/* Override log level setting */
			epConfig.getLogConfig().setLevel(LOG_LEVEL);	
			epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);

			/* Set log config. */
			LogConfig log_cfg = epConfig.getLogConfig();

			logWriter = new MyLogWriter();
			log_cfg.setWriter(logWriter);
			// Clears the CR and newline bits from the decoration, because MyLogWriter prints each
			// entry with println, which supplies its own line end.
			log_cfg.setDecor(log_cfg.getDecor() &
					~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() |
							pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()
							));

			/* Set ua config. */
			UaConfig ua_cfg = epConfig.getUaConfig();

			ua_cfg.setUserAgent("SymphonyDesk/mac");
			ua_cfg.getMwiUnsolicitedEnabled();
			StringVector v  =  new StringVector();
			v.add("sip:stun.voip.example");
			ua_cfg.setStunServer(v);
			// Asks the library to run callbacks on the main thread with no worker threads of its
			// own; these values are the same whichever own_worker_thread is passed.
			ua_cfg.setMainThreadOnly(true);
			ua_cfg.setThreadCnt(0);
			// At most 6 calls at once.
			ua_cfg.setMaxCalls(6);
			if (own_worker_thread) {
				ua_cfg.setThreadCnt(0);
				ua_cfg.setMainThreadOnly(true);
			}

		} catch (Exception e) {
			// Config errors are only printed, so libInit still runs with whatever settings were
			// made before the failure.
			e.printStackTrace();
		}

		/* Initialize endpoint */
		try {
			ep.libInit( epConfig );
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		try {
			// The only transport is TLS, built from sipTpConfig, so port 5061 unless the config
			// file set another.
			ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, sipTpConfig);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}



		try {
			CodecInfoVector codecInfoList = ep.codecEnum();
			if(!codecInfoList.isEmpty())
			{
				// Resulting order: opus 128, G729 125, PCMU and PCMA 120, speex 115, G722 110, and
				// iLBC and GSM 0, which disables a codec in pjsua.
				for (int iterator = 0; iterator < codecInfoList.size(); iterator++) {
					CodecInfo info = codecInfoList.get(iterator);
					// Ids are matched by substring in this branch order and the first match wins;
					// ids that match none keep the library's priority.
					if(info.getCodecId()!=null && info.getCodecId().contains("speex")){
						info.setPriority((short) 0);
						ep.codecSetPriority(info.getCodecId(), (short)115);
					}
					else if(info.getCodecId()!=null && info.getCodecId().contains("PCMU"))
					{

						info.setPriority((short) 115);
						ep.codecSetPriority(info.getCodecId(), (short)120);
					}
					else if(info.getCodecId()!=null && info.getCodecId().contains("PCMA"))
					{

						info.setPriority((short) 120);
						ep.codecSetPriority(info.getCodecId(), (short)120);
					}
					else if(info.getCodecId()!=null && info.getCodecId().contains("iLBC"))
					{

						info.setPriority((short) 0);
						ep.codecSetPriority(info.getCodecId(), (short)0);
					}
					else if(info.getCodecId()!=null && info.getCodecId().contains("GSM"))
					{

						info.setPriority((short) 0);
						ep.codecSetPriority(info.getCodecId(), (short)0);
					}
					else if(info.getCodecId()!=null && info.getCodecId().contains("G729"))
					{

						info.setPriority((short) 125);
						ep.codecSetPriority(info.getCodecId(), (short)125);
					}
					else if(info.getCodecId()!=null && info.getCodecId().contains("opus"))
					{

						info.setPriority((short) 128);
						ep.codecSetPriority(info.getCodecId(), (short)128);
					}
					else if(info.getCodecId()!=null && info.getCodecId().contains("G722"))
					{

						info.setPriority((short) 110);
						ep.codecSetPriority(info.getCodecId(), (short)110);
					}
					// Prints the priority stored on the local CodecInfo by setPriority, which can
					// differ from the value given to the library; for speex it prints 0 while 115
					// is set.
					System.out.println("codec info "+ info.getDesc()+info.getCodecId()+" "+info.getPriority());
				}
			}

			CodecInfoVector codecInfoVideoList = ep.videoCodecEnum();
			if(!codecInfoVideoList.isEmpty())
			{
				// Counts H264 entries seen so far; with three H264 entries, the first and third
				// get 0 and the second gets 128.
				int count=0;
				for (int iterator = 0; iterator < codecInfoVideoList.size(); iterator++) {
					CodecInfo info = codecInfoVideoList.get(iterator);
					if(info.getCodecId()!=null && info.getCodecId().contains("H263"))
					{

						// Every H263 entry gets 120; other video codecs keep their library
						// priority.
						info.setPriority((short) 120);
						ep.videoCodecSetPriority(info.getCodecId(), (short)120);
					}
					else if(info.getCodecId()!=null && info.getCodecId().contains("H264"))
					{
						/* Only the second H264 entry gets top priority */
						count++;
						if(count==2){
							{

								info.setPriority((short) 128);
								ep.videoCodecSetPriority(info.getCodecId(), (short)128);
							}
						}
						else
						{

							info.setPriority((short) 0);
							ep.videoCodecSetPriority(info.getCodecId(), (short)0);
						}
					}
					System.out.println("codec info "+ info.getDesc()+info.getCodecId()+info.getPriority());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			/* Start the library */
			ep.libStart();
			/* Check if the thread is registered. If not, register it. This is
			 * to enable calling SDK API from main thread.
			 */
			if (!ep.libIsThreadRegistered()) {
				ep.libRegisterThread(Thread.currentThread().getName());
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}




	public  MyAccount addAcc(AccountConfig cfg)
	{
		 // Returns null when create throws, and the failed account is then not added to accList.
		 MyAccount acc = new  MyAccount(cfg);
		try {
			/* Create the account */
			acc.create(cfg);
		} catch (Exception e) {
			return null;
		}




		accList.add(acc);

		return acc;
	}

	public void delAcc( MyAccount acc)
	{
		// Only drops the account from accList; nothing else is done to it here.
		accList.remove(acc);
	}

	private void loadConfig(String filename) {
		JsonDocument json   = new JsonDocument();


		try {
			/* Load file */
			json.loadFile(filename);


			/* Read endpoint config */
			ContainerNode root = json.getRootContainer();
			// Endpoint settings are read from the document root; the transport comes from the
			// SipTransport container and the accounts from the accounts array.
			epConfig.readObject(root);

			/* Read transport config */
			ContainerNode t_node = root.readContainer("SipTransport");


			sipTpConfig.readObject(t_node);

			/* Read account configs */
			accCfgs.clear();


			ContainerNode accNode = root.readArray("accounts");


			// Each readObject consumes one array element, so the loop ends once every account is
			// read; an empty array leaves accCfgs empty.
			while (accNode.hasUnread()) {
				MyAccountConfig cfg = new MyAccountConfig();
				cfg.readObject(accNode);
				accCfgs.add(cfg);
			}
		} catch (Exception e) {
			// A read error is printed, and whatever was read before it stays in the config fields.
			System.out.println(e);
		}

		/* Force delete json now */
		json.delete();
	}

	private void saveConfig(String filename) {
		// Writes the same keys that loadConfig reads, so a saved file can be loaded back; errors
		// are ignored, and json is still deleted.
		JsonDocument json   = new JsonDocument();

		try {
			/* Write endpoint config */
			json.writeObject(epConfig);

			/* Write transport config */
			ContainerNode tp_node = json.writeNewContainer("SipTransport");
			sipTpConfig.writeObject(tp_node);

			/* Write account configs */
			ContainerNode accNode = json.writeNewArray("accounts");
			for (int i = 0; i < accCfgs.size(); ++i) {
				MyAccountConfig my_acc_cfg = (MyAccountConfig)accCfgs.get(i);
				my_acc_cfg.writeObject(accNode);
			}

			/* Save file */
			json.saveFile(filename);
		} catch (Exception e) {
		}

		/* Force delete json now */
		json.delete();
	}


	public void deinit()
	{
		try {
			// deinit may run on a thread the library has not seen, so that thread is registered
			// before hangupAllCalls.
			if (!ep.libIsThreadRegistered()) {
				ep.libRegisterThread(Thread.currentThread().getName());
			}
			ep.hangupAllCalls();

			// Empties the shared call list and then sets it to null, so later readers of
			// HomeController.callList get null.
			HomeController.callList.removeAll(HomeController.callList);
			HomeController.callList=null;

		} catch (Exception e) {

		}
	}
	public void setOnline(MyAccount acc)
	{
		try {
			ps.setStatus(pjsua_buddy_status.PJSUA_BUDDY_STATUS_ONLINE);

			// Marks the account online using the shared ps and keeps it for setRegistration.
			acc.setOnlineStatus(ps);
			account=acc;

		} catch (Exception e) {
		}
	}
	public void setRegistration()
	{

		try {
			// Registers the calling thread on every call, without the libIsThreadRegistered check
			// that init and deinit make.
			ep.libRegisterThread(Thread.currentThread().getName());
			if(account!=null)
				account.setRegistration(true);
		} catch (Exception e) {
		}
	}
}
