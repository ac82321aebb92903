/*
 * RxJava error callback that hands each throwable to ErrorHandler together with the activity given
 * at construction.
 */
package com.norvano.czyp.ui.version

import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.ui.base.activity.BaseActivity

import io.reactivex.functions.Consumer

class ErrorConsumer(private val activity: BaseActivity) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        handleError(throwable)
    }

    fun handleError(throwable: Throwable) {
        ErrorHandler.handle(activity, throwable)
    }
}
