/*
 * Holds the JSON description of one file, giving its content type, name, size and URL as text,
 * each defaulting to empty.
 */
package com.ellenia.chaomeng.data.entity.file

import com.google.gson.annotations.SerializedName

data class FileInfo(@SerializedName("contentType") val contentType: String = "",
                    @SerializedName("fileName") val fileName: String = "",
                    @SerializedName("fileSize") val fileSize: String = "",
                    @SerializedName("fileUrl") val fileUrl: String = "")
