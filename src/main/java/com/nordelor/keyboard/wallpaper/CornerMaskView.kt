/*
 * Covers everything outside a rounded rectangle with white and outlines that rectangle with a 1 dp
 * stroke, so content beneath appears with rounded corners and a border. Rectangles are sized in
 * onSizeChanged, and the mask path is rebuilt on each draw. highlight and resetColor switch the
 * stroke between two fixed colors through setStrokeColor, which triggers a redraw.
 */
package com.nordelor.keyboard.wallpaper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.sylario.coolkeyboard.base.utils.DensityUtils

class CornerMaskView : View {
    private var cornerRadius: Float = 10f
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path: Path = Path()
    private val bounds: RectF = RectF()
    private val insetStrokeBounds: RectF = RectF()
    private val baseStroke: Int = Color.parseColor("#B0B3BF")
    private val strokeHighlight: Int = Color.parseColor("#0099FF")
    private var strokeColor: Int = baseStroke

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        // The 4 dp radius replaces the field default of 10.
        cornerRadius = DensityUtils.dip2px(context, 4f).toFloat()
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val strokeWidth: Float = DensityUtils.dip2px(getContext(), 1f).toFloat()
        // Inset by half the stroke width so the centered stroke stays inside the view; for
        // example, a 3 px stroke on a 300 x 100 view gives 1.5, 1.5, 298.5, 98.5.
        insetStrokeBounds.set(0f + strokeWidth / 2, 0f + strokeWidth / 2, w - strokeWidth / 2, h - strokeWidth / 2)
        bounds.set(0f, 0f, w.toFloat(), h.toFloat())
    }


    protected override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The path field is reused across draws, so it is cleared before each rebuild.
        path.reset()
        // With EVEN_ODD, the area covered by both the full rectangle and the rounded rectangle is
        // left out, so only the corners and the outer border strip are filled.
        path.setFillType(Path.FillType.EVEN_ODD)
        paint.setStyle(Paint.Style.FILL)
        paint.setColor(Color.WHITE)
        path.addRect(bounds, Path.Direction.CW)
        path.addRoundRect(insetStrokeBounds, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas?.drawPath(path, paint)

        paint.setStyle(Paint.Style.STROKE)
        paint.setColor(strokeColor)
        paint.setStrokeWidth(DensityUtils.dip2px(getContext(), 1f).toFloat())
        canvas?.drawRoundRect(insetStrokeBounds, cornerRadius, cornerRadius, paint)
    }

    public fun highlight() {
        setStrokeColor(strokeHighlight)
    }

    public fun resetColor() {
        setStrokeColor(baseStroke)
    }

    public fun setStrokeColor(strokeColor: Int) {
        this.strokeColor = strokeColor
        invalidate()
    }
}
