/*
 * Immutable pair of counts, closed and completed, drawn as two side-by-side bars.
 */
package com.ellenia.chaomeng.widget

data class DataStatistics(
  val closedCount: Int,
  val completedCount: Int
)
