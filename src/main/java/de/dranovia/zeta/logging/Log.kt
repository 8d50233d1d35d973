/*
 * Sends messages to one java.util.logging logger; each lambda is evaluated only when its level is
 * enabled.
 */
package de.dranovia.zeta.logging

import java.util.logging.Level
import java.util.logging.Logger

object Log {
    private val logger = Logger.getLogger("de.dranovia.zeta")

    fun d(message: () -> String) = logger.log(Level.FINE, message)
    fun i(message: () -> String) = logger.log(Level.INFO, message)
    fun e(message: () -> String) = logger.log(Level.SEVERE, message)
}
