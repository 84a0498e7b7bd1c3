/*
 * Shows a store-scoped management screen: three child pages in a ViewPager with matching tab
 * views, a dropdown for choosing the store, and a keyword search box. On start it asks UserService
 * for the user's info. A non-empty store list goes into storeList, whose observer selects the
 * first store and fills the popup. Each change to selectStore renames the store label and calls
 * refreshByStore on every child page, while a search action passes the typed keyword to every
 * page. The popup's adapter shares the same selectStore LiveData to colour the current row, and
 * row clicks write back into it.
 */
package com.ellenia.chaomeng.module.manage

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.user.RespUserInfo
import com.ellenia.chaomeng.data.entity.user.StoreInfo
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.common.AndroidToastSubscriber
import com.ellenia.chaomeng.module.personal.statistics.DataStatisticsActivity
import com.ellenia.chaomeng.utilities.CommonUtil
import com.ellenia.chaomeng.utilities.route
import com.ellenia.chaomeng.view.widget.EditView
import com.ellenia.chaomeng.widget.UITitleBar
import io.github.evnevan.android.adapter.RecyclerViewHolder
import io.github.evnevan.android.annotation.StatusColor
import io.github.evnevan.android.core.AbstractSwipeBackActivity
import io.github.evnevan.android.ext.FindViewById
import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.android.widget.TextViewPlus
import io.github.evnevan.pomelo.NetworkManager

@StatusColor(isDarkMode = true, isTrans = false, isFitSystem = true)
class PersonalManageActivity : AbstractSwipeBackActivity<ViewDataBinding>() {

    //输入框
    private val inputLayout by FindViewById<FrameLayout>(R.id.inputLayout)
    internal val inputSearchOrder by FindViewById<EditView>(R.id.inputSearchOrder)
    internal val tvSearchLabel by FindViewById<TextView>(R.id.tvSearchLabel)

    //数据范围
    private val tvAllShop by FindViewById<TextViewPlus>(R.id.tvAllShop)
    private val tvDeliveryInfo by FindViewById<TextViewPlus>(R.id.tvDeliveryInfo)
    private val tvOrderInfo by FindViewById<TextView>(R.id.tvOrderInfo)
    private val tvPendingReview by FindViewById<TextView>(R.id.tvPendingReview)

    private val viewPager by FindViewById<ViewPager>(R.id.viewPager)

    /**
     * Must stay lazy: Kotlin runs property initializers in declaration order, so an eager
     * initializer here would run before selectStore at the bottom of the class is assigned and
     * would pass null.
     */
    private val shopListPopupWindow: ShopListPopWindow by lazy {
        ShopListPopWindow(this, selectStore)
    }

    override fun getResId() = resId

    override fun initVariables(savedInstanceState: Bundle?) {
        setStatusColor(R.color.ui_undefined_color_ededed)

        initInputLayout()
        initViewPager()
        subscribeOnUI()

        // Only a non-empty userStore list is published. A null or empty list leaves storeList
        // unset, so the observer in subscribeOnUI never runs first() on an empty list.
        userService.queryUserInfo()
            .compose(observableBindLifecycleWithSwitchSchedule())
            .subscribe(object : AndroidToastSubscriber<BaseResponse<RespUserInfo>>(){
                override fun onSuccess(resp: BaseResponse<RespUserInfo>) {
                    if (!resp.data.userStore.isNullOrEmpty()) {
                        storeList.value = resp.data.userStore
                    }
                }
            })
    }

    private fun subscribeOnUI() {
        storeList.observe(this, Observer<List<StoreInfo>> {
            // With stores [A, B], A becomes the selection. The selectStore observer then shows A's
            // name and refreshes all three pages for A.
            selectStore.value = it.first()
            shopListPopupWindow.setData(it)
        })
        selectStore.observe(this, Observer<StoreInfo> {
            tvAllShop.text = it.storeName
            // fragments holds the instances the pager actually attached (see instantiateItem), so
            // the refresh reaches the live pages.
            fragments.forEach { fragment ->
                fragment.refreshByStore(it)
            }
        })
        // The index is ignored. Setting selectStore triggers the observer above, which updates the
        // label and the pages.
        shopListPopupWindow.setOnItemClickListener { index, data ->
            selectStore.value = data
            shopListPopupWindow.dismiss()
        }

        // The store label toggles the dropdown: a tap while it shows closes it, otherwise it opens
        // below the label.
        tvAllShop.setOnClickListener {
            if (shopListPopupWindow.isShowing) {
                shopListPopupWindow.dismiss()
            } else {
                shopListPopupWindow.showAsDropDown(tvAllShop)
                PopupWindowCompat.showAsDropDown(shopListPopupWindow, tvAllShop, 0, 0, Gravity.BOTTOM)
            }
        }
        // The title bar's right-hand text is recoloured and opens DataStatisticsActivity when
        // tapped.
        findViewById<UITitleBar>(R.id.titleBar).findViewById<TextView>(R.id.tvRightText).setTextColor(Color.parseColor("#333333"))
        findViewById<UITitleBar>(R.id.titleBar).findViewById<TextView>(R.id.tvRightText).setOnClickListener {
            route(DataStatisticsActivity::class.java)
        }
    }

    /**
     * These are only the first instances. instantiateItem overwrites each slot with the fragment
     * the pager really uses.
     */
    private var fragments: Array<PersonalManageChildFragment> = arrayOf(
        PersonalManageChildFragment.newShopManageFragment(),
        PersonalManageChildFragment.newOrderInfoFragment(),
        PersonalManageChildFragment.newPendingReview()
    )

    private fun initViewPager() {
        val views = arrayOf(tvDeliveryInfo, tvOrderInfo, tvPendingReview)
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {

            override fun getItem(i: Int) = fragments[i]

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // After a restore, FragmentStatePagerAdapter can return a fragment the
                // FragmentManager recreated instead of calling getItem. Storing it keeps
                // refreshByStore and refreshByKeyword aimed at attached fragments.
                val fragment = super.instantiateItem(container, position) as PersonalManageChildFragment
                fragments[position] = fragment
                return fragment
            }

            override fun getCount() = fragments.size
        }
        // There are only three pages, so a limit of 3 keeps every page alive once created.
        // Refreshes sent to pages off screen are not lost to destruction.
        viewPager.offscreenPageLimit = 3
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The tab views are indexed like the pages, so exactly one tab is selected at a time.
            override fun onPageSelected(position: Int) {
                views.forEach {
                    it.isSelected = false
                }

                //设置当前选中
                views[position].isSelected = true
            }
        })

        // The tag is the index set below. Tapping tvPendingReview (tag 2) moves the pager to page
        // 2, and that move fires onPageSelected to update the highlight.
        val listener = View.OnClickListener {
            val currentPosition = it.tag as Int
            viewPager.currentItem = currentPosition
        }
        views.forEachIndexed { index, view ->
            view.tag = index
            view.setOnClickListener(listener)
        }

        onFirstTabSelectedChanged(true)
        // onPageSelected is not called for the initial page 0, so the first tab is highlighted by
        // hand.
        tvDeliveryInfo.isSelected = true
    }


    private fun onFirstTabSelectedChanged(isShow: Boolean) {
    }

    /**
     * No locking is used because commonUtil is only reached from click, editor-action and posted
     * callbacks, all of which run on the main thread.
     */
    internal val commonUtil by lazy(mode = LazyThreadSafetyMode.NONE) {
        CommonUtil(applicationContext)
    }

    /**
     * Tapping the search area hides the label and shows the edit box. The focus request and
     * keyboard are posted so they run after the visibility change.
     */
    private fun initInputLayout() {
        inputLayout.setOnClickListener {

            tvSearchLabel.visibility = View.GONE
            inputSearchOrder.visibility = View.VISIBLE

            inputSearchOrder.post(object : Runnable {
                override fun run() {
                    inputSearchOrder.isFocusable = true
                    inputSearchOrder.isFocusableInTouchMode = true
                    inputSearchOrder.requestFocus()

                    commonUtil.openSoftInput(inputSearchOrder)
                }
            })
        }

        // Returns true only for the IME search action, consuming it. Any other action is left to
        // the default handling.
        inputSearchOrder.setOnEditorActionListener { v, actionId, event ->
            var handle = false

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {//如果按下的是搜索键
                // Every page receives the same keyword, so all three filter consistently.
                this.fragments.forEach {
                    it.refreshByKeyword(inputSearchOrder.text.toString())
                }

                commonUtil.closeSoftInput(inputSearchOrder)

                handle = true
            }

            handle
        }
    }

    /**
     * 获取搜索关键字
     */
    fun keyword(): String {
        // Gives the current text of the search box, with an empty string when nothing is typed.
        return inputSearchOrder.text.toString()
    }

    private val resId = R.layout.activity_personal_manage
    /**
     * Receives only non-empty lists (see the check in initVariables).
     */
    private val storeList = MutableLiveData<List<StoreInfo>>()
    private var selectStore = MutableLiveData<StoreInfo>()

    private val userService by lazy {
        getComponentService(NetworkManager::class.java)
            .getService(UserService::class.java)
    }

    /**
     * Adapter that shows one 40dp TextView row per store. The row of the store in the shared
     * selectStore is drawn in the highlight colour.
     */
    class ShopAdapter constructor(val selectStore: MutableLiveData<StoreInfo>) : RecyclerView.Adapter<RecyclerViewHolder>() {
        val data = arrayListOf<StoreInfo>()
        private var listener: ((Int, StoreInfo) -> Unit)? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
            return RecyclerViewHolder(TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, dp2px(40)
                )
            })
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
            val item = data[position]
            with(holder.itemView as TextView) {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp2px(8), 0, 0, 0)
                text = item.storeName

                // Rows are matched by storeId. With no selection yet, every row uses the grey
                // colour.
                if (selectStore.value.let { it != null && it.storeId == item.storeId }) {
                    setTextColor(
                        ContextCompat.getColor(holder.itemView.context, R.color.ui_undefined_color_e64f4e)
                    )
                } else {
                    setTextColor(
                        ContextCompat.getColor(holder.itemView.context, R.color.ui_undefined_color_666666)
                    )
                }
                // The activity's listener sets selectStore synchronously. The following
                // notifyDataSetChanged therefore rebinds every row against the new selection,
                // moving the highlight.
                setOnClickListener {
                    listener?.invoke(position, item)
                    notifyDataSetChanged()
                }
            }
        }

        fun setOnItemClickListener(listener: (Int, StoreInfo) -> Unit) {
            this.listener = listener
        }

        /**
         * Replaces the whole list rather than appending, so a repeated setData does not duplicate
         * stores.
         */
        fun update(list: List<StoreInfo>) {
            data.clear()
            data.addAll(list)
            this.notifyDataSetChanged()
        }
    }

    /**
     * Dropdown that holds the store list in a vertical RecyclerView. The RecyclerView is driven by
     * a ShopAdapter sharing the activity's selectStore.
     */
    class ShopListPopWindow(val context: Context, selectStore: MutableLiveData<StoreInfo>) : PopupWindow(context, null, 0, R.style.transparent_dialog) {

        val list = arrayListOf<StoreInfo>()

        val adapter = ShopAdapter(selectStore)

        init {
            val view = RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                setHasFixedSize(true)
                adapter = this@ShopListPopWindow.adapter
            }
            contentView = view

            // The popup spans the screen width and wraps its height. Being focusable and
            // outside-touchable, it closes when the user taps outside it.
            width = context.resources.displayMetrics.widthPixels
            setBackgroundDrawable(ColorDrawable(Color.WHITE))
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.isFocusable = true
            isOutsideTouchable = true
        }

        /**
         * Forwards the list to the adapter, which redraws the rows.
         */
        fun setData(list: List<StoreInfo>) {
            adapter.update(list)
        }

        /**
         * The listener receives the row position and store; the activity uses only the store.
         */
        fun setOnItemClickListener(listener: (Int, StoreInfo) -> Unit) {
            adapter.setOnItemClickListener(listener)
        }
    }

}
