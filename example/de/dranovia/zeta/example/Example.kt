/*
 * Runs the SDK end to end against one base URL: an HTTP post through the ASL resource, then an
 * authenticated WebSocket exchange, then a notification token and a forget call. Each step blocks
 * until it is done, so the steps run strictly in this order.
 */
package de.dranovia.zeta.example

import de.dranovia.zeta.sdk.AuthConfig
import de.dranovia.zeta.sdk.BuildConfig
import de.dranovia.zeta.sdk.NotificationConfig
import de.dranovia.zeta.sdk.WsClientExtension
import de.dranovia.zeta.sdk.WsClientExtension.WsMessage
import de.dranovia.zeta.sdk.WsClientExtension.WsSession
import de.dranovia.zeta.sdk.ZetaSdk
import de.dranovia.zeta.sdk.ZetaSdk.forget
import de.dranovia.zeta.sdk.notifications
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.runBlocking

/**
 * Uses the SDK against a running stand-in: `args[0]` is its base URL.
 */
fun main(args: Array<String>) {
    val base = args.getOrElse(0) { "http://localhost:8080" }
    // The resource is the base URL plus "/asl", so its metadata is looked up under that path;
    // notifications get their own service URL.
    val client = ZetaSdk.build("$base/asl", BuildConfig(AuthConfig(listOf("read")), NotificationConfig("$base/notifications")))

    runBlocking {
        val response = client.httpClient().execute { it.post("$base/asl/hello") { setBody("hello through ASL") } }
        println("HTTP ${response.raw.status}: ${response.raw.bodyAsText()}")
    }

    WsClientExtension.ws(client, base.replaceFirst("http", "ws") + "/asl/ws", customHeaders = emptyMap(), handler = object : WsSession.WsHandler {
        override fun handle(session: WsSession) {
            session.sendText("hello over WebSocket")
            // The casts throw ClassCastException if the peer answers with the other frame type.
            println("WebSocket text: ${(session.receiveNext() as WsMessage.Text).text}")
            session.sendBinary(byteArrayOf(1, 2, 3))
            println("WebSocket binary: ${(session.receiveNext() as WsMessage.Binary).bytes.contentToString()}")
            session.close()
        }
    })

    runBlocking {
        println("Notification token: ${client.notifications().accessToken().getOrThrow().take(24)}...")
        println("forget: ${client.forget()}")
    }
}
