package de.dranovia.zeta.sdk.attestation.config

import java.io.File
import java.util.Properties

object Config {
    private val properties = Properties()

    /**
     * Initializes configuration from [configFile].
     */
    fun init(configFile: String) {
        File(configFile).reader().use { properties.load(it) }
    }

    /**
     * Returns a configured value for [key].
     */
    fun getConfig(key: String): String? {
        return properties.getProperty(key)
    }
}
