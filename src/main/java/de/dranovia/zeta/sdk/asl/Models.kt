/*
 * Holds one package-level string constant for code in this package.
 */
package de.dranovia.zeta.sdk.asl

/**
 * Because it is const, the value is inlined at compile time wherever it is used.
 */
const val ZETA_ASL_TRACING = "ZETA-ASL-nonPU-Tracing"
