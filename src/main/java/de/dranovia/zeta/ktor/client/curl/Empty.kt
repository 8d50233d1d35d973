/*
 * Keeps a file-private flag and lets other code read but not change it.
 */
package de.dranovia.zeta.ktor.client.curl

/**
 * Being private at top level, only code in this file can reassign it; it starts false.
 */
private var empty: Boolean = false

fun getEmpty(): Boolean = empty
