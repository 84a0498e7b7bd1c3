/*
 * Shows a centered notice that either sends the user to upload identity or health documents or
 * acknowledges an upload or deposit step. Each static factory stores a type code under the "type"
 * argument and, except the upload notice, an optional callback. onCreateDialog sizes and places
 * the window through the gravity, size, dim and animation hooks. onCreateView then sets the cancel
 * rules per type, and onViewCreated uses the same code to choose the label, image, button text and
 * click action. A registration-success broadcast dismisses the dialog whatever its type.
 */
package com.ellenia.chaomeng.module.home

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.module.personal.improveinfo.CompleteHealthCertificateActivity
import com.ellenia.chaomeng.module.personal.improveinfo.CompleteRealNameActivity
import com.ellenia.chaomeng.module.personal.improveinfo.InformationAuthenticationActivity
import com.ellenia.chaomeng.utilities.RxBroadcast
import com.ellenia.chaomeng.utilities.route
import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.dp2px
import io.reactivex.functions.Consumer

/**
 * description 完善信息
 */
class CompleteInformationDialogFragment : AbstractDialogFragment<ViewDataBinding>() {

    companion object {

        /**
         * Type codes carried in the arguments bundle; onCreateView and onViewCreated both branch
         * on them.
         */
        private const val MAIN_NOTICE = 0
        private const val ID_CARD_NOTICE = 1
        private const val HEALTH_CARD_NOTICE = 2
        private const val COMPLETE_UPLOAD_NOTICE = 3
        private const val COMPLETE_CASH_PLEDGE = 4

        @JvmStatic
        fun newMainNoticeInstance(onRouteListener: (() -> Unit)? = null): CompleteInformationDialogFragment {
            val fragment = CompleteInformationDialogFragment()
            fragment.onRouteListener = onRouteListener

            val bundle = Bundle()
            bundle.putInt("type", MAIN_NOTICE)

            fragment.arguments = bundle

            return fragment
        }

        @JvmStatic
        fun newIdCardInstance(onRouteListener: (() -> Unit)? = null): CompleteInformationDialogFragment {
            val fragment = CompleteInformationDialogFragment()
            fragment.onRouteListener = onRouteListener

            val bundle = Bundle()
            bundle.putInt("type", ID_CARD_NOTICE)

            fragment.arguments = bundle

            return fragment
        }

        @JvmStatic
        fun newHealthNoticeInstance(onRouteListener: (() -> Unit)? = null): CompleteInformationDialogFragment {
            val fragment = CompleteInformationDialogFragment()
            fragment.onRouteListener = onRouteListener

            val bundle = Bundle()
            bundle.putInt("type", HEALTH_CARD_NOTICE)

            fragment.arguments = bundle

            return fragment
        }

        @JvmStatic
        fun newCompleteUploadNoticeInstance(): CompleteInformationDialogFragment {
            val fragment = CompleteInformationDialogFragment()

            val bundle = Bundle()
            bundle.putInt("type", COMPLETE_UPLOAD_NOTICE)

            fragment.arguments = bundle

            return fragment
        }

        @JvmStatic
        fun newCashPledgeNoticeInstance(onRouteListener: (() -> Unit)? = null): CompleteInformationDialogFragment {
            val fragment = CompleteInformationDialogFragment()
            fragment.onRouteListener = onRouteListener

            val bundle = Bundle()
            bundle.putInt("type", COMPLETE_CASH_PLEDGE)

            fragment.arguments = bundle

            return fragment
        }

    }

    /**
     * Stays null unless a factory sets it. Every click handler calls it through a safe call, so
     * null simply skips it.
     */
    private var onRouteListener: (() -> Unit)? = null
    private val resId = R.layout.dialog_fragment_complete_information
    override fun getResId(): Int = resId

    override fun initVariables(container: View) {
    }

    /**
     * @param inflater the LayoutInflater the fragment uses to inflate the layout
     * @param container the ViewGroup container that this fragment uses
     * @param savedInstanceState the bundle saved last time
     * @return the root view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The !! assumes a factory built this instance. Only the upload notice can be cancelled or
        // closed by an outside touch; every other type keeps the non-cancelable state set in
        // onCreateDialog.
        if (arguments!!.getInt("type") == COMPLETE_UPLOAD_NOTICE) {
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
        } else {
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
        }

        // consume the back key so it never closes the dialog
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        })

        return view
    }

    /**
     * after the view was created
     * @param view the root view
     * @param savedInstanceState the bundle saved last time
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When this action arrives the dialog closes itself. Allowing state loss avoids the
        // exception a plain dismiss throws after the host has saved its state.
        RxBroadcast(this).register("com.ellenia.chaomeng.delivery_common_user_register_successful")
            .subscribe(Consumer<Intent> {
                dismissAllowingStateLoss()
            })

        val tvNoticeLabel = view.findViewById<TextView>(R.id.tvNoticeLabel)
        val btnUploadInformation = view.findViewById<Button>(R.id.btnUploadInformation)
        // A code outside the five constants matches no branch, so the layout's default label,
        // image and button stay untouched.
        when (arguments!!.getInt("type")) {
            MAIN_NOTICE -> {
                tvNoticeLabel.text = "请准备好您的个人身份证、健康证"
                // Each of the three document types starts its own activity and then runs the
                // callback, but the dialog stays open after the click.
                btnUploadInformation.setOnClickListener {
                    route(InformationAuthenticationActivity::class.java)
                    onRouteListener?.invoke()
                }
            }
            ID_CARD_NOTICE -> {
                tvNoticeLabel.text = "请准备好您的个人身份证"
                btnUploadInformation.setOnClickListener {
                    route(CompleteRealNameActivity::class.java)
                    onRouteListener?.invoke()
                }
            }
            HEALTH_CARD_NOTICE -> {
                tvNoticeLabel.text = "请准备好您的个人健康证"
                btnUploadInformation.setOnClickListener {
                    route(CompleteHealthCertificateActivity::class.java)
                    onRouteListener?.invoke()
                }
            }
            COMPLETE_UPLOAD_NOTICE -> {
                val ivNoticeImage = view.findViewById<ImageView>(R.id.ivNoticeImage)

                // The two acknowledgement types swap only the image and button text and keep the
                // layout's label.
                ivNoticeImage.setImageResource(R.mipmap.ic_complete_idcard_notice)
                btnUploadInformation.text = "我知道了"

                // Runs the callback before dismissing, so the host sees the acknowledgement while
                // the dialog is still attached.
                btnUploadInformation.setOnClickListener {
                    onRouteListener?.invoke()
                    dismissAllowingStateLoss()
                }
            }
            COMPLETE_CASH_PLEDGE -> {
                val ivNoticeImage = view.findViewById<ImageView>(R.id.ivNoticeImage)

                ivNoticeImage.setImageResource(R.mipmap.ic_cash_pledge_upload_notice)
                btnUploadInformation.text = "开启配送之旅"

                // Same order as the upload notice: callback first, then dismiss.
                btnUploadInformation.setOnClickListener {
                    onRouteListener?.invoke()
                    dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * A plain Dialog that only carries the theme passed to it.
     */
    class InnerDialog(context: Context, themeResId: Int) : Dialog(context, themeResId)

    /**
     * create the real dialog instance
     * @param savedInstanceState the bundle saved last time
     * @return the dialog
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        /**
         * Falls back to contextHolder when the fragment has no activity.
         */
        val dialog =
            InnerDialog(activity ?: contextHolder, R.style.dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val window = dialog.window
        if (window != null) {
            // A hook returning -1 means keep the platform default. Dim, width, height and
            // animation are changed only when a real value comes back.
            val dimAmount = getBackgroundDimAmount()
            if (dimAmount != -1f) {
                window.setDimAmount(dimAmount)
            }
            val windowAttributes = window.attributes
            val width = width()
            if (width != -1) {
                windowAttributes.width = width
            }
            val height = height()
            if (height != -1) {
                windowAttributes.height = height
            }
            windowAttributes.gravity = gravity()
            // The attributes are copied out, edited and then assigned back so that width, height
            // and gravity reach the window.
            window.attributes = windowAttributes
            val windAnimation = windowAnim
            if (windAnimation != -1) {
                window.attributes.windowAnimations = windAnimation
            }
        }
        return dialog
    }

    override fun gravity(): Int = Gravity.CENTER

    /**
     * Width is the screen width minus dp2px(100), a 50 margin on each side. If dp2px(100) returned
     * 300 on a 1080-pixel-wide screen, the dialog would be 780 pixels wide. Height wraps the
     * content.
     */
    override fun setWidthAndHeight(): Array<Int> {
        return arrayOf(
            resources.displayMetrics.widthPixels - dp2px(50 * 2),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
