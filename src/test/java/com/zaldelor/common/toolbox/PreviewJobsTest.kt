/*
 * Opens the image previewer on the URL the server gives for a seeded photo of the first account,
 * then checks the preview title, a single page, and that the PhotoView on that page gets a
 * drawable once the image has loaded.
 */
package com.zaldelor.common.toolbox

import androidx.viewpager.widget.ViewPager
import com.ellenia.chaomeng.Backend
import com.ellenia.chaomeng.TestSupport
import com.ellenia.chaomeng.TestSupport.texts
import com.ellenia.chaomeng.TestSupport.waitFor
import com.github.chrisbanes.photoview.PhotoView
import com.zaldelor.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The photo preview. Nothing in the app opens it: it is started through its own `preview`. */
@RunWith(RobolectricTestRunner::class)
class PreviewJobsTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun aPhotoOpensInThePreview() {
        TestSupport.start()
        // fileUrl turns the stored file's name into the URL the server serves it under.
        val photo = backend.server.withState { fileUrl("seed-${userByPhone("13800000001")!!.id}-id0.png") }
        ImagePreviewer.preview(photo)
        val preview = TestSupport.next() as ImagePreviewer
        assertTrue(texts(preview.window.decorView).contains("图片预览"))
        val pager = preview.findViewById<ViewPager>(R.id.view_pager)
        // One URL gives one page.
        assertEquals(1, pager.adapter!!.count)
        // The image loads asynchronously, so the drawable is polled for rather than checked once.
        waitFor("photo") { (pager.getChildAt(0) as PhotoView).drawable != null }
    }
}
