/*
 * Robolectric tests that drive the rider verification screens against a stub backend, checking
 * both what the screens show and what the stub server stored. Each test signs in by phone number
 * and reaches a form through the main screen's blocking dialog, the hub or the personal screen. It
 * fills the form with picker dialogs, typed text and answered photo requests, then reads the
 * server's records inside withState. Work is asynchronous, so the helpers act on a view, idle the
 * main looper and poll with waitFor until the expected text appears. Between visits, tests change
 * server state directly with review or field writes and reopen the hub to see it.
 */
package com.ellenia.chaomeng.module.personal.improveinfo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.TestSupport.app
import com.ellenia.chaomeng.TestSupport.click
import com.ellenia.chaomeng.TestSupport.lastToast
import com.ellenia.chaomeng.TestSupport.reach
import com.ellenia.chaomeng.TestSupport.signIn
import com.ellenia.chaomeng.TestSupport.type
import com.ellenia.chaomeng.TestSupport.view
import com.ellenia.chaomeng.TestSupport.waitFor
import com.ellenia.chaomeng.module.common.ui.ChoiceCityDialogFragment
import com.ellenia.chaomeng.module.common.ui.ChoiceDateDialogFragment
import com.ellenia.chaomeng.module.common.ui.ChoiceDialogFragment
import com.ellenia.chaomeng.module.common.ui.ScanQRCodeActivity
import com.ellenia.chaomeng.module.home.CompleteInformationDialogFragment
import com.ellenia.chaomeng.module.personal.PersonalActivity
import com.ellenia.chaomeng.module.personal.notice.MessageActivity
import com.ellenia.chaomeng.module.personal.notice.NoticeDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.User
import stubserver.dayStart
import java.io.File
import java.util.Random

/** Jobs of the verification area: the blocking dialog, the hub, ID card, health certificate, store activation. */
@RunWith(RobolectricTestRunner::class)
class VerificationJobsTest {

    @get:Rule
    val backend = Backend()

    /**
     * The !! turns an unknown phone number into an immediate NullPointerException rather than a
     * later null check.
     */
    private fun user(phone: String): User = backend.server.withState { userByPhone(phone)!! }

    /** The newest dialog of [cls] that [activity] shows, or null. */
    private fun dialog(activity: Activity, cls: Class<out DialogFragment>, tag: String = cls.name): DialogFragment? =
        (activity as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance(cls).lastOrNull { it.tag == tag && it.dialog?.isShowing == true }

    /**
     * Idling the main looper runs whatever the click posted, such as a dismiss or an activity
     * start, before the caller's next check.
     */
    private fun clickIn(dialog: DialogFragment, id: Int) {
        dialog.requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the picker with [id]'s view and confirms what it shows. */
    private fun choose(activity: Activity, id: Int, cls: Class<out DialogFragment>) {
        click(activity, id)
        // Pickers are found by their simple class name as tag, while notice uses the default full
        // name. Confirming without scrolling keeps the picker's starting value, which is why the
        // tests expect today's date and the first sex and city.
        clickIn(dialog(activity, cls, cls.simpleName)!!, R.id.tvConfirm)
    }

    /**
     * The blocking CompleteInformationDialogFragment on activity, or null once it is dismissed or
     * was never shown.
     */
    private fun notice(activity: Activity) = dialog(activity, CompleteInformationDialogFragment::class.java)

    /**
     * Setting rows keep their status text in a child tvRightText, not in the row itself.
     */
    private fun rowText(activity: Activity, id: Int) = view<View>(activity, id).findViewById<TextView>(R.id.tvRightText).text.toString()

    private fun text(activity: Activity, id: Int) = view<TextView>(activity, id).text.toString()

    /** From the main screen's blocking dialog to the hub, once it has the server's answer. */
    private fun hub(main: Activity): InformationAuthenticationActivity {
        // The dialog appears only after the server answers, so it is polled for rather than read
        // at once.
        waitFor("blocking dialog") { notice(main) != null }
        clickIn(notice(main)!!, R.id.btnUploadInformation)
        return reach(InformationAuthenticationActivity::class.java, main)
    }

    /** Taps the row that shows [text] (a list row, found by its text); false while none is shown. */
    private fun clickText(activity: Activity, text: String): Boolean {
        // Depth-first search from the decor view: the first shown TextView whose text matches
        // exactly, checked before its siblings' subtrees.
        fun find(v: View): View? = when {
            v is TextView && v.isShown && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var row = find(activity.window.decorView)
        // The click listener sits on a row ancestor, not on the matched text. The loop climbs
        // parents until one has a listener and stops with null at the root, so the function can
        // return false and keep waitFor polling.
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        return row?.performClick() ?: false
    }

    /** A photo of a few MB on the device, as the gallery would hand it over; [height] tells the photos apart. */
    private fun photo(name: String, height: Int = 1200): File {
        // Seeding with the name's hash makes the same name give the same pixels. Random colour
        // noise barely compresses, so a 1600×1200 PNG stays a few MB (7.68 MB raw at 4 bytes a
        // pixel).
        val random = Random(name.hashCode().toLong())
        val bitmap = Bitmap.createBitmap(1600, height, Bitmap.Config.ARGB_8888)
        // -0x1000000 is 0xFF000000 as an Int, so OR-ing it sets full alpha on each random 24-bit
        // colour.
        bitmap.setPixels(IntArray(1600 * height) { -0x1000000 or random.nextInt(0x1000000) }, 0, 1600, 0, 0, 1600, height)
        // The file goes into the app's external files directory. PNG is lossless, so the quality
        // argument has no effect.
        return File(app.getExternalFilesDir(null), name).also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** Taps the photo slot [id] and answers the picker the app opens with [file]. */
    private fun pickPhoto(activity: Activity, id: Int, file: File) {
        click(activity, id)
        val request = shadowOf(activity).nextStartedActivityForResult
        // The tap must start a chooser that wraps a GET_CONTENT request. Anything else fails here
        // before a result is sent.
        assertEquals(Intent.ACTION_CHOOSER, request.intent.action)
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** The upload stored under [url] is [original] made smaller: a JPEG at most 1280 px wide, of the same shape. */
    private fun assertCompressed(url: String, original: File) {
        // Server files are keyed by the part of the URL after "/files/". A missing key fails
        // through the !!.
        val bytes = backend.server.withState { files[url.substringAfterLast("/files/")]!!.bytes }
        // 0xFF 0xD8 is the JPEG start-of-image marker. The upload must also be smaller than the
        // picked PNG.
        assertTrue(bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() && bytes.size < original.length())
        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels, for both the
        // stored upload and the original.
        val stored = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, stored)
        val picked = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        original.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size, picked) }
        assertTrue(stored.outWidth in 1..1280)
        // The aspect ratio is kept: expected height = picked height × stored width / picked width,
        // within 2 px for rounding. For example, 1600×1200 scaled to 1280 wide gives
        // 1200×1280/1600 = 960.
        assertEquals(picked.outHeight * stored.outWidth / picked.outWidth.toDouble(), stored.outHeight.toDouble(), 2.0)
    }

    @Test
    fun aNewRiderIsHeldByTheDialogUntilTheServerActivatesHim() {
        val main = signIn("13800000002")
        waitFor("blocking dialog") { notice(main) != null }
        val blocking = notice(main)!!
        assertEquals("请准备好您的个人身份证、健康证", (blocking.requireView().findViewById<TextView>(R.id.tvNoticeLabel)).text.toString())
        // A back key sent to the dialog must leave it showing, so the rider cannot dismiss it.
        blocking.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(blocking.dialog!!.isShowing)

        var hub = hub(main)
        waitFor("states") { text(hub, R.id.tvUserState) == "未提交" }
        assertEquals("未上传", rowText(hub, R.id.settingIDCard))
        assertEquals("未上传", rowText(hub, R.id.settingHealthIDCard))
        // The deposit row stays hidden while documents are unsent.
        assertEquals(View.GONE, hub.findViewById<View>(R.id.settingCashPledge).visibility)

        // both documents pass their reviews and the deposit is paid: the rider looks again
        backend.server.withState { userByPhone("13800000002")!!.apply { idCardStatus = 3; healthCardStatus = 3; deposit = 100.0 } }
        hub.onBackPressed()
        hub = hub(main)
        waitFor("activated") { text(hub, R.id.tvUserState) == "已激活" }
        assertEquals("已提交", rowText(hub, R.id.settingCashPledge))
        // Once the server reports activation, the main screen drops its blocking dialog.
        waitFor("dialog closed") { notice(main) == null }
    }

    @Test
    fun idCardPhotosAreCompressedUploadedAndSentWithNameDatesAndPosition() {
        val main = signIn("13800000002")
        val hub = hub(main)
        waitFor("states") { rowText(hub, R.id.settingIDCard) == "未上传" }
        click(hub, R.id.settingIDCard)
        val form = reach(CompleteRealNameActivity::class.java, hub)
        // A non-null sex marks the arrival of the server's form data, which also pre-fills the
        // name.
        waitFor("the server's form") { form.model.sexObservable.get() != null }
        assertEquals("李四", text(form, R.id.etName))
        choose(form, R.id.tvSex, ChoiceDialogFragment::class.java)
        choose(form, R.id.tvBirthday, ChoiceDateDialogFragment::class.java)
        choose(form, R.id.tvIdCardStartDate, ChoiceDateDialogFragment::class.java)
        choose(form, R.id.tvIdCardEndDate, ChoiceDateDialogFragment::class.java)
        assertEquals("男", text(form, R.id.tvSex))
        // Heights 1200, 1000 and 800 give each slot a different shape, so assertCompressed can
        // tell the uploads apart by aspect ratio.
        val photos = listOf(R.id.ivUploadPositiveIdCard, R.id.ivUploadNegativeIdCard, R.id.ivHandHeldIdCard).mapIndexed { i, slot ->
            photo("id$i.png", 1200 - 200 * i).also { pickPhoto(form, slot, it) }
        }
        // Each model field is set only once its picked photo has been handled, so submitting
        // earlier would hit the empty-photo checks.
        waitFor("photos") { form.model.idCardHandOn.get() != null && form.model.idCardPositive.get() != null && form.model.idCardNegative.get() != null }
        click(form, R.id.tvSubmit)
        waitFor("health notice") { notice(form) != null }
        val rider = user("13800000002")
        // A submitted ID card has status 1, and the picker defaults are stored as gender "M" and
        // today's day start.
        assertEquals(1, rider.idCardStatus)
        assertEquals("M", rider.gender)
        val today = dayStart(System.currentTimeMillis()).toString()
        assertEquals(listOf(today, today, today), listOf(rider.birthday, rider.validStartDay, rider.validEndDay))
        // URLs are stored in slot order (front, back, hand-held) and match photos by index.
        rider.idCardUrls.forEachIndexed { i, url -> assertCompressed(url, photos[i]) }
        // The submission carries the device position that the test environment supplies.
        assertEquals(22.54 to 113.95, rider.submittedFrom)
        waitFor("hub updated") { rowText(hub, R.id.settingIDCard) == "审核中" }
        // After the ID card, the follow-up notice asks only for the health certificate.
        assertEquals("请准备好您的个人健康证", notice(form)!!.requireView().findViewById<TextView>(R.id.tvNoticeLabel).text.toString())
        clickIn(notice(form)!!, R.id.btnUploadInformation)
        reach(CompleteHealthCertificateActivity::class.java, form)
        // The notice's button opens the other form and finishes this one.
        assertTrue(form.isFinishing)
    }

    @Test
    fun healthCertificateIsSentWithCityNumberDateAndPhotos() {
        val main = signIn("13800000002")
        val hub = hub(main)
        waitFor("states") { rowText(hub, R.id.settingHealthIDCard) == "未上传" }
        click(hub, R.id.settingHealthIDCard)
        val form = reach(CompleteHealthCertificateActivity::class.java, hub)
        waitFor("the server's form") { form.model.cityObservable.get() != null }
        assertEquals("李四", text(form, R.id.etName))
        choose(form, R.id.tvCity, ChoiceCityDialogFragment::class.java)
        type(form, R.id.etHealthIdCard, "440300123456")
        choose(form, R.id.tvHealthIdCardDate, ChoiceDateDialogFragment::class.java)
        // Heights 1200 and 900 keep the two uploads' shapes distinct.
        val photos = listOf(R.id.ivHealthIdCardPositive, R.id.ivHandHeldHealthIdCard).mapIndexed { i, slot ->
            photo("health$i.png", 1200 - 300 * i).also { pickPhoto(form, slot, it) }
        }
        waitFor("photos") { form.model.healthIDdCardPositive.get() != null && form.model.healthIDCardHandOn.get() != null }
        click(form, R.id.tvSubmit)

        waitFor("ID card notice") { notice(form) != null }
        val rider = user("13800000002")
        assertEquals(1, rider.healthCardStatus)
        assertEquals("440300123456", rider.healthCardNo)
        // The city picker's starting value is 北京市, which confirming without scrolling keeps.
        assertEquals("北京市", rider.healthCity)
        rider.healthCardUrls.forEachIndexed { i, url -> assertCompressed(url, photos[i]) }
        assertEquals(22.54 to 113.95, rider.submittedFrom)
        waitFor("hub updated") { rowText(hub, R.id.settingHealthIDCard) == "审核中" }
        // After the health certificate, the notice points to the ID card instead.
        assertEquals("请准备好您的个人身份证", notice(form)!!.requireView().findViewById<TextView>(R.id.tvNoticeLabel).text.toString())
        clickIn(notice(form)!!, R.id.btnUploadInformation)
        reach(CompleteRealNameActivity::class.java, form)
        assertTrue(form.isFinishing)
    }

    @Test
    fun aRejectedReviewShowsItsReasonAndTheRiderSubmitsAgain() {
        val rider = user("13800000012")
        // The rider's existing URLs are copied now, to show later that only the replaced slot
        // changed.
        val earlier = rider.idCardUrls.toList()
        // Rejects the ID card with a reason and passes the health certificate before the rider
        // signs in.
        backend.server.withState { review(rider.id, idCard = false, health = true, reason = "身份证照片模糊") }
        val main = signIn("13800000012")
        click(main, R.id.ivMessage)
        val messages = reach(MessageActivity::class.java, main)
        // clickText returns false until the message list has loaded, so waitFor retries the tap.
        waitFor("notice row") { clickText(messages, "资料审核未通过") }
        val detail = reach(NoticeDetailActivity::class.java, messages)
        waitFor("reason") { text(detail, R.id.tvContent) == "您提交的身份证审核未通过：身份证照片模糊" }
        detail.onBackPressed()
        messages.onBackPressed()

        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        waitFor("state") { rowText(personal, R.id.settingRealNameComplete) == "未上传" }
        click(personal, R.id.settingRealNameComplete)
        val form = reach(CompleteRealNameActivity::class.java, personal)
        // The form is pre-filled with the earlier submission, including its end date.
        waitFor("earlier data") { text(form, R.id.etName) == "赵六" && text(form, R.id.tvIdCardEndDate).isNotEmpty() }
        val front = photo("front.png", 900)
        pickPhoto(form, R.id.ivUploadPositiveIdCard, front)
        // A newly picked photo shows up as a local path starting with "/", replacing the earlier
        // stored value.
        waitFor("new photo") { form.model.idCardPositive.get()!!.startsWith("/") }
        click(form, R.id.tvSubmit)

        // A successful resubmission closes the form.
        waitFor("sent") { form.isFinishing }
        assertEquals(1, rider.idCardStatus)
        assertCompressed(rider.idCardUrls[0], front)
        // Only the front URL is new. The back and hand-held URLs are resent unchanged.
        assertEquals(earlier.drop(1), rider.idCardUrls.drop(1))
        // Resubmitting creates a pending approval record (type 2, state "0") for this rider.
        assertTrue(backend.server.withState { approvals.values.any { it.type == 2 && it.riderId == rider.id && it.state == "0" } })
        waitFor("row updated") { rowText(personal, R.id.settingRealNameComplete) == "已上传" }
    }

    @Test
    fun theHubShowsEachReviewStateAndOpensOnlyWhatCanStillBeSent() {
        val rider = user("13800000003")
        val main = signIn("13800000003")
        var hub = hub(main)
        // While both documents are under review, the hub shows its own notice, whose button only
        // acknowledges.
        waitFor("under review") { text(hub, R.id.tvUserState) == "待审核" && notice(hub) != null }
        assertEquals("审核中", rowText(hub, R.id.settingIDCard))
        assertEquals("审核中", rowText(hub, R.id.settingHealthIDCard))
        assertEquals("我知道了", notice(hub)!!.requireView().findViewById<TextView>(R.id.btnUploadInformation).text.toString())
        clickIn(notice(hub)!!, R.id.btnUploadInformation)
        // The acknowledge button dismisses the notice without opening anything.
        assertNull(notice(hub))

        backend.server.withState { review(rider.id, idCard = false, health = true, reason = "证件过期") }
        hub.onBackPressed()
        hub = hub(main)
        waitFor("rejected") { text(hub, R.id.tvUserState) == "审核失败" }
        assertEquals("审核未通过", rowText(hub, R.id.settingIDCard))
        assertEquals("已上传", rowText(hub, R.id.settingHealthIDCard))
        assertEquals(View.GONE, hub.findViewById<View>(R.id.settingCashPledge).visibility)
        // A passed document's row starts no activity when tapped, which peekNextStartedActivity
        // returning null confirms.
        click(hub, R.id.settingHealthIDCard)
        assertNull(shadowOf(app).peekNextStartedActivity())
        click(hub, R.id.settingIDCard)
        // A rejected document's row reopens its form.
        reach(CompleteRealNameActivity::class.java, hub).onBackPressed()

        backend.server.withState { review(rider.id, idCard = true) }
        hub.onBackPressed()
        hub = hub(main)
        waitFor("no deposit") { text(hub, R.id.tvUserState) == "未交押金" }
        // With both documents passed but no deposit, the deposit row appears and leads to the
        // deposit screen.
        assertEquals("未提交", rowText(hub, R.id.settingCashPledge))
        click(hub, R.id.settingCashPledge)
        reach(com.ellenia.chaomeng.module.cash.CashPledgeActivity::class.java, hub)
    }

    @Test
    fun theFormsCheckTheirFieldsAndShowWhatTheServerRefuses() {
        val main = signIn("13800000002")
        val hub = hub(main)
        waitFor("states") { rowText(hub, R.id.settingIDCard) == "未上传" }
        click(hub, R.id.settingIDCard)
        val idForm = reach(CompleteRealNameActivity::class.java, hub)
        waitFor("the server's form") { idForm.model.sexObservable.get() != null }
        // Checks run in field order: an empty form reports sex first, and photos are checked only
        // after the text fields pass.
        click(idForm, R.id.tvSubmit)
        assertEquals("性别不能为空", lastToast())
        choose(idForm, R.id.tvSex, ChoiceDialogFragment::class.java)
        choose(idForm, R.id.tvBirthday, ChoiceDateDialogFragment::class.java)
        choose(idForm, R.id.tvIdCardStartDate, ChoiceDateDialogFragment::class.java)
        choose(idForm, R.id.tvIdCardEndDate, ChoiceDateDialogFragment::class.java)
        click(idForm, R.id.tvSubmit)
        assertEquals("身份证正面照片不能为空", lastToast())
        idForm.onBackPressed()

        click(hub, R.id.settingHealthIDCard)
        val form = reach(CompleteHealthCertificateActivity::class.java, hub)
        waitFor("the server's form") { form.model.cityObservable.get() != null }
        click(form, R.id.tvSubmit)
        // The health form checks the city first, then the number's format, then whether the number
        // is empty.
        assertEquals("发证城市不能为空", lastToast())
        choose(form, R.id.tvCity, ChoiceCityDialogFragment::class.java)
        type(form, R.id.etHealthIdCard, "4403A1")
        click(form, R.id.tvSubmit)
        assertEquals("健康证号格式不正确", lastToast())
        type(form, R.id.etHealthIdCard, "")
        click(form, R.id.tvSubmit)
        assertEquals("健康证号不能为空", lastToast())
        // The file count taken here shows later that picking photos uploads nothing by itself.
        val uploads = backend.server.withState { files.size }

        // digits only, but shorter than the server takes
        type(form, R.id.etHealthIdCard, "123")
        choose(form, R.id.tvHealthIdCardDate, ChoiceDateDialogFragment::class.java)
        click(form, R.id.tvSubmit)
        // Photos are checked locally before anything is sent, whatever the number.
        assertEquals("健康证正面照片不能为空", lastToast())
        pickPhoto(form, R.id.ivHealthIdCardPositive, photo("a.png"))
        pickPhoto(form, R.id.ivHandHeldHealthIdCard, photo("b.png"))
        waitFor("photos") { form.model.healthIDdCardPositive.get() != null && form.model.healthIDCardHandOn.get() != null }
        assertEquals(uploads, backend.server.withState { files.size })
        click(form, R.id.tvSubmit)
        // On submit, both photos are uploaded first and the server then refuses the short number.
        // Its message is shown as a toast.
        waitFor("server's answer") { backend.server.withState { files.size } == uploads + 2 && lastToast() == "健康证号格式不正确" }
        assertFalse(form.isFinishing)
        // A refused submission leaves the form open and the status at 0.
        assertEquals(0, user("13800000002").healthCardStatus)
    }

    @Test
    fun anActivatedRiderJoinsAStoreByItsNumber() {
        val main = signIn("13800000001")
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        waitFor("state") { rowText(personal, R.id.settingUserState) == "已激活" }
        click(personal, R.id.settingUserState)
        val form = reach(PersonalVerificationActivity::class.java, personal)
        // Submit stays disabled until a typed store number resolves to a store name.
        assertFalse(view<View>(form, R.id.btnSubmit).isEnabled)
        type(form, R.id.inputStoreId, "1002")
        waitFor("store name") { text(form, R.id.inputStoreName) == "示例便利店(深大店)" }
        assertTrue(view<View>(form, R.id.btnSubmit).isEnabled)
        click(form, R.id.btnSubmit)
        waitFor("activated") { form.isFinishing }
        // Joining adds the store number to the rider's store ids on the server.
        assertTrue("1002" in user("13800000001").storeIds)
    }

    @Test
    fun anUnknownStoreNumberClearsTheNameAndAScannedOneFillsIt() {
        val main = signIn("13800000001")
        click(main, R.id.ivPersonal)
        val personal = reach(PersonalActivity::class.java, main)
        waitFor("state") { rowText(personal, R.id.settingUserState) == "已激活" }
        click(personal, R.id.settingUserState)
        val form = reach(PersonalVerificationActivity::class.java, personal)
        type(form, R.id.inputStoreId, "1001")
        waitFor("store name") { text(form, R.id.inputStoreName) == "蜜蜂生鲜(科技园店)" }
        type(form, R.id.inputStoreId, "9999")
        // An unknown number empties the name and disables submit again.
        waitFor("name cleared") { text(form, R.id.inputStoreName).isEmpty() }
        assertFalse(view<View>(form, R.id.btnSubmit).isEnabled)

        click(form, R.id.ivScanQrCode)
        val scan = shadowOf(form).nextStartedActivityForResult
        assertEquals(ScanQRCodeActivity::class.java.name, scan.intent.component!!.className)
        // The scanned value arrives with surrounding spaces and is trimmed before it fills the
        // field and is looked up.
        shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", " 1003 "))
        waitFor("scanned store") { text(form, R.id.inputStoreId) == "1003" && text(form, R.id.inputStoreName) == "示例私房菜(后海店)" }
        click(form, R.id.btnSubmit)
        // The store exists, so the name fills, but the server refuses it on submit and the form
        // stays open.
        waitFor("refused") { lastToast() == "该门店不支持骑手认证" }
        assertFalse(form.isFinishing)
    }
}
