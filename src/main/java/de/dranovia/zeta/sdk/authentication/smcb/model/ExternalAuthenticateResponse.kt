/*
 * Maps the signature service's XML authenticate reply onto a Kotlin object with xmlutil; each
 * element is matched by its own namespace and prefix.
 */
package de.dranovia.zeta.sdk.authentication.smcb.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Neither property has a default, so decoding fails if the Status or SignatureObject element is
 * missing.
 */
@Serializable
@XmlSerialName("ExternalAuthenticateResponse", "http://ws.dranovia.de/conn/SignatureService/v7.4", "SIG")
data class ExternalAuthenticateResponse(
  @XmlElement(true)
  @XmlSerialName(
    value = "Status",
    namespace = "http://ws.dranovia.de/conn/ConnectorCommon/v5.0",
    prefix = "CONN",
  )
  val status: Status,
  @XmlElement(true)
  @XmlSerialName(
    value = "SignatureObject",
    namespace = "urn:oasis:names:tc:dss:1.0:core:schema",
    prefix = "DSS",
  )
  val signatureObject: SignatureObject,
)
