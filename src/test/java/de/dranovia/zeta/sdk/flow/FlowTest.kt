/*
 * Sends requests through SDK clients to a local ZetaStandIn, which echoes method, path, body and
 * client as JSON. It checks that plain, ASL and passthrough resources all deliver the request. It
 * also checks that ASL is set up again once after the server drops its sessions, that losing the
 * session after every handshake fails the call, and that a path outside the token audience is
 * refused.
 */
package de.dranovia.zeta.sdk.flow

import de.dranovia.zeta.sdk.AuthConfig
import de.dranovia.zeta.sdk.BuildConfig
import de.dranovia.zeta.sdk.ZetaSdk
import de.dranovia.zeta.stubs.ZetaStandIn
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class FlowTest {
    private val standIn = ZetaStandIn().start()
    private val base = standIn.base

    @AfterTest
    fun stop() = standIn.stop()

    /**
     * The default path carries a query that the echoed path lacks, so the assertions compare only
     * the path part.
     */
    private fun post(resource: String, path: String = "$resource/items?page=2") = runBlocking {
        val client = ZetaSdk.build(resource, BuildConfig(AuthConfig(listOf("read"))))
        val response = client.httpClient().execute { it.post(path) { setBody("payload") } }.raw
        Json.parseToJsonElement(response.bodyAsText()).jsonObject.mapValues { it.value.jsonPrimitive.content }
    }

    @Test
    fun requestsReachPlainAslAndPassthroughResources() {
        for (segment in listOf("plain", "asl", "passthrough")) {
            val echo = post("$base/$segment")
            assertEquals(listOf("POST", "/$segment/items", "payload"), listOf(echo["method"], echo["path"], echo["body"]))
        }
    }

    @Test
    fun aslIsEstablishedAgainOnceWhenTheServerLostItsSession() {
        val client = ZetaSdk.build("$base/asl", BuildConfig(AuthConfig(listOf("read")))).httpClient()
        runBlocking {
            client.execute { it.post("$base/asl/a") }
            standIn.dropAslSessions()
            assertEquals("/asl/b", Json.parseToJsonElement(client.execute { it.post("$base/asl/b") }.raw.bodyAsText()).jsonObject["path"]!!.jsonPrimitive.content)
        }
    }

    @Test
    fun aslFailingTwiceInARowFailsTheCall() {
        standIn.dropAslSessionsAfterHandshake = true
        // With every session lost right after its handshake, the repeated attempt fails too, and
        // the call fails with this message.
        assertEquals("Establishing ASL failed after 1 attempts", assertFails { post("$base/asl") }.message)
    }

    @Test
    fun requestOutsideTheTokenAudienceFails() {
        // The token's audience is the built resource, so the server answers a request to another
        // path with 401, and the flow reports that status as unhandled.
        assertEquals("Unhandled status 401 Unauthorized", assertFails { post("$base/plain", "$base/other/items") }.message)
    }
}
