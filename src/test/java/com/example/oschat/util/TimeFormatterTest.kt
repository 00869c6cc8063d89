/*
 * TimeFormatter.parseToMillis: the server's "yyyy-MM-dd HH:mm:ss" (UTC) and ISO-8601 forms give
 * the same instant; null, blank and other text give null.
 */
package com.example.oschat.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TimeFormatterTest {
    private val noonMay1 = 1714564800000L

    @Test
    fun readsTheServerFormAndIso8601() {
        assertEquals(noonMay1, TimeFormatter.parseToMillis("2024-05-01 12:00:00"))
        assertEquals(noonMay1, TimeFormatter.parseToMillis("2024-05-01T12:00:00Z"))
        assertEquals(noonMay1 + 500, TimeFormatter.parseToMillis("2024-05-01T14:00:00.5+02:00"))
    }

    @Test
    fun rejectsNullBlankAndOtherText() {
        assertNull(TimeFormatter.parseToMillis(null))
        assertNull(TimeFormatter.parseToMillis(" "))
        assertNull(TimeFormatter.parseToMillis("yesterday"))
    }
}
