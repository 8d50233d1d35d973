/*
 * Wraps the SDK's coroutine-based WebSocket session in blocking calls so that callers without
 * coroutines can use it. ws runs sdk.ws inside runBlocking and hands the open session, wrapped in
 * a WsSession, to the caller's WsHandler. Each WsSession method blocks the calling thread until
 * its suspend call completes. receiveNext turns incoming frames into WsMessage values, joining
 * fragments into whole messages.
 */
package de.dranovia.zeta.sdk

import de.dranovia.zeta.sdk.network.http.client.ZetaHttpClientBuilder
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readBytes
import kotlinx.coroutines.runBlocking

object WsClientExtension {

    sealed class WsMessage {
        data class Text(val text: String) : WsMessage()
        data class Binary(val bytes: ByteArray) : WsMessage()
        object Close : WsMessage()
    }

    class WsSession(private val session: DefaultClientWebSocketSession) {

        interface WsHandler {
            fun handle(session: WsSession)
        }

        fun sendText(text: String) = runBlocking { session.send(Frame.Text(text)) }
        fun sendBinary(data: ByteArray) = runBlocking { session.send(Frame.Binary(true, data)) }

        // Collects fragments until a final frame arrives; returns null once the incoming channel is closed.
        fun receiveNext(): WsMessage? = runBlocking {

            // Text and binary fragments go to separate lists, so the two kinds are never joined
            // into one message.
            val textBuffer = mutableListOf<ByteArray>()
            val binaryBuffer = mutableListOf<ByteArray>()

            for (frame in session.incoming) {

                // A Close frame ends the call at once and drops any buffered fragments, while
                // frames of other types fall to the empty branch and are skipped.
                when (frame) {

                    is Frame.Text -> {
                        textBuffer.add(frame.data)
                        if (frame.fin)
                            return@runBlocking WsMessage.Text(merge(textBuffer).decodeToString())
                    }

                    is Frame.Binary -> {
                        binaryBuffer.add(frame.readBytes())
                        if (frame.fin)
                            return@runBlocking WsMessage.Binary(merge(binaryBuffer))
                    }

                    is Frame.Close -> return@runBlocking WsMessage.Close

                    else -> {}
                }
            }

            return@runBlocking null
        }

        private fun merge(parts: List<ByteArray>): ByteArray {
            // For example, parts of 3 and 2 bytes give a total of 5, and the second chunk is
            // copied in starting at offset 3.
            val total = parts.sumOf { it.size }
            val result = ByteArray(total)
            var pos = 0

            parts.forEach { chunk ->
                chunk.copyInto(result, pos)
                pos += chunk.size
            }
            return result
        }

        fun close() = runBlocking { session.close() }
    }

    @JvmStatic
    fun ws(
        sdk: ZetaSdkClient,
        targetUrl: String,
        builder: ZetaHttpClientBuilder.() -> Unit = {},
        customHeaders: Map<String, String>,
        handler: WsSession.WsHandler
    ) {
        // Blocks the calling thread until sdk.ws returns.
        runBlocking {
            sdk.ws(
                targetUrl,
                builder,
                customHeaders
            ) {
                // The handler gets a WsSession wrapping the receiver session of the block passed
                // to sdk.ws, and it runs inside that block.
                handler.handle(WsSession(this))
            }
        }
    }
}
