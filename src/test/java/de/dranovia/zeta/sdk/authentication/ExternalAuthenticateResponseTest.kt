/*
 * Decodes an ExternalAuthenticateResponse from XML with xmlutil. It checks that the status result
 * and the Base64 signature text reach the model, and that a response lacking a SignatureObject
 * fails to decode.
 */
package de.dranovia.zeta.sdk.authentication

import de.dranovia.zeta.sdk.authentication.smcb.model.ExternalAuthenticateResponse
import de.dranovia.zeta.sdk.authentication.smcb.model.SignatureObject
import de.dranovia.zeta.sdk.authentication.smcb.model.Status
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFails
import nl.adaptivity.xmlutil.serialization.XML

class ExternalAuthenticateResponseTest {
    /**
     * SIG, CONN and DSS are bound once here. The element names in each test document must use
     * these same prefixes to resolve to the right namespaces.
     */
    private val namespaces = """xmlns:SIG="http://ws.dranovia.de/conn/SignatureService/v7.4" """ +
        """xmlns:CONN="http://ws.dranovia.de/conn/ConnectorCommon/v5.0" xmlns:DSS="urn:oasis:names:tc:dss:1.0:core:schema""""
    private val status = "<CONN:Status><CONN:Result>OK</CONN:Result></CONN:Status>"

    @Test
    fun decodesAResponseAndRejectsOneWithoutSignature() {
        val signature = "<DSS:SignatureObject><DSS:Base64Signature>c2lnbmF0dXJl</DSS:Base64Signature></DSS:SignatureObject>"
        assertEquals(
            ExternalAuthenticateResponse(Status("OK"), SignatureObject("c2lnbmF0dXJl")),
            XML.decodeFromString(ExternalAuthenticateResponse.serializer(), "<SIG:ExternalAuthenticateResponse $namespaces>$status$signature</SIG:ExternalAuthenticateResponse>"),
        )
        assertFails {
            XML.decodeFromString(ExternalAuthenticateResponse.serializer(), "<SIG:ExternalAuthenticateResponse $namespaces>$status</SIG:ExternalAuthenticateResponse>")
        }
    }
}
