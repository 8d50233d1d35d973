/*
 * Maps a connector status reply for XML serialization with xmlutil, reading one required Result
 * element in the ConnectorCommon namespace as a plain string.
 */
package de.dranovia.zeta.sdk.authentication.smcb.model

import kotlinx.serialization.Serializable
import nl.adaptivity.xmlutil.serialization.XmlElement
import nl.adaptivity.xmlutil.serialization.XmlSerialName

@Serializable
data class Status(
    @XmlElement(true)
    @XmlSerialName(
        value = "Result",
        namespace = "http://ws.dranovia.de/conn/ConnectorCommon/v5.0",
        prefix = "CONN"
    )
    val result: String
)
