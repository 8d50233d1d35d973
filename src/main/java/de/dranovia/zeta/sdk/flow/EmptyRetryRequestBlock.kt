/*
 * A suspend request-builder callback that leaves the request unchanged when invoked.
 */
package de.dranovia.zeta.sdk.flow

import io.ktor.client.request.HttpRequestBuilder

class EmptyRetryRequestBlock : suspend (HttpRequestBuilder) -> Unit {
    override suspend fun invoke(request: HttpRequestBuilder) {
        // do nothing
    }
}
