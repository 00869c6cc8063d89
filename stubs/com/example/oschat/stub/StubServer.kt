/*
 * Stand-in for the app's server, which can't be had here. It answers the endpoints of OurSocialApi
 * that the app reaches, from memory, on 127.0.0.1, in the server's envelope
 * {"success", "data", "meta", "error": {"message"}}; a refused call gets a 4xx status and that
 * envelope. okhttp's MockWebServer does the HTTP work: one Dispatcher matches each
 * request against the route tables of the *Routes.kt files and runs it under one lock on `state`.
 * Run it alone with `main` (port from the `stub.port` system property, default 8080); tests start
 * it in-process on a free port.
 */
package com.example.oschat.stub

import com.squareup.moshi.Moshi
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class StubServer {
    /** Everything the stand-in knows; tests may read it and arrange it (e.g. raise a Dhahab balance). */
    val state = StubState()

    private val web = MockWebServer()
    private val routes = Routes().apply {
        accountRoutes()
        walletRoutes()
        peopleRoutes()
        messengerRoutes()
    }.list

    /** Starts listening on 127.0.0.1 (port 0 = a free one) and returns the base URL, ending in "/". */
    fun start(port: Int = 0): String {
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        web.start(InetAddress.getByName("127.0.0.1"), port)
        return "http://127.0.0.1:${web.port}/"
    }

    fun shutdown() = web.shutdown()

    private fun handle(request: RecordedRequest): MockResponse = synchronized(state) {
        val segments = request.requestUrl?.pathSegments.orEmpty().filter { it.isNotEmpty() }
        val token = request.getHeader("Authorization")?.removePrefix("Bearer")?.trim()
        val session = token?.let { state.sessions[it] }
        session?.let {
            it.lastUsedAt = now()
            state.users[it.userId]?.lastActive = it.lastUsedAt
        }
        try {
            for (route in routes) {
                val params = route.match(request.method.orEmpty(), segments) ?: continue
                if (!route.open && session == null) throw Refusal(401, "Unauthorized")
                val data = route.handler(Call(state, request, params, session))
                return if (data is MockResponse) data else reply(200, mapOf("success" to true, "data" to data))
            }
            throw Refusal(404, "Not found")
        } catch (refusal: Refusal) {
            reply(refusal.status, mapOf("success" to false, "error" to mapOf("message" to refusal.message)))
        } catch (e: Exception) {
            e.printStackTrace()
            reply(500, mapOf("success" to false, "error" to mapOf("message" to "Server error: $e")))
        }
    }

    private fun reply(status: Int, body: Any?) = MockResponse()
        .setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(json.toJson(body))

    companion object {
        internal val json = Moshi.Builder().build().adapter(Any::class.java)

        /** Starts the stand-in on `stub.port` (default 8080) and blocks. */
        @JvmStatic
        fun main(args: Array<String>) {
            val url = StubServer().start(System.getProperty("stub.port", "8080").toInt())
            println("Stand-in for the OS Chat server listening on $url (codes that a mail would carry are printed here)")
            CountDownLatch(1).await()
        }
    }
}

/** A refused call: answered with this status and the message in the error envelope. */
internal class Refusal(val status: Int, override val message: String) : Exception(message)

internal class Route(val method: String, pattern: String, val open: Boolean, val handler: Call.() -> Any?) {
    private val parts = pattern.split('/')

    /** The path parameters when method and path fit this route, else null. */
    fun match(method: String, segments: List<String>): Map<String, String>? {
        if (method != this.method || segments.size != parts.size) return null
        val params = HashMap<String, String>()
        for ((part, segment) in parts.zip(segments)) {
            if (part.startsWith("{")) params[part.trim('{', '}')] = segment else if (part != segment) return null
        }
        return params
    }
}

/** A route table; `open` routes need no token. Earlier routes win, so literal paths go first. */
internal class Routes {
    val list = mutableListOf<Route>()
    fun get(pattern: String, open: Boolean = false, handler: Call.() -> Any?) { list += Route("GET", pattern, open, handler) }
    fun post(pattern: String, open: Boolean = false, handler: Call.() -> Any?) { list += Route("POST", pattern, open, handler) }
    fun put(pattern: String, handler: Call.() -> Any?) { list += Route("PUT", pattern, false, handler) }
    fun delete(pattern: String, handler: Call.() -> Any?) { list += Route("DELETE", pattern, false, handler) }
}

/** A multipart form part; `filename` is set for file parts. */
class FormPart(val name: String?, val filename: String?, val contentType: String?, val bytes: ByteArray)

/** One request as a route handler sees it: path parameters, query, JSON or multipart body, caller. */
internal class Call(
    val state: StubState,
    private val request: RecordedRequest,
    private val params: Map<String, String>,
    val session: Session?,
) {
    /** The signed-in caller (routes that are not open always have one). */
    val me: User get() = session?.let { state.users[it.userId] } ?: throw Refusal(401, "Unauthorized")

    fun path(name: String): String = params.getValue(name)
    fun id(name: String): Long = params.getValue(name).toLongOrNull() ?: throw Refusal(404, "Not found")
    fun query(name: String): String? = request.requestUrl?.queryParameter(name)
    fun queryInt(name: String): Int? = query(name)?.toIntOrNull()
    fun queryLong(name: String): Long? = query(name)?.toLongOrNull()

    /** This server's own base URL, as the caller reached it. */
    fun baseUrl(): String = "http://${request.getHeader("Host") ?: "127.0.0.1"}/"

    private val contentType get() = request.getHeader("Content-Type")?.toMediaTypeOrNull()

    @Suppress("UNCHECKED_CAST")
    private val json: Map<String, Any?> by lazy {
        if (contentType?.subtype != "json" || request.bodySize <= 0) emptyMap()
        else StubServer.json.fromJson(request.body.clone()) as? Map<String, Any?> ?: emptyMap()
    }

    private val parts: List<FormPart> by lazy {
        val boundary = contentType?.takeIf { it.type == "multipart" }?.parameter("boundary") ?: return@lazy emptyList()
        val reader = MultipartReader(request.body.clone(), boundary)
        generateSequence { reader.nextPart() }.map { part ->
            val disposition = part.headers["Content-Disposition"].orEmpty()
            FormPart(
                Regex("(?:^|;)\\s*name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1),
                part.headers["Content-Type"],
                part.body.readByteArray(),
            )
        }.toList()
    }

    /** A JSON field or a multipart text part, as text (whole JSON numbers without ".0"). */
    fun text(name: String): String? {
        val value = json[name] ?: parts.firstOrNull { it.name == name && it.filename == null }?.bytes?.let { String(it) }
        return if (value is Number && value.toDouble() % 1.0 == 0.0) value.toLong().toString() else value?.toString()
    }

    fun required(name: String): String = text(name)?.takeIf { it.isNotBlank() } ?: throw Refusal(400, "The field $name is required")
    fun long(name: String): Long? = text(name)?.toDoubleOrNull()?.toLong()
    fun int(name: String): Int? = long(name)?.toInt()

    /** The first file part, or the one of that name. */
    fun file(name: String? = null): FormPart? = parts.firstOrNull { it.filename != null && (name == null || it.name == name) }

    /** Stores a file part and returns its media path (served back by GET). */
    fun store(part: FormPart): String = state.store(part)
}

/** The bytes of a stored upload, as a GET of its media path returns them. */
internal fun media(upload: Upload): MockResponse = MockResponse()
    .setHeader("Content-Type", upload.contentType)
    .setBody(Buffer().write(upload.bytes))
