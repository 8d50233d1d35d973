/*
 * Sets up the SDK on Android by storing the context in SdkAndroidContext, then making BouncyCastle
 * the first JCA provider.
 */
package de.dranovia.zeta.sdk

import android.content.Context
import de.dranovia.zeta.android.SdkAndroidContext
import java.security.Security
import org.bouncycastle.jce.provider.BouncyCastleProvider

object ZetaInit {

    fun initAndroid(
        context: Context,
    ) {
        SdkAndroidContext.init(context)
        registerBouncyCastleProvider()
    }

    /**
     * Ensure only one BouncyCastle provider is registered and it is placed at position #1.
     */
    private fun registerBouncyCastleProvider() {
        // insertProviderAt does nothing for a name already installed, so any existing BC entry is
        // removed first.
        Security.removeProvider("BC")
        Security.insertProviderAt(BouncyCastleProvider(), 1)
    }
}
