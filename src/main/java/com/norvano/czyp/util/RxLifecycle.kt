/*
 * Observable extensions that subscribe on the IO scheduler, deliver results on the Android main
 * thread, and end the stream when the given activity reaches DESTROY or the fragment reaches
 * DETACH. This means callbacks can touch views without leaking past the screen's lifetime.
 */
package com.norvano.czyp.util

import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.base.fragment.BaseFragment
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.bindUntilDestroy(activity: BaseActivity): Observable<T> =
        this.bindUntilEvent(activity, ActivityEvent.DESTROY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.bindUntilDetach(fragment: BaseFragment): Observable<T> =
        this.bindUntilEvent(fragment, FragmentEvent.DETACH)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
