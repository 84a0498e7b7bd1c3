/*
 * Drives the account screens end to end under Robolectric against the stub backend held by the
 * Backend rule. Each test starts from the login screen (TestSupport.start) or a signed-in main
 * screen (TestSupport.signIn), then types and clicks through the real activities. It checks three
 * things: the last toast, which activity was reached and whether earlier ones are finishing, and
 * both the local SecondLevelCache and the server's state read through withState. SMS codes are
 * never guessed; sms waits until the server holds a code for that phone, so the app must have
 * requested one first. Helpers build the register tab, a password login, a wheel tap and a QR scan
 * decoded from a bitmap, so no camera is needed.
 */
package com.ellenia.chaomeng.module.login

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.TestSupport
import com.ellenia.chaomeng.TestSupport.click
import com.ellenia.chaomeng.TestSupport.lastToast
import com.ellenia.chaomeng.TestSupport.reach
import com.ellenia.chaomeng.TestSupport.type
import com.ellenia.chaomeng.TestSupport.view
import com.ellenia.chaomeng.TestSupport.waitFor
import com.ellenia.chaomeng.module.MainActivity
import com.ellenia.chaomeng.module.common.ui.ScanQRCodeActivity
import com.ellenia.chaomeng.module.personal.PersonalActivity
import com.ellenia.chaomeng.module.personal.improveinfo.PersonalVerificationActivity
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.king.zxing.CaptureHelper
import com.zaldelor.architecture.ui.RouterActivity
import com.zaldelor.common.manager.SecondLevelCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.idCardWithCheck
import stubserver.md5
import java.time.Duration

/** The account jobs: log in, register, reset the password, change the phone, log out, activate a store. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * As a JUnit rule it wraps each test, and every server read in this class goes through
     * backend.server.withState, so each check sees the server state at the moment of that call.
     */
    @get:Rule
    val backend = Backend()

    /**
     * A phone the stub server already knows: registration refuses it on the first page, and the
     * reset tests expect its stored password to be md5 of abc123.
     */
    private val zhang = "13800000001"

    // ---- job 1: log in with an SMS code

    @Test
    fun smsCodeLoginSavesTheSessionAndOpensTheMainScreen() {
        val login = TestSupport.start()
        type(login, R.id.phoneInput, zhang)
        click(login, R.id.tvGetVerificationCode)
        // The label ending in s shows the count-down has started after the code request was
        // answered, so the code read next has been recorded.
        waitFor("code sent") { lastToast() == "验证码发送成功" }
        waitFor("count-down") { view<TextView>(login, R.id.tvGetVerificationCode).text.endsWith("s") }
        type(login, R.id.verificationInput, sms(zhang))
        click(login, R.id.btnLogin)
        // Once MainActivity is reached, the login screen must be finishing, checked just below.
        reach(MainActivity::class.java, login)
        assertEquals("登录成功", lastToast())
        assertTrue(login.isFinishing)
        // The cached session must match the server: token equals the server's token for this user,
        // userid is the id as a string, and login_phone is the typed phone.
        val user = backend.server.withState { userByPhone(zhang)!! }
        assertEquals(backend.server.withState { tokenOf(user.id) }, SecondLevelCache.get()["token"])
        assertEquals(user.id.toString(), SecondLevelCache.get()["userid"])
        assertEquals(zhang, SecondLevelCache.get()["login_phone"])
    }

    @Test
    fun codeLoginNeedsAPhoneForTheCodeAndTheRightCode() {
        val login = TestSupport.start()
        // With empty fields the button is disabled; after phone and code are typed it is enabled
        // even for a code the server will refuse.
        assertFalse(view<View>(login, R.id.btnLogin).isEnabled)
        click(login, R.id.tvGetVerificationCode)
        assertEquals("手机号不能为空", lastToast())
        type(login, R.id.phoneInput, zhang)
        click(login, R.id.tvGetVerificationCode)
        waitFor("code sent") { lastToast() == "验证码发送成功" }
        type(login, R.id.verificationInput, "000000") // codes are 100000..999999
        assertTrue(view<View>(login, R.id.btnLogin).isEnabled)
        click(login, R.id.btnLogin)
        waitFor("refused") { lastToast() == "验证码错误" }
        // A refused code leaves the login screen open and writes no token to the cache.
        assertFalse(login.isFinishing)
        assertNull(SecondLevelCache.get()["token"])
    }

    // ---- job 2: log in with a password (the success path is StartTest's)

    @Test
    fun passwordLoginNeedsBothFieldsAndTheRightPassword() {
        val login = TestSupport.start()
        click(login, R.id.tvPhoneNumberLogin)
        type(login, R.id.phoneInput, zhang)
        // Enabling needs both fields: the phone alone keeps the button off, and any password turns
        // it on before the server checks it.
        assertFalse(view<View>(login, R.id.btnLogin).isEnabled)
        type(login, R.id.passwordInput, "abc1234")
        assertTrue(view<View>(login, R.id.btnLogin).isEnabled)
        click(login, R.id.btnLogin)
        waitFor("refused") { lastToast() == "密码错误" }
        assertFalse(login.isFinishing)
        assertNull(SecondLevelCache.get()["token"])
    }

    // ---- job 3: register as a common rider

    @Test
    fun commonRiderRegistersAndIsLoggedIn() {
        val phone = "13800000077"
        // A phone the server does not know leads to the common-rider form, while the store test's
        // phone leads to the store form.
        val login = registerTab("新骑手", phone)
        waitFor("common form") { shown(login, R.id.edit_idcard) }
        // idCardWithCheck completes the 17 digits with a check character, so a complete id number
        // is typed.
        type(login, R.id.edit_idcard, idCardWithCheck("44030519940101123"))
        type(login, R.id.edit_pwd, "abc123x")
        // The code is requested before sms reads it; typing it into edit_confirm_pwd shows that
        // field holds the SMS code on this form.
        click(login, R.id.text_get_code)
        type(login, R.id.edit_confirm_pwd, sms(phone))
        click(login, R.id.btn_next)
        val work = reach(RegisterWorkExperienceActivity::class.java, login)
        // Position 2 is two rows below the middle one, and the stored background must then be 2.
        tapWheelItem(view(work, R.id.picker), 2) // 3-6个月
        click(work, R.id.btnRegister)
        reach(MainActivity::class.java, work)
        assertTrue(login.isFinishing)
        val user = backend.server.withState { userByPhone(phone)!! }
        // The server keeps the typed name, source 0 for a common rider, the wheel index 2, and md5
        // of the password rather than the password itself.
        assertEquals(listOf("新骑手", 0, 2, md5("abc123x")), listOf(user.idName, user.source, user.background, user.password))
        assertEquals(backend.server.withState { tokenOf(user.id) }, SecondLevelCache.get()["token"])
    }

    @Test
    fun registrationRefusesAKnownPhoneAWeakPasswordAndAWrongCode() {
        val login = registerTab("张三", zhang)
        // The known phone is refused on the first page, so the same page is sent again with a new
        // phone.
        waitFor("refused") { lastToast() == "该手机号已注册，请直接登录" }
        type(login, R.id.et_phone, "13800000077")
        click(login, R.id.btn_next)
        waitFor("common form") { shown(login, R.id.edit_idcard) }
        type(login, R.id.edit_idcard, idCardWithCheck("44030519940101123"))
        // A code is typed without one being requested, so once the password passes, the code is
        // what gets refused.
        type(login, R.id.edit_confirm_pwd, "000000")
        type(login, R.id.edit_pwd, "123456")
        click(login, R.id.btn_next)
        // Digits only break the password rule; the toast is read at once with no wait, so this
        // check runs before any request.
        assertEquals("密码必须是6-13位数字和英文", lastToast())
        type(login, R.id.edit_pwd, "abc123")
        click(login, R.id.btn_next)
        waitFor("wrong code") { lastToast() == "请先获取验证码" }
        // Nothing was started and no user exists for the new phone.
        assertNull(shadowOf(TestSupport.app).nextStartedActivity)
        assertNull(backend.server.withState { userByPhone("13800000077") })
    }

    // ---- job 4: register with a store

    @Test
    fun storeRiderRegistersWithTheStoreOfTheIdTypedAndIsLoggedIn() {
        val phone = "13800000031" // imported by store 1001
        val login = registerTab("吴九", phone)
        waitFor("store form") { shown(login, R.id.inputStoreId) }
        type(login, R.id.editIdcard, idCardWithCheck("44030519940101123"))
        type(login, R.id.editPwd, "abc123")
        click(login, R.id.textGetCode)
        type(login, R.id.editConfirmPwd, sms(phone))
        // Next stays disabled while the store id is empty, even with every other field filled.
        assertFalse(view<View>(login, R.id.btnNext).isEnabled)
        type(login, R.id.inputStoreId, "1001")
        // The store name is fetched for the typed id; waiting for it lets Next act with a resolved
        // store.
        waitFor("store name") { view<TextView>(login, R.id.inputStoreName).text.toString() == "蜜蜂生鲜(科技园店)" }
        click(login, R.id.btnNext)
        reach(MainActivity::class.java, login)
        assertTrue(login.isFinishing)
        val user = backend.server.withState { userByPhone(phone)!! }
        // source 1 marks a store rider and storeIds holds the typed id; the same source is cached
        // locally as an Int.
        assertEquals(listOf(1, listOf("1001"), md5("abc123")), listOf(user.source, user.storeIds, user.password))
        assertEquals(1, SecondLevelCache.get()["source"])
        assertEquals(backend.server.withState { tokenOf(user.id) }, SecondLevelCache.get()["token"])
    }

    // ---- job 5: forgot password

    @Test
    fun forgottenPasswordIsResetWithAnSmsCodeAndTheNewOneLogsIn() {
        val login = TestSupport.start()
        click(login, R.id.tvPhoneNumberLogin)
        click(login, R.id.tvForgetPassword)
        // The forgot-password pages open inside RouterActivity, so their fields are looked up
        // there, not in login.
        val wrap = reach(RouterActivity::class.java, login)
        type(wrap, R.id.edit_phone, zhang)
        click(wrap, R.id.text_getCode)
        waitFor("code sent") { lastToast() == "验证码已发送，请稍候" }
        // On the first page edit_confirm_pwd is the SMS code field; the second page reuses the
        // same id for the password confirmation.
        type(wrap, R.id.edit_confirm_pwd, sms(zhang))
        click(wrap, R.id.btn_next)
        waitFor("new password page") { shown(wrap, R.id.btn_confirm) }
        type(wrap, R.id.edit_pwd, "newpass1")
        type(wrap, R.id.edit_confirm_pwd, "newpass1")
        click(wrap, R.id.btn_confirm)
        waitFor("password set") { lastToast() == "新密码设置成功，请登录" }
        assertEquals(md5("newpass1"), backend.server.withState { userByPhone(zhang)!!.password })
        // Going back finishes the router page, so the login screen, still showing the password
        // form, is reused.
        wrap.onBackPressed() // back to the login page
        assertTrue(wrap.isFinishing)
        passwordLogin(login, zhang, "newpass1")
    }

    @Test
    fun passwordResetChecksThePhoneTheUserAndBothPasswords() {
        val login = TestSupport.start()
        click(login, R.id.tvPhoneNumberLogin)
        click(login, R.id.tvForgetPassword)
        val wrap = reach(RouterActivity::class.java, login)
        // With no phone typed, the request is refused locally.
        click(wrap, R.id.text_getCode)
        assertEquals("手机号不能为空", lastToast())
        // Seven digits are too short for a phone; later() first lets the 500 ms click guard pass
        // so the second click on text_getCode is not ignored.
        type(wrap, R.id.edit_phone, "1380000")
        later()
        click(wrap, R.id.text_getCode)
        assertEquals("请输入正确的手机号", lastToast())
        type(wrap, R.id.edit_phone, "13800000088")
        // An unknown phone is refused by the server even though a code is typed.
        type(wrap, R.id.edit_confirm_pwd, "123456")
        click(wrap, R.id.btn_next)
        waitFor("unknown user") { lastToast() == "用户不存在" }
        type(wrap, R.id.edit_phone, zhang)
        // For a known phone with no code requested, the server refuses before the code is checked.
        later()
        click(wrap, R.id.btn_next)
        waitFor("no code sent") { lastToast() == "请先获取验证码" }
        assertFalse(shown(wrap, R.id.btn_confirm))
        click(wrap, R.id.text_getCode)
        waitFor("code sent") { lastToast() == "验证码已发送，请稍候" }
        type(wrap, R.id.edit_confirm_pwd, sms(zhang))
        later()
        click(wrap, R.id.btn_next)
        waitFor("new password page") { shown(wrap, R.id.btn_confirm) }
        type(wrap, R.id.edit_pwd, "abc1234")
        // Unequal passwords are refused locally.
        type(wrap, R.id.edit_confirm_pwd, "abc12345")
        click(wrap, R.id.btn_confirm)
        assertEquals("两次输入的密码，必须一致", lastToast())
        // The length is in range but the underscore is not allowed, so the same-value pair is
        // still refused.
        type(wrap, R.id.edit_pwd, "abc_12")
        type(wrap, R.id.edit_confirm_pwd, "abc_12")
        later()
        click(wrap, R.id.btn_confirm)
        assertEquals("密码只能是6-13位数字或字母组合", lastToast())
        // Every refusal leaves the stored password at md5 of abc123.
        assertEquals(md5("abc123"), backend.server.withState { userByPhone(zhang)!!.password })
    }

    // ---- job 6: change the phone number

    @Test
    fun phoneNumberIsChangedFromTheLoginPageAndTheNewOneLogsIn() {
        val newPhone = "13800000066"
        val login = TestSupport.start()
        click(login, R.id.tvChangePhoneNumber)
        val wrap = reach(RouterActivity::class.java, login)
        type(wrap, R.id.edit_phone, zhang)
        type(wrap, R.id.edit_name, "张三")
        // Name and id card must match the account; the id card comes from the server's own record
        // so it matches.
        type(wrap, R.id.edit_idcard, backend.server.withState { userByPhone(zhang)!!.idCard })
        click(wrap, R.id.text_getCode)
        waitFor("code sent") { lastToast() == "短信已发送，请注意查收" }
        type(wrap, R.id.edit_confirm_pwd, sms(zhang))
        click(wrap, R.id.btn_next)
        // edit_code is found only on the second page, so seeing it means the owner check passed.
        waitFor("new phone page") { shown(wrap, R.id.edit_code) }
        // The second page reuses edit_phone and text_getCode for the new number.
        type(wrap, R.id.edit_phone, newPhone)
        click(wrap, R.id.text_getCode)
        type(wrap, R.id.edit_code, sms(newPhone))
        type(wrap, R.id.edit_pwd, "abc456")
        click(wrap, R.id.btn_next)
        waitFor("changed") { wrap.isFinishing }
        // userByPhone(newPhone) proves the phone moved, and user(id) re-reads the record to check
        // the password set on that page.
        val user = backend.server.withState { user(userByPhone(newPhone)!!.id)!! }
        assertEquals(md5("abc456"), user.password)
        passwordLogin(login, newPhone, "abc456")
    }

    @Test
    fun phoneChangeFromPersonalChecksTheNumberAndTheOwner() {
        val main = TestSupport.signIn(zhang)
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        click(personal, R.id.settingPhoneNumber)
        val wrap = reach(RouterActivity::class.java, personal)
        // The format check runs on the code request, before name or id card are needed.
        type(wrap, R.id.edit_phone, "1380000")
        click(wrap, R.id.text_getCode)
        assertEquals("请输入正确的手机号", lastToast())
        type(wrap, R.id.edit_phone, zhang)
        type(wrap, R.id.edit_name, "李四")
        // A wrong name alone does not enable btn_next; once the id card and code are typed, the
        // server does the owner check and refuses.
        assertFalse(view<View>(wrap, R.id.btn_next).isEnabled)
        type(wrap, R.id.edit_idcard, backend.server.withState { userByPhone(zhang)!!.idCard })
        type(wrap, R.id.edit_confirm_pwd, "123456")
        click(wrap, R.id.btn_next)
        waitFor("refused") { lastToast() == "姓名或身份证号与账号不符" }
        assertFalse(shown(wrap, R.id.edit_code))
    }

    // ---- job 7: log out, and the logout the server orders

    @Test
    fun logoutFromPersonalShowsTheLoginScreenAndEndsTheSession() {
        val main = TestSupport.signIn(zhang)
        val id = backend.server.withState { userByPhone(zhang)!!.id }
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        click(personal, R.id.tvLogout)
        // Logout clears the cached token, drops the server's token for this id, and finishes both
        // main and personal.
        reach(LoginActivity::class.java, personal)
        assertNull(SecondLevelCache.get()["token"])
        assertTrue(main.isFinishing && personal.isFinishing)
        assertNull(backend.server.withState { tokenOf(id) })
    }

    @Test
    fun aLoginElsewhereEndsTheSessionAtTheNextRequest() {
        val main = TestSupport.signIn(zhang)
        backend.server.withState { login(userByPhone(zhang)!!) } // another device: this token now answers 1030
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        // Opening Personal makes a request with the old token, and its answer sends the app back
        // to login.
        reach(LoginActivity::class.java, personal)
        assertNull(SecondLevelCache.get()["token"])
        assertTrue(main.isFinishing)
    }

    @Test
    fun theLegacyStacksLogoutCodeOpensTheLoginActionAndClearsTheCache() {
        val main = TestSupport.signIn(zhang)
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        // Waiting for the user name lets Personal's first request finish before the token is
        // dropped, so only the wallet's request meets the expired token.
        waitFor("personal loaded") { view<TextView>(personal, R.id.tvUserName).text == "张三" }
        backend.server.withState { logout(tokenOf(userByPhone(zhang)!!.id)!!) } // expired: 1009
        click(personal, R.id.tvIncomeToday) // the legacy wallet
        reach(RouterActivity::class.java, personal) // FragmentWrapActivity hands the page to RouterActivity
        var action: Intent? = null
        waitFor("login action") {
            // Started intents are drained one by one until one carries the login action; the
            // intent names an action, not a class.
            action = generateSequence { shadowOf(TestSupport.app).nextStartedActivity }.firstOrNull { it.action == "com.chaomeng.login" }
            action != null
        }
        // The intent is launched for real and must resolve through the package manager to
        // LoginActivity.
        assertTrue(TestSupport.launch(LoginActivity::class.java, action) is LoginActivity)
        assertEquals(LoginActivity::class.java.name, TestSupport.app.packageManager.resolveActivity(action!!, 0)!!.activityInfo.name)
        assertEquals("登录已过期，请重新登录", lastToast())
        // Both token and userid are cleared from the cache.
        assertNull(SecondLevelCache.get()["token"])
        assertNull(SecondLevelCache.get()["userid"])
    }

    // ---- job 8: activate a store account

    @Test
    fun commonRiderActivatesTheStoreOfAScannedQrCode() {
        val verification = verificationScreen()
        click(verification, R.id.ivScanQrCode)
        // The scan screen opened by the icon sees a QR code of the store id, and its result fills
        // the id field.
        scanQrCode(verification, "1002")
        waitFor("store name") { view<TextView>(verification, R.id.inputStoreName).text.toString() == "示例便利店(深大店)" }
        assertEquals("1002", view<TextView>(verification, R.id.inputStoreId).text.toString())
        click(verification, R.id.btnSubmit)
        waitFor("activated") { verification.isFinishing }
        assertEquals(listOf("1002"), backend.server.withState { userByPhone(zhang)!!.storeIds })
    }

    @Test
    fun activationNeedsAKnownStoreThatTakesRiders() {
        val verification = verificationScreen()
        type(verification, R.id.inputStoreId, "1001")
        // A known store id gets a name and enables submit.
        waitFor("store name") { view<TextView>(verification, R.id.inputStoreName).text.isNotEmpty() }
        assertTrue(view<View>(verification, R.id.btnSubmit).isEnabled)
        type(verification, R.id.inputStoreId, "9999")
        // An unknown id clears the name and disables submit again.
        waitFor("name cleared") { view<TextView>(verification, R.id.inputStoreName).text.isEmpty() }
        assertFalse(view<View>(verification, R.id.btnSubmit).isEnabled)
        type(verification, R.id.inputStoreId, "1003") // a self-delivery store
        waitFor("store name") { view<TextView>(verification, R.id.inputStoreName).text.toString() == "示例私房菜(后海店)" }
        click(verification, R.id.btnSubmit)
        // The store is found but refused on submit, so the screen stays open and no store is
        // added.
        waitFor("refused") { lastToast() == "该门店不支持骑手认证" }
        assertFalse(verification.isFinishing)
        assertEquals(emptyList<String>(), backend.server.withState { userByPhone(zhang)!!.storeIds })
    }

    // ---- helpers

    private fun shown(activity: Activity, id: Int) = runCatching { view<View>(activity, id) }.isSuccess

    /** The code the server sent to [phone] (a rider reads it from the SMS). */
    private fun sms(phone: String): String {
        // The code is kept in a var set inside the predicate; the !! below holds once the wait
        // ends, since the predicate is true only with a non-null code.
        var code: String? = null
        waitFor("SMS to $phone") { code = backend.server.withState { lastSmsCode(phone) }; code != null }
        return code!!
    }

    /** Lets a second pass; a click on the same button within 500 ms is ignored by the app. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** The register tab of the login screen, with the first page filled in and sent. */
    private fun registerTab(name: String, phone: String): Activity {
        val login = TestSupport.start()
        // Tab 1 is the register tab; the other jobs stay on tab 0, the login forms.
        view<TabLayout>(login, R.id.tabLayout).getTabAt(1)!!.select()
        type(login, R.id.et_phone, phone)
        type(login, R.id.et_name, name)
        // Sending returns at once; each caller waits for the next form or the refusal.
        click(login, R.id.btn_next)
        return login
    }

    private fun passwordLogin(login: Activity, phone: String, password: String) {
        // The switch is clicked only when it is shown, because after a reset the same login screen
        // is reused with the password form already open.
        if (shown(login, R.id.tvPhoneNumberLogin)) click(login, R.id.tvPhoneNumberLogin)
        type(login, R.id.phoneInput, phone, page = 1)
        type(login, R.id.passwordInput, password)
        click(login, R.id.btnLogin, page = 1)
        reach(MainActivity::class.java, login)
        val id = backend.server.withState { userByPhone(phone)!!.id }
        assertEquals(backend.server.withState { tokenOf(id) }, SecondLevelCache.get()["token"])
    }

    /** A tap on the [position]-th item of the wheel (the middle one is the first). */
    private fun tapWheelItem(picker: WheelPicker, position: Int) {
        // Rows are taken as 40 dp apart from the middle: on density 2 and height 400, position 2
        // gives y = 200 + 2 * 40 * 2 = 360.
        val y = picker.height / 2f + position * 40 * picker.resources.displayMetrics.density
        val time = SystemClock.uptimeMillis()
        // Down and up at the same point 50 ms apart make a tap rather than a drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, picker.width / 2f, y, 0))
        picker.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, picker.width / 2f, y, 0))
    }

    /** Personal's "骑手认证" row of the activated common rider. */
    private fun verificationScreen(): Activity {
        // zhang is signed in as a common rider with no stores, so the verification screen starts
        // empty.
        val main = TestSupport.signIn(zhang)
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        click(personal, R.id.settingUserState)
        return reach(PersonalVerificationActivity::class.java, personal)
    }

    /** The scan screen that [caller] opened sees a QR code of [text]; its answer goes back to [caller]. */
    private fun scanQrCode(caller: Activity, text: String) {
        val scan = reach(ScanQRCodeActivity::class.java, caller)
        // The 240 by 240 bit matrix is painted pixel by pixel, black for set bits, so the bitmap
        // holds exactly the encoded text.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) image.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        // the camera is the device's part: the scan screen's helper decodes the image as it would a preview frame
        val helper = ScanQRCodeActivity::class.java.getDeclaredField("mCaptureHelper").apply { isAccessible = true }.get(scan) as CaptureHelper
        helper.decode(image)
        // Decoding a code finishes the scan screen with its result.
        assertTrue(scan.isFinishing)
        // The scan's result code and intent are handed to caller through its shadow, and idling
        // the main looper lets caller handle them before the test reads the store fields.
        shadowOf(caller).receiveResult(scan.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
