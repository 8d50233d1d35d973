package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.network.http.client.ZetaHttpClient
import de.dranovia.zeta.sdk.network.http.client.ZetaHttpClientBuilder
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession

interface ZetaSdkClient {
    suspend fun discover(): Result<Unit>

    suspend fun register(): Result<Unit>

    /** Drops the access token only. */
    suspend fun logout(): Result<Unit>

    /** Opens an authenticated WebSocket to [targetUrl] and runs [block] in it. */
    suspend fun ws(
        targetUrl: String,
        builder: ZetaHttpClientBuilder.() -> Unit,
        customHeaders: Map<String, String>,
        block: suspend DefaultClientWebSocketSession.() -> Unit,
    )

    /** A Ktor client whose requests get authentication and, where the resource asks for it, ASL. */
    fun httpClient(builder: ZetaHttpClientBuilder.() -> Unit = {}): ZetaHttpClient
}
