/*
 * Runs a built SDK client against a local ZetaStandIn server. It checks WebSocket echo, token
 * reuse until expiry, the state that logout, clearRegistration and forget each drop, and
 * notification tokens. The clock passed to build reads the mutable now field, so a test moves time
 * forward by assigning it. echoedClient sends an authenticated GET and returns the client id the
 * server saw, which shows whether the registration changed.
 */
package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.WsClientExtension.WsMessage
import de.dranovia.zeta.sdk.WsClientExtension.WsSession
import de.dranovia.zeta.sdk.ZetaSdk.clearRegistration
import de.dranovia.zeta.sdk.ZetaSdk.forget
import de.dranovia.zeta.sdk.authentication.jwtPart
import de.dranovia.zeta.sdk.authentication.model.AccessTokenClaims
import de.dranovia.zeta.stubs.ZetaStandIn
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ZetaSdkClientTest {
    private val standIn = ZetaStandIn().start()
    private val base = standIn.base
    private var now = System.currentTimeMillis()
    private val client = ZetaSdk.build(
        "$base/plain", BuildConfig(AuthConfig(listOf("read")), NotificationConfig("$base/notifications")), { now },
    ) as ZetaSdkClientImpl
    private val ctx = client.flowContext

    @AfterTest
    fun stop() = standIn.stop()

    /** The client id that the stand-in saw on an authenticated request. */
    private fun echoedClient() = runBlocking {
        val body = client.httpClient().execute { it.get("$base/plain/data") }.raw.bodyAsText()
        Json.parseToJsonElement(body).jsonObject["client"]!!.jsonPrimitive.content
    }

    @Test
    fun webSocketEchoesTextAndBinary() {
        val received = mutableListOf<WsMessage?>()
        // The ws URL comes from swapping the http scheme. The handler runs the exchange in order,
        // and each receiveNext waits for the echo of the send before it.
        WsClientExtension.ws(client, base.replace("http", "ws") + "/plain/ws", customHeaders = mapOf("X-Trace" to "1"), handler = object : WsSession.WsHandler {
            override fun handle(session: WsSession) {
                session.sendText("hello")
                received += session.receiveNext()
                session.sendBinary(byteArrayOf(1, 2, 3))
                received += session.receiveNext()
                session.close()
            }
        })
        assertEquals(WsMessage.Text("hello"), received[0])
        assertContentEquals(byteArrayOf(1, 2, 3), (received[1] as WsMessage.Binary).bytes)
    }

    @Test
    fun tokenIsReusedUntilTheClockPassesItsExpiry() {
        echoedClient()
        val first = ctx.authenticationStorage.accessToken!!
        echoedClient()
        assertEquals(first, ctx.authenticationStorage.accessToken)
        // Moving now to the token's exp, in milliseconds, makes the client treat the token as
        // expired, so the next request fetches a new one.
        now = jwtPart<AccessTokenClaims>(first, 1).exp * 1000
        echoedClient()
        assertNotEquals(first, ctx.authenticationStorage.accessToken)
    }

    @Test
    fun logoutClearRegistrationAndForgetDropTheirState() = runBlocking {
        val registered = echoedClient()
        client.logout().getOrThrow()
        assertNull(ctx.authenticationStorage.accessToken)
        // Logout drops only the access token, so the same registered client id is seen again.
        assertEquals(registered, echoedClient())

        val clientKey = ctx.tpmStorage.clientKey
        client.clearRegistration().getOrThrow()
        // clearRegistration keeps the client key but drops the DPoP key and the client id, so the
        // next request registers a new client.
        assertEquals(clientKey, ctx.tpmStorage.clientKey)
        assertNull(ctx.tpmStorage.dpopKey ?: ctx.clientRegistrationStorage.clientId)
        val reregistered = echoedClient()
        assertNotEquals(registered, reregistered)

        client.forget().getOrThrow()
        // forget also drops the client key and the cached authorization server metadata, so a new
        // client key is generated afterwards.
        assertNull(ctx.tpmStorage.clientKey ?: ctx.configurationStorage.getAuthServer())
        assertNotEquals(reregistered, echoedClient())
        assertNotEquals(clientKey, ctx.tpmStorage.clientKey)
    }

    @Test
    fun notificationTokenIsForTheNotificationService() = runBlocking {
        val token = client.notifications().accessToken().getOrThrow()
        assertEquals(listOf("$base/notifications"), jwtPart<AccessTokenClaims>(token, 1).aud)
        assertNotNull(ctx.clientRegistrationStorage.clientId)
        // A build without a NotificationConfig throws IllegalStateException from notifications().
        assertFailsWith<IllegalStateException> { ZetaSdk.build("$base/plain", BuildConfig(AuthConfig(emptyList()))).notifications() }
        // runBlocking returns its last expression, and Unit makes the test function return Unit as
        // JUnit requires.
        Unit
    }
}
