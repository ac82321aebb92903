/*
 * Renders the header of a product detail screen: an image pager with page indicator, title and
 * prices, activity-state badges, service tags, a collapsible spec list and a recommend toggle.
 * Callers pass a Product to setup, which copies its skus into specs and its activity state into
 * state before the bind helpers run, because the spec list reads both. The recommend toggle flips
 * the local flag first and then sends the add or cancel request, bound to the activity's
 * lifecycle. On success it sends a broadcast; on failure it flips the flag back and reports the
 * error.
 */
package com.norvano.czyp.ui.goods.widget

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.entity.Product
import com.norvano.czyp.entity.ServiceTag
import com.norvano.czyp.entity.Sku
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.prefs.AppConfig
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.base.widget.loopvp.ListPagerAdapter
import com.norvano.czyp.util.DateTimeUtils
import com.norvano.czyp.util.IntentFactory
import com.norvano.czyp.util.ListUtils
import com.norvano.czyp.util.bindUntilDestroy
import com.norvano.czyp.util.formatPriceFixed
import com.norvano.czyp.util.getActivity
import kotlinx.android.synthetic.main.header_product_detail.view.*

class ProductDetailHeader(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
	// Copy of the product's skus, refilled on every setup and read by bindSpecGroup and
	// bindSpecList.
	val specs = ArrayList<Sku>()
	// Activity state from the last setup; decides whether spec rows show the seckill price or the
	// regular price.
	var state = 0
	// Product id set in bindActivityState and sent with the recommend and cancel requests.
	var pid: Int = 0
	private var recommended: Boolean = false
	// Whether the spec container is expanded; each tap on the spec label flips it after starting
	// the arrow animation.
	var showSpec = false
	// Called on taps on the service row; while null, those taps do nothing.
	var onServiceClickListener: (() -> Unit)? = null

	constructor(context: Context) : this(context, null)

	init {
		LayoutInflater.from(context).inflate(R.layout.header_product_detail, this, true)
		imagePager.adapter = HeaderImageAdapter(imagePager)
		indicator.setViewPager(imagePager)
		// The indicator observes the adapter so it redraws its dots when the image list is
		// replaced.
		imagePager.adapter?.registerDataSetObserver(indicator.dataSetObserver)
		// A tap expands the spec list and turns the arrow to 90 degrees, or collapses it and turns
		// the arrow back to 0.
		productSpecLabel.setOnClickListener {
			if (!showSpec) {
				productSpecContainerGroup.visibility = View.VISIBLE
				productSpecArrow.animate()
						.setInterpolator(LinearInterpolator())
						.setDuration(AppConfig.animationDuration)
						.rotation(90f)
			} else {
				productSpecContainerGroup.visibility = View.GONE
				productSpecArrow.animate()
						.setInterpolator(LinearInterpolator())
						.setDuration(AppConfig.animationDuration)
						.rotation(0f)
			}
			showSpec = !showSpec
		}

		productServiceContent.setOnClickListener {
			onServiceClickListener?.invoke()
		}

		// The switch and its container both call toggleRecommend, so a tap on either flips the
		// state once.
		recommendSwitch.setOnClickListener {
			toggleRecommend()
		}

		recommendContainer.setOnClickListener {
			toggleRecommend()
		}
	}

	fun setup(product: Product) {
		// Cleared first so a second setup does not append to the previous product's specs.
		specs.clear()
		if (!ListUtils.isEmpty(product.skus))
			specs.addAll(product.skus)
		// Must be set before bindSpecGroup runs, because bindSpecList picks each row's price from
		// it.
		state = product.activityState
		bindBasicInfo(product)
		bindActivityState(product)
		bindServiceTags(product)
		bindSpecGroup(product)
	}

	fun setCountdownVisible(visible: Boolean) {
		productCountdown.visibility = if (visible) View.VISIBLE else View.GONE
	}

	// A negative duration hides the countdown; zero or more shows it as formatted text.
	fun setCountdown(duration: Long) {
		if (duration < 0) {
			productCountdown.visibility = View.GONE
		} else {
			productCountdown.visibility = View.VISIBLE
			productCountdown.text = context.getString(R.string.product_countdown, DateTimeUtils.formatDurationWithSeconds(duration))
		}
	}

	fun isRecommend(): Boolean {
		return recommended
	}

	// Updates the flag and the switch together without any request; used for initial binding and
	// for rollback after a failed request.
	fun setRecommend(recommend: Boolean) {
		this.recommended = recommend
		recommendSwitch.isChecked = recommend
	}

	private fun bindBasicInfo(product: Product) {
		(imagePager.adapter as HeaderImageAdapter).items = product.images
		productTitle.text = product.name
		productProfit.text = context.getString(R.string.product_detail_profit, product.getProfitString())
		productPrice.text = context.getString(R.string.product_detail_price, product.original_price)
		// The limit label shows only for a positive limit; the out-of-activity branch in
		// bindActivityState hides it again.
		productLimitCount.visibility = if (product.limit_count > 0) View.VISIBLE else View.GONE
		productLimitCount.text = context.getString(R.string.product_detail_limit_count, product.limit_count)
		productLimitArea.visibility = if (product.ext.delivery_region_id > 0) View.VISIBLE else View.GONE
		productSale.text = context.getString(R.string.product_detail_sales, product.getSoldString())
		productRecommendCount.text = context.getString(R.string.recommend, product.getRecommendString())
		setRecommend(product.is_pick())
	}

	private fun bindActivityState(product: Product) {
		pid = product.id
		val state = product.activityState
		when (state) {
			// Before the activity starts: shows the ready block with the seckill price and start
			// time, uses the second badge and hides the limit label.
			Product.STATE_OUT_ACTIVITY -> {
				productDiscountReadyContainer.visibility = View.VISIBLE
				productDiscountGoing.visibility = View.GONE
				productStatus1.visibility = View.GONE
				productStatus2.visibility = View.VISIBLE
				productStatus2.state = state
				productDiscountPrice.text = context.getString(R.string.only_price, product.getSecKillPriceString())
				productDiscountStartTime.text = context.getString(R.string.product_detail_discount_start, DateTimeUtils.formatMonthDayTime(product.dis_start))
				productLimitCount.visibility = View.GONE
			}
			// During the activity the main price is overwritten with the seckill price, and the
			// end text shows the end time next to the original price.
			Product.STATE_IN_ACTIVITY -> {
				productDiscountReadyContainer.visibility = View.GONE
				productDiscountGoing.visibility = View.VISIBLE
				productStatus1.visibility = View.VISIBLE
				productStatus2.visibility = View.GONE
				productStatus1.state = state
				productStatus1.setText(R.string.in_activity)
				productPrice.text = context.getString(R.string.product_detail_price, product.getSecKillPriceString())
				productDiscountGoing.text = context.getString(R.string.product_detail_discount_end, DateTimeUtils.formatMonthDayTime(product.dis_end), product.original_price)
			}
			else -> {
				// Any other state hides both discount views and both badges.
				productDiscountReadyContainer.visibility = View.GONE
				productDiscountGoing.visibility = View.GONE
				productStatus1.visibility = View.GONE
				productStatus2.visibility = View.GONE
			}
		}
	}

	private fun bindServiceTags(product: Product) {
		// Service
		val tags = ArrayList<ServiceTag>()
		// A null ext, group or tag list leaves tags empty, which hides the whole service group.
		product.ext?.service_tag_group?.tags?.map { tags.add(it) }

		productServiceGroup.visibility = if (tags.size > 0) View.VISIBLE else View.GONE
		// Old rows are removed so a repeated setup does not duplicate them.
		productServiceContainer.removeAllViews()
		tags.forEach {
			val root = LayoutInflater.from(context).inflate(R.layout.item_product_service, productServiceContainer, false)
			root.findViewById<TextView>(R.id.productServiceName).text = it.name
			productServiceContainer.addView(root)
		}
	}

	private fun bindSpecGroup(product: Product) {
		// spec
		val visible = when (specs.size) {
			1 -> !specs.first().spec.isNullOrEmpty()
			in 2..Int.MAX_VALUE -> true
			else -> false
		}
		productSpecGroup.visibility = if (visible) View.VISIBLE else View.GONE
		if (visible) {
			bindSpecList()
		}
	}

	private fun bindSpecList() {
		productSpecListContainer.removeAllViews()
		specs.forEach {
			val root = LayoutInflater.from(context).inflate(R.layout.item_product_spec, productSpecListContainer, false)
			root.findViewById<TextView>(R.id.specItemName).text = it.spec
			// For example, with state IN_ACTIVITY a row shows the sku's seckill_price; in any
			// other state it shows price.
			val price = if (state == Product.STATE_IN_ACTIVITY) it.seckill_price else it.price
			root.findViewById<TextView>(R.id.specItemPrice).text = context.getString(R.string.product_detail_price, formatPriceFixed(price))
			productSpecListContainer.addView(root)
		}
	}

	private fun toggleRecommend() {
		// Runs only when the context resolves to a BaseActivity; otherwise the tap changes
		// nothing.
		val activity = context.getActivity()
		if (activity is BaseActivity) {
			// The flag is flipped before the request, so recommended now holds the target state
			// that picks add or remove.
			setRecommend(!recommended)
			if (recommended) {
				addRecommend(activity)
			} else {
				removeRecommend(activity)
			}
		}
	}

	private fun addRecommend(activity: BaseActivity) {
		ApiRepository.recommendProduct(pid)
				.bindUntilDestroy(activity)
				.subscribe({
					sendRecommendBroadcast()
				}, { e ->
					setRecommend(!isRecommend())
					ErrorHandler.handle(context, e, true)
				})
	}

	private fun removeRecommend(activity: BaseActivity) {
		ApiRepository.cancelRecommend(pid)
				.bindUntilDestroy(activity)
				.subscribe({
					sendRecommendBroadcast()
				}, { e ->
					setRecommend(!isRecommend())
					ErrorHandler.handle(context, e, true)
				})
	}

	private fun sendRecommendBroadcast() {
		// The broadcast has only an action and no extras.
		val intent = Intent("com.norvano.czyp.RECOMMEND_PRODUCT")
		context.sendBroadcast(intent)
	}

	// Pages are ImageViews filled from image URL strings; the pager is kept so a tap can read the
	// current page.
	class HeaderImageAdapter(val viewPager: ViewPager) : ListPagerAdapter<String>() {

		override fun createView(container: ViewGroup): View {
			return ImageView(container.context).apply {
				layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
				setOnClickListener {
					// Opens the preview with the full image list, starting at the page currently
					// shown.
					container.context.startActivity(IntentFactory.imagePreviewIntent(items, viewPager.currentItem))
				}
			}
		}

		override fun bindView(view: View, position: Int, item: String) {
			ImageLoader(view.context).load(item).into(view as ImageView)
		}
	}

}
