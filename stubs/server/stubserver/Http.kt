// Part of the replacement of the app's backend (a server that can't be had here): the HTTP
// plumbing shared by every area. It tells the two stacks apart, checks the request sign exactly as
// the app computes it, parses query, form and multipart bodies, and writes the two envelopes.
package stubserver

import com.google.gson.GsonBuilder
import okhttp3.HttpUrl
import java.math.BigInteger
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.TreeMap

/** The two HTTP stacks of the app: host (first path segment under the server) and sign salt. */
enum class Stack(val host: String, val salt: String) {
    /** the `data/remote` services: envelope `{code:Int, msg, data}`, success 0. */
    SERVICE("api.service.example", "YOUR_SIGN_SALT"),

    /** `common/ApiService`: envelope `{code:String, msg, data, timestamp}`, success "0000". */
    LEGACY("api.example", "cmks")
}

/** The codes this server answers with (0 is success). The app acts on 1009/1010/1030 (logout), 2009, 2030, 2033 and 1033. */
object Codes {
    const val OK = 0
    const val SIGN = 1001               // 签名错误
    const val PARAM = 1002              // missing or malformed parameter
    const val SMS_CODE = 1003           // wrong, expired or missing SMS code
    const val PASSWORD = 1004           // wrong login password
    const val PHONE_TAKEN = 1005
    const val ID_CARD = 1006            // malformed, taken or not matching ID card
    const val USER_NOT_FOUND = 1007
    const val SMS_TOO_OFTEN = 1008
    const val TOKEN_EXPIRED = 1009      // app logs out
    const val FROZEN = 1010             // app logs out
    const val NOT_ALLOWED = 1011        // the user's state forbids the action
    const val LOGGED_ELSEWHERE = 1030   // app logs out
    const val RECHARGE_PENDING = 1033
    const val PAY_PASSWORD = 1040       // pay password missing or wrong, ticket invalid
    const val MONEY = 1041              // amount not allowed
    const val BANK_CARD = 1050
    const val STORE = 2101
    const val ORDER_NOT_FOUND = 2001
    const val ORDER_STATE = 2002
    const val TRANSFER = 2003
    const val PICKUP_CODE = 2004
    const val CROSS_REGION = 2009       // data {remain, needRemarks}
    const val DISTANCE = 2030           // confirm and resend with replenish=3
    const val CROSS_REGION_REMARK = 2033
    const val FILE = 3001
}

/** An answer with a non-zero code; [data] goes into the envelope (2009 needs an object). */
class ApiError(val code: Int, msg: String, val data: Any? = null) : RuntimeException(msg)

/** One part of a multipart body. */
class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

/** One API request, parsed: params are the query (first value per name) or the form (last value per name). */
class Call(
    val stack: Stack,
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val token: String,
    val parts: List<Part>,
    val state: ServerState
) {
    /** The user of the `token` header; answers 1009/1030/1010 otherwise. */
    val user: User by lazy { state.userByToken(token) }

    fun opt(name: String): String? = params[name]
    fun str(name: String): String = params[name] ?: throw ApiError(Codes.PARAM, "缺少参数$name")
    fun int(name: String): Int = str(name).trim().let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }
        ?: throw ApiError(Codes.PARAM, "参数错误$name")
    fun long(name: String): Long = str(name).trim().let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }
        ?: throw ApiError(Codes.PARAM, "参数错误$name")
    fun dbl(name: String): Double = str(name).trim().toDoubleOrNull() ?: throw ApiError(Codes.PARAM, "参数错误$name")
    fun optInt(name: String, default: Int): Int = opt(name)?.trim()?.toIntOrNull() ?: default
    fun page(index: String = "pageIndex"): Pair<Int, Int> = optInt(index, 1).coerceAtLeast(1) to optInt("pageSize", 10).coerceIn(1, 200)
}

typealias Handler = (Call) -> Any?

/** Route table: "<STACK> <METHOD> <path below the version segment>" to its handler. */
class Routes {
    val map = HashMap<String, Handler>()
    fun get(stack: Stack, path: String, h: Handler) { map["$stack GET $path"] = h }
    fun post(stack: Stack, path: String, h: Handler) { map["$stack POST $path"] = h }
    fun find(stack: Stack, method: String, path: String): Handler? = map["$stack $method $path"]
}

/** The `data` of a success that carries nothing: an empty object, which every caller can read. */
val NOTHING: Map<String, Any?> = emptyMap()

internal val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

fun md5(text: String): String {
    val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
    return BigInteger(1, digest).toString(16).padStart(32, '0')
}

/** The app's sign: salt + each sorted name+value + salt, md5, upper case (values URL-encoded for GET only). */
fun sign(salt: String, params: TreeMap<String, String>, encodeValues: Boolean): String {
    val sb = StringBuilder(salt)
    for ((k, v) in params) sb.append(k).append(if (encodeValues) URLEncoder.encode(v, "UTF-8") else v)
    sb.append(salt)
    return md5(sb.toString()).uppercase()
}

/** Query parameters as the app signs them: first value per name, `sign` left out. */
fun queryParams(url: HttpUrl): TreeMap<String, String> {
    val map = TreeMap<String, String>()
    for (name in url.queryParameterNames()) {
        if (name == "sign") continue
        map[name] = url.queryParameterValues(name).firstOrNull() ?: ""
    }
    return map
}

/** Pairs of an `application/x-www-form-urlencoded` body, in order, decoded. */
fun formPairs(body: String): List<Pair<String, String>> =
    body.split('&').filter { it.isNotEmpty() }.map {
        val i = it.indexOf('=')
        val name = if (i < 0) it else it.substring(0, i)
        val value = if (i < 0) "" else it.substring(i + 1)
        URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

/** Form parameters as the app signs them: last value per name, `sign` left out. */
fun formParams(pairs: List<Pair<String, String>>): TreeMap<String, String> {
    val map = TreeMap<String, String>()
    for ((k, v) in pairs) if (k != "sign") map[k] = v
    return map
}

/** Splits a multipart/form-data body on its boundary. */
fun multipartParts(contentType: String, body: ByteArray): List<Part> {
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1)
        ?: throw ApiError(Codes.PARAM, "缺少 boundary")
    val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
    val parts = ArrayList<Part>()
    var start = indexOf(body, delimiter, 0)
    while (start >= 0) {
        var from = start + delimiter.size
        if (from + 1 < body.size && body[from] == '-'.code.toByte() && body[from + 1] == '-'.code.toByte()) break
        from += 2 // CRLF after the delimiter
        val next = indexOf(body, delimiter, from)
        if (next < 0) break
        val chunk = body.copyOfRange(from, next - 2) // drop the CRLF before the next delimiter
        val headerEnd = indexOf(chunk, "\r\n\r\n".toByteArray(), 0)
        if (headerEnd >= 0) {
            val headers = String(chunk, 0, headerEnd, Charsets.UTF_8).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val type = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
            parts += Part(name, fileName, type, chunk.copyOfRange(headerEnd + 4, chunk.size))
        }
        start = next
    }
    return parts
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}

/** The envelope of [stack]: `{code, msg, data}` with an Int code, or the legacy `{code:"0000", msg, data, timestamp}`. */
fun envelope(stack: Stack, code: Int, msg: String, data: Any?, now: Long): String = gson.toJson(
    if (stack == Stack.LEGACY) linkedMapOf(
        "code" to if (code == Codes.OK) "0000" else code.toString(), "msg" to msg, "data" to data, "timestamp" to now
    ) else linkedMapOf("code" to code, "msg" to msg, "data" to data)
)

/** Money as the legacy stack's strings, e.g. "12.50". */
fun money(value: Double): String = String.format(java.util.Locale.US, "%.2f", value)
