/*
 * Turns a completed HTTP call into a flow directive: responses that isAslEncryptedResponse
 * recognises by path and content type get one retry, which clears the stored ASL state and asks
 * for ASL to be redone, while other responses proceed on 2xx and abort otherwise. The attempt
 * counter is instance state shared across calls and is reset on ASL success or on final ASL
 * failure.
 */
package de.dranovia.zeta.sdk.flow

import de.dranovia.zeta.logging.Log
import de.dranovia.zeta.sdk.asl.decodeAslError
import de.dranovia.zeta.sdk.network.http.client.isAslEncryptedResponse

import io.ktor.client.call.HttpClientCall
import io.ktor.client.statement.request
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode

class ResponseEvaluatorImpl : ResponseEvaluator {
    /**
     * Counts consecutive ASL failures; non-ASL responses leave it unchanged.
     */
    private var attempt = 0
    private val maxAslRetryAttempts = 1

    override suspend fun evaluate(
        call: HttpClientCall,
        ctx: FlowContext,
    ): FlowDirective? {
        val status = call.response.status
        val path = call.response.request.url.encodedPath
        val ct = call.response.headers[HttpHeaders.ContentType]

        if (isAslEncryptedResponse(
                requestPath = path,
                contentType = ct,
            )
        ) {
            if (status == HttpStatusCode.OK) {
                attempt = 0
                return FlowDirective.Proceed(call.response)
            }

            val aslError = decodeAslError(call.response)
            Log.e { "Establishing ASL error [${aslError.errorCode}] ${aslError.errorMessage}" }

            // With the limit at 1, the first failure sets attempt to 1 and retries, and a second
            // consecutive failure aborts and resets it to 0.
            if (attempt >= maxAslRetryAttempts) {
                attempt = 0
                return FlowDirective.Abort(
                    response = call.response,
                    error = Exception("Establishing ASL failed after $maxAslRetryAttempts attempts"),
                )
            }

            attempt++
            Log.i { "Retry establishing ASL attempt $attempt" }
            // Drops this resource's stored ASL state before the Asl need is requested again.
            ctx.aslStorage.clear(ctx.resource)
            return FlowDirective.Perform(FlowNeed.Asl)
        }

        return when (status.value) {
            in 200..299 -> FlowDirective.Proceed(response = call.response)
            else -> {
                Log.e { "Requests failed. URL: ${call.request.url} - Status: $status" }
                FlowDirective.Abort(
                    call.response,
                    Exception("Unhandled status $status"),
                )
            }
        }
    }
}
