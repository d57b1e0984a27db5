package com.welberen.callsdk.impl

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/**
 * The call SDK's part, run under Robolectric against the provider stand-in (README:
 * `mvn -q -DskipTests install && bash stubs/bin/prepare.sh && bash stubs/bin/start-servers.sh && \
 *   mvn -q -pl 001_impl test -Dtest=CallSdkExample -Dsurefire.failIfNoSpecifiedTests=false`):
 * register an account of the provider's data file, call a directory number with user data, send a DTMF digit,
 * mute, switch the speaker on, hang up, disconnect and stop, printing each event.
 */
@RunWith(SipSandboxRunner::class)
class CallSdkExample {
    @Test
    fun run() {
        // The library's own log (android.util.Log) goes to the console too.
        ShadowLog.stream = System.out
        val events = EventRecorder()
        val sdk = PjsipCallInterface()
        sdk.init(RuntimeEnvironment.getApplication())
        sdk.setCallBackParams(events)
        println("initialize: ${sdk.initialize()}")
        val account = ProviderStandIn.account(0)
        println("connectToCCP ${account.sipName}@${account.addr}:${account.port}: ${sdk.connectToCCP(account)}")
        events.await(1, 0)
        println("isSipConnected: ${sdk.isSipConnected()}")
        val number = ProviderStandIn.farEndNumber()
        val callId = sdk.makeCall(number, "example-user-data")
        println("makeCall $number: $callId")
        events.await(3, 4)
        println("sendDTMF 1: ${sdk.sendDTMF(callId, '1')}")
        println("setMute true: ${sdk.setMute(true)}, getMuteStatus: ${sdk.getMuteStatus()}")
        println("enableLoudsSpeaker true: ${sdk.enableLoudsSpeaker(true)}, status: ${sdk.getLoudsSpeakerStatus()}")
        events.idleFor(1000)
        println("releaseCall: ${sdk.releaseCall(callId, 0)}")
        events.await(3, 7)
        println("disConnectToCCP: ${sdk.disConnectToCCP()}")
        sdk.unInitialize()
        println("unInitialize done")
    }
}
