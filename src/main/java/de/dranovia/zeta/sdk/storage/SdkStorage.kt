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

/**
 * A typed store over [SdkStorage] with a prefix of its own; [clear] removes only its keys.
 */
abstract class TypedStorage(storage: SdkStorage, prefix: String) {
    protected val store = storage.namespace(prefix)
    fun clear() = store.clear()
}

class AuthenticationStorage(storage: SdkStorage) : TypedStorage(storage, "auth.") {
    var accessToken: String? by StoreEntry(store, "accessToken")
}

class ConfigurationStorage(storage: SdkStorage) : TypedStorage(storage, "config.") {
    fun getAuthServer(): AuthorizationServerMetadata? = store["authServer"]?.let { Json.decodeFromString(it) }
    fun setAuthServer(metadata: AuthorizationServerMetadata) { store["authServer"] = Json.encodeToString(metadata) }
    fun aslUse(resource: String): ZetaAslUse = store["aslUse.$resource"]?.let { ZetaAslUse.valueOf(it) } ?: ZetaAslUse.NOT_SUPPORTED
    fun setAslUse(resource: String, use: ZetaAslUse) { store["aslUse.$resource"] = use.name }
}

class ClientRegistrationStorage(storage: SdkStorage) : TypedStorage(storage, "registration.") {
    var clientId: String? by StoreEntry(store, "clientId")
}

class TpmStorage(storage: SdkStorage) : TypedStorage(storage, "tpm.") {
    var clientKey: String? by StoreEntry(store, "clientKey")
    var dpopKey: String? by StoreEntry(store, "dpopKey")
    fun deleteAllDpopKeys() { dpopKey = null }
}

/**
 * Its writer belongs to the certificate revocation layer, which is not part of this build.
 */
class RevocationStorage(storage: SdkStorage) : TypedStorage(storage, "revocation.")

internal class StoreEntry(private val store: SdkStorage, private val key: String) {
    operator fun getValue(owner: Any, property: Any): String? = store[key]
    operator fun setValue(owner: Any, property: Any, value: String?) { store[key] = value }
}
