// Stand-in for the accessors that the kotlin-android-extensions plugin (kotlinx.android.synthetic)
// generates for the layout fragment_withdrawals_record: that compiler plugin can't be loaded by kotlin-maven-plugin,
// so they are written here by hand, only for the ids the code uses, typed as the code uses them.
// Like the plugin's, each looks the view up by id in the fragment's view (without its cache).
package kotlinx.android.synthetic.main.fragment_withdrawals_record

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ellenia.chaomeng.R

val Fragment.recyclerview: RecyclerView
    get() = requireView().findViewById<RecyclerView>(R.id.recyclerview)!!

val Fragment.layout_refresh: SwipeRefreshLayout
    get() = requireView().findViewById<SwipeRefreshLayout>(R.id.layout_refresh)!!

val Fragment.text_start_time: TextView
    get() = requireView().findViewById<TextView>(R.id.text_start_time)!!

val Fragment.text_end_time: TextView
    get() = requireView().findViewById<TextView>(R.id.text_end_time)!!

val Fragment.lin_empty: View
    get() = requireView().findViewById<View>(R.id.lin_empty)!!
