package com.norvano.czyp.ui.income.widget

import com.norvano.czyp.entity.WeekIncome
import com.norvano.czyp.util.TimeUtil
import com.github.mikephil.charting.a.d
import com.github.mikephil.charting.components.a

class WeekIncomeAxisFormatter(private val weekIncomeList: List<WeekIncome>) : d {

    /**
     * The value is truncated to an index into the list that setData used for x. It must lie in 0
     * until size, otherwise the lookup throws IndexOutOfBoundsException.
     */
    override fun a(value: Float, axis: a): String {
        val day = TimeUtil.parseCompactDate(weekIncomeList[value.toInt()].day)
        return TimeUtil.getTime(day, TimeUtil.DATE_FORMAT_NOT_YEAR_2)
    }
}
