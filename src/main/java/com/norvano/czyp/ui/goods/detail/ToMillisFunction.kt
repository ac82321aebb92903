/*
 * Turns a one-second interval tick count into milliseconds by multiplying it by 1000.
 */
package com.norvano.czyp.ui.goods.detail

import io.reactivex.functions.Function

/**
 * 倒计时的简单转换函数
 */
object ToMillisFunction : Function<Long, Long> {
	override fun apply(t: Long) = t * 1000
}
