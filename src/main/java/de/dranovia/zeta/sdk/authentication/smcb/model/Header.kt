package de.dranovia.zeta.sdk.authentication.smcb.model

import kotlinx.serialization.Serializable

/**
 * Representation of an empty Header element
 */
@Serializable
public object Header
