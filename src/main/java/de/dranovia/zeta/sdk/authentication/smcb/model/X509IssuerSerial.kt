/*
 * Models a certificate's issuer name and serial number for XML serialization with xmlutil, writing
 * each field as a child element in the CERTCMN namespace.
 */
package de.dranovia.zeta.sdk.authentication.smcb.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * The serial number is a String, so its XML text is kept as-is, with no numeric parsing or size
 * limit.
 */
@Serializable
data class X509IssuerSerial(
    @XmlElement(true)
    @XmlSerialName(
        value = "X509IssuerName",
        namespace = "http://ws.dranovia.de/conn/CertificateServiceCommon/v2.0",
        prefix = "CERTCMN"
    )
    val x509IssuerName: String,

    @XmlElement(true)
    @XmlSerialName(
        value = "X509SerialNumber",
        namespace = "http://ws.dranovia.de/conn/CertificateServiceCommon/v2.0",
        prefix = "CERTCMN"
    )
    val x509SerialNumber: String
)
