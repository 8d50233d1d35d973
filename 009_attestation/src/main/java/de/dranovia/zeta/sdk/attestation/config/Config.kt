package de.dranovia.zeta.sdk.attestation.config

object Config {
    /**
     * Initializes configuration from [configFile].
     */
    fun init(configFile: String) {
        TODO("Not yet implemented")
    }

    /**
     * Returns a configured value for [key].
     */
    fun getConfig(key: String): String? {
        TODO("Not yet implemented")
    }
}
