/*
 * Shows that loadResource returns a classpath resource's text and, for a missing one, the text
 * "null" rather than null.
 */
package de.dranovia.zeta.sdk.configuration

import kotlin.test.Test
import kotlin.test.assertEquals

class LoadResourceTest {
    @Test
    fun readsAPresentResourceAndGivesNullTextForAMissingOne() {
        assertEquals("sdk=35", loadResource("robolectric.properties").trim())
        assertEquals("null", loadResource("missing.txt"))
    }
}
