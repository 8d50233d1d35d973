/*
 * Checks under Robolectric that initAndroid stores the application as SdkAndroidContext.context
 * and leaves exactly one BouncyCastle provider, at the front of the provider list.
 */
package de.dranovia.zeta.sdk

import de.dranovia.zeta.android.SdkAndroidContext
import java.security.Security
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZetaInitTest {
    @Test
    fun initAndroidKeepsTheContextAndPutsOneBouncyCastleFirst() {
        // Adding a BC provider beforehand shows that initAndroid does not end up with a second
        // one.
        Security.addProvider(BouncyCastleProvider())
        val application = RuntimeEnvironment.getApplication()

        ZetaInit.initAndroid(application)

        assertSame(application, SdkAndroidContext.context)
        assertEquals("BC", Security.getProviders()[0].name)
        assertEquals(1, Security.getProviders().count { it.name == "BC" })
    }
}
