// Stand-in for the accessors that the kotlin-android-extensions plugin (kotlinx.android.synthetic)
// generates for the layout fragment_about: that compiler plugin can't be loaded by kotlin-maven-plugin,
// so they are written here by hand, only for the ids the code uses, typed as the code uses them.
// Like the plugin's, each looks the view up by id in the activity (without its cache).
package kotlinx.android.synthetic.main.fragment_about

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.ellenia.chaomeng.R

val Activity.tvVersionName: TextView
    get() = findViewById<TextView>(R.id.tvVersionName)!!

val Activity.text_user_agreement: View
    get() = findViewById<View>(R.id.text_user_agreement)!!

val Activity.text_privacy_policy: View
    get() = findViewById<View>(R.id.text_privacy_policy)!!

val Activity.lin_update: View
    get() = findViewById<View>(R.id.lin_update)!!

val Activity.tvUpdateLabel: TextView
    get() = findViewById<TextView>(R.id.tvUpdateLabel)!!

val Activity.updateDot: View
    get() = findViewById<View>(R.id.updateDot)!!
