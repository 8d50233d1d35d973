package de.dranovia.zeta.time

/**
 * Source of the current time in epoch milliseconds.
 */
fun interface ZetaClock {
    fun now(): Long
}

val systemZetaClock = ZetaClock { System.currentTimeMillis() }
