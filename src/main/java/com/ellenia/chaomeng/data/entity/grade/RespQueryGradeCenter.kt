/*
 * Maps the grade-center query response from JSON, holding the user's current grade and its order
 * counters.
 */
package com.ellenia.chaomeng.data.entity.grade

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor, and keys missing from
 * the JSON keep their defaults, such as gradeId "1". gradeId, nextCount and disclaimerCount are
 * text, while the other counts are Int.
 */
data class RespQueryGradeCenter(@SerializedName("userId") val userId: String = "",
                                @SerializedName("gradeId") val gradeId: String = "1",
                                @SerializedName("gradeName") val gradeName: String = "",
                                @SerializedName("totalOrderCount")
                                val totalOrderCount: Int = 0,
                                @SerializedName("nextCount")
                                val nextCount: String = "",
                                @SerializedName("orderCount")
                                val orderCount: Int = 0,
                                @SerializedName("changOrderCount")
                                val changOrderCount: Int = 0,
                                @SerializedName("disclaimerCount")
                                val disclaimerCount: String = "0",
                                @SerializedName("arriveAcrossRegions")
                                val arriveAcrossRegions: Int = 0)
