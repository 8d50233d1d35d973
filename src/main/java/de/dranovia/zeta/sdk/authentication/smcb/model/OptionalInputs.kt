package de.dranovia.zeta.sdk.authentication.smcb.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Representation of the OptionalInputs with an optional signature type
 */
@Serializable
public data class OptionalInputs(
    @XmlElement(true)
    @XmlSerialName("SignatureType", "urn:oasis:names:tc:dss:1.0:core:schema", "dss")
    val signatureType: String? = null,
)
