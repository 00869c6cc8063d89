/*
 * ApiErrorParser's three kinds of failure: an HTTP error answer (with and without the envelope in
 * its body), a failed connection, and any other exception.
 */
package com.example.oschat.data.api

import java.net.SocketTimeoutException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response

class ApiErrorParserTest {
    private fun httpError(code: Int, body: String) = HttpException(Response.error<Any>(code, body.toResponseBody()))

    @Test
    fun anHttpErrorGivesTheEnvelopesMessageOrElseItsCode() {
        assertEquals("Wrong password", ApiErrorParser.parseErrorMessage(httpError(401, """{"success":false,"error":{"message":"Wrong password"}}""")))
        assertEquals("Server error (502)", ApiErrorParser.parseErrorMessage(httpError(502, "<html>Bad gateway</html>")))
    }

    @Test
    fun aFailedConnectionGivesTheNetworkMessage() {
        assertEquals("Network error. Please check your connection.", ApiErrorParser.parseErrorMessage(SocketTimeoutException("timeout")))
    }

    @Test
    fun anyOtherExceptionGivesItsOwnMessage() {
        assertEquals("boom", ApiErrorParser.parseErrorMessage(IllegalStateException("boom")))
    }
}
