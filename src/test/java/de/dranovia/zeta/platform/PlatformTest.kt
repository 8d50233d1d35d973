/*
 * Tests platform detection by rewriting the os.name and os.version system properties. It checks
 * which OS names map to each JVM platform and that an unknown or absent os.name throws
 * IllegalStateException. It also checks which platforms count as Apple and that a cleared
 * os.version is reported as "Unknown".
 */
package de.dranovia.zeta.platform

import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PlatformTest {
    /**
     * Captured when the test instance is created, before any test changes the properties, so
     * restore can put the JVM's own values back after each test.
     */
    private val saved = listOf("os.name", "os.version").associateWith { System.getProperty(it) }

    @AfterTest
    fun restore() = saved.forEach { (key, value) -> System.setProperty(key, value) }

    @Test
    fun detectsOsNamesAndRejectsUnknownOrMissingOnes() {
        mapOf(
            "Mac OS X" to Platform.Jvm.Macos, "OSX" to Platform.Jvm.Macos, "Darwin" to Platform.Jvm.Macos,
            "Windows 11" to Platform.Jvm.Windows, "Linux" to Platform.Jvm.Linux,
        ).forEach { (name, expected) ->
            System.setProperty("os.name", name)
            assertEquals(expected, platform())
        }
        System.setProperty("os.name", "Plan 9")
        assertFailsWith<IllegalStateException> { platform() }
        System.clearProperty("os.name")
        assertFailsWith<IllegalStateException> { platform() }
    }

    @Test
    fun onlyIosAndJvmMacAreApple() {
        assertTrue(Platform.IOS.isApple() && Platform.Jvm.Macos.isApple())
        assertFalse(Platform.Native.Macos.isApple() || Platform.Jvm.Linux.isApple() || Platform.Android.isApple())
    }

    @Test
    fun platformInfoReportsMissingPropertiesAsUnknown() {
        System.clearProperty("os.version")
        assertEquals(PlatformInfo(saved["os.name"]!!, "Unknown", System.getProperty("os.arch")), getPlatformInfo())
    }
}
