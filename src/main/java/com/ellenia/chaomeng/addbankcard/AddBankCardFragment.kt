/*
 * Screen for binding a bank card: the user enters the cardholder and card number, picks a bank,
 * and uploads a card photo before submitting. Presenter requests are started from the listeners,
 * and results come back through the view callbacks. A 16- or 19-character number triggers a bank
 * lookup that fills the bank name. The bank field opens a list dialog, and the photo goes through
 * picking, compression and upload, which yields the URL that submit requires. A successful bind
 * caches the card fields, posts an event and closes the screen.
 */
package com.ellenia.chaomeng.addbankcard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.model.Bank
import com.ellenia.chaomeng.model.BankCard
import com.ellenia.chaomeng.view.BankDialog
import com.zaldelor.architecture.anko.centerToast
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.architecture.annotation.ToolbarSetting
import com.zaldelor.common.base.BaseQuickFragment
import com.zaldelor.common.manager.SecondLevelCache
import com.zaldelor.common.model.Event
import io.github.evnevan.android.Fast4Android
import io.github.evnevan.pejoy.MimeType
import io.github.evnevan.pejoy.Pejoy
import io.reactivex.functions.Consumer
import java.io.File
import java.util.EnumSet
import evnevan.github.io.compress.weatherCompressImage
import kotlinx.android.synthetic.main.fragment_addbankcard.*
import me.foji.anko.afterTextChanged
import org.greenrobot.eventbus.EventBus

@ToolbarSetting(title = "添加银行卡", backgroundColor = "")
class AddBankCardFragment : BaseQuickFragment<Contact.AddCardView, Contact.AddCardPresenter>(), Contact.AddCardView {
    private val CODE_ALBUM = 0x0100

    companion object {
        /**
         * Event code posted on the EventBus after a card is bound, so subscribers can tell this
         * event apart by its code.
         */
        const val CODE_ADDBANKCARD = 3
    }

    /**
     * Created on the first bank-list result and reused afterwards, so only its data changes
     * between calls.
     */
    private var mBankDialog: BankDialog? = null
    /**
     * Set only by uploadSuccess; submit is refused while it is null or empty.
     */
    private var mImageUrl: String? = null
    /**
     * Compressed local file, kept so uploadSuccess can preview the local copy rather than the
     * uploaded URL.
     */
    private var mFile: File? = null

    override fun onInitViewCompleted() {
        super.onInitViewCompleted()
    }

    override fun onInitViewStarted() {
        super.onInitViewStarted()
    }

    override fun createPresenterView(): Contact.AddCardView {
        return this
    }

    override fun onInitView() {
        setStatusBar(resources.getDrawable(R.drawable.shape_common_bg))
    }

    override fun onInitListener() {
        edit_bank_name.onSingleClick {
            mPresenter?.getBankList()
        }

        // Lookup fires only at exactly 16 or 19 characters, for example once on reaching 16 and
        // again on reaching 19.
        edit_num.afterTextChanged {
            if (edit_num.text.toString().length == 16 || edit_num.text.toString().length == 19) {
                mPresenter?.queryBank(edit_num.text.toString())
            }
        }

        img_upload.onSingleClick {
            openAlbum()
        }

        text_bank.onSingleClick {
            mPresenter?.getBankList()
        }

        // Checks run in field order, and the first empty one shows its toast and stops the submit.
        btn_submit.onSingleClick {
            if (edit_user.text.isNullOrEmpty()) {
                activity?.centerToast("持卡人不能为空")
                return@onSingleClick
            }
            if (edit_num.text.isNullOrEmpty()) {
                activity?.centerToast("卡号不能为空")
                return@onSingleClick
            }
            if (edit_bank_name.text.isNullOrEmpty()) {
                activity?.centerToast("所属银行不能为空")
                return@onSingleClick
            }
            if (mImageUrl.isNullOrEmpty()) {
                activity?.centerToast("请上传银行卡图片")
                return@onSingleClick
            }
            // The user id is read from the shared cache and cast to a nullable String before being
            // sent with the form values.
            mPresenter?.bindBank(SecondLevelCache.get().get("userid") as String?, edit_num.text.toString(), edit_bank_name.text.toString(), mImageUrl, edit_user.text.toString())
        }
    }

    override fun onBindView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_addbankcard, container, false)
    }

    override fun getDataFailed(code: String?, msg: String?) {
        activity?.centerToast(msg)
    }

    /**
     * Paired with onRequestStarted so the loading indicator is shown and dismissed around each
     * presenter request.
     */
    override fun onRequestCompleted() {
        super.onRequestCompleted()
        dismissLoading()
    }

    override fun onRequestStarted() {
        super.onRequestStarted()
        showLoading()
    }

    private fun showBankDialog(data: List<Bank>?) {
        // The dialog is built only once and only while the activity is alive; picking an item
        // copies its bank name into the field.
        if (activity != null && !activity!!.isFinishing && mBankDialog == null) {
            mBankDialog = BankDialog(activity)
            mBankDialog?.onItemClick {
                edit_bank_name.setText(it?.bankName)
            }
        }
        mBankDialog?.setData(data?.toMutableList())
        // Show is skipped when the activity is gone or finishing, though the new data is still
        // stored in an existing dialog.
        if (activity != null && !activity!!.isFinishing) {
            mBankDialog?.show()
        }
    }

    private fun openAlbum() {
        Pejoy.create(this)
                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP, MimeType.WEBP), false)
                .maxSelectable(1)
                .countable(true)
                .originalEnable(true)
                .capture(true, true)
                .toObservable()
                .weatherCompressImage(Fast4Android.CONTEXT)
                .subscribe(Consumer {
                    // maxSelectable(1) allows one pick, so only the first compressed path is used.
                    mFile = File(it[0])
                    mPresenter?.uploadImage(mFile)
                }, Consumer {
                    // selection or compression errors are ignored
                })
    }


    override fun queryBankSuccess(bankName: String?) {
        edit_bank_name.setText(bankName)
    }

    override fun getBankListSuccess(data: List<Bank>?) {
        showBankDialog(data)
    }

    override fun bindSuccess(data: BankCard?) {
        activity?.centerToast("银行卡绑定成功")
        // The bound card's id, number and name are stored under cache keys, and other screens can
        // read them there.
        SecondLevelCache.get().put("key_bankid", data?.id.toString())
        SecondLevelCache.get().put("key_bank_no", data?.cardNo)
        SecondLevelCache.get().put("key_bankname", data?.cardName)
        val event = Event<Any>()
        event.code = CODE_ADDBANKCARD
        EventBus.getDefault().post(event)
        pop()
    }


    override fun uploadSuccess(url: String?) {
        mImageUrl = url
        // Skipped if the fragment has no context when the upload finishes, though the URL is still
        // saved.
        if (context != null)
            Glide.with(context!!)
                    .load(mFile)
                    .centerCrop()
                    .placeholder(R.mipmap.img_default)
                    .error(R.mipmap.img_default)
                    .into(img_upload)
    }
}
