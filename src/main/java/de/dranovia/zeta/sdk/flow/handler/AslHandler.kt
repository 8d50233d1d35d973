/*
 * Handles only the Asl need, choosing by the resource's configured ASL use: both required modes
 * return a retry block that encrypts the request through the ASL API, the passthrough mode passing
 * true as a second argument, and unsupported resources finish with Done.
 */
package de.dranovia.zeta.sdk.flow.handler

import de.dranovia.zeta.logging.Log
import de.dranovia.zeta.sdk.asl.AslApi
import de.dranovia.zeta.sdk.asl.AslException
import de.dranovia.zeta.sdk.configuration.models.ZetaAslUse
import de.dranovia.zeta.sdk.flow.CapabilityHandler
import de.dranovia.zeta.sdk.flow.CapabilityResult
import de.dranovia.zeta.sdk.flow.FlowContext
import de.dranovia.zeta.sdk.flow.FlowNeed

class AslHandler(private val asl: AslApi) : CapabilityHandler {
    override fun canHandle(need: FlowNeed): Boolean = need == FlowNeed.Asl

    override suspend fun handle(
        need: FlowNeed,
        ctx: FlowContext,
    ): CapabilityResult? =
        try {
            // The when is used as a value, so it must cover every ZetaAslUse case.
            when (ctx.configurationStorage.aslUse(ctx.resource)) {
                ZetaAslUse.REQUIRED -> {
                    Log.d { "Starting ASL encryption for resource ${ctx.resource}" }
                    CapabilityResult.RetryRequest {
                        asl.encrypt(this)
                    }
                }
                ZetaAslUse.REQUIRED_PASSTHROUGH -> {
                    Log.d { "Starting ASL encryption for resource ${ctx.resource}" }
                    CapabilityResult.RetryRequest {
                        asl.encrypt(this, true)
                    }
                }
                ZetaAslUse.NOT_SUPPORTED -> {
                    Log.d { "Resource ${ctx.resource} does not require ASL" }
                    CapabilityResult.Done
                }
            }
        } catch (e: AslException) {
            // Only AslException becomes an Error result with code ASL_ERROR and the exception's
            // raw response; other exceptions propagate to the caller.
            CapabilityResult.Error("ASL_ERROR", e.message.toString(), e.response.raw)
        }
}
