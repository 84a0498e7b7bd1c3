// Part of the replacement of the app's backend (a server that can't be had here): the server
// itself. HTTP and the `notify` WebSocket share one port on 127.0.0.1, served by OkHttp's
// MockWebServer with a dispatcher that answers from ServerState. The app reaches it through
// `ServerSetting` (system property server.url): the first path segment is the original host, which
// tells the stacks apart (api.service.example, api.example, api.delivery.example); /files/<name>
// serves uploads and APKs, /pay/<id> is the payment page of a deposit recharge.
// Tests: `StubServer().start()`, point the app at `url`, read or change `state` inside
// `withState { ... }` (e.g. `lastSmsCode(phone)`, `userByPhone(phone)`, `order(id)`,
// `cancelOrder(id)`, `review(userId, ...)`), and `shutdown()`.
package stubserver

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** MockWebServer's logger, held so that its level stays set. */
private val quietLog = java.util.logging.Logger.getLogger(MockWebServer::class.java.name)

class StubServer(private val seed: Boolean = true) {
    /** The server's data; the seed is loaded by [start], once the server's address (part of file URLs) is known. */
    val state = ServerState()
    private val routes = Routes()
    private val server = MockWebServer()
    private var ticker: ScheduledExecutorService? = null

    /** http://127.0.0.1:PORT, once started; the value of the app's `server.url`. */
    lateinit var url: String
        private set

    init {
        accountRoutes(routes)
        orderRoutes(routes)
        levelRoutes(routes)
        walletRoutes(routes)
        verificationRoutes(routes)
        managerRoutes(routes)
        noticeRoutes(routes)
    }

    fun start(port: Int = 0): StubServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                server.takeRequest(0, TimeUnit.MILLISECONDS) // keep the request log from growing
                return synchronized(state) { answer(request) }
            }
        }
        quietLog.level = java.util.logging.Level.WARNING // one line per request otherwise
        server.start(InetAddress.getByName("127.0.0.1"), port)
        url = "http://127.0.0.1:${server.port}"
        synchronized(state) {
            state.baseUrl = url
            if (seed) seed(state)
        }
        ticker = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stub-server-ticker").apply { isDaemon = true } }.also {
            it.scheduleWithFixedDelay({ synchronized(state) { state.tick() } }, 1, 1, TimeUnit.SECONDS)
        }
        return this
    }

    fun shutdown() {
        ticker?.shutdownNow()
        synchronized(state) { state.sockets.closeAll() }
        server.shutdown()
    }

    /** Runs [block] on the state under the server's lock (requests and the transfer timer use the same lock). */
    fun <T> withState(block: ServerState.() -> T): T = synchronized(state) { state.block() }

    /** Pushes a socket message to a rider, as the server does when its state calls for it. */
    fun push(userId: Int, type: Int, title: String, orderId: Int? = null, fromUserName: String = "") = synchronized(state) {
        state.push(userId, type, title, orderId?.let { state.orders[it] }, fromUserName)
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val segments = url.pathSegments()
        return when (segments.firstOrNull()) {
            Stack.SERVICE.host -> api(Stack.SERVICE, request)
            Stack.LEGACY.host -> api(Stack.LEGACY, request)
            "api.delivery.example" ->
                if (segments.lastOrNull() == "notify") state.sockets.upgrade(url.queryParameter("token") ?: "null")
                else MockResponse().setResponseCode(404)
            "files" -> file(request, segments.getOrNull(1) ?: "")
            "pay" -> {
                val paid = state.payRecharge(segments.getOrNull(1) ?: "")
                MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody(if (paid) "<html><body>支付成功</body></html>" else "<html><body>订单不存在或已支付</body></html>")
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun api(stack: Stack, request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val method = request.method ?: "GET"
        // below "<host>/<version>/"
        val path = url.pathSegments().drop(2).joinToString("/")
        val contentType = request.getHeader("Content-Type") ?: ""
        val body = request.body.readByteArray()
        var parts = emptyList<Part>()
        val reply = try {
            val params: Map<String, String> = when {
                method == "GET" -> queryParams(url).also { checkSign(stack, it, url.queryParameter("sign"), true) }
                contentType.startsWith("multipart/", true) -> {
                    parts = multipartParts(contentType, body)
                    parts.filter { it.fileName == null }.associate { it.name to String(it.bytes, Charsets.UTF_8) }
                }
                body.isEmpty() -> emptyMap() // a POST without fields carries no sign
                else -> {
                    val pairs = formPairs(String(body, Charsets.UTF_8))
                    formParams(pairs).also { checkSign(stack, it, pairs.lastOrNull { p -> p.first == "sign" }?.second, false) }
                }
            }
            params["appId"]?.let { appId -> state.tokens[request.getHeader("token") ?: ""]?.let { state.appIds[it] = appId } }
            val handler = routes.find(stack, method, path) ?: return MockResponse().setResponseCode(404)
                .setBody("""{"code":404,"msg":"not found: $method $path"}""")
            val call = Call(stack, method, path, params, request.getHeader("token") ?: "", parts, state)
            envelope(stack, Codes.OK, "success", handler(call), state.now())
        } catch (e: ApiError) {
            envelope(stack, e.code, e.message ?: "", e.data, state.now())
        } catch (e: Exception) {
            e.printStackTrace()
            return MockResponse().setResponseCode(500).setBody(e.toString())
        }
        if (state.verbose) println("$method ${stack.host}/$path -> $reply")
        return MockResponse()
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setHeader("Cache-Control", "no-store")
            .setBody(reply)
    }

    private fun checkSign(stack: Stack, params: java.util.TreeMap<String, String>, given: String?, encode: Boolean) {
        if (given == null || given != sign(stack.salt, params, encode)) throw ApiError(Codes.SIGN, "签名错误")
    }

    /** A stored file, with HEAD and byte ranges for the downloader. */
    private fun file(request: RecordedRequest, name: String): MockResponse {
        val f = state.files[name] ?: return MockResponse().setResponseCode(404)
        val response = MockResponse().setHeader("Content-Type", f.contentType).setHeader("Accept-Ranges", "bytes")
        val range = Regex("bytes=(\\d*)-(\\d*)").find(request.getHeader("Range") ?: "")
        var from = 0
        var to = f.bytes.size - 1
        if (range != null) {
            val (a, b) = range.destructured
            if (a.isEmpty()) from = (f.bytes.size - (b.toIntOrNull() ?: 0)).coerceAtLeast(0)
            else { from = a.toInt(); if (b.isNotEmpty()) to = minOf(b.toInt(), to) }
            if (from > to) return MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */${f.bytes.size}")
            response.setResponseCode(206).setHeader("Content-Range", "bytes $from-$to/${f.bytes.size}")
        }
        return if (request.method == "HEAD") response.setHeader("Content-Length", to - from + 1)
        else response.setBody(okio.Buffer().write(f.bytes, from, to - from + 1))
    }
}

/**
 * Starts the server on the port of the system property `server.port` (8080 by default) and keeps
 * running; `--empty` starts without seed data, `--quiet` does not print every call.
 */
fun main(args: Array<String>) {
    val port = System.getProperty("server.port")?.toIntOrNull() ?: 8080
    val server = StubServer(seed = "--empty" !in args)
    server.state.verbose = "--quiet" !in args
    server.start(port)
    println("Stub server listening on ${server.url} (set -Dserver.url=${server.url} for the app)")
    Runtime.getRuntime().addShutdownHook(Thread { server.shutdown() })
    Thread.currentThread().join()
}
