/*
 * Disposes itself once the stream completes; subclasses that override onComplete must call super.
 */
package com.norvano.czyp.ui.base.observer

import android.support.annotation.CallSuper

abstract class DisposingObserver<T> : io.reactivex.observers.DisposableObserver<T>() {

    @CallSuper
    override fun onComplete() {
        dispose()
    }
}
