package de.dranovia.zeta.sdk.attestation.config

/**
 * Utility to parse runtime CLI args.
 */
object CliArgs {
    private var args: Array<String> = emptyArray()

    /**
     * Initializes CLI args.
     */
    fun init(cliArgs: Array<String>) {
        args = cliArgs
    }

    /**
     * Returns a CLI argument value for a key in the form `--key=value`.
     *
     * Example:
     * `get("configfile")` with arg `--configfile=prod` returns `"prod"`.
     */
    fun get(key: String): String? {
        // A bare `--key` without `=` never matches here, so it yields null; `--key=` yields an
        // empty string.
        val prefix = "--$key="
        // With duplicate keys, the first occurrence wins.
        return args.firstOrNull { it.startsWith(prefix) }?.removePrefix(prefix)
    }

    /**
     * Checks whether any CLI argument contains `--key`.
     *
     * Example:
     * `contains("configfile")` with arg `--configfile=ru` returns `true`.
     */
    fun contains(key: String): Boolean {
        val prefix = "--$key"
        // This is a substring match anywhere in the argument, so `contains("config")` is also true
        // for `--configfile=prod`.
        return args.any { it.contains(prefix) }
    }
}
