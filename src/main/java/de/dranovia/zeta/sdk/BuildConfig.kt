package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.storage.SdkStorage

data class AuthConfig(val scopes: List<String>)

data class NotificationConfig(val serviceUrl: String)

data class BuildConfig(
    val authConfig: AuthConfig,
    val notificationConfig: NotificationConfig? = null,
    val storage: SdkStorage = SdkStorage(),
) {
    /**
     * A copy whose storage keys are prefixed by [ns]; the underlying map is shared.
     */
    fun withNamespace(ns: String): BuildConfig = copy(storage = storage.namespace(ns))
}
