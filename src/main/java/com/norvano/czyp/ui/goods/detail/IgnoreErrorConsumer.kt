/*
 * Error handler that swallows any Throwable, so a subscription ends quietly.
 */
package com.norvano.czyp.ui.goods.detail

import io.reactivex.functions.Consumer

/**
 * 出错时，忽略该错误
 */
object IgnoreErrorConsumer : Consumer<Throwable> {
	override fun accept(it: Throwable) {
	
	}
}
