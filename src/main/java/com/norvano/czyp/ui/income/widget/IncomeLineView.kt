/*
 * Draws a list of weekly income figures as a line chart built on the MPAndroidChart LineChart. The
 * constructor reads styled XML attributes into the properties below, and then initChart sets up
 * touch, hides the y axes, legend and description, and attaches IncomeMarkerView. Axis and offset
 * properties push their values into the chart as soon as they are set. Line, circle and fill
 * properties are only stored; they take effect when setData first builds the data set. setData
 * turns each WeekIncome into a point indexed by its list position, and installs a formatter that
 * labels the x axis from the same list.
 */
package com.norvano.czyp.ui.income.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import com.norvano.czyp.R
import com.norvano.czyp.entity.WeekIncome
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.utils.Utils

class IncomeLineView : LineChart {

    /**
     * Assigned only in setData, so reading it before the first setData call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var lineDataSet: LineDataSet


    /**
     * @property axisLineColor 坐标轴颜色
     */
    var axisLineColor: Int = 0
        set(value) {
            // Each axis setter stores the value and forwards it to xAxis at once, so a change
            // after construction restyles the drawn axis; the y axes are disabled in initChart, so
            // only the x axis is styled.
            field = value
            xAxis.setAxisLineColor(field)
        }

    /**
     * @property axisLineWidth 坐标轴宽度
     */
    var axisLineWidth: Float = 0f
        set(value) {
            field = value
            xAxis.setAxisLineWidth(field)
        }

    /**
     * @property gridLineColor 背景线颜色
     */
    var gridLineColor: Int = 0
        set(value) {
            field = value
            xAxis.setGridColor(field)
        }

    /**
     * @property gridLineWidth 背景线宽度
     */
    var gridLineWidth: Float = 0f
        set(value) {
            field = value
            xAxis.setGridLineWidth(field)
        }

    /**
     * @property axisTextColor 坐标文字颜色
     */
    var axisTextColor: Int = 0
        set(value) {
            field = value
            xAxis.setTextColor(field)
        }

    /**
     * @property axisTextSize 坐标文字大小
     */
    var axisTextSize: Float = 0f
        set(value) {
            field = value
            xAxis.setTextSize(field)
        }

    /**
     * @property lineColor 曲线拐角颜色
     */
    var lineColor: Int = 0

    /**
     * @property lineWidth 曲线宽度
     */
    var lineWidth: Float = 0f

    /**
     * @property circleColor 圆点背景色
     */
    var circleColor: Int = 0

    /**
     * @property circleRadius 圆点半径
     */
    var circleRadius: Float = 0f

    /**
     * @property fillDraw 圆点阴影
     */
    var fillDraw: Drawable? = null

    /**
     * @property minSet 最小偏移
     */
    var minSet: Float = 0f
        set(value) {
            // Like the offset setters below, this forwards to the chart immediately rather than
            // waiting for setData.
            field = value
            setMinOffset(field)
        }

    /**
     * @property extraLeft 左右拓展缩进
     */
    var extraLeft: Float = 0f
        set(value) {
            field = value
            setExtraLeftOffset(field)
        }
    /**
     * Right-hand counterpart of extraLeft; readAttributes gives both the same default of 18.
     */
    var extraRight: Float = 0f
        set(value) {
            field = value
            setExtraRightOffset(field)
        }

    /**
     * @property extraBottom 底部拓展缩进
     */
    var extraBottom: Float = 0f
        set(value) {
            field = value
            setExtraBottomOffset(field)
        }

    /**
     * attrs defaults to null so the view can be built in code; the super constructor has already
     * created xAxis, which the property setters called from readAttributes rely on.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.IncomeLineView, 0, 0)
        readAttributes(typedArray)
        initChart()
    }

    /**
     * A missing attribute falls back to the given default, taken as-is (for example 0.5f for the
     * axis line width). Assigning through the properties runs their setters, so axis and offset
     * values reach the chart here.
     */
    private fun readAttributes(typedArray: TypedArray) {
        axisLineColor = typedArray.getColor(R.styleable.IncomeLineView_axisLineColor,
                ContextCompat.getColor(context, R.color.divider))
        axisLineWidth = typedArray.getDimension(R.styleable.IncomeLineView_axisLineWidth, 0.5f)
        gridLineColor = typedArray.getColor(R.styleable.IncomeLineView_gridLineColor,
                ContextCompat.getColor(context, R.color.white))
        gridLineWidth = typedArray.getDimension(R.styleable.IncomeLineView_gridLineWidth, 1f)
        axisTextColor = typedArray.getColor(R.styleable.IncomeLineView_axisTextColor,
                ContextCompat.getColor(context, R.color.textColorSecondary))
        axisTextSize = typedArray.getDimension(R.styleable.IncomeLineView_axisTextSize, 10f)

        lineColor = typedArray.getColor(R.styleable.IncomeLineView_lineColor,
                ContextCompat.getColor(context, R.color.colorPrimary))
        lineWidth = typedArray.getDimension(R.styleable.IncomeLineView_lineWidth, 1f)
        circleColor = typedArray.getColor(R.styleable.IncomeLineView_circleColor,
                ContextCompat.getColor(context, R.color.colorPrimary))
        circleRadius = typedArray.getDimension(R.styleable.IncomeLineView_circleRadius, 4f)
        // Stays null when the attribute is absent, and that null is later passed to the data set's
        // fill drawable.
        fillDraw = typedArray.getDrawable(R.styleable.IncomeLineView_fillDrawable)
        minSet = typedArray.getDimension(R.styleable.IncomeLineView_minOffset, 0f)
        extraLeft = typedArray.getDimension(R.styleable.IncomeLineView_extraLeft, 18f)
        extraRight = typedArray.getDimension(R.styleable.IncomeLineView_extraRight, 18f)
        extraBottom = typedArray.getDimension(R.styleable.IncomeLineView_extraBottom, 5f)
        // Must come last, because a recycled TypedArray can no longer be read.
        typedArray.recycle()
    }

    private fun initChart() {
        // 背景是否填充颜色
        this.setDrawGridBackground(false)
        // 描述
        description.isEnabled = false
        // 设置触摸（支持拖拽，缩放等）
        this.setTouchEnabled(true)
        // 是否可以拖拽
        this.isDragEnabled = true
        // 是否缩放
        this.setScaleEnabled(false)
        // 图例
        this.legend.isEnabled = false
        //动画
        this.animateX(2500)
        // y 轴不现实
        this.axisLeft.isEnabled = false
        this.axisRight.isEnabled = false
        // x 轴标签 点展示
        this.xAxis.position = XAxis.XAxisPosition.BOTTOM

        this.setPinchZoom(true)

        // The marker is inflated from view_line_marker, and setChartView gives it the chart it is
        // drawn on, so the chart can show it at a touched point.
        val incomeMarkerView = IncomeMarkerView(context, R.layout.view_line_marker)
        incomeMarkerView.setChartView(this)
        marker = incomeMarkerView
    }

    /**
     * Example: profits 10, 25 and 7 become the entries (0,10), (1,25) and (2,7), and the formatter
     * labels x = 1 from the second item's day. An empty list gives a chart with no points.
     */
    fun setData(weekIncome: List<WeekIncome>) {
        val values = weekIncome.indices.map { Entry(it.toFloat(), weekIncome[it].profit.toFloat()) }
        xAxis.setValueFormatter(WeekIncomeAxisFormatter(weekIncome))
        // When a data set already exists, only the values of the first set are replaced and its
        // earlier styling is kept. data.notifyDataChanged recomputes the data's bounds, and
        // notifyDataSetChanged makes the chart recalculate and redraw.
        if (data != null && data.dataSetCount > 0) {
            lineDataSet = data.getDataSetByIndex(0) as LineDataSet
            lineDataSet.setValues(values)
            data.notifyDataChanged()
            // 刷新图表
            notifyDataSetChanged()
        } else {
            lineDataSet = LineDataSet(values, "")
            lineDataSet.setDrawValues(false)
            lineDataSet.setColor(lineColor)
            lineDataSet.setLineWidth(lineWidth)
            //圆点的颜色
            lineDataSet.setCircleColor(circleColor)
            //圆点的大小
            lineDataSet.setCircleRadius(circleRadius)
            // 是否显示圆点
            lineDataSet.setDrawCircles(false)
            // 是否完全填充圆圈内部(自动设置白色)
            lineDataSet.setDrawCircleHole(false)
            // The area under the line is filled only when the reported SDK level is 18 or higher.
            lineDataSet.setDrawFilled(Utils.getSDKInt() >= 18)
            lineDataSet.setFillDrawable(fillDraw)

            val dataSets = ArrayList<LineDataSet>()
            dataSets.add(lineDataSet)
            // This resolves to the inherited setData(LineData), not to this method, because the
            // argument type is different.
            setData(LineData(dataSets))
        }
    }

}
