package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.flow.ForwardingClient
import de.dranovia.zeta.sdk.network.http.client.ZetaHttpResponse

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement

/**
 * The SDK's [ForwardingClient]: each call copies the given request and
 * executes it once through the main HTTP client.
 */
internal class ZetaSdkForwardingClient(
    private val owner: ZetaSdkClientImpl,
) : ForwardingClient {

    override suspend fun executeOnce(builder: HttpRequestBuilder): ZetaHttpResponse =
        owner.mainHttpClient.execute { httpClient ->
            val inner = HttpRequestBuilder().apply { takeFrom(builder) }
            // Sends a copy of the caller's builder, so sending leaves that builder unchanged and
            // it can be passed again.
            HttpStatement(inner, httpClient).execute()
        }
}
