package de.dranovia.zeta.sdk.storage

import de.dranovia.zeta.sdk.configuration.models.AuthorizationServerMetadata
import de.dranovia.zeta.sdk.configuration.models.ZetaAslUse
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json

data class ResourceScope(val resource: String, val scopes: List<String>) {
    val storageKey: String get() = "$resource|${scopes.joinToString(" ")}|"
}

/**
 * In-memory string map; every key is prefixed, and namespaced copies share the same map.
 */
class SdkStorage(
    private val prefix: String = "",
    private val map: MutableMap<String, String> = ConcurrentHashMap(),
) {
    fun namespace(ns: String) = SdkStorage(prefix + ns, map)
    operator fun get(key: String): String? = map[prefix + key]
    operator fun set(key: String, value: String?) {
        if (value == null) map.remove(prefix + key) else map[prefix + key] = value
    }
    /** Removes only the keys under this prefix. */
    fun clear() = map.keys.removeIf { it.startsWith(prefix) }
}

class AuthenticationStorage(storage: SdkStorage) {
    private val store = storage.namespace("auth.")
    var accessToken: String? by StoreEntry(store, "accessToken")
    fun clear() = store.clear()
}

class ConfigurationStorage(storage: SdkStorage) {
    private val store = storage.namespace("config.")
    fun getAuthServer(): AuthorizationServerMetadata? = store["authServer"]?.let { Json.decodeFromString(it) }
    fun setAuthServer(metadata: AuthorizationServerMetadata) { store["authServer"] = Json.encodeToString(metadata) }
    fun aslUse(resource: String): ZetaAslUse = store["aslUse.$resource"]?.let { ZetaAslUse.valueOf(it) } ?: ZetaAslUse.NOT_SUPPORTED
    fun setAslUse(resource: String, use: ZetaAslUse) { store["aslUse.$resource"] = use.name }
    fun clear() = store.clear()
}

class ClientRegistrationStorage(storage: SdkStorage) {
    private val store = storage.namespace("registration.")
    var clientId: String? by StoreEntry(store, "clientId")
    fun clear() = store.clear()
}

class TpmStorage(storage: SdkStorage) {
    private val store = storage.namespace("tpm.")
    var clientKey: String? by StoreEntry(store, "clientKey")
    var dpopKey: String? by StoreEntry(store, "dpopKey")
    fun deleteAllDpopKeys() { dpopKey = null }
    fun clear() = store.clear()
}

/**
 * Its writer belongs to the certificate revocation layer, which is not part of this build.
 */
class RevocationStorage(storage: SdkStorage) {
    private val store = storage.namespace("revocation.")
    fun clear() = store.clear()
}

internal class StoreEntry(private val store: SdkStorage, private val key: String) {
    operator fun getValue(owner: Any, property: Any): String? = store[key]
    operator fun setValue(owner: Any, property: Any, value: String?) { store[key] = value }
}
