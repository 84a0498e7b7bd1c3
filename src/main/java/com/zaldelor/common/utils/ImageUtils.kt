/*
 * Decodes an image file on a fresh background HandlerThread, shrinks it by an integer sample
 * factor to fit a target width and height, re-encodes it as JPEG and writes the bytes to
 * output/outputFileName. Both entry points post one empty message to their own Handler, and all
 * decoding and writing run in handleMessage on that thread. Results come back through the success
 * or fail lambdas, posted to the UI thread through CommonModule.applicationContext. mixCompress
 * also steps JPEG quality down until the byte count fits targetSize.
 */
package com.zaldelor.common.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils

import com.tencent.bugly.crashreport.CrashReport
import com.zaldelor.common.module.CommonModule

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import me.foji.smartui.util.Logger

import org.jetbrains.anko.runOnUiThread

/**
 * When inputFileName is non-empty, the source path is "$input/$inputFileName"; otherwise input
 * itself is the full path.
 */
fun compress(input: String, inputFileName: String, output: String, outputFileName: String, outWidth: Int, outHeight: Int, success: (output: String, outputFileName: String) -> Unit, fail: (output: String, outputFileName: String, errorMsg: String) -> Unit) {
    // Each call starts its own thread, and the finally block quits it after the single message is
    // handled.
    val handlerThread = HandlerThread("Compress Image")
    handlerThread.start()

    val handler = object : Handler(handlerThread.looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            var fos: FileOutputStream? = null
            try {
                val option = BitmapFactory.Options()
                // With inJustDecodeBounds set, decodeFile only fills option.outWidth and
                // outHeight, so the sample size is known before any pixels are allocated.
                option.inJustDecodeBounds = true

                if (!TextUtils.isEmpty(inputFileName)) {
                    BitmapFactory.decodeFile("$input/$inputFileName", option) // 用于获取原始宽高
                } else {
                    BitmapFactory.decodeFile(input, option) // 用于获取原始宽高
                }

                option.inJustDecodeBounds = false
                option.inSampleSize = inSampleSize(option.outWidth, option.outHeight, outWidth, outHeight)  // 压缩后宽高

                // If decoding yields null, nothing is written and the failure is reported.
                val bitmap = BitmapFactory.decodeFile(if (!TextUtils.isEmpty(inputFileName)) "$input/$inputFileName" else input, option)
                val array = ByteArrayOutputStream()
                if (null != bitmap) {
                    // The output is always JPEG at quality 100, whatever the source format.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, array)
                } else {
                    throw IOException("图片无法解码")
                }
                createFile(output, outputFileName)
                fos = FileOutputStream(File("$output/$outputFileName"))
                fos.write(array.toByteArray())
                fos.flush()

                // The callbacks run on the main thread, so callers may touch UI from them.
                CommonModule.applicationContext.runOnUiThread {
                    success(output, outputFileName)
                }
            } catch (e: Throwable) {
                // Any Throwable, including the decode IOException, is reported to Bugly with only
                // its message text and passed to fail.
                CrashReport.postCatchedException(Throwable(e.message.toString()))
                CommonModule.applicationContext.runOnUiThread {
                    fail(output, outputFileName, e.message.toString())
                }
            } finally {
                // The looper is told to quit while handleMessage is still running; the stream is
                // closed after that.
                handlerThread.quit()
                if (null != fos) {
                    try {
                        fos.close()
                    } catch (e: IOException) {
                        CrashReport.postCatchedException(Throwable(e.message.toString()))
                        CommonModule.applicationContext.runOnUiThread {
                            fail(output, outputFileName, e.message.toString())
                        }
                    }
                }
            }
        }
    }
    // The message content is ignored; it only triggers handleMessage on the worker thread.
    handler.sendEmptyMessage(0)
}

fun compress(input: String, output: String, outputFileName: String, outWidth: Int, outHeight: Int,
             success: (output: String, outputFileName: String) -> Unit,
             fail: (output: String, outputFileName: String, errorMsg: String) -> Unit) {
    // An empty inputFileName makes the full overload treat input as the complete file path.
    compress(input, "", output, outputFileName, outWidth, outHeight, success, fail)
}

/**
 * Uses the larger of the two ratios so that both dimensions fit. For example, 4000x3000 into
 * 1000x1000 gives ratios 4 and 3, so the result is 4; 1500x1000 gives 1.5, which rounds to 2.
 */
private fun inSampleSize(inWidth: Int, inHeight: Int, outWidth: Int, outHeight: Int): Int {
    val widthRatio: Float = inWidth.toFloat() / outWidth.toFloat()
    val heightRatio: Float = inHeight.toFloat() / outHeight.toFloat()
    val ratio = if (widthRatio > heightRatio) widthRatio else heightRatio
    // Ratios below 1, including the negative ones from a failed bounds decode where outWidth is
    // -1, give 1, so small images are never upscaled. A zero target makes the ratio infinite, and
    // Math.round then returns Int.MAX_VALUE.
    return Math.round(if (ratio < 1) 1f else ratio)
}

/**
 * Unlike compress, input here is always the full source path, and targetSize is compared against
 * the encoded byte count.
 */
fun mixCompress(targetSize: Int, width: Int, height: Int, input: String, output: String, outputFileName: String,
                success: (output: String, outputFileName: String) -> Unit,
                fail: (output: String, outputFileName: String, errorMsg: String) -> Unit) {
    val handlerThread = HandlerThread("Compress Image")
    handlerThread.start()

    val handler = object : Handler(handlerThread.looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            var fos: FileOutputStream? = null
            try {
                // 第一步先宽高进行压缩，控制宽高不大于用户定义的范围
                val option = BitmapFactory.Options()
                option.inJustDecodeBounds = true
                BitmapFactory.decodeFile(input, option) // 用于获取原始宽高
                option.inJustDecodeBounds = false
                option.inSampleSize = inSampleSize(option.outWidth, option.outHeight, width, height)  // 压缩后宽高
                val bitmap: Bitmap? = BitmapFactory.decodeFile(input, option)
                if (null == bitmap) {
                    throw IOException("Unable to decode image")
                }

                // 第二步进行 质量压缩，控制质量在目标范围
                val array = ByteArrayOutputStream()

                var quality = 100
                if (null != bitmap) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, array)

                    var step = 10
                    // Quality falls by 10 from 100 to 10. At 10 the test quality > step fails, so
                    // it drops to 9 and the step becomes 1, then 8 down to 1. Each pass re-encodes
                    // into the reset buffer.
                    while (array.toByteArray().size > targetSize) {
                        if(quality > step) {
                            quality -= step
                        } else {
                            quality--
                            step = 1
                        }

                        // Reaching 0 stops the loop without re-encoding, so the buffer keeps the
                        // quality-1 bytes, and those are written even if still larger than
                        // targetSize.
                        if(quality < 1) {
                            break
                        }
                        array.reset()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, array)
                    }
                }

                createFile(output, outputFileName)
                fos = FileOutputStream(File("$output/$outputFileName"))
                fos.write(array.toByteArray())
                fos.flush()

                CommonModule.applicationContext.runOnUiThread {
                    success(output, outputFileName)
                }
            } catch (e: Throwable) {
                CrashReport.postCatchedException(Throwable(e.message.toString()))
                // Besides the crash report, mixCompress also logs the message through Logger
                // before calling fail.
                Logger.e(e.message.toString())
                CommonModule.applicationContext.runOnUiThread {
                    fail(output, outputFileName, e.message.toString())
                }
            } finally {
                handlerThread.quit()
                if (null != fos) {
                    try {
                        fos.close()
                    } catch (e: IOException) {
                        CrashReport.postCatchedException(Throwable(e.message.toString()))
                        CommonModule.applicationContext.runOnUiThread {
                            fail(output, outputFileName, e.message.toString())
                        }
                    }
                }
            }
        }
    }
    handler.sendEmptyMessage(0)
}
