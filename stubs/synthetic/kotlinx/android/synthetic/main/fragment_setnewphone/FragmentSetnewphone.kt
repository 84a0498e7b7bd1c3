// Stand-in for the accessors that the kotlin-android-extensions plugin (kotlinx.android.synthetic)
// generates for the layout fragment_setnewphone: that compiler plugin can't be loaded by kotlin-maven-plugin,
// so they are written here by hand, only for the ids the code uses, typed as the code uses them.
// Like the plugin's, each looks the view up by id in the fragment's view (without its cache).
package kotlinx.android.synthetic.main.fragment_setnewphone

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.view.widget.CountdownView

val Fragment.text_getCode: CountdownView
    get() = requireView().findViewById<CountdownView>(R.id.text_getCode)!!

val Fragment.edit_phone: EditText
    get() = requireView().findViewById<EditText>(R.id.edit_phone)!!

val Fragment.edit_code: EditText
    get() = requireView().findViewById<EditText>(R.id.edit_code)!!

val Fragment.edit_pwd: EditText
    get() = requireView().findViewById<EditText>(R.id.edit_pwd)!!

val Fragment.btn_next: View
    get() = requireView().findViewById<View>(R.id.btn_next)!!
