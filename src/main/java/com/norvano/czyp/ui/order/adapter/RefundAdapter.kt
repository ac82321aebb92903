/*
 * Lists the steps of a refund as rows, each with a title, an amount or reply note, optional text,
 * a time and optional images. The refund's flags choose how a row looks: an application shows the
 * amount, while a reply shows its outcome. A row at position 0 that is still awaiting a reply runs
 * a countdown, updated each minute through the adapter's single disposable.
 */
package com.norvano.czyp.ui.order.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.entity.Refund
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder
import com.norvano.czyp.util.DateTimeUtils
import com.norvano.czyp.util.IntentFactory
import com.norvano.czyp.util.ListUtils
import com.norvano.czyp.util.formatCurrencyFixed
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.item_refund.view.*
import kotlinx.android.synthetic.main.item_refund_image.view.*
import java.util.concurrent.TimeUnit

class RefundAdapter : BaseRecyclerAdapter<Refund>() {
    /**
     * Holds the latest countdown subscription started by any holder; startCountdown disposes and
     * replaces it, and disposeRequest stops it.
     */
    var disposable: Disposable? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            RefundViewHolder(parent)

    /**
     * Stops the running countdown; the field is not cleared, and a further dispose on it does
     * nothing more.
     */
    fun disposeRequest() {
        disposable?.dispose()
    }

    inner class RefundViewHolder(parent: ViewGroup) : BaseViewHolder(R.layout.item_refund, parent) {

        override fun initViews() {

        }

        override fun bind(item: Any?, position: Int) {
            // A null item returns before any view is touched.
            val refund = item as Refund? ?: return
            if (refund.isApply) {
                // parent_id 0 takes the apply title; any other value takes the update title.
                if (refund.parent_id == 0) {
                    itemView.tvRefundTp.setText(R.string.apply)
                } else {
                    itemView.tvRefundTp.setText(R.string.update_refund)
                }
                itemView.tvRefundAmount.visibility = View.VISIBLE
                itemView.tvRefundAmount.text = itemView.context.getString(R.string.refund_amount,
                        formatCurrencyFixed(refund.amount))
                itemView.tvRefundAutoReplay.visibility = View.GONE
            } else {
                // Completed, canceled and refused are checked in that order; anything else counts
                // as still awaiting a reply.
                if (refund.isCompleted) {
                    itemView.tvRefundAutoReplay.text = itemView.context.getString(R.string
                            .refund_complete_amount, formatCurrencyFixed(refund.amount))
                    itemView.tvRefundAutoReplay.visibility = View.VISIBLE
                    itemView.tvRefundTp.text = itemView.context.getString(R.string.replay_title,
                            itemView.context.getString(R.string.refund_complete))
                } else if (refund.isCanceled) {
                    itemView.tvRefundAutoReplay.visibility = View.GONE
                    itemView.tvRefundTp.setText(R.string.buyer_cancel_refund)
                } else if (refund.isRefused) {
                    itemView.tvRefundTp.text = itemView.context.getString(R.string.replay_title,
                            itemView.context.getString(R.string.refund_canceled))
                    itemView.tvRefundAutoReplay.visibility = View.GONE
                } else {
                    itemView.tvRefundTp.setText(R.string.replay)
                    // only the latest entry shows the countdown
                    if (position == 0) {
                        // Rebinding position 0 restarts the countdown, since startCountdown
                        // disposes whatever subscription is running.
                        startCountdown(refund)
                        itemView.tvRefundAutoReplay.visibility = View.VISIBLE
                    } else {
                        itemView.tvRefundAutoReplay.visibility = View.GONE
                    }
                }
                itemView.tvRefundAmount.visibility = View.GONE
            }

            // Blank text, including text of only whitespace, hides the content view.
            if (refund.txt.isBlank()) {
                itemView.tvRefundContent.visibility = View.GONE
            } else {
                itemView.tvRefundContent.visibility = View.VISIBLE
                itemView.tvRefundContent.text = refund.txt
            }
            itemView.tvRefundTime.text = DateTimeUtils.format(refund.ct, DateTimeUtils.minuteFormat)

            if (ListUtils.isEmpty(refund.images)) {
                itemView.llRefundImg.visibility = View.GONE
            } else {
                itemView.llRefundImg.visibility = View.VISIBLE
                bindImages(refund)
            }
        }

        override fun onRecycled() {

        }

        private fun bindImages(refund: Refund) {
            // Holders are reused, so images from the previous binding are cleared before new ones
            // are added.
            itemView.llRefundImg.removeAllViews()
            refund.images.forEachIndexed { index, it ->
                val imgView = LayoutInflater.from(itemView.context).inflate(R.layout.item_refund_image, null)
                ImageLoader(itemView.context)
                        .load(it)
                        .into(imgView.ivRefundImg)
                // the tag carries the image index for the preview
                imgView.ivRefundImg.tag = index
                itemView.llRefundImg.addView(imgView)
                // The clicked view's tag is parsed back to the index, so the preview opens at that
                // image.
                imgView.ivRefundImg.setOnClickListener { v: View? ->
                    val i = Integer.parseInt(v?.tag.toString())
                    itemView.context.startActivity(IntentFactory.imagePreviewIntent(refund.images, i))
                }
            }

        }

        /**
         * now and ct are treated as millisecond times. Example: with now − ct = 86,400,000 (one
         * day), timeLeft is 1,209,600,000 (14 days), and each tick shows one minute less.
         */
        private fun startCountdown(refund: Refund) {
            // 15 days in milliseconds, minus the time already elapsed since creation
            val timeLeft = 1296000000L - (refund.now - refund.ct)
            // Milliseconds counted down so far, one minute per tick.
            var reduceTime: Long = 0L

            disposable?.dispose()
            // interval first emits after one minute, so the initial text is set in doOnSubscribe;
            // subscribeOn and observeOn keep that text and every update on the main thread.
            disposable = Observable.interval(1, TimeUnit.MINUTES)
                    .doOnSubscribe {
                        itemView.tvRefundAutoReplay.text = itemView.context.getString(R.string.refund_countdown,
                                DateTimeUtils.formatDurationDaysHours(timeLeft))
                    }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Long> {
                        override fun accept(v: Long) {
                            // Tick v starts at 0 and means v + 1 minutes have passed: v = 0 gives
                            // 60,000 ms, v = 2 gives 180,000 ms.
                            reduceTime = 60 * 1000 * (v + 1)
                            if (reduceTime <= timeLeft) {
                                itemView.tvRefundAutoReplay.text = itemView.context.getString(R.string.refund_countdown,
                                        DateTimeUtils.formatDurationDaysHours(timeLeft - reduceTime))
                            } else {
                                // Once the elapsed time passes timeLeft, the subscription stops
                                // and the last text stays; a timeLeft under 60,000 ms, negative
                                // included, stops on the first tick.
                                disposable?.dispose()
                            }
                        }

                    })
        }
    }

}
