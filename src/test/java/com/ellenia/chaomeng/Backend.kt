package com.ellenia.chaomeng

import org.junit.rules.ExternalResource
import stubserver.StubServer

/**
 * The replacement server for one test, started fresh (with its seed data) before the test on the
 * port that the build's `server.url` names, so that the app reaches it.
 */
class Backend : ExternalResource() {

    lateinit var server: StubServer

    override fun before() {
        // the riders' phones keep China's time, as the server's data do
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"))
        val port = System.getProperty("server.url")!!.substringAfterLast(':').toInt()
        server = StubServer().start(port)
    }

    override fun after() {
        // the app's work under way ends before its server does, so that none of it reaches the next test's
        TestSupport.quiet()
        server.shutdown()
    }
}
