/*
 * Draws a vertical legend with one row per map entry: a colored dot, the key on the left and its
 * value right-aligned. setIndex supplies the entries, and the other setters change the dot colors
 * and the text color; every setter repaints the view and re-lays it out. onMeasure sets the height
 * to one fixed row height per entry. onDraw walks the keys in the map's own order, so the n-th key
 * gets the n-th dot color.
 */
package lk.slt.selfcare.tool.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import kotlin.jvm.JvmOverloads
import lk.slt.selfcare.R
import lk.slt.selfcare.util.config.UiHelper

class ChartIndex @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var pointPaint: Paint = Paint()
    private var keyPaint: TextPaint = TextPaint()
    private var valuePaint: TextPaint = TextPaint()
    private val pointRadius: Float = resources.getDimension(R.dimen.size_x_small)
    private val pointTextSpace: Float = resources.getDimension(R.dimen.size_large)
    private val unitHeight: Float = resources.getDimension(R.dimen.size_xxx_large)
    private var pointColors: IntArray = IntArray(0)
    /**
     * Rows follow this map's key iteration order, and a HashMap gives no fixed order.
     */
    private var indexData: Map<String, String> = HashMap()

    init {
        pointPaint.isAntiAlias = true
        pointPaint.style = Paint.Style.FILL
        pointPaint.color = Color.RED

        keyPaint.color = ContextCompat.getColor(context, R.color.text_blue)
        keyPaint.isAntiAlias = true
        keyPaint.textAlign = Paint.Align.LEFT
        keyPaint.textSize = resources.getDimension(R.dimen.text_medium)

        valuePaint.color = ContextCompat.getColor(context, R.color.text_blue)
        valuePaint.isAntiAlias = true
        valuePaint.textAlign = Paint.Align.RIGHT
        valuePaint.textSize = resources.getDimension(R.dimen.text_large)
        valuePaint.typeface = Typeface.create("Roboto", Typeface.BOLD)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        var posX: Float = pointTextSpace
        var posY: Float = pointTextSpace
        val width = measuredWidth.toFloat()

        var index = 0

        // One row per entry: colored point, ellipsized key on the left, value aligned right
        for (label in indexData.keys) {
            // With no colors set, each row gets a fresh random color on every draw; otherwise
            // pointColors needs at least as many entries as the map has keys.
            pointPaint.color = if (pointColors.isEmpty()) UiHelper.getRandomColor() else pointColors[index]

            canvas!!.drawCircle(posX, posY, pointRadius, pointPaint)
            // The key is cut with an ellipsis to fit three quarters of the width, and both texts
            // put their baseline 3/4 of the dot radius below the dot centre.
            canvas.drawText(TextUtils.ellipsize(label, keyPaint, 3f * width / 4, TextUtils.TruncateAt.END).toString(), posX + pointTextSpace, posY + 3f * pointRadius / 4, keyPaint)
            canvas.drawText(indexData[label], width - pointTextSpace, posY + 3f * pointRadius / 4, valuePaint)

            posY += unitHeight
            index++
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width comes from the parent's spec through super, while height ignores the spec: 3
        // entries give 3 × unitHeight, and an empty map gives 0.
        setMeasuredDimension(measuredWidth, measureHeight())
    }

    private fun measureHeight(): Int {
        return (unitHeight * indexData.size).toInt()
    }

    fun setIndex(data: Map<String, String>) {
        indexData = data
        invalidateAndRequestLayout()
    }

    fun setTextColors(colorId:Int) {
        keyPaint.color = ContextCompat.getColor(context, colorId)
        valuePaint.color = ContextCompat.getColor(context, colorId)
        invalidateAndRequestLayout()
    }

    fun setPointColors(colors: IntArray) {
        pointColors = colors
        invalidateAndRequestLayout()
    }

    /**
     * requestLayout is needed alongside invalidate because a new map can change the entry count
     * and so the measured height.
     */
    private fun invalidateAndRequestLayout() {
        invalidate()
        requestLayout()
    }
}
