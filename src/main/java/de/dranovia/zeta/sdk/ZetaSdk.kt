package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.storage.ResourceScope
import de.dranovia.zeta.time.ZetaClock
import de.dranovia.zeta.time.systemZetaClock

object ZetaSdk {
    val version: String = "1.3.2"

    /**
     * Generates a Java overload without the clock parameter, which then uses the system clock.
     */
    @JvmOverloads
    fun build(
        resource: String,
        config: BuildConfig,
        clock: ZetaClock = systemZetaClock,
    ): ZetaSdkClient {
        val scope = ResourceScope(resource, config.authConfig.scopes)
        // Storage is namespaced by the key of a scope built from the resource and the configured
        // auth scopes.
        val namespacedConfig = config.withNamespace(scope.storageKey)
        return ZetaSdkClientImpl(scope, namespacedConfig, clock)
    }

    // Clears all stored state of the client, including TPM keys and revocation data;
    // other client implementations are only logged out.
    suspend fun ZetaSdkClient.forget(): Result<Unit> = runCatching {
        if (this is ZetaSdkClientImpl) {
            flowContext.authenticationStorage.clear()
            flowContext.configurationStorage.clear()
            flowContext.clientRegistrationStorage.clear()
            flowContext.tpmStorage.clear()
            tpmProvider.forget()
            flowContext.aslStorage.clear()
            sdkCookieStorage.clearCookie()
            flowContext.revocationStorage.clear()
        } else {
            // getOrThrow rethrows a failed logout so that runCatching reports it as this call's
            // failure instead of success.
            logout().getOrThrow()
        }
    }

    // Drops the registration and session state but only removes the DPoP keys from the TPM storage.
    suspend fun ZetaSdkClient.clearRegistration(): Result<Unit> = runCatching {
        if (this is ZetaSdkClientImpl) {
            flowContext.authenticationStorage.clear()
            flowContext.configurationStorage.clear()
            flowContext.clientRegistrationStorage.clear()
            flowContext.tpmStorage.deleteAllDpopKeys()
            flowContext.aslStorage.clear()
            sdkCookieStorage.clearCookie()
        } else {
            logout().getOrThrow()
        }
    }
}
