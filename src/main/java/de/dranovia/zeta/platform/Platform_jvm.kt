/*
 * Detects the JVM host from system properties: platform() maps os.name to a Jvm subtype, while
 * getPlatformInfo() passes the raw values through.
 */
package de.dranovia.zeta.platform

fun platform(): Platform {
    val osName = System.getProperty("os.name")?.lowercase()
    // Matches on lowercased prefixes, so "Mac OS X" becomes "mac os x" and maps to Macos; a null
    // or unmatched name throws IllegalStateException.
    return when {
        osName?.startsWith("mac") == true -> Platform.Jvm.Macos
        osName?.startsWith("osx") == true -> Platform.Jvm.Macos
        osName?.startsWith("darwin") == true -> Platform.Jvm.Macos
        osName?.startsWith("win") == true -> Platform.Jvm.Windows
        osName?.startsWith("linux") == true -> Platform.Jvm.Linux
        else -> error("Unknown Platform :$osName")
    }
}

fun getPlatformInfo(): PlatformInfo {
    val unknown = "Unknown"
    // Missing properties become "Unknown" instead of null, so PlatformInfo never holds null.
    val osName = System.getProperty("os.name") ?: unknown
    val osVersion = System.getProperty("os.version") ?: unknown
    val osArch    = System.getProperty("os.arch") ?: unknown
    return PlatformInfo(osName, osVersion, osArch)
}
