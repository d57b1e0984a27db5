/*
 * Implements the native call interface on top of the pjsua2 library: it starts the library lazily,
 * registers one SIP account, keeps a single current call and forwards registration and call
 * progress to a caller-supplied callback on the Android main thread. Most call and account methods
 * take pjLock, make sure the library is started and the calling thread is registered with it, then
 * act on the account or currentCall fields. The inner MyAccount and MyCall subclasses receive
 * PJSIP callbacks on library threads, update the same fields and post events through
 * deliverCallEventOnMain. Calls that are hung up or ended move from liveCallRefs into
 * pendingDeleteCalls and are deleted at the next thread registration pass. unInitialize clears
 * epStarted before destroying the library, which turns later native deletes and callbacks into
 * no-ops.
 */
package com.welberen.callsdk.impl

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.welberen.callsdk.NativeCallInterface
import com.welberen.callsdk.bean.SipParams
import com.welberen.callsdk.listener.CallEventCallback
import com.welberen.callsdk.pjsip.Pjsua2Initializer
import com.welberen.callsdk.utils.Loger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import org.pjsip.pjsua2.Account
import org.pjsip.pjsua2.AccountConfig
import org.pjsip.pjsua2.AuthCredInfo
import org.pjsip.pjsua2.Call
import org.pjsip.pjsua2.CallOpParam
import org.pjsip.pjsua2.OnCallMediaStateParam
import org.pjsip.pjsua2.OnCallStateParam
import org.pjsip.pjsua2.OnIncomingCallParam
import org.pjsip.pjsua2.OnRegStateParam
import org.pjsip.pjsua2.SipHeader
import org.pjsip.pjsua2.SipHeaderVector

/**
 * 基于 PJSIP（pjsua2）的 [NativeCallInterface] 实现。
 *
 * 设计要点：
 * - PJSIP 调用统一在 [pjLock] 内执行，入口先通过 [ensureThreadRegistered] 向 PJLIB 注册当前线程。
 * - PJSIP 回调（onRegState / onIncomingCall / onCallState / onCallMediaState）运行在 PJSIP 线程上，
 *   业务事件经 [deliverCallEventOnMain] 投递到主线程。
 * - 启动顺序收敛到 [ensureLibStarted]：先 `Pjsua2Initializer.init`，再 `libRegisterThread` + `startUdpTransport`。
 * - native 对象（MyCall/MyAccount）由本类直接持强引用；待销毁的 MyCall 放入 [pendingDeleteCalls]，
 *   在线程注册后统一 delete。
 */
class PjsipCallInterface : NativeCallInterface {
    companion object {
        private const val TAG = "WelberenCallSDK-PjsipCallInterface"
    }

    /** PJSIP 初始化助手 */
    private val initializer = Pjsua2Initializer()

    /** PJSIP 库是否已启动。跨线程读取，故为 volatile。 */
    @Volatile
    private var epStarted = false

    /**
     * Held by the public call and account methods and by ensureLibStarted. The MyAccount and
     * MyCall callbacks do not take it, yet they change currentCall, sipRegistered, liveCallRefs
     * and pendingDeleteCalls directly.
     */
    private val pjLock = Any()   // 串行化所有 PJSIP 操作

    /**
     * Set by init or setAudioContext, whichever ran last. It stays null if neither ran or the
     * service lookup gave no AudioManager; the speaker methods then do nothing and report the
     * speaker as off.
     */
    private var audioManager: AudioManager? = null

    /** 强引用持有的 Account 对象，通过 [safeShutdownAccount] 显式销毁。 */
    private var account: MyAccount? = null

    /** 当前通话。 */
    @Volatile
    private var currentCall: MyCall? = null

    /**
     * 持有 MyCall 的强引用：创建时（[makeCall] / [MyAccount.onIncomingCall]）加入，
     * 挂断时（[safeHangupAndPark]）移除，[unInitialize] 时清空。
     */
    private val liveCallRefs: MutableSet<MyCall> = ConcurrentHashMap.newKeySet()

    /** 待销毁的 MyCall 队列，由 [ensureThreadRegistered] 在线程注册后 drain 并 delete。 */
    private val pendingDeleteCalls = ConcurrentLinkedQueue<MyCall>()

    /** 业务事件回调，经 [deliverCallEventOnMain] 调用。 */
    private var callback: CallEventCallback? = null

    /**
     * Only checked for being non-empty in connectToCCP, where it switches the NAT settings of the
     * new account.
     */
    private var stunServer: String? = null
    /**
     * Passed as both level arguments to initializer.init on the first library start. Changes made
     * after that start only take effect after unInitialize and a new start.
     */
    private var logLevel: Int = 4

    /**
     * Mute choice shared by setMute and onCallMediaState. The latter reads it to decide whether to
     * connect the microphone when media becomes active. disConnectToCCP and unInitialize reset it
     * to false.
     */
    @Volatile
    private var isMuted = false

    /** 最近一次 REGISTER 是否成功且 expiration > 0。 */
    @Volatile
    private var sipRegistered = false

    // ==================== 主线程调度 ====================

    /** 主线程 Handler，用于投递业务回调。 */
    private val mainCallbackHandler = Handler(Looper.getMainLooper())

    /**
     * 统一业务回调投递点：
     * - 固定切到主线程 handler 执行，库已停止时丢弃；
     * - 捕获业务回调异常。
     */
    private fun deliverCallEventOnMain(event: Int, sipCallId: String?, data: ByteArray?, state: Int) {
        // The callback is read once here; if none is set, the event is dropped without posting
        // anything.
        val cb = callback ?: return
        mainCallbackHandler.post {
            // epStarted is checked again when the runnable runs on the main thread, so events
            // posted just before unInitialize are discarded instead of being delivered after
            // shutdown.
            if (!epStarted) return@post
            try {
                cb.onCallEvent(event, sipCallId, data, state)
            } catch (t: Throwable) {
                Loger.eTag(TAG, "CallEventCallback.onCallEvent failed: ${t.message}")
            }
        }
    }

    // ==================== 线程生命周期 ====================

    /**
     * 保证当前线程已向 PJLIB 注册（幂等），随后销毁待删的 MyCall。
     * 库未启动时直接返回。
     */
    private fun ensureThreadRegistered() {
        // Before the first library start there is no endpoint to register with, and queued calls
        // stay in pendingDeleteCalls untouched.
        if (!epStarted) return
        try {
            val endpoint = initializer.endpoint() ?: return
            // The check makes repeat calls cheap; a thread is registered under its Java thread
            // name.
            if (!endpoint.libIsThreadRegistered()) {
                endpoint.libRegisterThread(Thread.currentThread().name)
            }
        } catch (t: Throwable) {
            // A registration failure is only logged; the drain below still runs.
            Loger.wTag(TAG, "ensureThreadRegistered failed: ${t.message}")
        }
        // Queued calls are deleted here, on a thread that is now registered and, for every caller
        // in this class, while pjLock is held, rather than inside the PJSIP callback that queued
        // them.
        drainPendingDeleteCalls()
    }

    /** 销毁所有累积的待删 MyCall。 */
    private fun drainPendingDeleteCalls() {
        while (true) {
            // poll returns null once the queue is empty, which ends the loop. Each failed delete
            // is logged and the remaining calls are still processed.
            val call = pendingDeleteCalls.poll() ?: break
            try {
                call.delete()
            } catch (t: Throwable) {
                Loger.wTag(TAG, "pending call.delete failed: ${t.message}")
            }
        }
    }

    // ==================== Config Methods ====================

    /** 仅获取 AudioManager。 */
    override fun init(context: Context) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    override fun setStunServer(stunServer: String) {
        this.stunServer = stunServer
    }

    override fun setBindLocalIp(bindLocalIp: String) {
        // 不支持绑定本地 IP，空实现。
    }

    override fun setTraceFlag(traceFlag: Boolean) {
        // Trace on gives level 5 and off gives 3. Either value overrides an earlier setLogLevel
        // and, like it, only matters before the library starts.
        logLevel = if (traceFlag) 5 else 3
    }

    /** 注入业务回调，事件投递到主线程调用。 */
    override fun setCallBackParams(callback: CallEventCallback) {
        this.callback = callback
    }

    override fun setAudioContext(context: Context) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    }

    override fun setLogLevel(level: Int) {
        logLevel = level
    }

    override fun amrNBCreateEnc() {
        // 不支持 AMR，空实现。
    }

    override fun amrNBEncoderInit(mode: Int) {
        // 不支持 AMR，空实现。
    }

    override fun setDtxEnabled(enabled: Boolean) {
        // 不支持 AMR，空实现。
    }

    // ==================== Core Methods ====================

    /**
     * 启动 PJSIP 库并注册当前线程，不等待 SIP 注册。
     */
    override fun initialize(): Int {
        return try {
            // The first call initialises the library, registers this thread and starts the UDP
            // transport; later calls return at once. Returns 0 on success and -1 if anything
            // throws. SIP registration still needs connectToCCP.
            ensureLibStarted()
            synchronized(pjLock) {
                ensureThreadRegistered()
                0
            }
        } catch (t: Throwable) {
            Loger.eTag(TAG, "initialize failed: ${t.message}")
            -1
        }
    }

    /**
     * 发起 SIP 账号注册，不等待结果，注册结果由 [MyAccount.onRegState] 异步上报。
     */
    override fun connectToCCP(sipParams: SipParams): Int {
        // Returns 0 once the account object is created. Whether REGISTER succeeded is only known
        // later, through onRegState and isSipConnected.
        return try {
            ensureLibStarted()
            synchronized(pjLock) {
                ensureThreadRegistered()
                // 清理旧 Account
                safeShutdownAccount()
                // A missing name, password or address becomes an empty string instead of causing a
                // failure.
                val userName = sipParams.sipName ?: ""
                val password = sipParams.sipScret ?: ""
                val domain = sipParams.addr ?: ""
                val port = sipParams.port
                // Example: addr "pbx" with port 5060 and name "user1" gives registrar sip:pbx:5060
                // and id sip:user1@pbx:5060. A port of 0 or less leaves the port out, giving
                // sip:pbx.
                val domainWithPort = if (port > 0) "$domain:$port" else domain
                val registrarUri = "sip:$domainWithPort"
                val idUri = "sip:$userName@$domainWithPort"

                val accountConfig = AccountConfig().apply {
                    this.idUri = idUri
                    this.regConfig.registrarUri = registrarUri
                    // One digest credential with realm "*", so it is offered to any realm,
                    // carrying the password as its data.
                    sipConfig.authCreds.add(
                        AuthCredInfo("digest", "*", userName, 0, password)
                    )
                    if (!stunServer.isNullOrEmpty()) {
                        natConfig.sipStunUse = 0
                        natConfig.mediaStunUse = 0
                    }
                }

                // 以成员字段持强引用
                val acc = MyAccount()
                // create hands the configuration to the library, which sends REGISTER to
                // registrarUri. The result arrives later through onRegState on a PJSIP thread.
                acc.create(accountConfig)
                // From here on, onRegState from this object is accepted, because it only reports
                // when account is the same object.
                account = acc
                Loger.iTag(TAG, "connectToCCP: account created, registering to $registrarUri")
                0
            }
        } catch (t: Throwable) {
            Loger.eTag(TAG, "connectToCCP failed: ${t.message}")
            -1
        }
    }

    /** 挂断当前通话并销毁账号，库保持运行。 */
    override fun disConnectToCCP(): Int {
        // Unlike connectToCCP, this does not start the library; before the first start it returns
        // 0 without touching anything.
        return try {
            synchronized(pjLock) {
                if (!epStarted) return@synchronized 0
                ensureThreadRegistered()
                val callRef = currentCall
                // currentCall is cleared before hanging up. The later DISCONNECTED callback then
                // sees the call as no longer current and does not queue it a second time.
                currentCall = null
                sipRegistered = false
                isMuted = false
                if (callRef != null) {
                    safeHangupAndPark(callRef)
                }
                // The library keeps running, so a later connectToCCP can register again without
                // calling initialize.
                safeShutdownAccount()
                0
            }
        } catch (t: Throwable) {
            Loger.eTag(TAG, "disConnectToCCP failed: ${t.message}")
            -1
        }
    }

    /**
     * True only while an account object exists and its latest 2xx REGISTER carried a positive
     * expiration. A 2xx with expiration 0, as when unregistering, counts as not connected.
     */
    override fun isSipConnected(): Boolean = account != null && sipRegistered

    /**
     * 挂断当前通话、销毁账号与待删通话后销毁 PJSIP 库。整个方法在 [pjLock] 内执行。
     */
    override fun unInitialize() {
        try {
            synchronized(pjLock) {
                ensureThreadRegistered()
                val callRef = currentCall
                currentCall = null
                sipRegistered = false
                isMuted = false
                if (callRef != null) {
                    safeHangupAndPark(callRef)
                }
                safeShutdownAccount()
                // liveCallRefs is cleared only here; the calls hung up above are already parked in
                // pendingDeleteCalls by safeHangupAndPark.
                liveCallRefs.clear()
                // This drain runs while epStarted is still true, so the parked calls get a real
                // native delete.
                drainPendingDeleteCalls()
                // Ends any calls the library still holds, including ones no longer referenced by
                // currentCall. A failure is only logged and shutdown continues.
                try { initializer.endpoint()?.hangupAllCalls() } catch (t: Throwable) {
                    Loger.wTag(TAG, "hangupAllCalls before destroy: ${t.message}")
                }
                // Cleared before the sleep and destroy so MyAccount and MyCall callbacks return
                // early and their delete() overrides become no-ops; from here on native objects
                // are only released by initializer.destroy().
                epStarted = false
                // A 50 ms pause while epStarted is already false; an interrupt only ends the pause
                // early.
                try { Thread.sleep(50) } catch (e: InterruptedException) { }
                // destroy 前再 drain 一次
                drainPendingDeleteCalls()
                // After destroy, epStarted stays false, so the next initialize or connectToCCP
                // goes through ensureLibStarted and initialises the library afresh.
                initializer.destroy()
            }
        } catch (t: Throwable) {
            Loger.eTag(TAG, "unInitialize failed: ${t.message}")
        }
    }

    // ==================== Call Methods ====================

    /**
     * 发起呼叫，返回 SIP Call-ID；失败返回 `null`。
     * userData 非空时放入 `P-Call-UserData` 头。
     */
    override fun makeCall(phoneNumber: String, userData: String?): String? {
        // Returns null when the library is not started, no account exists, the account URI cannot
        // be read, or any step throws.
        return try {
            synchronized(pjLock) {
                if (!epStarted) return@synchronized null
                ensureThreadRegistered()
                val acc = account ?: return@synchronized null
                // Example: account URI <sip:user1@pbx:5060> gives domain "pbx:5060", so dialing
                // 1001 targets sip:1001@pbx:5060. A URI without "@" is kept whole, because
                // substringAfter returns the input unchanged when the delimiter is missing.
                val domain = acc.info?.uri?.substringAfter("@")?.trimEnd('>') ?: return@synchronized null
                val dest = "sip:$phoneNumber@$domain"

                // Only one call is kept: an existing current call is hung up and parked before the
                // new one is created.
                val oldCall = currentCall
                currentCall = null
                if (oldCall != null) safeHangupAndPark(oldCall)

                val call = MyCall(acc)
                // CallOpParam(true) asks pjsua2 to fill in its default call settings.
                val prm = CallOpParam(true)

                // The header is added only for non-empty userData. An existing header vector in
                // txOption is extended; otherwise a new vector is created.
                if (!userData.isNullOrEmpty()) {
                    val txOption = prm.txOption
                    val headers = txOption.headers ?: SipHeaderVector()
                    val hdr = SipHeader().apply {
                        hName = "P-Call-UserData"
                        hValue = userData
                    }
                    headers.add(hdr)
                    txOption.headers = headers
                    prm.txOption = txOption
                }

                // currentCall is set before makeCall, so the CALLING state that makeCall reports
                // reaches the listener; if makeCall throws, currentCall is cleared again.
                liveCallRefs.add(call)
                currentCall = call
                try {
                    call.makeCall(dest, prm)
                } catch (t: Throwable) {
                    // On failure the new call is dropped from both references, and the rethrown
                    // exception reaches the outer catch, which returns null.
                    currentCall = null
                    liveCallRefs.remove(call)
                    throw t
                }
                Loger.iTag(TAG, "makeCall: $dest, userData=$userData")
                // This SIP Call-ID string is the same identifier the events for this call carry.
                // It is null if the call info cannot be read.
                call.info?.callIdString
            }
        } catch (t: Throwable) {
            Loger.eTag(TAG, "makeCall failed: ${t.message}")
            null
        }
    }

    /**
     * Hangs up whatever call is current and returns 0, also when there is no call or the library
     * is not started.
     */
    override fun releaseCall(callId: String?, reason: Int): Int {
        return try {
            synchronized(pjLock) {
                if (!epStarted) return@synchronized 0
                ensureThreadRegistered()
                currentCall?.let { safeHangupAndPark(it) }
                // safeHangupAndPark has already queued the call. Clearing currentCall keeps its
                // DISCONNECTED callback from queueing it again.
                currentCall = null
                0
            }
        } catch (t: Throwable) {
            Loger.eTag(TAG, "releaseCall failed: ${t.message}")
            -1
        }
    }

    override fun acceptCall(callId: String?): Int {
        return try {
            synchronized(pjLock) {
                if (!epStarted) return@synchronized 0
                ensureThreadRegistered()
                val prm = CallOpParam().apply {
                    statusCode = 200
                }
                // Answers with 200. With no current call nothing is sent and 0 is still returned.
                currentCall?.answer(prm)
                0
            }
        } catch (t: Throwable) {
            Loger.eTag(TAG, "acceptCall failed: ${t.message}")
            -1
        }
    }

    override fun sendDTMF(callId: String?, dtmf: Char): Int {
        return try {
            synchronized(pjLock) {
                if (!epStarted) return@synchronized 0
                ensureThreadRegistered()
                // The character becomes a one-character string, such as "5", for dialDtmf. Nothing
                // is sent when there is no current call.
                currentCall?.dialDtmf(dtmf.toString())
                0
            }
        } catch (t: Throwable) {
            Loger.eTag(TAG, "sendDTMF failed: ${t.message}")
            -1
        }
    }

    override fun getCurrentCall(): String? {
        return try {
            synchronized(pjLock) {
                if (!epStarted) return@synchronized null
                ensureThreadRegistered()
                // Null when there is no current call, its info is unavailable, or the library is
                // not started.
                currentCall?.info?.callIdString
            }
        } catch (t: Throwable) {
            Loger.wTag(TAG, "getCurrentCall failed: ${t.message}")
            null
        }
    }

    /**
     * Reflects the last setMute that reached an active call. setMute without an active call leaves
     * it unchanged, and disconnecting or shutting down resets it to false.
     */
    override fun getMuteStatus(): Boolean = isMuted

    /**
     * 静音控制：对每个活动音频媒体，停止或恢复采集设备到通话音频的传输。
     */
    override fun setMute(mute: Boolean): Int {
        return try {
            synchronized(pjLock) {
                if (!epStarted) return@synchronized 0
                ensureThreadRegistered()
                val call = currentCall ?: return@synchronized 0
                // Without an active call, nothing changes, including isMuted, and 0 is returned.
                if (!call.isActive) return@synchronized 0
                val info = call.info ?: return@synchronized 0

                val mediaInfos = info.media
                for (i in 0 until mediaInfos.size()) {
                    val mi = mediaInfos[i]
                    // 1 = 音频类型，1 = 媒体 ACTIVE
                    if (mi.type != 1 || mi.status != 1) continue
                    val audMed = call.getAudioMedia(i)
                    // A negative portId means the stream or device has no conference bridge port,
                    // so it is skipped.
                    if (audMed.portId < 0) continue
                    val captureDev = initializer.endpoint()?.audDevManager()?.captureDevMedia ?: continue
                    if (captureDev.portId < 0) continue
                    // Only the microphone-to-call direction is switched. The call-to-speaker path
                    // set up in onCallMediaState keeps playing.
                    if (mute) captureDev.stopTransmit(audMed) else captureDev.startTransmit(audMed)
                }
                // Recorded even if no audio stream matched, so onCallMediaState applies the choice
                // when media later becomes active.
                isMuted = mute
                0
            }
        } catch (t: Throwable) {
            Loger.eTag(TAG, "setMute failed: ${t.message}")
            -1
        }
    }

    override fun enableLoudsSpeaker(enable: Boolean): Int {
        return try {
            // Sets the platform speakerphone flag. Without an AudioManager nothing happens and 0
            // is still returned.
            audioManager?.let { am ->
                am.isSpeakerphoneOn = enable
            }
            0
        } catch (t: Throwable) {
            Loger.eTag(TAG, "enableLoudsSpeaker failed: ${t.message}")
            -1
        }
    }

    override fun getLoudsSpeakerStatus(): Boolean {
        return audioManager?.isSpeakerphoneOn ?: false
    }

    // ==================== Private Helpers ====================

    /**
     * 首次调用时启动 PJSIP 库，注册当前线程并启动 UDP 传输。已启动时直接返回。
     */
    private fun ensureLibStarted() {
        synchronized(pjLock) {
            // The check and the start happen under pjLock, so concurrent first calls start the
            // library only once.
            if (epStarted) return

            // If init throws, epStarted stays false and the exception reaches the caller's catch,
            // which returns -1.
            initializer.init(logLevel, logLevel)

            try {
                val endpoint = initializer.endpoint()
                if (endpoint != null && !endpoint.libIsThreadRegistered()) {
                    endpoint.libRegisterThread(Thread.currentThread().name)
                }
            } catch (t: Throwable) {
                // A failure here is only logged; ensureThreadRegistered tries the registration
                // again on the next locked call.
                Loger.wTag(TAG, "thread register in ensureLibStarted failed: ${t.message}")
            }
            initializer.startUdpTransport(0)
            // Set last, so epStarted becomes true only after init and startUdpTransport have both
            // returned.
            epStarted = true
            Loger.iTag(TAG, "PJSIP library started")
        }
    }

    /**
     * 安全销毁 Account：shutdown + delete，异常只记录日志。
     */
    private fun safeShutdownAccount() {
        val acc = account
        // account is cleared before shutdown, so any onRegState raised by the shutdown no longer
        // matches it and is ignored.
        account = null
        try { acc?.shutdown() } catch (t: Throwable) {
            Loger.wTag(TAG, "account.shutdown failed: ${t.message}")
        }
        // delete is attempted even if shutdown failed. MyAccount.delete skips the native call once
        // the library is stopped.
        try { acc?.delete() } catch (t: Throwable) {
            Loger.wTag(TAG, "account.delete failed: ${t.message}")
        }
    }

    /**
     * 安全挂断：活跃通话以 603 挂断，随后移出 [liveCallRefs] 并放入待删队列。
     */
    private fun safeHangupAndPark(call: MyCall) {
        try {
            // Any active call, incoming or outgoing, is ended with 603. An inactive call is only
            // parked.
            if (call.isActive) {
                val prm = CallOpParam().apply {
                    statusCode = 603   // Decline
                }
                call.hangup(prm)
            }
        } catch (t: Throwable) {
            Loger.wTag(TAG, "safeHangup failed: ${t.message}")
        }
        // The call is parked whether or not hangup succeeded; the actual delete happens in
        // drainPendingDeleteCalls.
        liveCallRefs.remove(call)
        pendingDeleteCalls.add(call)
    }

    // ==================== Inner Classes ====================

    /**
     * 账号回调：注册状态与来电。
     */
    private inner class MyAccount : Account() {
        // 库已停止时不再调用 native delete
        override fun delete() {
            if (!epStarted) return
            super.delete()
        }

        override fun onRegState(prm: OnRegStateParam?) {
            try {
                if (!epStarted) return
                // Results are ignored after shutdown and for any account object other than the one
                // currently in account.
                if (account !== this) return

                // A null prm is read as code 0 and expiration -1, which falls into the failure
                // branch.
                val code = prm?.code ?: 0
                val reason = prm?.reason ?: ""
                val expiration = prm?.expiration ?: -1L

                // Example: 200 with expiration 300 sets sipRegistered to true. 200 with expiration
                // 0 still takes this branch but sets it to false.
                if (code / 100 == 2) {
                    // 2xx：expiration > 0 视为已注册
                    sipRegistered = expiration > 0
                    Loger.iTag(TAG, "┌── SIP 注册成功 ──\n" +
                        "│ code=$code, reason=$reason, expiration=${expiration}s, registered=$sipRegistered" +
                        "\n└──────────────────")
                    deliverCallEventOnMain(1, null, null, 0)
                } else {
                    sipRegistered = false
                    Loger.wTag(TAG, "┌── SIP 注册失败 ──\n" +
                        "│ code=$code, reason=$reason, expiration=$expiration" +
                        "s\n└──────────────────")
                    // Both branches send event 1. Success reports state 0, and failure reports the
                    // SIP code itself, for example 403.
                    deliverCallEventOnMain(1, null, null, code)
                }
            } catch (t: Throwable) {
                Loger.eTag(TAG, "onRegState error: ${t.message}")
            }
        }

        /** 来电回调：不自动接听，等待 acceptCall */
        override fun onIncomingCall(prm: OnIncomingCallParam?) {
            try {
                if (!epStarted) return
                // A null prm or callId drops the call without creating any object.
                val id = prm?.callId ?: return
                val call = MyCall(this, id)
                liveCallRefs.add(call)
                val old = currentCall
                // The new call becomes current before the older one is declined with 603 and
                // parked, so an incoming call replaces any call in progress.
                currentCall = call
                // 旧通话挂断后放入待删队列
                if (old != null) safeHangupAndPark(old)
                // Call info is read defensively; a failure gives a null Call-ID, or the text
                // "unknown" for the remote URI, instead of aborting the callback.
                val sipCallId = try { call.info?.callIdString } catch (_: Throwable) { null }
                val remote = try { call.info?.remoteUri } catch (_: Throwable) { "unknown" }
                Loger.iTag(TAG, "┌── 收到来电 ──\n" +
                    "│ pjCallId=$id, sipCallId=$sipCallId\n" +
                    "│ remoteUri=$remote" +
                    "\n└──────────────")
                // Reports event 3 with state 2 and the SIP Call-ID. The call is not answered until
                // acceptCall.
                deliverCallEventOnMain(
                    3,
                    sipCallId,
                    null,
                    2,
                )
            } catch (t: Throwable) {
                Loger.eTag(TAG, "onIncomingCall error: ${t.message}")
            }
        }
    }

    /** 通话回调 */
    private inner class MyCall : Call {
        /**
         * makeCall uses the account-only constructor for outgoing calls. onIncomingCall uses the
         * one with a library call id to wrap an incoming call.
         */
        constructor(acc: Account) : super(acc)
        constructor(acc: Account, callId: Int) : super(acc, callId)

        // 库已停止时不再调用 native delete
        override fun delete() {
            if (!epStarted) return
            super.delete()
        }

        override fun onCallState(prm: OnCallStateParam?) {
            try {
                if (!epStarted) return
                val ci = info ?: return
                // Only the current call reports progress; a call that is no longer current (e.g.
                // released) still reports its end until it is deleted.
                if (currentCall !== this && ci.state != 6) return
                val sipCallId = ci.callIdString
                val remote = try { ci.remoteUri } catch (_: Throwable) { "unknown" }
                val stateStr = when (ci.state) {
                    0 -> "NULL"
                    1 -> "CALLING"
                    2 -> "INCOMING"
                    3 -> "EARLY(180 Ringing)"
                    4 -> "CONNECTING"
                    5 -> "CONFIRMED"
                    6 -> "DISCONNECTED"
                    else -> "UNKNOWN(${ci.state})"
                }
                Loger.iTag(TAG, "┌── 通话状态变更 ──\n" +
                    "│ state=$stateStr, statusCode=${ci.lastStatusCode}\n" +
                    "│ callId=$sipCallId\n" +
                    "│ remote=$remote" +
                    "\n└───────────────────")

                // Only CALLING, EARLY, CONNECTING, CONFIRMED and DISCONNECTED produce events; NULL
                // and INCOMING are only logged.
                when (ci.state) {
                    1 -> {
                        // 已发出 INVITE
                        deliverCallEventOnMain(
                            3,
                            sipCallId,
                            null,
                            10,
                        )
                    }
                    3 -> {
                        // 对端响铃
                        deliverCallEventOnMain(
                            3,
                            sipCallId,
                            null,
                            3,
                        )
                    }
                    // CONNECTING and CONFIRMED both report state 4, so an answered call can
                    // deliver that state twice.
                    4,
                    5 -> {
                        // 通话已接通
                        deliverCallEventOnMain(
                            3,
                            sipCallId,
                            null,
                            4,
                        )
                    }
                    6 -> {
                        // 200 / 487 / 603 视为正常结束，其余按异常上报
                        val lastCode = ci.lastStatusCode
                        // Example: lastCode 486 on the current call is unexpected and sends "486"
                        // as UTF-8 bytes with state 1. The same code on a call that is no longer
                        // current is reported as a normal end with state 7.
                        val unexpected = lastCode != 200 && lastCode != 487 && lastCode != 603
                        if (unexpected && currentCall === this) {
                            Loger.wTag(TAG, "  ↳ 通话异常断开: statusCode=$lastCode")
                            val reason = lastCode.toString().toByteArray(Charsets.UTF_8)
                            deliverCallEventOnMain(
                                3,
                                sipCallId,
                                reason,
                                1,
                            )
                        } else {
                            Loger.iTag(TAG, "  ↳ 通话正常结束")
                            deliverCallEventOnMain(
                                3,
                                sipCallId,
                                null,
                                7,
                            )
                        }
                        // 移出当前通话，待下次线程注册时 delete
                        if (currentCall === this) {
                            // Only the current call is parked here. Calls that stopped being
                            // current were parked by the code that replaced or released them.
                            currentCall = null
                            liveCallRefs.remove(this)
                            pendingDeleteCalls.add(this)
                        }
                    }
                    else -> { /* 其余状态忽略 */ }
                }
            } catch (t: Throwable) {
                Loger.eTag(TAG, "onCallState error: ${t.message}")
            }
        }

        /**
         * 媒体状态变化：音频媒体 ACTIVE 时连接通话音频与播放/采集设备。
         */
        override fun onCallMediaState(prm: OnCallMediaStateParam?) {
            try {
                if (!epStarted) return
                // Media for a call that is no longer current is not connected to the sound
                // devices.
                if (currentCall !== this) return
                val ci = info ?: return
                val mediaInfos = ci.media
                Loger.iTag(TAG, "┌── 媒体状态变更 ──\n" +
                    "│ callId=${ci.callIdString}, mediaCount=${mediaInfos.size()}" +
                    "\n└───────────────────")
                val mediaCount = mediaInfos.size()
                for (i in 0 until mediaCount) {
                    val mi = mediaInfos[i]
                    val typeStr = when (mi.type) {
                        1 -> "AUDIO"
                        2 -> "VIDEO"
                        else -> "OTHER(${mi.type})"
                    }
                    val statusStr = when (mi.status) {
                        0 -> "NONE"
                        1 -> "ACTIVE"
                        2 -> "LOCAL_HOLD"
                        3 -> "REMOTE_HOLD"
                        else -> "UNKNOWN(${mi.status})"
                    }
                    Loger.iTag(TAG, "  ↳ media[$i] type=$typeStr, status=$statusStr")

                    // 音频媒体 ACTIVE：通话音频 → 扬声器，麦克风 → 通话音频
                    if (mi.type == 1 &&
                        mi.status == 1) {

                        val audMed = getAudioMedia(i)
                        if (audMed.portId < 0) continue

                        val endpoint = initializer.endpoint()
                        val audDevMgr = endpoint?.audDevManager() ?: continue
                        val speaker = audDevMgr.playbackDevMedia
                        val mic = audDevMgr.captureDevMedia
                        // Both device ports must be valid; otherwise this stream is skipped and
                        // the loop moves to the next one.
                        if (speaker.portId < 0 || mic.portId < 0) continue

                        // Remote audio goes to the speaker; the next line feeds the microphone
                        // into the call unless it is muted.
                        audMed.startTransmit(speaker)
                        // While muted, only the call-to-speaker path is built, and a later
                        // setMute(false) starts the microphone transmit.
                        if (!isMuted) mic.startTransmit(audMed)
                        Loger.iTag(TAG, "  ✓ 音频通道已建立 (media[$i])")
                    }
                }
            } catch (t: Throwable) {
                Loger.eTag(TAG, "onCallMediaState error: ${t.message}")
            }
        }
    }
}
