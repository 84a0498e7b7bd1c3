/*
 * Shows one level list in a RecyclerView, in one of two modes chosen by the int "type" argument
 * that the two factory methods set. For type 1, lazyLoad queries the score through UserService and
 * binds a LevelScoreAdapter to the result. For type 0, nothing is fetched, and the list stays
 * empty until a caller passes data to updatePermission, which binds a LevelPermissionAdapter. The
 * service is resolved from NetworkManager only on first use.
 */
package com.ellenia.chaomeng.module.personal.level

import android.os.Bundle
import android.view.View
import androidx.databinding.ObservableArrayList
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.data.entity.BaseResponse
import com.ellenia.chaomeng.data.entity.grade.RespGradeItem
import com.ellenia.chaomeng.data.entity.user.RespScroe
import com.ellenia.chaomeng.data.remote.UserService
import com.ellenia.chaomeng.module.vlayout.LevelPermissionAdapter
import com.ellenia.chaomeng.module.vlayout.LevelScoreAdapter
import io.github.evnevan.android.core.AbstractFragment
import io.github.evnevan.android.ext.getComponentService
import io.github.evnevan.pomelo.AndroidSubscriber
import io.github.evnevan.pomelo.NetworkManager

class LevelCenterItemFragment : AbstractFragment<ViewDataBinding>() {
  override fun getResId(): Int = R.layout.fragment_level_center_item

  companion object {
    /**
     * Builds a fragment whose "type" is 0, so lazyLoad fetches nothing for it.
     */
    fun newPermissionInstance(): LevelCenterItemFragment {
      val fragment = LevelCenterItemFragment()

      val bundle = Bundle()

      bundle.putInt("type", 0)

      fragment.arguments = bundle

      return fragment
    }

    /**
     * Sets "type" to 1, the only value for which lazyLoad queries the score.
     */
    fun newScoreInstance(): LevelCenterItemFragment {
      val fragment = LevelCenterItemFragment()

      val bundle = Bundle()

      bundle.putInt("type", 1)

      fragment.arguments = bundle

      return fragment
    }
  }

  override fun initVariables(container: View, savedInstanceState: Bundle?) {

  }

  override fun lazyLoad(container: View?) {
    // Throws when no arguments were set, which both factory methods prevent; a bundle without
    // "type" would read as 0.
    val args = arguments ?: throw NullPointerException()

    val type = args.getInt("type")

    // Only the score page loads its data here; the permission page is filled via updatePermission
    if (type == 1) {
      userService
          .queryScore()
          .compose(observableBindLifecycleWithSwitchSchedule())
          .subscribe(object : AndroidSubscriber<BaseResponse<RespScroe>>() {
            override fun onSuccess(resp: BaseResponse<RespScroe>) {
              // Each successful response sets a new adapter and layout manager, replacing whatever
              // list was shown before.
              val recyclerView = findViewById<RecyclerView>(R.id.level_list)
              recyclerView.adapter = LevelScoreAdapter(resp.data)
              recyclerView.layoutManager = LinearLayoutManager(applicationContext)
            }
          })
    }
  }

  /**
   * Fills the type-0 page from outside; each call looks the RecyclerView up again and builds a new
   * adapter over the given list.
   */
  fun updatePermission(observableLevelList: ObservableArrayList<RespGradeItem>) {
    val findViewById = findViewById<RecyclerView>(R.id.level_list)
    findViewById.adapter = LevelPermissionAdapter(observableLevelList)
    findViewById.layoutManager = LinearLayoutManager(applicationContext)
  }

  /**
   * Created on first access, so only a type-1 fragment reaching lazyLoad ever resolves it.
   */
  private val userService: UserService by lazy {
    getComponentService(NetworkManager::class.java).getService(UserService::class.java)
  }

}
