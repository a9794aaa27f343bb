// A stand-in for the maker's radio API server, for the tests and the local start; not the real
// server. It listens on 127.0.0.1 only and computes every answer from its seed file (data.json)
// and what users did since it started (memory only).
//
// Route hook: any file in package standin can add routes before or after start():
//     server.route("userapi/appModefyUserInfoServlet") { req -> ... }   // exact path
//     server.route("some/prefix/*") { req -> ... }                       // prefix match
// Paths have no leading slash. The handler gets a Request (method, path, query, headers, raw body,
// body text, parsed JSON envelope, its "data" object, form fields) and returns the reply:
//  - Raw(...)  -> sent as is (status code, content type, bytes);
//  - anything else -> Gson JSON with status 200 (radio routes return ok(..)/fail(..) maps).
// The account service registers its routes as the property `account` below:
//     val account = AccountService(this)
// Sessions: `sessions` maps a session string to a user id (the account side fills it at sign-in).
package standin

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StandInServer(dataFile: File = File("stubs/server/data.json")) {
    private val routes = LinkedHashMap<String, (Request) -> Any?>()
    val gson = GsonBuilder().disableHtmlEscaping().create()

    /** session string -> user id, filled by the account side; see userOf. */
    val sessions: MutableMap<String, String> = ConcurrentHashMap()

    /** user id -> nickname / avatar URL, shown on comments; the account side may fill them. */
    val nickNames: MutableMap<String, String> = ConcurrentHashMap()
    val avatars: MutableMap<String, String> = ConcurrentHashMap()

    private var http: HttpServer? = null
    private var pool: ExecutorService? = null

    /**
     * Runs before each request's route, outside the lock: a test may hold a request there, or
     * return a reply to send instead of the route's (null: the route answers).
     */
    var beforeRoute: (Request) -> Any? = { null }

    /** The port it listens on (after start), else -1. */
    val port: Int get() = http?.address?.port ?: -1

    val radio = RadioApi(this, dataFile)

    /** The account service (AccountService.kt): accounts, sessions, verification codes. */
    val account = AccountService(this)

    init {
        radio.install()
        route("img/*") { req -> Raw(200, "image/png", placeholderPng(req.path)) }
        route("media/*") { req -> mediaReply(req) }
    }

    fun route(path: String, handler: (Request) -> Any?) {
        routes[path.trimStart('/')] = handler
    }

    /** The user id a session stands for: the mapped id; null for a session it doesn't know. */
    fun userOf(session: String?): String? = session?.let { sessions[it] }

    /** Binds 127.0.0.1:[port] (0 = any free port) and serves until stop(). */
    fun start(port: Int = 0): StandInServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        val executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        server.executor = executor
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        http = server
        pool = executor
        return this
    }

    /** e.g. "http://127.0.0.1:8080/" (with the trailing slash a Retrofit base needs). */
    fun url(): String = "http://127.0.0.1:$port/"

    fun stop() {
        http?.stop(0)
        pool?.shutdownNow()
        http = null
        pool = null
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val reply: Raw = try {
            val req = Request(
                exchange.requestMethod, path, exchange.requestURI.rawQuery,
                exchange.requestHeaders, exchange.requestBody.readBytes()
            )
            val handler = routes[path]
                ?: routes.entries.filter { it.key.endsWith("*") && path.startsWith(it.key.dropLast(1)) }
                    .maxByOrNull { it.key.length }?.value
            if (handler == null) {
                json(404, mapOf("status" to 0, "message" to "No route for /$path"))
            } else {
                // One request at a time touches the state.
                when (val out = beforeRoute(req) ?: synchronized(this) { handler(req) }) {
                    is Raw -> out
                    else -> json(200, out, req.base)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            json(500, mapOf("status" to 0, "message" to e.toString()))
        }
        exchange.responseHeaders.set("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    /** [body] as JSON, with "{base}" in the seed's URLs (data.json) made this server's URL. */
    private fun json(code: Int, body: Any?, base: String = "") =
        Raw(code, "application/json; charset=utf-8", gson.toJson(body).replace("{base}", base).toByteArray(Charsets.UTF_8))

    /** A solid PNG whose colour comes from the path, so pictures tell apart without image files. */
    private fun placeholderPng(path: String): ByteArray {
        val image = java.awt.image.BufferedImage(160, 120, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val rgb = (path.hashCode() and 0x7f7f7f) or 0x404040
        for (x in 0 until 160) for (y in 0 until 120) image.setRGB(x, y, rgb)
        val out = java.io.ByteArrayOutputStream()
        javax.imageio.ImageIO.write(image, "png", out)
        return out.toByteArray()
    }
}

/** A reply sent as is. */
class Raw(val code: Int, val contentType: String, val body: ByteArray)

/** One HTTP request as a handler sees it. */
class Request(
    val method: String,
    val path: String,
    val query: String?,
    val headers: Headers,
    val body: ByteArray
) {
    val text: String by lazy { String(body, Charsets.UTF_8) }

    /** The JSON body (the radio client's envelope), or an empty object if the body isn't JSON. */
    val json: JsonObject by lazy {
        try {
            JsonParser.parseString(text).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        } catch (e: Exception) {
            JsonObject()
        }
    }

    /** The envelope's "data" object (empty if none). */
    val data: JsonObject by lazy { json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject() }

    /** The envelope's "session" ("" if none). */
    val session: String get() = json.get("session")?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    /** Fields of a url-encoded form body or the query string (multipart bodies: parse `body` yourself). */
    val form: Map<String, String> by lazy {
        val src = if (headers.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) text else query ?: ""
        src.split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }

    /** The base URL as the client reached it (Host header), for links to this server. */
    val base: String get() = "http://" + (headers.getFirst("Host") ?: "127.0.0.1") + "/"

    /** A "data" field as text; numbers and strings both count. */
    fun str(key: String): String? = data.get(key)?.takeIf { it.isJsonPrimitive }?.asString

    /** A "data" field as a number, whether the client sent 3 or "3". */
    fun int(key: String): Int? = str(key)?.trim()?.toIntOrNull()

    fun element(key: String): JsonElement? = data.get(key)
}

/** Starts the server on the port given (default 8080) and blocks: `... -Dexec.arguments=8080`. */
fun main(args: Array<String>) {
    val server = StandInServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in radio API server (not the real server) at ${server.url()}  - Ctrl+C stops it")
    Thread.currentThread().join()
}
