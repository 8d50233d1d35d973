package de.dranovia.zeta.sdk.flow

import de.dranovia.zeta.logging.Log

import io.ktor.client.call.HttpClientCall
import io.ktor.client.plugins.Sender
import io.ktor.client.request.HttpRequestBuilder

/**
 * Simple Ktor Sender interceptor:
 * - sends requests marked with the bypass key directly
 * - runs all other requests through FlowOrchestrator.run(...)
 */
class ZetaPluginInterceptor(
    private val orchestrator: FlowOrchestrator,
    private val ctx: FlowContext,
) : suspend (Sender, HttpRequestBuilder) -> HttpClientCall {
    override suspend fun invoke(
        sender: Sender,
        request: HttpRequestBuilder,
    ): HttpClientCall {
        // Requests carrying the bypass key go straight to the sender, so internal calls don't
        // re-enter the orchestrator.
        if (request.attributes.contains(orchestratorBypassKey)) {
            Log.d { "Bypass orchestrator for internal calls" }
            return sender.execute(request)
        }
        return orchestrator.run(request, ctx)
    }
}
