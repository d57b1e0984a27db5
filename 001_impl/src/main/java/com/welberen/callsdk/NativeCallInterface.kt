/*
 * Declares the call SDK's low-level contract: setup setters, library start and SIP registration,
 * call control and audio control, with outcomes reported through a CallEventCallback. The tests
 * drive it in this order: init, setCallBackParams, initialize, connectToCCP, then calls, then
 * disConnectToCCP and unInitialize.
 */
package com.welberen.callsdk

import android.content.Context
import com.welberen.callsdk.bean.SipParams
import com.welberen.callsdk.listener.CallEventCallback

/**
 * 呼叫 SDK 的底层呼叫接口：配置、注册、呼叫控制与音频控制。
 * 事件经 [CallEventCallback.onCallEvent] 上报。
 */
interface NativeCallInterface {
    // ==================== Config Methods ====================

    fun init(context: Context)

    fun setStunServer(stunServer: String)

    fun setBindLocalIp(bindLocalIp: String)

    fun setTraceFlag(traceFlag: Boolean)

    /**
     * Registration results (event 1) and call changes (event 3) come back only through this
     * callback.
     */
    fun setCallBackParams(callback: CallEventCallback)

    fun setAudioContext(context: Context)

    fun setLogLevel(level: Int)

    fun amrNBCreateEnc()

    fun amrNBEncoderInit(mode: Int)

    fun setDtxEnabled(enabled: Boolean)

    // ==================== Core Methods ====================

    /** 启动呼叫库，成功返回 0。 */
    fun initialize(): Int

    /** 以 [sipParams] 注册 SIP 账号，成功发起返回 0。 */
    fun connectToCCP(sipParams: SipParams): Int

    fun disConnectToCCP(): Int

    fun isSipConnected(): Boolean

    fun unInitialize()

    // ==================== Call Methods ====================

    /** 发起呼叫，返回 SIP Call-ID。 */
    fun makeCall(phoneNumber: String, userData: String?): String?

    fun releaseCall(callId: String?, reason: Int): Int

    fun acceptCall(callId: String?): Int

    fun sendDTMF(callId: String?, dtmf: Char): Int

    /**
     * Returns the Call-ID of the call now tracked, or null when there is none. The tests expect
     * null after a release or a refused call.
     */
    fun getCurrentCall(): String?

    fun getMuteStatus(): Boolean

    /**
     * In the tests, muting with no call returns 0 but getMuteStatus stays false.
     */
    fun setMute(mute: Boolean): Int

    fun enableLoudsSpeaker(enable: Boolean): Int

    fun getLoudsSpeakerStatus(): Boolean
}
