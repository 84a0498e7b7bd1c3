package com.zaldelor.architecture.anko

import android.content.Intent
import com.zaldelor.architecture.ui.BaseActivity
import com.zaldelor.architecture.ui.PictureSelector

/**
 * The request code BaseActivity and BaseFragment route to OnPictureSelectListener.
 */
private const val REQUEST_CODE_SELECT_PICTURE = 16383

/**
 * 选择图片: opens PictureSelector. The picked image comes back to this activity's
 * OnPictureSelectListener, if it implements one.
 */
fun BaseActivity.selectPicture() {
    startActivityForResult(Intent(this, PictureSelector::class.java), REQUEST_CODE_SELECT_PICTURE)
}
