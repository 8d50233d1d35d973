package de.dranovia.zeta.sdk.asl

private const val HTTP_VERSION = "HTTP/1.1"
/**
 * HTTP/1.1 message lines must end in CR LF, not bare LF.
 */
private const val CRLF = "\r\n"
