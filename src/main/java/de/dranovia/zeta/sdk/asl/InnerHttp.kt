package de.dranovia.zeta.sdk.asl

private const val HTTP_VERSION = "HTTP/1.1"
/**
 * HTTP/1.1 message lines must end in CR LF, not bare LF.
 */
private const val CRLF = "\r\n"

/**
 * An inner HTTP/1.1 message: start line, header lines and raw body.
 */
class InnerMessage(val startLine: String, val headers: List<Pair<String, String>>, val body: ByteArray)

fun innerRequest(method: String, target: String, headers: List<Pair<String, String>>, body: ByteArray): ByteArray =
    innerMessage("$method $target $HTTP_VERSION", headers, body)

fun innerResponse(status: Int, reason: String, headers: List<Pair<String, String>>, body: ByteArray): ByteArray =
    innerMessage("$HTTP_VERSION $status $reason", headers, body)

private fun innerMessage(startLine: String, headers: List<Pair<String, String>>, body: ByteArray): ByteArray =
    (startLine + CRLF + headers.joinToString("") { "${it.first}: ${it.second}$CRLF" } + CRLF).toByteArray() + body

fun parseInnerMessage(bytes: ByteArray): InnerMessage {
    // ISO-8859-1 keeps one char per byte, so the index found is also the byte offset.
    val end = String(bytes, Charsets.ISO_8859_1).indexOf(CRLF + CRLF)
    require(end >= 0) { "Inner HTTP message has no header end" }
    val lines = bytes.copyOfRange(0, end).decodeToString().split(CRLF)
    val headers = lines.drop(1).map { it.substringBefore(":") to it.substringAfter(":").trim() }
    return InnerMessage(lines[0], headers, bytes.copyOfRange(end + 2 * CRLF.length, bytes.size))
}
