package de.dranovia.zeta.android

import android.content.Context

object SdkAndroidContext {
    var context: Context? = null
        private set

    /**
     * Keeps the application context, so no activity is held.
     */
    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
