package com.welberen.callsdk.listener

/**
 * 业务事件回调，在主线程调用。
 * event 1 为注册，event 3 为通话；state 为事件状态，data 为附带数据。
 */
interface CallEventCallback {
    fun onCallEvent(event: Int, sipCallId: String?, data: ByteArray?, state: Int)
}
