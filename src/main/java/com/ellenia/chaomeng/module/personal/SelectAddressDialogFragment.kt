/*
 * Shows a bottom dialog where the user picks a province, city and region, types a detail address,
 * and saves both with a coordinate through the user service. Picking a region starts an
 * asynchronous AMap geocode query, and its first hit becomes latLong; until that callback runs,
 * latLong stays null and saving is refused. Earlier values arrive through newInstance arguments
 * and are split back into the two bound fields in initVariables. A successful save closes the
 * dialog and broadcasts an update-user-info action.
 */
package com.ellenia.chaomeng.module.personal

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.databinding.ObservableField

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.databinding.DialogFragmentSelectAddressBinding
import com.ellenia.chaomeng.module.common.ui.ChoiceCityDialogFragment
import com.ellenia.chaomeng.module.common.ui.DeliveryProgressController
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.utilities.RxBroadcast

import io.github.evnevan.android.core.AbstractDialogFragment
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.utilities.RxTransUtil
import io.github.evnevan.android.utilities.ToastUtil
import io.github.evnevan.pomelo.NetworkManager
import io.github.evnevan.pomelo.ProgressDialogSubscriber

class SelectAddressDialogFragment : AbstractDialogFragment<DialogFragmentSelectAddressBinding>(),
        GeocodeSearch.OnGeocodeSearchListener {
    
    /**
     * Nothing in this class asks for reverse geocoding, so this callback has nothing to do.
     */
    override fun onRegeocodeSearched(result: RegeocodeResult, p1: Int) {

    }
    
    /**
     * Takes the point of the first geocode hit. An empty list leaves latLong null, so a later save
     * shows the not-found toast.
     */
    override fun onGeocodeSearched(result: GeocodeResult, p1: Int) {
        val geocodeAddressList = result.geocodeAddressList
        val firstOrNull = geocodeAddressList.firstOrNull()
        this.latLong = firstOrNull?.latLonPoint
    }
    
    /**
     * Bound to the layout; address holds the area part and detailAddress the typed detail, which
     * are the two halves that are saved.
     */
    var address: ObservableField<String> = ObservableField()
    var detailAddress: ObservableField<String> = ObservableField()
    internal val userService: UserService by lazy {
        getComponentService(NetworkManager::class.java)
                .getService(UserService::class.java)
    }
    
    /**
     * Coordinate sent on save. It is null while no coordinate is known, either from the arguments
     * or from the last geocode result.
     */
    var latLong: LatLonPoint? = null
    
    override fun getResId(): Int = R.layout.dialog_fragment_select_address
    private val commonUtil by lazy {
        CommonUtil(requireContext())
    }
    
    override fun initVariables(container: View) {
        dataBinding.address = address
        dataBinding.addressHint = "请输入地址"
        dataBinding.detailAddress = detailAddress
        
        val geocodeSearch = GeocodeSearch(requireContext())
        geocodeSearch.setOnGeocodeSearchListener(this)
        
        // the stored address has the form "area#detail"
        arguments?.getString("address")?.let { content ->
            if (!content.isNullOrEmpty()) {
                // Example: "A B C#Room 5" gives two parts. A value with no '#' or with more than
                // one gives a size other than 2, and both fields stay empty.
                val pre = content.split("#")
                if (pre.size == 2) {
                    address.set(pre[0])
                    detailAddress.set(pre[1])
                }
            }
        }
        
        // This keeps the passed coordinate until the user picks a new city.
        latLong = arguments?.getParcelable<LatLonPoint>("latLonPoint")
        
        findViewById<TextView>(R.id.tvSelectAddressContent).setOnClickListener {
            ChoiceCityDialogFragment.newInstance({ province, city, region ->
                address.set("$province $city $region")
                // The previous coordinate no longer matches the chosen city.
                latLong = null
                // The region is the place name and the city narrows the search.
                val query = GeocodeQuery(region, city)
                // Asynchronous: latLong is set again only when onGeocodeSearched runs.
                geocodeSearch.getFromLocationNameAsyn(query)
            }).show(childFragmentManager, ChoiceCityDialogFragment::class.java.name)
        }
        
        // Save checks the area, then the detail, then the coordinate; the first check that fails
        // shows a toast and stops.
        findViewById<View>(R.id.tvSave).setOnClickListener {
            val addressText = address.get()
            val detailText = detailAddress.get()
            if (addressText.isNullOrEmpty()) {
                ToastUtil.S("未选择地址")
                return@setOnClickListener
            }
            if (detailText.isNullOrEmpty()) {
                ToastUtil.S("请输入详细地址")
                return@setOnClickListener
            }
            latLong?.let { latLng ->
                if (latLong == EMPTY_POINT) {
                    ToastUtil.S("未找到地址对应经纬度")
                } else {
                    // Sends longitude before latitude as strings, and joins the two texts with '#'
                    // so initVariables can split them again next time.
                    userService.updateAddress(latLng.longitude.toString(),
                            latLng.latitude.toString(),
                            "$addressText#$detailText")
                            .compose(bindObservableLifeCycle())
                            .compose(RxTransUtil.rxObservableScheduler())
                            .subscribe(object : ProgressDialogSubscriber<BaseResponse<Any>>(requireActivity(), DeliveryProgressController()) {
                                override fun onSuccess(resp: BaseResponse<Any>) {
                                    // Allowing state loss lets the dismiss go through even if the
                                    // response arrives after the activity has saved its state.
                                    dismissAllowingStateLoss()
                                    
                                    // Screens listening for this action can reload the user info.
                                    RxBroadcast.sendBordCast("com.ellenia.chaomeng.update_user_info")
                                }
                                
                                override fun onError(throwable: Throwable) {
                                    super.onError(throwable)
                                    ToastUtil.S(throwable.message)
                                }
                            })
                }
            } ?: ToastUtil.S("未找到地址对应经纬度")
        }
    }
    
    /**
     * Hides the keyboard opened for the address input when the user taps outside the dialog.
     */
    override fun onTouchOutside() {
        super.onTouchOutside()
        commonUtil.closeSoftInput(findViewById<EditText>(R.id.inputAddress))
    }
    
    override fun gravity(): Int {
        return Gravity.BOTTOM
    }
    
    companion object {
        /**
         * Compared with latLong on save; a match is refused with the same toast as a missing
         * coordinate.
         */
        val EMPTY_POINT = LatLonPoint(0.0, 0.0)
        /**
         * The caller passes the stored "area#detail" text and its coordinate, and initVariables
         * reads both back.
         */
        fun newInstance(address: String, latLonPoint: LatLonPoint): SelectAddressDialogFragment {
            return SelectAddressDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("address", address)
                    putParcelable("latLonPoint", latLonPoint)
                }
            }
        }
        
    }
}
