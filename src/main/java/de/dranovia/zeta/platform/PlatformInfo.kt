/*
 * Holds the raw OS name, version and architecture strings that getPlatformInfo reads from system
 * properties.
 */
package de.dranovia.zeta.platform

data class PlatformInfo(
    val os: String,
    val osVersion: String,
    val arch: String,
)
