/*
 * Wraps a Ktor HttpClient so every request it sends passes through a ZetaPluginInterceptor hooked
 * into HttpSend, and wraps each response in ZetaHttpResponse. ZetaHttpClientBuilder adds Ktor
 * settings before the client exists. The other helpers decide whether a response belongs to ASL
 * and hold cookies in a store that can be reset.
 */
package de.dranovia.zeta.sdk.network.http.client

import de.dranovia.zeta.sdk.asl.ASL_CONTENT_TYPE
import de.dranovia.zeta.sdk.asl.ASL_PATH
import de.dranovia.zeta.sdk.flow.ZetaPluginInterceptor
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.cookies.AcceptAllCookiesStorage
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.client.plugins.plugin
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Cookie
import io.ktor.http.Url

class ZetaHttpClientBuilder internal constructor(private val config: HttpClientConfig<*>) {
    /** Adds settings to the Ktor client configuration. */
    fun ktor(block: HttpClientConfig<*>.() -> Unit) = config.block()
}

/**
 * A Ktor client whose requests run through the SDK's request flow.
 */
class ZetaHttpClient internal constructor(val ktor: HttpClient, interceptor: ZetaPluginInterceptor) {
    init {
        ktor.plugin(HttpSend).intercept(interceptor)
    }

    suspend fun execute(block: suspend (HttpClient) -> HttpResponse): ZetaHttpResponse = ZetaHttpResponse(block(ktor))
}

class ZetaHttpResponse(val raw: HttpResponse)

/**
 * A request to ASL_PATH counts even without a content type. startsWith lets parameters follow the
 * ASL media type, and a null content type gives false.
 */
fun isAslEncryptedResponse(requestPath: String, contentType: String?): Boolean =
    requestPath == ASL_PATH || contentType?.startsWith(ASL_CONTENT_TYPE) == true

class SdkCookieStorage : CookiesStorage {
    private var cookies = AcceptAllCookiesStorage()

    override suspend fun get(requestUrl: Url): List<Cookie> = cookies.get(requestUrl)
    override suspend fun addCookie(requestUrl: Url, cookie: Cookie) = cookies.addCookie(requestUrl, cookie)
    override fun close() = cookies.close()

    fun clearCookie() {
        cookies.close()
        // A fresh store replaces the closed one, so later requests send no earlier cookies.
        cookies = AcceptAllCookiesStorage()
    }
}
