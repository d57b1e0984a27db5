package com.welberen.callsdk.impl

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Start, registration, disconnect and stop of [PjsipCallInterface] against the provider stand-in over UDP. */
@RunWith(SipSandboxRunner::class)
class PjsipCallInterfaceRegistrationTest {
    private val sdk = PjsipCallInterface()
    private val events = EventRecorder()
    private val account = ProviderStandIn.account(1)

    @Before
    fun setUp() {
        sdk.init(RuntimeEnvironment.getApplication())
        sdk.setCallBackParams(events)
    }

    @After
    fun tearDown() {
        sdk.unInitialize()
        events.idleFor(0)
    }

    @Test
    fun initializeStartsTheLibraryWithoutRegistering() {
        assertEquals(0, sdk.initialize())
        assertFalse(sdk.isSipConnected())
        assertNull(sdk.getCurrentCall())
        // Without an account there is nobody to call from.
        assertNull(sdk.makeCall(ProviderStandIn.farEndNumber(), null))
    }

    @Test
    fun connectRegistersAndReportsStateZero() {
        assertEquals(0, sdk.initialize())
        assertEquals(0, sdk.connectToCCP(account))
        events.await(1, 0)
        assertTrue(sdk.isSipConnected())
    }

    @Test
    fun refusedRegistrationReportsTheSipCode() {
        assertEquals(0, sdk.connectToCCP(account.copy(sipScret = "wrong")))
        val e = events.await(1, 403)
        assertEquals(null, e.sipCallId)
        assertFalse(sdk.isSipConnected())
    }

    @Test
    fun disconnectUnregistersTheAccount() {
        sdk.connectToCCP(account)
        events.await(1, 0)
        assertEquals(0, sdk.disConnectToCCP())
        assertFalse(sdk.isSipConnected())
        // The provider no longer knows where the account is, so it cannot ring it.
        assertTrue(events.until { ProviderStandIn.ring(ProviderStandIn.farEndNumber(), account.sipName!!) == null })
    }

    @Test
    fun eventsQueuedBeforeUnInitializeAreDropped() {
        sdk.connectToCCP(account)
        // The registration result is posted to the main looper, which this test does not run until after stop.
        val end = System.currentTimeMillis() + 10000
        while (!sdk.isSipConnected() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(sdk.isSipConnected())
        sdk.unInitialize()
        events.idleFor(200)
        assertTrue(events.events.isEmpty())
        assertNull(sdk.makeCall(ProviderStandIn.farEndNumber(), null))
    }
}
