/*
 * Reads the server's timestamp strings as epoch milliseconds. The server writes
 * "yyyy-MM-dd HH:mm:ss" in UTC; ISO-8601 with a "T", an optional fraction and a "Z" or an offset is
 * read too. Anything else, and null or blank input, gives null.
 */
package com.example.oschat.util

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

object TimeFormatter {
    private val SERVER_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /** "2024-05-01 12:00:00" and "2024-05-01T12:00:00Z" give the same value. */
    fun parseToMillis(value: String?): Long? {
        if (value.isNullOrBlank()) return null
        return runCatching { LocalDateTime.parse(value, SERVER_FORMAT).toInstant(ZoneOffset.UTC).toEpochMilli() }
            .recoverCatching { OffsetDateTime.parse(value).toInstant().toEpochMilli() }
            .getOrNull()
    }
}
