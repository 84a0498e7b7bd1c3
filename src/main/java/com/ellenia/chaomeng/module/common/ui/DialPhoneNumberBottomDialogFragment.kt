/*
 * A bottom sheet dialog that shows a merchant number and a buyer number taken from its arguments.
 * Tapping either number closes the sheet and opens CallPhoneDialogFragment for that number. For
 * the buyer number it also passes a callback that stores a DialRecord of the order id and the
 * current time through dialDao. The arguments must come from newInstance, because initVariables
 * reads them with !! and the same keys.
 */
package com.ellenia.chaomeng.module.common.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.databinding.ViewDataBinding

import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.local.DialDatabase
import com.ellenia.chaomeng.data.local.DialRecord

import io.github.evnevan.android.Fast4Android
import io.github.evnevan.android.core.AbstractDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 拨打电话通用对话框
 */
class DialPhoneNumberBottomDialogFragment : AbstractDialogFragment<ViewDataBinding>() {

    companion object {
        @JvmStatic
        fun newInstance(
            orderId: String,
            merchantPhoneNumber: String,
            buyerPhoneNumber: String,
            orderState: String
        ): DialPhoneNumberBottomDialogFragment {
            // The keys written here are the ones initVariables reads back, so renaming one on
            // either side silently yields null there.
            return DialPhoneNumberBottomDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("orderId", orderId)
                    putString("orderState", orderState)
                    putString("merchantPhoneNumber", merchantPhoneNumber)
                    putString("buyerPhoneNumber", buyerPhoneNumber)
                }
            }
        }
    }

    /**
     * The DAO is built on first access, which is inside the buyer callback, not when the dialog
     * opens. NONE skips locking, so that first access must not race across threads.
     */
    private val dialDao by lazy(LazyThreadSafetyMode.NONE) {
        DialDatabase.getInstance(Fast4Android.getCONTEXT()).dialDao()
    }

    override fun getResId(): Int {
        return R.layout.dialog_fragment_dial_phone_number
    }

    override fun initVariables(container: View) {
        // !! throws if the fragment was created without arguments. A missing key falls back to "",
        // so the label shows only its prefix and an empty number is dialed.
        val merchantPhoneNumber = arguments!!.getString("merchantPhoneNumber") ?: ""
        val buyerPhoneNumber = arguments!!.getString("buyerPhoneNumber") ?: ""
        val orderState = arguments?.getString("orderState")
        val orderId = arguments!!.getString("orderId") ?: ""
        val tvMerchantPhoneNumber = findViewById<TextView>(R.id.tvMerchantPhoneNumber)
        val tvBuyerPhoneNumber = findViewById<TextView>(R.id.tvBuyerPhoneNumber)
        tvMerchantPhoneNumber.text = "商家电话：$merchantPhoneNumber"
        tvBuyerPhoneNumber.text = "买家电话：$buyerPhoneNumber"
        // This sheet is dismissed first, and the call dialog is then shown through the same parent
        // manager this sheet belongs to.
        tvMerchantPhoneNumber.setOnClickListener {
            dismissAllowingStateLoss()
            CallPhoneDialogFragment.newInstance(merchantPhoneNumber)
                .show(parentFragmentManager, CallPhoneDialogFragment::class.java.name)
        }

        tvBuyerPhoneNumber.setOnClickListener {
            dismissAllowingStateLoss()
            // The 1 and the lambda go to CallPhoneDialogFragment, which decides whether and when
            // the record is saved. The insert runs on the io scheduler, and its completion is not
            // observed.
            CallPhoneDialogFragment.newInstance(buyerPhoneNumber, 1) {
                dialDao.insertDialRecord(DialRecord(orderId, System.currentTimeMillis()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            }.show(parentFragmentManager, CallPhoneDialogFragment::class.java.name)
        }

        findViewById<View>(R.id.tvCancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * Full width and content height, so together with BOTTOM gravity the dialog sits as a sheet
     * along the bottom edge.
     */
    override fun setWidthAndHeight(): Array<Int> {
        return arrayOf(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }
}
