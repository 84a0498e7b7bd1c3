/*
 * Checks the app's start against the stub server that Backend starts fresh for each test. With no
 * saved session the launch ends on LoginActivity. Signing in with a phone number the server knows
 * reaches MainActivity and stores that user's server token.
 */
package com.ellenia.chaomeng

import com.ellenia.chaomeng.module.MainActivity
import com.ellenia.chaomeng.module.login.LoginActivity
import com.zaldelor.common.manager.SecondLevelCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun withoutASavedSessionTheLoginScreenOpens() {
        val opened = TestSupport.start()
        assertTrue(opened is LoginActivity)
    }

    @Test
    fun passwordLoginAgainstTheServerReachesTheMainScreenAndSavesTheSession() {
        val main = TestSupport.signIn("13800000001")
        assertTrue(main is MainActivity)
        val user = backend.server.withState { userByPhone("13800000001")!! }
        // The token saved under "token" must equal the one the server issued.
        assertEquals(backend.server.withState { tokenOf(user.id) }, SecondLevelCache.get()["token"])
    }
}
