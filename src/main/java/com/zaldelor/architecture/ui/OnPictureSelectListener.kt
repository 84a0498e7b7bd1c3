package com.zaldelor.architecture.ui

import com.zaldelor.architecture.model.Image

/**
 * Implemented by a BaseActivity or BaseFragment that starts PictureSelector (see selectPicture):
 * the result with request code 16383 is delivered here.
 */
interface OnPictureSelectListener {
    /**
     * The user picked or took a picture. Null if the result carried no image.
     */
    fun onPictureSelected(image: Image?)

    fun onPictureSelectCanceled()
}
