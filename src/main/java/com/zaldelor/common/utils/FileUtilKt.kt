/*
 * Hashes files with MD5, checks a file against an expected hash, and creates a file under a
 * directory, making the directory first when it is missing. checkFileMD5 builds on md5, and both
 * turn failure into null or false instead of throwing. createFile logs each failure and also sends
 * it to the crash reporter.
 */
package com.zaldelor.common.utils

import android.text.TextUtils
import com.tencent.bugly.crashreport.CrashReport
import com.zaldelor.common.log.KLog
import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest

fun md5(file: File): String?{
    if(!file.isFile) {
        return null
    }

    val digest: MessageDigest

    var `in`: FileInputStream
    // Streams the file in 1024-byte chunks, so it is never loaded into memory all at once.
    val buffer = ByteArray(1024)
    var len: Int
    try {
        digest = MessageDigest.getInstance("MD5")
        `in` = FileInputStream(file)
        len = `in`.read(buffer)
        while (len != -1) {
            digest.update(buffer, 0, len)
            len = `in`.read(buffer)
        }
        `in`.close()
    }catch (e: Exception) {
        e.printStackTrace()
        return null
    }

    // Signum 1 keeps the digest positive, and toString(16) drops leading zeros, so a digest whose
    // first byte is 0x0f yields 31 hex characters.
    val bigInt = BigInteger(1, digest.digest())
    return bigInt.toString(16)
}

fun checkFileMD5(fileName: String,md5: String?): Boolean{
    val file:File = File(fileName)
    // A missing file or a null or empty expected hash gives false before any hashing happens.
    if(!file.exists() || TextUtils.isEmpty(md5)) {
        return false
    }
    val newMd5:String? = md5(file)
    // Exact string match, so the expected value must be lowercase, either the full 32-character
    // form or the form without leading zeros.
    return md5 == newMd5 || md5 == newMd5?.padStart(32, '0')
}

fun createFile(path: String,fileName: String): File?{
    var f = File(path)
    var file:File? = null
    try {
        // When the directory is missing, the file is made only if mkdirs succeeds; otherwise file
        // stays null and null is returned.
        if (!f.exists()) {
            if(f.mkdirs()){
                file = File(path+ "/" + fileName)
                if(!file.createNewFile()){
                    KLog.e("文件${file.name}创建失败")
                    CrashReport.postCatchedException(Exception("文件${file.name}创建失败"));
                }

            }else{
                KLog.e("目录${f.name}创建失败")
                CrashReport.postCatchedException(Exception("目录${f.name}创建失败"));
            }
        }else{
            file = File(path+ "/" + fileName)
            // createNewFile returns false when the file already exists; that case is logged and
            // reported, but the File is still returned.
            if(!file.createNewFile()){
                KLog.e("文件${file.name}创建失败")
                CrashReport.postCatchedException(Exception("文件${file.name}创建失败"));
            }

        }
    }catch (e: Exception){
        // Any exception thrown while creating the directory or file leads to null.
        KLog.e(e.message.toString())
        return null
    }

    return file

}
