/*
 * Fills the order detail header from a pair of an order and its express records, and runs a
 * payment countdown for unpaid orders. bindOrder splits the pair, sets up the express area through
 * bindExpressInfo and attaches click listeners through bindClickListeners. It then writes the
 * number, timestamps, status, receiver and optional rows. The countdown subscription lives in
 * mDisposable, which a later bind and onDetachedFromWindow both dispose.
 */
package com.norvano.czyp.ui.order.widget

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.norvano.czyp.R
import com.norvano.czyp.entity.Express
import com.norvano.czyp.entity.Order
import com.norvano.czyp.ui.order.activity.ExpressListActivity
import com.norvano.czyp.util.DateTimeUtils
import com.norvano.czyp.util.IntentFactory
import com.norvano.czyp.util.ListUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.header_order_detail.view.*
import java.util.concurrent.TimeUnit

/**
 * 订单详情页表头
 */
class OrderDetailHeaderView constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Holds the running countdown subscription; it stays null until an unpaid order is bound.
     */
    var mDisposable: Disposable? = null

    init {
        // Inflating with attachToRoot true puts the layout inside this view, so the synthetic view
        // fields below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.header_order_detail, this, true);
    }

    /**
     * The pair's first element is the order and the second is its express list; calling again
     * rebinds every row.
     */
    fun bindOrder(data: Pair<Order, List<Express>>) {
        val (order: Order, expresses: List<Express>) = data
        bindExpressInfo(expresses, order)

        bindClickListeners(order)
        tvOrderNum.text = context.getString(R.string.order_detail_order_num, order.code)
        tvOrderTime.text = context.getString(R.string.order_time, DateTimeUtils.formatDateTime(order.ct))
        // A zero payment time means the order was not paid, so the row is hidden; delivery and
        // completion times below follow the same zero rule.
        if (order.pt == 0L) {
            tvPayTime.visibility = View.GONE
        } else {
            tvPayTime.visibility = View.VISIBLE
            tvPayTime.text = context.getString(R.string.paid_time, DateTimeUtils.formatDateTime(order.pt))
        }

        if (order.dt == 0L) {
            tvDeliveryTime.visibility = View.GONE
        } else {
            tvDeliveryTime.visibility = View.VISIBLE
            tvDeliveryTime.text = context.getString(R.string.deliver_time, DateTimeUtils.formatDateTime(order.dt))
        }

        if (order.rt == 0L) {
            tvCompleteTime.visibility = View.GONE
        } else {
            tvCompleteTime.visibility = View.VISIBLE
            tvCompleteTime.text = context.getString(R.string.completed_time, DateTimeUtils.formatDateTime(order.rt))
        }

        tvOrderStatus.setText(order.orderStatus)

        // Only orders in the waiting-pay status get a countdown.
        if (order.status == Order.WAITING_PAY_STATUS) {
            // Elapsed time uses order.now rather than the device clock.
            val passedMilliSeconds = order.now - order.ct
            val totalMilliSeconds = 1000 * 60 * 30L

            // Example: the window is 1,800,000 ms (30 minutes); with now - ct at 720,000 ms,
            // restMilliSeconds starts at 1,080,000.
            var restMilliSeconds = totalMilliSeconds - passedMilliSeconds
            // doOnSubscribe shows the starting value at once. Each one-minute tick then subtracts
            // 60000 ms, so the label runs 18, 17, 16 and so on. An earlier bind's countdown stops.
            mDisposable?.dispose()
            // interval first emits after one minute, not at subscribe time, which is why the
            // starting value is written in doOnSubscribe.
            mDisposable = Observable.interval(1, TimeUnit.MINUTES)
                    .doOnSubscribe {
                        tvOrderPayCountdown.text = context.getString(R.string.countdown, DateTimeUtils.toMinutes(restMilliSeconds))
                    }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { interval ->
                        run {
                            // one minute passes per tick
                            restMilliSeconds -= 1000 * 60
                            // Once the remainder drops below zero, the label keeps its last text
                            // while the interval ticks on until disposed.
                            if (restMilliSeconds >= 0) {
                                tvOrderPayCountdown.text = context.getString(R.string.countdown, DateTimeUtils.toMinutes(restMilliSeconds))
                            }
                        }
                    }
        }

        tvOrderReceiverName.text = context.getString(R.string.receiver_name_and_mobile, order.addr.name, order.addr.mobile)
        tvOrderAddress.text = context.getString(R.string.receiver_addr, order.addr.province, order.addr.city, order.addr.district, order.addr.town, order.addr.address)
        // Blank id card and remark values hide their rows instead of showing empty labels.
        if (order.idcard.isBlank()) {
            tvOrderIcCard.visibility = View.GONE
        } else {
            tvOrderIcCard.visibility = View.VISIBLE
            tvOrderIcCard.text = context.getString(R.string.id_card, order.idcard)
        }
        if (order.remark.isBlank()) {
            tvOrderLeaveMessage.visibility = View.GONE
        } else {
            tvOrderLeaveMessage.visibility = View.VISIBLE
            tvOrderLeaveMessage.text = context.getString(R.string.leave_message, order.remark)
        }
    }

    /**
     * Chooses one of three states: nothing, a count summary that opens the express list, or the
     * single express shown inline.
     */
    private fun bindExpressInfo(expresses: List<Express>, order: Order) {
        // An empty list hides the express area and its divider. The other branches show the
        // divider again.
        if (ListUtils.isEmpty(expresses)) {
            viewExpressInfo.visibility = GONE
            llMultipleExp.visibility = GONE
            viewDivider.visibility = GONE
        } else if (order.status == Order.WAITING_DELIVER_STATUS || expresses.size > 1) {
            llMultipleExp.visibility = View.VISIBLE
            viewExpressInfo.visibility = GONE
            viewDivider.visibility = View.VISIBLE

            tvExpCount.text = context.getString(R.string.express_count, expresses.size)
        } else {
            viewExpressInfo.visibility = View.VISIBLE
            llMultipleExp.visibility = View.GONE
            viewDivider.visibility = View.VISIBLE

            // Reached only with exactly one record and a status other than waiting for delivery,
            // so index 0 is that record.
            viewExpressInfo.setExpressInfoView(expresses[0])
        }
    }

    /**
     * The listeners capture this order and replace those set by an earlier bind.
     */
    private fun bindClickListeners(order: Order) {
        llCustomerDetails.setOnClickListener {
            context.startActivity(IntentFactory.customerDetailIntent(order.uid))
        }

        llMultipleExp.setOnClickListener {
            val intent = Intent(context, ExpressListActivity::class.java).apply {
                putExtra("id", order.id)
            }
            context.startActivity(intent)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops the countdown when the view leaves the window, so the ticks no longer write into a
        // detached label.
        if (mDisposable == null || !mDisposable!!.isDisposed) {
            mDisposable?.dispose()
        }
    }
}
