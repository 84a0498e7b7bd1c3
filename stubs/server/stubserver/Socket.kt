// Part of the replacement of the app's backend (a server that can't be had here): the `notify`
// WebSocket. The token in the query is the only authentication (a bad one is refused with 401).
// The app's heartbeat is a ping frame (OkHttp's socket answers it with a pong) plus the text
// {"userId","type":101[,"lat","lng"]}, which updates the rider's position. The server sends
// {"type","seqId","title","needResponse","data":{"id","orderNo","idName","fromUserName"}}; a message
// with needResponse stays pending until the app's {"seqId","type":103} arrives, and pending ones are
// sent again when the rider reconnects.
package stubserver

import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/** One message sent to a rider. */
class Pushed(val userId: Int, val seqId: String, val type: Int, val json: String, val time: Long) {
    var acked = false
}

class Sockets(private val state: ServerState) {
    private val sessions = HashMap<Int, WebSocket>()
    /** Every message sent (or queued for an offline rider), oldest first. */
    val sent = mutableListOf<Pushed>()
    /** Heartbeats received: user id to the time of the last one. */
    val heartbeats = HashMap<Int, Long>()
    private var seq = 1L
    /** Makes this server's seqIds unique across servers, as a real server's are (the app skips a repeated one). */
    private val run = java.lang.Long.toString(System.nanoTime(), 36)

    fun isConnected(userId: Int): Boolean = sessions.containsKey(userId)
    fun messagesTo(userId: Int): List<Pushed> = sent.filter { it.userId == userId }

    /** The answer to the upgrade request of `notify?token=`. */
    fun upgrade(token: String): MockResponse {
        val user = state.tokens[token]?.let { state.users[it] }?.takeIf { !it.frozen }
            ?: return MockResponse().setResponseCode(401).setBody("""{"code":1009,"msg":"登录已过期，请重新登录"}""")
        val userId = user.id
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(state) {
                sessions.put(userId, webSocket)?.close(1000, "replaced")
                // resend what the rider has not acknowledged yet
                sent.filter { it.userId == userId && !it.acked && it.json.contains("\"needResponse\":true") }
                    .forEach { webSocket.send(it.json) }
            }

            override fun onMessage(webSocket: WebSocket, text: String) = synchronized(state) { receive(userId, text) }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = synchronized(state) { drop(userId, webSocket) }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = synchronized(state) { drop(userId, webSocket) }
        })
    }

    private fun drop(userId: Int, webSocket: WebSocket) {
        if (sessions[userId] === webSocket) sessions.remove(userId)
    }

    private fun receive(userId: Int, text: String) {
        val json = try { JsonParser.parseString(text).asJsonObject } catch (e: Exception) { return }
        when (json.get("type")?.asInt) {
            101 -> {
                heartbeats[userId] = state.now()
                val user = state.users[userId] ?: return
                if (json.has("lat") && json.has("lng")) {
                    user.lat = json.get("lat").asDouble
                    user.lng = json.get("lng").asDouble
                }
            }
            103 -> {
                val seqId = json.get("seqId")?.asString ?: return
                sent.firstOrNull { it.seqId == seqId && it.userId == userId }?.acked = true
            }
        }
    }

    /** Sends (or, for an offline rider, keeps for the next connection when [needResponse]) one message. */
    fun send(userId: Int, type: Int, title: String, data: Map<String, Any?>?, needResponse: Boolean) {
        val seqId = "s$run-" + seq++
        val json = gson.toJson(linkedMapOf("type" to type, "seqId" to seqId, "title" to title, "needResponse" to needResponse, "data" to data))
        sent += Pushed(userId, seqId, type, json, state.now())
        sessions[userId]?.send(json)
        if (state.verbose) println("WS to user $userId: $json")
    }

    fun close(userId: Int) {
        sessions.remove(userId)?.close(1000, "logout")
    }

    fun closeAll() {
        sessions.values.forEach { it.close(1001, "shutdown") }
        sessions.clear()
    }
}
