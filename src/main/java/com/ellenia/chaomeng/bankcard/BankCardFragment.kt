/*
 * Lists the user's saved bank cards and lets them pick one or add one. onInitView builds the
 * adapter, registers on EventBus and asks the presenter for the wallet. getWalletSuccess fills the
 * list and caches the first card's name, number and id under key_bankname, key_bank_no and
 * key_bankid. Tapping a row overwrites those keys with that card, posts an Event with
 * CODE_SELECT_BANK and pops back. An Event with code 3 reloads the wallet, and onDestroyView
 * removes the EventBus registration.
 */
package com.ellenia.chaomeng.bankcard

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.addbankcard.AddBankCardFragment
import com.ellenia.chaomeng.model.Bank
import com.ellenia.chaomeng.model.BankCard
import com.ellenia.chaomeng.model.Wallet
import com.zaldelor.architecture.anko.centerToast
import com.zaldelor.architecture.anko.onSingleClick
import com.zaldelor.architecture.annotation.ToolbarSetting
import com.zaldelor.common.base.BaseQuickFragment
import com.zaldelor.common.manager.SecondLevelCache
import com.zaldelor.common.model.Event
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * <pre>
 *     desc:银行卡
 * </pre>
 */
@ToolbarSetting(title = "选择银行卡")
class BankCardFragment : BaseQuickFragment<Contact.BankCardView, Contact.BankCardPresenter>(),
  Contact.BankCardView {

  /**
   * Code posted when a row is tapped, so subscribers can tell a selection apart from other events
   * such as code 3.
   */
  companion object {
    const val CODE_SELECT_BANK = 1
  }

  private var mAdapter: BaseQuickAdapter<BankCard, BaseViewHolder>? = null

  override fun onInitView() {
    setStatusBar(Color.parseColor("#ffffff"))
    switchFontColor(true)
    // Each row takes its bank logo and name from setBankData and shows cardNo in text_shape_two.
    mAdapter = object : BaseQuickAdapter<BankCard, BaseViewHolder>(R.layout.layout_bankcard_item) {
      override fun convert(helper: BaseViewHolder?, item: BankCard?) {
        setBankData(helper?.getView(R.id.img_bank), helper?.getView(R.id.text_bank), item)
        helper?.setText(R.id.text_shape_two, item?.cardNo)
      }
    }
    mAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
      override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
        // The three cache writes run before the event is posted, so a subscriber that reads the
        // cache sees the tapped card. A null card stores the string "null" as its id, because
        // toString on a null receiver returns that string.
        val card = mAdapter?.data?.get(i)
        SecondLevelCache.get().put("key_bankname", card?.cardName)
        SecondLevelCache.get().put("key_bank_no", card?.cardNo)
        SecondLevelCache.get().put("key_bankid", card?.id.toString())
        val event: Event<BankCard> = Event<BankCard>()
        val card1 = mAdapter?.data?.get(i)
        event.data = card1
        event.code = CODE_SELECT_BANK
        EventBus.getDefault().post(event)
        pop()
      }
    }
    requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter = mAdapter
    requireView().findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
      LinearLayoutManager(context)
    inflateMenu(R.menu.menu_add_card)
    // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
    // onInitView from failing.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
    }
    // The list stays empty until getWalletSuccess answers this request.
    mPresenter?.getWalletInfo()
  }

  private fun setBankData(img_bank: ImageView?, text_bank: TextView?, bankcard: BankCard?) {
    // Compares cardName with the first seven entries of Bank.bankArray in order. A null name, or
    // one that matches none of them, leaves both views as they were.
    if (bankcard?.cardName.equals(Bank.bankArray[0])) {
      img_bank?.setBackgroundResource(R.mipmap.ic_img_gsbank_two)
      text_bank?.text = Bank.bankArray[0]
    } else if (bankcard?.cardName.equals(Bank.bankArray[1])) {
      img_bank?.setBackgroundResource(R.mipmap.ic_img_jsbank_two)
      text_bank?.text = Bank.bankArray[1]
    } else if (bankcard?.cardName.equals(Bank.bankArray[2])) {
      img_bank?.setBackgroundResource(R.mipmap.ic_img_zgbank_two)
      text_bank?.text = Bank.bankArray[2]
    } else if (bankcard?.cardName.equals(Bank.bankArray[3])) {
      img_bank?.setBackgroundResource(R.mipmap.ic_img_nybank_two)
      text_bank?.text = Bank.bankArray[3]
    } else if (bankcard?.cardName.equals(Bank.bankArray[4])) {
      img_bank?.setBackgroundResource(R.mipmap.ic_img_zsbank_two)
      text_bank?.text = Bank.bankArray[4]
    } else if (bankcard?.cardName.equals(Bank.bankArray[5])) {
      img_bank?.setBackgroundResource(R.mipmap.ic_img_zxbank_two)
      text_bank?.text = Bank.bankArray[5]
    } else if (bankcard?.cardName.equals(Bank.bankArray[6])) {
      img_bank?.setBackgroundResource(R.mipmap.ic_img_msbank_two)
      text_bank?.text = Bank.bankArray[6]
    }
  }

  /**
   * Any menu item opens AddBankCardFragment, the same screen btn_add opens, and the return value
   * comes from the base class.
   */
  override fun onMenuItemClick(menuItem: MenuItem): Boolean {
    push(AddBankCardFragment::class)
    return super.onMenuItemClick(menuItem)
  }

  override fun onInitListener() {
    requireView().findViewById<Button>(R.id.btn_add).onSingleClick {
      push(AddBankCardFragment::class)
    }
  }

  override fun onBindView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // attachToRoot is false because the fragment host adds the returned view itself.
    return inflater?.inflate(R.layout.fragment_bankcard, container, false)
  }

  @Subscribe
  fun onEvent(event: Event<BankCard?>?) {
    if (event != null) {
      // code 3: a card was added, reload the wallet
      if (event.code == 3) {
        mPresenter?.getWalletInfo()
      }
    }
  }

  /**
   * Unregistering here pairs with the registration in onInitView, so events stop reaching a
   * fragment whose view is gone.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
  }

  override fun createPresenterView(): Contact.BankCardView {
    return this
  }

  override fun getWalletSuccess(wallet: Wallet?) {
    // A null wallet, a null card list or an empty list shows the empty view.
    if (wallet?.cards.isNullOrEmpty()) {
      requireView().findViewById<LinearLayout>(R.id.lin_empty).visibility = View.VISIBLE
      requireView().findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
    } else {
      requireView().findViewById<LinearLayout>(R.id.lin_empty).visibility = View.GONE
      mAdapter?.setNewData(wallet?.cards)
      requireView().findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
      // The first card is cached as the default choice, so the keys hold a card even if the user
      // taps none. A later tap overwrites them.
      val card = wallet?.cards?.get(0)
      SecondLevelCache.get().put("key_bankname", card?.cardName)
      SecondLevelCache.get().put("key_bank_no", card?.cardNo)
      SecondLevelCache.get().put("key_bankid", card?.id.toString())
    }
  }

  override fun requestFailed(code: String?, msg: String?) {
    // Only msg is shown and code is ignored. A null activity skips the toast.
    activity?.centerToast(msg)
  }
}
