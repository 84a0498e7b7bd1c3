// Stand-in for the accessors that the kotlin-android-extensions plugin (kotlinx.android.synthetic)
// generates for the layout fragment_changephone: that compiler plugin can't be loaded by kotlin-maven-plugin,
// so they are written here by hand, only for the ids the code uses, typed as the code uses them.
// Like the plugin's, each looks the view up by id in the fragment's view (without its cache).
package kotlinx.android.synthetic.main.fragment_changephone

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.ellenia.chaomeng.R
import com.ellenia.chaomeng.view.widget.CountdownView

val Fragment.text_getCode: CountdownView
    get() = requireView().findViewById<CountdownView>(R.id.text_getCode)!!

val Fragment.edit_phone: EditText
    get() = requireView().findViewById<EditText>(R.id.edit_phone)!!

val Fragment.edit_name: EditText
    get() = requireView().findViewById<EditText>(R.id.edit_name)!!

val Fragment.edit_idcard: EditText
    get() = requireView().findViewById<EditText>(R.id.edit_idcard)!!

val Fragment.edit_confirm_pwd: EditText
    get() = requireView().findViewById<EditText>(R.id.edit_confirm_pwd)!!

val Fragment.btn_next: View
    get() = requireView().findViewById<View>(R.id.btn_next)!!
