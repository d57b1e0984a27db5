/*
 * Integration tests that register account 1 of the provider's data file in setUp. They then
 * exercise outgoing, incoming, refused and released calls, DTMF and mute. Each test waits for SDK
 * events through EventRecorder, which runs the main looper, and checks what the provider received
 * through its HTTP hooks. The event 3 states seen here are 10, 3 and 4 for an answered outgoing
 * call, 2 for an incoming one, 7 for an end, and 1 with the SIP code for a refusal.
 */
package com.welberen.callsdk.impl

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Calls of a registered [PjsipCallInterface] through the provider stand-in over UDP. */
@RunWith(SipSandboxRunner::class)
class PjsipCallInterfaceCallTest {
    private val sdk = PjsipCallInterface()
    private val events = EventRecorder()
    private val account = ProviderStandIn.account(1)
    private val farEnd = ProviderStandIn.farEndNumber()

    @Before
    fun setUp() {
        sdk.init(RuntimeEnvironment.getApplication())
        sdk.setCallBackParams(events)
        assertEquals(0, sdk.initialize())
        assertEquals(0, sdk.connectToCCP(account))
        // Every test starts registered, because makeCall without a registered account returns
        // null.
        events.await(1, 0)
    }

    @After
    fun tearDown() {
        sdk.unInitialize()
        // Runs the main looper once after stop, so callbacks posted during it are handled inside
        // this test.
        events.idleFor(0)
    }

    /** Places a call to the far end and waits until it is answered; returns its Call-ID. */
    private fun connectedCall(userData: String? = null): String {
        val callId = sdk.makeCall(farEnd, userData)
        assertNotNull(callId)
        // State 4 is the answered state that the DTMF, mute and release tests start from.
        events.await(3, 4)
        return callId!!
    }

    @Test
    fun makeCallReportsProgressAndSendsUserData() {
        val callId = sdk.makeCall(farEnd, "order=42")
        assertNotNull(callId)
        assertEquals(callId, events.await(3, 10).sipCallId)
        assertEquals(callId, events.await(3, 3).sipCallId)
        assertEquals(callId, events.await(3, 4).sipCallId)
        assertEquals(callId, sdk.getCurrentCall())
        val invite = ProviderStandIn.lastInvite()
        assertTrue(invite, invite.contains(callId!!))
        // The user data reaches the provider as a P-Call-UserData header on the initial INVITE.
        assertTrue(invite, invite.contains("P-Call-UserData: order=42"))
    }

    @Test
    fun incomingCallIsReportedAndAccepted() {
        val callId = ProviderStandIn.ring(farEnd, account.sipName!!)
        assertNotNull(callId)
        assertEquals(callId, events.await(3, 2).sipCallId)
        assertEquals(callId, sdk.getCurrentCall())
        assertEquals(0, sdk.acceptCall(callId))
        assertEquals(callId, events.await(3, 4).sipCallId)
    }

    @Test
    fun secondIncomingCallHangsUpTheConnectedOne() {
        val first = connectedCall()
        val second = ProviderStandIn.ring(farEnd, account.sipName!!)
        assertEquals(second, events.await(3, 2).sipCallId)
        // The second call only rings and is never accepted; its arrival alone ends the connected
        // first call with state 7.
        assertEquals(first, events.await(3, 7).sipCallId)
        assertEquals(second, sdk.getCurrentCall())
    }

    @Test
    fun dtmfReachesTheFarEnd() {
        val callId = connectedCall()
        assertEquals(0, sdk.sendDTMF(callId, '7'))
        assertTrue(events.until { ProviderStandIn.lastInfo().let { it.contains(callId) && it.contains("Signal=7") } })
    }

    @Test
    fun muteAndUnmuteDuringACall() {
        connectedCall()
        assertEquals(0, sdk.setMute(true))
        assertTrue(sdk.getMuteStatus())
        assertEquals(0, sdk.setMute(false))
        assertFalse(sdk.getMuteStatus())
    }

    @Test
    fun muteWithoutACallKeepsTheStatus() {
        assertEquals(0, sdk.setMute(true))
        // With no call there is nothing to mute: setMute still returns 0, yet the status stays
        // false.
        assertFalse(sdk.getMuteStatus())
    }

    @Test
    fun releaseEndsTheCallWithStateSeven() {
        val callId = connectedCall()
        assertEquals(0, sdk.releaseCall(callId, 0))
        assertEquals(callId, events.await(3, 7).sipCallId)
        assertNull(sdk.getCurrentCall())
    }

    @Test
    fun refusedCallReportsStateOneWithTheCode() {
        // The provider refuses this number with 404, and the code arrives as UTF-8 text in the
        // event data.
        val callId = sdk.makeCall("5550100000", null)
        val e = events.await(3, 1)
        assertEquals(callId, e.sipCallId)
        assertEquals("404", e.data!!.toString(Charsets.UTF_8))
        assertNull(sdk.getCurrentCall())
    }
}
