/*
 * Wires one resource's client together. Every storage in the FlowContext wraps the same
 * SdkStorage. One internal HttpClient serves token calls, ASL handshakes and notification
 * discovery. Clients from httpClient() hand each request through ZetaPluginInterceptor to the
 * orchestrator, which decrypts answers with the ASL engine. Every Ktor client built here shares
 * one cookie storage.
 */
package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.asl.AslEngine
import de.dranovia.zeta.sdk.asl.AslStorage
import de.dranovia.zeta.sdk.authentication.AccessTokenParams
import de.dranovia.zeta.sdk.authentication.AuthHandler
import de.dranovia.zeta.sdk.flow.FlowContext
import de.dranovia.zeta.sdk.flow.FlowOrchestrator
import de.dranovia.zeta.sdk.flow.ResponseEvaluatorImpl
import de.dranovia.zeta.sdk.flow.ZetaPluginInterceptor
import de.dranovia.zeta.sdk.flow.handler.AslHandler
import de.dranovia.zeta.sdk.network.http.client.SdkCookieStorage
import de.dranovia.zeta.sdk.network.http.client.ZetaHttpClient
import de.dranovia.zeta.sdk.network.http.client.ZetaHttpClientBuilder
import de.dranovia.zeta.sdk.notifications.NotificationClient
import de.dranovia.zeta.sdk.storage.AuthenticationStorage
import de.dranovia.zeta.sdk.storage.ClientRegistrationStorage
import de.dranovia.zeta.sdk.storage.ConfigurationStorage
import de.dranovia.zeta.sdk.storage.ResourceScope
import de.dranovia.zeta.sdk.storage.RevocationStorage
import de.dranovia.zeta.sdk.storage.TpmStorage
import de.dranovia.zeta.sdk.tpm.TpmProvider
import de.dranovia.zeta.time.ZetaClock
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.url

internal class ZetaSdkClientImpl(
    private val scope: ResourceScope,
    config: BuildConfig,
    clock: ZetaClock,
) : ZetaSdkClient {
    val flowContext = FlowContext(
        scope.resource,
        ConfigurationStorage(config.storage),
        AuthenticationStorage(config.storage),
        ClientRegistrationStorage(config.storage),
        TpmStorage(config.storage),
        AslStorage(config.storage),
        RevocationStorage(config.storage),
    )
    val tpmProvider = TpmProvider(flowContext.tpmStorage)
    val sdkCookieStorage = SdkCookieStorage()
    private val http = HttpClient(CIO) { sdkDefaults() }
    /**
     * The token parameters are built on each token request, because the client id exists only
     * after registration.
     */
    val authHandler = AuthHandler(http, tpmProvider, clock) { buildServiceAccessTokenParams() }
    private val asl = AslEngine(scope.resource, flowContext.aslStorage, http)
    private val orchestrator = FlowOrchestrator(
        listOf(authHandler, AslHandler(asl)),
        ResponseEvaluatorImpl(),
        ZetaSdkForwardingClient(this),
        asl::decrypt,
    )
    /**
     * Built on first access and then reused, unlike httpClient(), which creates a new Ktor client
     * on every call.
     */
    val mainHttpClient: ZetaHttpClient by lazy { httpClient() }
    /**
     * Null when the build config has no notification service; discovery uses the internal client,
     * not one routed through the orchestrator.
     */
    val notificationClient: NotificationClient? = config.notificationConfig?.let {
        NotificationClient(this, NotificationDiscovery(it, http))
    }

    /**
     * Throws IllegalArgumentException with "Client is not registered" when no client id is stored;
     * AuthHandler registers before it asks for these parameters.
     */
    suspend fun buildServiceAccessTokenParams(): AccessTokenParams = AccessTokenParams(
        requireNotNull(flowContext.clientRegistrationStorage.clientId) { "Client is not registered" },
        scope.resource,
        scope.scopes,
    )

    /**
     * runCatching turns any thrown exception into a failed Result instead of propagating it.
     */
    override suspend fun discover(): Result<Unit> = runCatching { authHandler.discover(flowContext) }

    override suspend fun register(): Result<Unit> = runCatching { authHandler.register(flowContext) }

    /**
     * Registration and the discovered configuration stay stored, so the next token request skips
     * registration.
     */
    override suspend fun logout(): Result<Unit> = runCatching { flowContext.authenticationStorage.clear() }

    override suspend fun ws(
        targetUrl: String,
        builder: ZetaHttpClientBuilder.() -> Unit,
        customHeaders: Map<String, String>,
        block: suspend DefaultClientWebSocketSession.() -> Unit,
    ) {
        ensureValidAccessToken()
        val token = requireNotNull(flowContext.authenticationStorage.accessToken)
        val headers = authHandler.dpopHeaders(token, "GET", targetUrl.substringBefore('?')) + customHeaders
        // A separate client is created for each socket, and use closes it once block returns or
        // throws.
        HttpClient(CIO) { sdkDefaults(builder) }.use { client ->
            client.webSocket({
                url(targetUrl)
                headers.forEach { (name, value) -> this.headers[name] = value }
            }, block)
        }
    }

    override fun httpClient(builder: ZetaHttpClientBuilder.() -> Unit): ZetaHttpClient =
        ZetaHttpClient(HttpClient(CIO) { sdkDefaults(builder) }, ZetaPluginInterceptor(orchestrator, flowContext))

    /**
     * The caller's builder runs after the defaults, so its settings are applied on top of cookies
     * and WebSockets.
     */
    private fun HttpClientConfig<*>.sdkDefaults(builder: ZetaHttpClientBuilder.() -> Unit = {}) {
        install(HttpCookies) { storage = sdkCookieStorage }
        install(WebSockets)
        ZetaHttpClientBuilder(this).builder()
    }
}
