/*
 * Converts between yuan and integer cents and formats cents for display, either as a bare number
 * or with the China locale's currency symbol, with trailing zeros dropped or with two decimals
 * kept.
 */
package com.norvano.czyp.util

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * Rounds to the nearest cent: the float product can fall just under a whole cent ("1.05" gives
 * 104.99999), which must still be 105.
 */
fun yuanToCents(yuan: Float) = Math.round(yuan * 100)

/**
 * The Float divisor is widened, so the division runs in Double: 1990 gives 19.9.
 */
fun centsToYuan(cents: Int): Double = cents.toDouble() / 100f

fun centsToYuan(cents: Long): Double = cents.toDouble() / 100f

fun formatPrice(cents: Int): String {
    // At most two decimals, trailing zeros dropped: 1990 gives "19.9", 2000 gives "20".
    return DecimalFormat("#.##").format(centsToYuan(cents))
}

/**
 * Two decimals are kept: 1990 gives "19.90" and 5 gives "0.05".
 */
fun formatPriceFixed(cents: Int): String {
    return DecimalFormat("0.00").format(centsToYuan(cents))
}

fun formatCurrency(cents: Int): String {
    // Locale currency symbol, no grouping: 123456 gives the symbol plus "1234.56".
    return with(NumberFormat.getCurrencyInstance(Locale.CHINA)) {
        minimumFractionDigits = 0
        maximumFractionDigits = 2
        isGroupingUsed = false
        format(centsToYuan(cents))
    }
}

/**
 * Two decimals and no grouping: 100 gives the symbol plus "1.00".
 */
fun formatCurrencyFixed(cents: Int): String {
    return with(NumberFormat.getCurrencyInstance(Locale.CHINA)) {
        minimumFractionDigits = 2
        maximumFractionDigits = 2
        isGroupingUsed = false
        format(centsToYuan(cents))
    }
}

fun formatCurrencyFixed(cents: Long): String {
    return with(NumberFormat.getCurrencyInstance(Locale.CHINA)) {
        minimumFractionDigits = 2
        maximumFractionDigits = 2
        isGroupingUsed = false
        format(centsToYuan(cents))
    }
}
