/*
 * Each attempt starts from an untouched copy of the caller's request, then applies the current
 * block of each need in map order, Authentication before ASL. The loop sets no limit on attempts;
 * it repeats for as long as the evaluator asks for a need.
 */
package de.dranovia.zeta.sdk.flow

import io.ktor.client.call.HttpClientCall
import io.ktor.client.request.HttpRequestBuilder

/**
 * Runs a caller's request: asks the handlers for authentication, then ASL, sends an attempt and
 * lets the evaluator decide whether to return it, perform a need again, or abort.
 */
class FlowOrchestrator(
    private val handlers: List<CapabilityHandler>,
    private val evaluator: ResponseEvaluator,
    private val forwardingClient: ForwardingClient,
    private val decrypt: suspend (HttpClientCall) -> HttpClientCall,
) {
    suspend fun run(request: HttpRequestBuilder, ctx: FlowContext): HttpClientCall {
        val original = HttpRequestBuilder().takeFrom(request)
        // Both needs are performed before the first attempt; replacing a value later keeps its
        // place in the LinkedHashMap.
        val blocks = linkedMapOf(
            FlowNeed.Authentication to perform(FlowNeed.Authentication, ctx),
            FlowNeed.Asl to perform(FlowNeed.Asl, ctx),
        )
        while (true) {
            // A fresh copy per attempt keeps the blocks from applying twice, so headers are set
            // once per attempt rather than accumulating.
            val attempt = HttpRequestBuilder().takeFrom(original)
            blocks.values.forEach { attempt.it() }
            attempt.attributes.put(orchestratorBypassKey, Unit)
            val call = forwardingClient.executeOnce(attempt).raw.call
            when (val directive = evaluator.evaluate(call, ctx)) {
                is FlowDirective.Proceed -> return decrypt(directive.response.call)
                is FlowDirective.Abort -> throw directive.error
                is FlowDirective.Perform -> blocks[directive.need] = perform(directive.need, ctx)
                // Without a directive, the raw call is returned without going through decrypt.
                null -> return call
            }
        }
    }

    private suspend fun perform(need: FlowNeed, ctx: FlowContext): suspend HttpRequestBuilder.() -> Unit =
        when (val result = handlers.first { it.canHandle(need) }.handle(need, ctx)) {
            is CapabilityResult.RetryRequest -> result.block
            is CapabilityResult.Error -> throw IllegalStateException("[${result.code}] ${result.message}")
            CapabilityResult.Done, null -> EmptyRetryRequestBlock()
        }
}
