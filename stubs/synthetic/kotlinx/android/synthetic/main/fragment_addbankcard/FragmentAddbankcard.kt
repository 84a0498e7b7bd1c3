// Stand-in for the accessors that the kotlin-android-extensions plugin (kotlinx.android.synthetic)
// generates for the layout fragment_addbankcard: that compiler plugin can't be loaded by kotlin-maven-plugin,
// so they are written here by hand, only for the ids the code uses, typed as the code uses them.
// Like the plugin's, each looks the view up by id in the fragment's view (without its cache).
package kotlinx.android.synthetic.main.fragment_addbankcard

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ellenia.chaomeng.R

val Fragment.edit_bank_name: EditText
    get() = requireView().findViewById<EditText>(R.id.edit_bank_name)!!

val Fragment.edit_num: EditText
    get() = requireView().findViewById<EditText>(R.id.edit_num)!!

val Fragment.img_upload: ImageView
    get() = requireView().findViewById<ImageView>(R.id.img_upload)!!

val Fragment.text_bank: View
    get() = requireView().findViewById<View>(R.id.text_bank)!!

val Fragment.btn_submit: View
    get() = requireView().findViewById<View>(R.id.btn_submit)!!

val Fragment.edit_user: EditText
    get() = requireView().findViewById<EditText>(R.id.edit_user)!!
