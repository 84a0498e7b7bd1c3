// Stand-in for the accessors that the kotlin-android-extensions plugin (kotlinx.android.synthetic)
// generates for the layout fragment_wallet: that compiler plugin can't be loaded by kotlin-maven-plugin,
// so they are written here by hand, only for the ids the code uses, typed as the code uses them.
// Like the plugin's, each looks the view up by id in the fragment's view (without its cache).
package kotlinx.android.synthetic.main.fragment_wallet

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ellenia.chaomeng.R

val Fragment.view_pager: ViewPager
    get() = requireView().findViewById<ViewPager>(R.id.view_pager)!!

val Fragment.lin_deposit: View
    get() = requireView().findViewById<View>(R.id.lin_deposit)!!

val Fragment.text_go_withdrawal: View
    get() = requireView().findViewById<View>(R.id.text_go_withdrawal)!!

val Fragment.text_go: TextView
    get() = requireView().findViewById<TextView>(R.id.text_go)!!

val Fragment.rg_order: RadioGroup
    get() = requireView().findViewById<RadioGroup>(R.id.rg_order)!!

val Fragment.text_deposit: TextView
    get() = requireView().findViewById<TextView>(R.id.text_deposit)!!

val Fragment.text_balance: TextView
    get() = requireView().findViewById<TextView>(R.id.text_balance)!!

val Fragment.text_yue: TextView
    get() = requireView().findViewById<TextView>(R.id.text_yue)!!
