/*
 * Tests the attestation helpers on the JVM: CliArgs parsing, Config reading a properties file, and
 * the scanner and hash-calculator adapters. Every adapter operation refuses with
 * NOT_IN_SCOPE_TARGET.
 */
package de.dranovia.zeta.sdk.attestation

import de.dranovia.zeta.sdk.attestation.config.CliArgs
import de.dranovia.zeta.sdk.attestation.config.Config
import de.dranovia.zeta.sdk.attestation.interfaces.FileHashCalculator
import de.dranovia.zeta.sdk.attestation.interfaces.FileScanner
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class AttestationTest {
    @Test
    fun cliArgsReadValuesAndFlags() {
        // These pin the parsing rules. With a repeated key the first value wins, "--empty=" gives
        // an empty string, and a bare flag has no value but is still present.
        CliArgs.init(arrayOf("--configfile=prod", "--configfile=other", "--empty=", "--verbose"))
        assertEquals("prod", CliArgs.get("configfile"))
        assertEquals("", CliArgs.get("empty"))
        assertNull(CliArgs.get("verbose"))
        // contains("config") is true although only configfile was passed, so contains does not
        // require an exact key.
        assertTrue(CliArgs.contains("verbose") && CliArgs.contains("config"))
        assertFalse(CliArgs.contains("missing"))
    }

    @Test
    fun configReadsAPropertiesFile() {
        val file = File.createTempFile("zeta", ".properties").apply { writeText("tpm.device=/dev/tpm0\n") }
        Config.init(file.path)
        // Deleting the file before the lookups shows that Config.init reads the properties at
        // once.
        file.delete()
        assertEquals("/dev/tpm0", Config.getConfig("tpm.device"))
        assertNull(Config.getConfig("missing"))
    }

    @Test
    fun jvmAttestationIsNotInScope() {
        assertFalse(isAppAttestSupported())
        val scanner = FileScannerAdapter(FileScanner())
        val calculator = FileHashCalculatorAdapter(FileHashCalculator)
        listOf(
            { scanner.scanFiles(emptyList()) }, { scanner.startMonitoring(listOf("a")) { _, _ -> } }, { scanner.stopMonitoring() },
            { calculator.calculateSHA256("a") }, { calculator.computeExpectedPcr(ByteArray(32)) }, { calculator.computeMasterHash(emptyMap()) },
        ).forEach { assertEquals(FileHashCalculator.NOT_IN_SCOPE_TARGET, assertFailsWith<IllegalStateException> { it() }.message) }
    }
}
