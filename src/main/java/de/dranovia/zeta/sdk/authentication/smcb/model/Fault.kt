/*
 * Holds a fault reply's code and text, read from two child elements that have no namespace or
 * prefix.
 */
package de.dranovia.zeta.sdk.authentication.smcb.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

/**
 * Both strings are required, so a fault missing either element fails to decode.
 */
@Serializable
data class Fault(
  @XmlElement(true)
  @XmlSerialName(value = "faultcode", namespace = "", prefix = "")
  val faultCode: String,
  @XmlElement(true)
  @XmlSerialName(value = "faultstring", namespace = "", prefix = "")
  val faultString: String,
)
