/*
 * Maps the DSS SignatureObject XML element to a Kotlin value holding its Base64Signature child's
 * text.
 */
package de.dranovia.zeta.sdk.authentication.smcb.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * XmlElement(true) makes the signature a child element rather than an attribute, and it stays
 * undecoded Base64 text.
 */
@Serializable
@XmlSerialName("SignatureObject", "urn:oasis:names:tc:dss:1.0:core:schema", "DSS")
data class SignatureObject(
    @XmlElement(true)
    @XmlSerialName("Base64Signature", "urn:oasis:names:tc:dss:1.0:core:schema", "DSS")
    val base64Signature: String,
)
