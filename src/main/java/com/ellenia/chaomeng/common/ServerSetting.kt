package com.ellenia.chaomeng.common

/**
 * The one setting that points the app at a server: the system property `server.url`
 * (for example `http://127.0.0.1:8080`). Unset, every base URL stays the code's own;
 * set, `https://host/path` becomes `<server.url>/host/path` (and `ws://` for a socket URL).
 */
object ServerSetting {

    @JvmStatic
    fun url(original: String): String {
        val server = System.getProperty("server.url")?.trimEnd('/')
        if (server.isNullOrEmpty()) return original
        val base = if (original.startsWith("ws")) server.replaceFirst("http", "ws") else server
        return base + "/" + original.substringAfter("://")
    }
}
