/*
 * Turns x-axis values into month-day labels by using the value as an index into the same list that
 * setData built the chart entries from.
 */
package com.norvano.czyp.ui.income.widget

import com.norvano.czyp.entity.WeekIncome
import com.norvano.czyp.util.DateTimeUtils
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

class WeekIncomeAxisFormatter(private val weekIncomeList: List<WeekIncome>) : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase): String {
        // toInt truncates, so 1.7 reads index 1; every axis value must lie within the list's
        // indices.
        val day = DateTimeUtils.parseCompactDate(weekIncomeList[value.toInt()].day)
        return DateTimeUtils.format(day, DateTimeUtils.monthDayFormat)
    }
}
