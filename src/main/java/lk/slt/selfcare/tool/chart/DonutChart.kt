/*
 * Draws a pie of integer data points, with each slice sized by its share of the sum. A filled
 * circle then covers the centre, so only an outer ring of donutWidth shows. Slices start at twelve
 * o'clock, and each one is labeled with its value and a percent sign at the middle of its arc
 * inside the ring. The setters replace the data, slice colors or centre color, then schedule a
 * repaint and a new layout.
 */
package lk.slt.selfcare.tool.chart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import kotlin.jvm.JvmOverloads
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import lk.slt.selfcare.R
import lk.slt.selfcare.util.config.UiHelper

class DonutChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var slicePaint = Paint()
    private var textPaint = Paint()
    private var centerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val donutWidth = resources.getDimension(R.dimen.size_xx_large)
    private var rectF: RectF? = null
    private var sliceColors: IntArray = IntArray(0)
    private var dataPoints: IntArray = intArrayOf(25, 25, 25, 25)

    init {
        slicePaint.isAntiAlias = true
        slicePaint.isDither = true
        slicePaint.style = Paint.Style.FILL

        centerPaint.color = Color.WHITE
        centerPaint.style = Paint.Style.FILL

        textPaint.color = Color.WHITE
        textPaint.isAntiAlias = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = resources.getDimension(R.dimen.text_xx_small)
    }

    // Converts each data point to its slice sweep angle in degrees
    private fun scale(): FloatArray {
        val scale = FloatArray(dataPoints.size)

        for (i in dataPoints.indices) {
            // Each pass fills from i to the end, so later passes overwrite the tail and slot i
            // keeps its own angle; with the default data, 25 / 100 × 360 = 90 degrees each.
            scale.fill(dataPoints[i] / getTotal() * 360, i, dataPoints.size)
        }
        return scale
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val width = width.toFloat()
        val cX: Float = (measuredWidth / 2).toFloat()
        val cY: Float = (measuredHeight / 2).toFloat()
        // Labels are placed halfway across the ring
        val actualRadius = min(cX, cY) - donutWidth / 2
        rectF = RectF(0f, 0f, width, width)

        var startAngle = -90f
        val sliceAngle: FloatArray = scale()

        var text:String?

        for (i in sliceAngle.indices) {
            // The label angle is the slice's midpoint, read before startAngle advances below; for
            // the first default slice it is -90 + 45 = -45 degrees, up and right of centre.
            val cosA = cos(Math.PI * (startAngle + sliceAngle[i] / 2) / 180)
            val sinA = sin(Math.PI * (startAngle + sliceAngle[i] / 2) / 180)

            // Without slice colors each slice gets a random color on every draw; otherwise
            // sliceColors needs at least as many entries as dataPoints.
            slicePaint.color = if (sliceColors.isEmpty()) UiHelper.getRandomColor() else sliceColors[i]

            if (rectF != null && canvas != null) {
                canvas.drawArc(rectF!!, startAngle, sliceAngle[i], true, slicePaint)
            }
            startAngle += sliceAngle[i]

            // Slices with values under 5 are drawn without a label.
            if (dataPoints[i] >= 5) {
                val textX = (cX + actualRadius * cosA).toInt()
                val textY = (cY + actualRadius * sinA).toInt()
                text = "${dataPoints[i]}%"

                canvas?.drawText(text, textX.toFloat(), textY.toFloat(), textPaint)
            }
        }
        // Drawn last, over the slices, with a radius donutWidth short of the outer edge; labels
        // sit at half that depth, so they stay visible in the ring.
        canvas?.drawCircle(cX, cY, min(cX, cY) - donutWidth, centerPaint)
    }

    private fun getTotal(): Float {
        var sum: Float = 0f
        dataPoints.forEach {
            sum += it
        }
        // If every value is 0, the sum is 0 and scale divides by it, giving NaN angles.
        return sum
    }

    fun setDataPoints(data: IntArray) {
        dataPoints = data
        invalidateAndRequestLayout()
    }

    fun setCenterColor(colorId:Int) {
        centerPaint.color = ContextCompat.getColor(context, colorId)
        invalidateAndRequestLayout()
    }

    fun setSliceColor(colors: IntArray) {
        sliceColors = colors
        invalidateAndRequestLayout()
    }

    private fun invalidateAndRequestLayout() {
        invalidate()
        requestLayout()
    }
}
