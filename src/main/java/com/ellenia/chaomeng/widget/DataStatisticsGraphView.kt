/*
 * Draws a paired bar chart of closed and completed counts. setData copies the ordered entries,
 * finds the largest count and makes two rectangles per entry. onLayout places each pair's
 * horizontal edges and baseline, and onDraw sets the bar heights and draws an x axis, three dashed
 * grid lines, four y labels and each entry's key under its pair. The entry whose key equals
 * currentData is drawn in stronger colours. The rectangles are shared state, so nothing is drawn
 * until setData has created them.
 */
package com.ellenia.chaomeng.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import io.github.evnevan.android.ext.dp2px
import io.github.evnevan.android.ext.sp

class DataStatisticsGraphView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

  /**
   * Largest closed or completed count, and the top of the y scale; 0 makes step 0, so every bar
   * stays flat.
   */
  var maxValue = 0

  /**
   * Even indices hold closed bars and odd indices completed bars, two per entry.
   */
  private val rectList = ArrayList<Rect>(20)
  /**
   * Gap between neighbouring pairs; locals named space in onLayout and onDraw shadow it, so it is
   * reached there as this.space.
   */
  private val space = dp2px(18)
  /**
   * LinkedHashMap keeps insertion order, which becomes the left-to-right order of the bars.
   */
  private val data = LinkedHashMap<String, DataStatistics>()
  /**
   * Key of the entry drawn with the strong colours and the darker label.
   */
  private var currentData = ""

  private var closedColor = Color.parseColor("#007AFF")
  private var completedColor = Color.parseColor("#2ED18B")
  /**
   * Lighter variants used for every entry whose key is not currentData.
   */
  private var closedColor2 = Color.parseColor("#99caff")
  private var completedColor2 = Color.parseColor("#abecd0")

  private val normalColor = Color.parseColor("#999999")
  private val selectColor = Color.parseColor("#333333")

  private val pathEffect: PathEffect by lazy {
    DashPathEffect(floatArrayOf(30f, 30f, 30f, 30f), 0f)
  }

  private val dataPaint by lazy {
    Paint(Paint.ANTI_ALIAS_FLAG)
  }

  private val xTextPaint by lazy {
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = Color.parseColor("#333333")
      textSize = sp(12).toFloat()
    }
  }

  private val linePaint by lazy {
    Paint(Paint.ANTI_ALIAS_FLAG).apply {
      style = Paint.Style.STROKE
      color = Color.parseColor("#cccccc")
      strokeWidth = dp2px(1).toFloat()
    }
  }

  private val linePath by lazy { Path() }

  private val textRect by lazy {
    Rect()
  }

  /**
   * Room below the baseline for the x labels.
   */
  private val canvasPaddingBottom by lazy { dp2px(30) }

  private val rectWidth by lazy {
    dp2px(14)
  }

  fun setData(data: LinkedHashMap<String, DataStatistics>, curData: String) {
    this.data.clear()
    this.data.putAll(data)

    currentData = curData

    maxValue = 0
    this.data.forEach {
      if (maxValue < it.value.closedCount) {
        maxValue = it.value.closedCount
      }

      if (maxValue < it.value.completedCount) {
        maxValue = it.value.completedCount
      }
    }

    rectList.clear()

    repeat(data.size * 2) {
      rectList.add(Rect())
    }

    requestLayout()
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)

    val max = maxValue.toString()
    xTextPaint.getTextBounds(max, 0, max.length, textRect)

    // Width left after all bars and gaps; half of it goes before the first pair to centre the row,
    // and it goes negative when the entries don't fit.
    val space = (width - space * (rectList.size / 2 - 1) - rectWidth * rectList.size)
    val startX = textRect.width() / 2 + space / 2

    repeat(rectList.size / 2) {
      // Each pair advances by two bar widths plus one gap; the completed bar sits flush against
      // the right edge of the closed bar.
      rectList[it * 2].left = startX + rectWidth * it * 2 + this.space * it
      rectList[it * 2].right = rectList[it * 2].left + rectWidth

      rectList[it * 2].bottom = height - canvasPaddingBottom
      // Zero height for now; drawData sets top from the value on every draw.
      rectList[it * 2].top = rectList[it * 2].bottom

      rectList[it * 2 + 1].left = rectList[it * 2].right
      rectList[it * 2 + 1].right = rectList[it * 2 + 1].left + rectWidth

      rectList[it * 2 + 1].bottom = height - canvasPaddingBottom
      rectList[it * 2 + 1].top = rectList[it * 2 + 1].bottom
    }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (rectList.isEmpty()) {
      return
    }

    // Pixels per count over the height from 10 dp below the top down to the baseline; for example,
    // 150 px of usable height with maxValue 30 gives 5 px per unit.
    val step = if (maxValue != 0) {
      1f * (height - dp2px(10) - canvasPaddingBottom) / maxValue
    } else 0f

    val keys = data.keys
    val items = data.values

    val max = maxValue.toString()
    // Measured again because the label loops overwrite textRect, and startX must match the one
    // used in onLayout.
    xTextPaint.getTextBounds(max, 0, max.length, textRect)

    val space = (width - space * (rectList.size / 2 - 1) - rectWidth * rectList.size)
    // Same origin as onLayout, moved 5 dp left so the axis and grid lines overhang the first bar.
    val startX = textRect.width() / 2 + space / 2 - dp2px(5)
    val endX = rectList.size * rectWidth + startX + this.space * (rectList.size / 2) + dp2px(5)

    // 画x轴坐标线
    linePaint.pathEffect = null
    canvas.drawLine(startX.toFloat(), (height - canvasPaddingBottom).toFloat(), endX.toFloat(), (height - canvasPaddingBottom).toFloat(), linePaint)

    // Reset because the bar loop further down can leave selectColor on this shared paint.
    xTextPaint.color = normalColor

    // 画虚线
    val lineSpace = step * maxValue / 3
    linePaint.pathEffect = pathEffect
    repeat(3) {
      val i = it + 1
      val y = height - canvasPaddingBottom - i * lineSpace
      linePath.reset()
      linePath.moveTo(
          startX.toFloat(),
          y.toFloat()
      )
      linePath.lineTo(
          endX.toFloat(),
          y.toFloat()
      )
      canvas.drawPath(linePath, linePaint)
    }

    // 画y轴刻度文本
    repeat(4) {
      val y = height - canvasPaddingBottom - it * lineSpace

      // Labels match the grid lines, so maxValue 10 gives the labels 0, 3.3, 6.7 and 10.
      val value = maxValue * it / 3f
      val text = if (value % 1f == 0f) value.toInt().toString() else String.format("%.1f", value)
      xTextPaint.getTextBounds(text, 0, text.length, textRect)
      // Right-aligned 10 dp left of the axis start and vertically centred on its grid line.
      canvas.drawText(text, (startX - dp2px(10) - textRect.width()).toFloat(), (y + textRect.height() / 2).toFloat(), xTextPaint)
    }

    repeat(rectList.size / 2) {
      // Keys and values iterate in the same map order, so index it pairs each key with its own
      // counts.
      val xValue = keys.toList()[it]
      val data = items.toList()[it]

      dataPaint.color = if (currentData == xValue) closedColor else closedColor2
      drawData(rectList[it * 2], step, data.closedCount, canvas, xValue)
      dataPaint.color = if (currentData == xValue) completedColor else completedColor2
      drawData(rectList[it * 2 + 1], step, data.completedCount, canvas, xValue)

      xTextPaint.getTextBounds(xValue, 0, xValue.length, textRect)
      xTextPaint.color = if (currentData == xValue) selectColor else normalColor
      // Centred under the midpoint of the pair's two bars, 13 dp below the baseline.
      canvas.drawText(xValue, ((rectList[it * 2].centerX() + rectList[it * 2 + 1].centerX()) / 2 - textRect.width() / 2).toFloat(),
          rectList[it * 2].bottom + textRect.height() + dp2px(13).toFloat(), xTextPaint)
    }
  }

  private fun drawData(rect: Rect, step: Float, value: Int, canvas: Canvas, xValue: String) {
    // Changes the shared rect in place, so top is recomputed on every draw as bottom minus value
    // times step.
    rect.top = (rect.bottom - step * value).toInt()
    canvas.drawRect(rect, dataPaint)
  }
}
