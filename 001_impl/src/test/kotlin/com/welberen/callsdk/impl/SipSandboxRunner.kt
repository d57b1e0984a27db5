package com.welberen.callsdk.impl

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric runner whose sandbox leaves the SIP stack (JAIN-SIP and the engine under the PJSIP stand-in) to the
 * system class loader: JAIN-SIP's factory loads its classes there (javax.* is never sandboxed), so the engine must
 * see the same classes.
 */
class SipSandboxRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("gov.nist.")
            .doNotAcquirePackage("org.apache.log4j.")
            .doNotAcquirePackage("sipstub.")
            .build()
}
