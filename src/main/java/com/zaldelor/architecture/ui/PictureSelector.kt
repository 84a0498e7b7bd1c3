/*
 * Shows a three-column grid of device images, newest first, with a camera cell in front, and
 * returns the tapped image to the caller as the activity result. The MediaStore query runs in
 * doAsync, and update() then creates or refreshes the adapter on the UI thread. Tapping the camera
 * cell checks the CAMERA permission through EasyPermissions (on M and later), then opens the
 * capture app with a FileProvider URI for a temp file. onActivityResult reads that file's size,
 * returns it as an Image and adds it to the media store. mCaptureFile links takePicture to
 * onActivityResult and is kept in the saved state, so it survives the activity being recreated
 * while the camera is open.
 */
package com.zaldelor.architecture.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.zaldelor.architecture.R
import com.zaldelor.architecture.anko.bindDialog
import com.zaldelor.architecture.anko.bindLoadingDialog
import com.zaldelor.architecture.anko.setImageUri
import com.zaldelor.architecture.annotation.ToolbarSetting
import com.zaldelor.architecture.model.Image
import com.zaldelor.common.helper.FileManager

import java.io.File
import java.io.FileNotFoundException

import me.foji.anko.createFileWithDir
import me.foji.anko.screenWidth

import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import pub.devrel.easypermissions.EasyPermissions

@ToolbarSetting(title = "选择图片",
    titleColor = "#ffffff",
    backgroundColor = "#252526",
    displayNavigationIcon = true)
open class PictureSelector : BaseActivity(), AdapterView.OnItemClickListener,
    EasyPermissions.PermissionCallbacks {

    companion object {
        /**
         * Key under which setResultAndFinish puts the chosen Image in the result intent; the
         * setter is private, so callers can only read it.
         */
        var KEY_SELECTED_IMAGE: String = "selected_image"
            private set
    }

    private val NUMBER_COLUMNS = 3
    /**
     * Grid spacing in dp, also used by buildConvertView to size each cell.
     */
    private val IMAGE_SPACE = 3
    private var mGridView: GridView? = null
    private var mAdapter: ImageAdapter? = null
    private val PATH_TEMP_CAPTURE_IMAGE = FileManager.imageCacheDir().absolutePath
    /**
     * Set by takePicture, then read by onActivityResult and notifyImageChanged; it is null until
     * the first capture attempt.
     */
    private var mCaptureFile: File? = null
    private val REQUEST_CODE_TAKE_PICTURE = 0x100

    // 请求相机权限的标识
    private val REQUEST_PERMISSION_CAMERA = 0x1

    /**
     * Shown only from onPermissionsDenied; its positive button opens this app's system settings
     * page.
     */
    private val mDialog by bindDialog {
        positiveButton(action = { goToSettings() })
        message("为了更好地给您提供服务，我们需要使用您的拍照权限，请前往[设置->应用->${getString(R.string.app_name)}]中开启")
    }

    private val mLoadingDialog by bindLoadingDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the pending capture path, so a result that arrives after the activity is
        // recreated still finds the file.
        savedInstanceState?.getString("capture_file_path")?.let { mCaptureFile = File(it) }
        setTitle(R.string.choose_picture)
        initView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mCaptureFile?.let { outState.putString("capture_file_path", it.absolutePath) }
    }

    private fun initView() {
        // Creates the grid only once and reuses it on later calls.
        if (mGridView == null) {
            mGridView = GridView(this)
            mGridView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        setContentView(mGridView!!)
        mGridView?.numColumns = NUMBER_COLUMNS
        mGridView?.verticalSpacing = dip(IMAGE_SPACE)
        mGridView?.horizontalSpacing = dip(IMAGE_SPACE)
        mGridView?.onItemClickListener = this
        loadPictures()
    }

    /**
     * Any exception from startActivity is swallowed, so if no settings screen can be opened,
     * nothing happens.
     */
    internal fun goToSettings() {
        try {
            startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + packageName)))
        } catch (e: Exception) {

        }
    }

    private fun loadPictures() {
        // The dialog stays up until the background query ends; it is dismissed in uiThread after
        // update.
        mLoadingDialog.show()
        doAsync {
            val images = readFromProvider()
            uiThread {
                update(images)
                mLoadingDialog.dismiss()
            }
        }
    }

    internal fun update(images: ArrayList<Image>) {
        // The first load creates and attaches the adapter; later loads swap its list and notify
        // the grid.
        if (mAdapter == null) {
            mAdapter = ImageAdapter(images)
            mGridView?.adapter = mAdapter
        } else {
            mAdapter?.setImages(images)
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 从Media中读取图片
     */
    internal fun readFromProvider(): ArrayList<Image> {
        val projection: Array<String>
        // Width and height columns are only queried on JELLY_BEAN and later; older versions read
        // the size from the file itself below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT)
        } else {
            projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN)
        }

        // Sorted by DATE_TAKEN descending. If the cursor is null, the loop is skipped and an empty
        // list is returned.
        val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
            null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")
        val images = ArrayList<Image>()
        while (cursor != null && cursor.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            val modified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN))
            var width: Int
            var height: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH))
                height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT))
            } else {
                width = 0
                height = 0
                try {
                    val options = BitmapFactory.Options()
                    // Decodes only the size, not the pixels. If decoding throws, width and height
                    // stay 0, and onImageFilter then drops the image.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(path, options)
                    width = options.outWidth
                    height = options.outHeight
                } catch (e: Exception) {

                }

            }
            val image = Image(path, modified, width, height)
            if (onImageFilter(image)) {
                images.add(image)
            }
        }

        cursor?.close()
        return images
    }

    /**
     * Rejects a null image or empty path and any path ending in lowercase ".gif". It keeps an
     * image if either side is at least 200: 150x300 is kept, 150x150 is dropped.
     */
    protected fun onImageFilter(image: Image?): Boolean {
        if (image == null || TextUtils.isEmpty(image.path)) {
            return false
        }

        if (image.path.endsWith(".gif")) {
            return false
        }

        val minSize = 200
        return image.width >= minSize || image.height >= minSize
    }

    private fun takePicture() {
        // Each capture gets a unique name such as temp_<millis>.jpeg in the image cache directory.
        val fileName = "temp_" + System.currentTimeMillis() + ".jpeg"
        try {
            mCaptureFile = File(PATH_TEMP_CAPTURE_IMAGE, fileName)
            createFileWithDir(mCaptureFile!!)
            if (mCaptureFile!!.exists()) {
                // The authority is the package name plus ".fileProvider". If no matching provider
                // is declared, getUriForFile throws, and the catch below only logs it.
                val contentUri = FileProvider.getUriForFile(this, packageName + ".fileProvider",
                    mCaptureFile!!)

                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 请求相机权限
     */
    private fun requestPermissionCamera() {
        val rationale = "" + getString(R.string.app_name) + "需要使用您的拍照功能，是否允许？"
        EasyPermissions.requestPermissions(this, rationale, REQUEST_PERMISSION_CAMERA,
            Manifest.permission.CAMERA)
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // Grid position 0 is always the camera cell, so image positions are shifted by one from
        // mImages.
        if (position == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val hasPermissionCamera = EasyPermissions.hasPermissions(this,
                    Manifest.permission.CAMERA)
                // Without the permission, the method returns; onPermissionsGranted calls
                // takePicture once the user allows it.
                if (!hasPermissionCamera) {
                    requestPermissionCamera()
                    return
                }
            }

            takePicture()
        } else {
            // 第一个是拍照按钮
            val image = mAdapter!!.getItem(position - 1) as Image
            setResultAndFinish(image)
        }
    }

    private fun buildConvertView(): ImageView {
        val imageView = ImageView(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.background = getDrawable(R.drawable.selector_camera_item)
        } else {
            imageView.setBackgroundResource(R.drawable.selector_camera_item)
        }
        imageView.scaleType = ImageView.ScaleType.CENTER
        val padding = dip(10)
        imageView.setPadding(padding, padding, padding, padding)
        val screenWidth = screenWidth()
        // The height fits three cells and four gaps across the screen: with a 1080 px screen and
        // dip(3) = 9, (1080 - 4*9) / 3 = 348 px.
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            (screenWidth - (NUMBER_COLUMNS + 1) * dip(IMAGE_SPACE)) / NUMBER_COLUMNS)
        return imageView
    }

    private fun notifyImageChanged() {
        try {
            val path = mCaptureFile!!.absolutePath
            val name = mCaptureFile!!.name
            // Adds the captured file to MediaStore; a FileNotFoundException is only logged, and
            // the scan broadcast below is sent either way.
            MediaStore.Images.Media.insertImage(contentResolver, path, name, mCaptureFile!!.name)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // 最后通知图库更新
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = Uri.fromFile(mCaptureFile)
        sendBroadcast(intent)
    }

    private fun setResultAndFinish(image: Image) {
        val result = Intent()
        // Image is passed through putExtra, so it must be Parcelable or Serializable.
        result.putExtra(KEY_SELECTED_IMAGE, image)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful capture is handled; a cancelled camera leaves the picker open.
        if (REQUEST_CODE_TAKE_PICTURE == requestCode && Activity.RESULT_OK == resultCode) {
            if (mCaptureFile != null && mCaptureFile!!.exists()) {
                val option = BitmapFactory.Options()
                option.inJustDecodeBounds = true

                // Only the bounds are read; if decoding fails, BitmapFactory reports a width and
                // height of -1.
                BitmapFactory.decodeFile(mCaptureFile!!.path, option)

                val path = mCaptureFile!!.absolutePath
                val modified = mCaptureFile!!.lastModified()
                val width = option.outWidth
                val height = option.outHeight

                // finish() does not end this method, so notifyImageChanged still runs after the
                // result is set.
                setResultAndFinish(Image(path, modified, width, height))
                notifyImageChanged()
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // The settings dialog appears only when the user has chosen not to be asked again, and
        // only if it is not already showing; other denials are ignored.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms) && !mDialog.isShowing) {
            mDialog.show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // requestCode is not checked, since CAMERA is the only permission requested here.
        takePicture()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result on to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private inner class ImageAdapter(private var mImages: ArrayList<Image>) : BaseAdapter() {

        override fun getCount(): Int {
            // One extra cell for the camera button at position 0.
            return mImages.size + 1
        }

        override fun getItem(position: Int): Any {
            // Takes a list index, not a grid position; onItemClick subtracts one before calling
            // it.
            return mImages[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Every cell comes from buildConvertView, so a recycled convertView is always an
            // ImageView.
            val view = convertView as ImageView? ?: buildConvertView()

            if (position == 0) {
                val cameraRes = R.mipmap.camera
                Glide.with(this@PictureSelector).load(cameraRes).into(view)
            } else {
                // Grid position 1 maps to mImages[0].
                val image = mImages[position - 1]
                view.setImageUri(image.path, -1)
            }
            return view
        }

        fun setImages(images: ArrayList<Image>) {
            // Only replaces the list; the caller must call notifyDataSetChanged, as update does.
            mImages = images
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }
}
