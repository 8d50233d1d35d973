/*
 * Defines the contract between the orchestrator and its parts. Handlers turn a FlowNeed into a
 * CapabilityResult, the evaluator turns a sent call into a FlowDirective, and the forwarding
 * client sends one attempt. FlowContext carries the per-resource storages that every step reads
 * and writes.
 */
package de.dranovia.zeta.sdk.flow

import de.dranovia.zeta.sdk.asl.AslStorage
import de.dranovia.zeta.sdk.network.http.client.ZetaHttpResponse
import de.dranovia.zeta.sdk.storage.AuthenticationStorage
import de.dranovia.zeta.sdk.storage.ClientRegistrationStorage
import de.dranovia.zeta.sdk.storage.ConfigurationStorage
import de.dranovia.zeta.sdk.storage.RevocationStorage
import de.dranovia.zeta.sdk.storage.TpmStorage
import io.ktor.client.call.HttpClientCall
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import io.ktor.util.AttributeKey

/**
 * Marks requests that are sent as they are, without running through the orchestrator again.
 */
val orchestratorBypassKey = AttributeKey<Unit>("ZetaOrchestratorBypass")

data class FlowContext(
    val resource: String,
    val configurationStorage: ConfigurationStorage,
    val authenticationStorage: AuthenticationStorage,
    val clientRegistrationStorage: ClientRegistrationStorage,
    val tpmStorage: TpmStorage,
    val aslStorage: AslStorage,
    val revocationStorage: RevocationStorage,
)

sealed class FlowNeed {
    data object Authentication : FlowNeed()
    data object Asl : FlowNeed()
}

sealed class FlowDirective {
    data class Proceed(val response: HttpResponse) : FlowDirective()
    data class Abort(val response: HttpResponse, val error: Exception) : FlowDirective()
    data class Perform(val need: FlowNeed) : FlowDirective()
}

sealed class CapabilityResult {
    /** [block] is applied to every later attempt of the request. */
    class RetryRequest(val block: suspend HttpRequestBuilder.() -> Unit) : CapabilityResult()
    /**
     * The orchestrator gives Done and a null result the same empty block.
     */
    data object Done : CapabilityResult()
    /**
     * The orchestrator turns an Error into an IllegalStateException carrying code and message; raw
     * is not passed on.
     */
    class Error(val code: String, val message: String, val raw: HttpResponse) : CapabilityResult()
}

interface CapabilityHandler {
    /**
     * The orchestrator uses the first handler that returns true; if none does, first throws
     * NoSuchElementException.
     */
    fun canHandle(need: FlowNeed): Boolean
    suspend fun handle(need: FlowNeed, ctx: FlowContext): CapabilityResult?
}

interface ResponseEvaluator {
    /**
     * Proceed is decrypted and returned, Abort throws its error, and Perform reruns that need.
     */
    suspend fun evaluate(call: HttpClientCall, ctx: FlowContext): FlowDirective?
}

interface ForwardingClient {
    suspend fun executeOnce(builder: HttpRequestBuilder): ZetaHttpResponse
}
