/*
 * Describes a certificate for XML encoding and decoding with xmlutil, as three child elements in
 * the CertificateServiceCommon namespace: a nested X509IssuerSerial object and two strings.
 */
package de.dranovia.zeta.sdk.authentication.smcb.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Each property is serialized as a child element rather than an attribute, and none has a default
 * value, so a missing element makes decoding fail.
 */
@Serializable
data class X509Data(
    @XmlElement(true)
    @XmlSerialName(
        value = "X509IssuerSerial",
        namespace = "http://ws.dranovia.de/conn/CertificateServiceCommon/v2.0",
        prefix = "CERTCMN"
    )
    val x509IssuerSerial: X509IssuerSerial,
    @XmlElement(true)
    @XmlSerialName(
        value = "X509SubjectName",
        namespace = "http://ws.dranovia.de/conn/CertificateServiceCommon/v2.0",
        prefix = "CERTCMN"
    )
    val x509SubjectName: String,
    @XmlElement(true)
    @XmlSerialName(
        value = "X509Certificate",
        namespace = "http://ws.dranovia.de/conn/CertificateServiceCommon/v2.0",
        prefix = "CERTCMN"
    )
    val x509Certificate: String
)
