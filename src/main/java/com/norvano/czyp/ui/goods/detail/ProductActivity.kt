/*
 * Shows a product's detail page: it fetches the product with its detail rows, fills a header and a
 * list, then fetches service rows and appends them. Service tags from the product are kept for the
 * dialog opened from the header. For products in the soon state, a one-second ticker runs the
 * header countdown and reloads the product when it reaches zero. A failed load shows the error
 * layout until retry runs the load again.
 */
package com.norvano.czyp.ui.goods.detail

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup

import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.util.preference.readPreference
import com.norvano.czyp.util.bindUntilDestroy
import com.norvano.czyp.entity.Product
import com.norvano.czyp.entity.ProductDetail
import com.norvano.czyp.entity.ServiceTag
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseLoadingLayoutActivity
import com.norvano.czyp.ui.customer.CustomerServiceActivity
import com.norvano.czyp.ui.goods.widget.ProductDetailHeader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_product.*

import java.util.concurrent.TimeUnit

/**
 * 商品详情界面
 */
class ProductActivity : BaseLoadingLayoutActivity() {
	
	/**
	 * Read once, on first use; a missing extra yields 0, which onCreate treats as no product.
	 */
	val productId: Int by lazy { intent?.getIntExtra("id", 0)!! }
	lateinit var adapter: ProductDetailAdapter
	lateinit var headerView: ProductDetailHeader

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_product)
		// Without a valid id there is nothing to load, so the screen closes before any views are
		// set up.
		if(productId == 0) {
			finish()
			return
		}
		initViews()
	}
	
	private fun initViews() {
		setTitle(R.string.goods_detail)
		loadingLayout.showLoading()

		setupList()

		// With this flag set, the share button is hidden but keeps its space in the layout.
		val fakeLogin: Boolean = App.preferences.readPreference(PrefKeys.fakeLoginPref)
		if (fakeLogin) {
			promotion.visibility = View.INVISIBLE
		}

		loadProduct()
	}
	
	private fun setupList() {

		list.layoutManager = LinearLayoutManager(this)
		adapter = ProductDetailAdapter()
		list.setAdapter(adapter)
		
		headerView = ProductDetailHeader(this)
		headerView.layoutParams = ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		)
		list.addHeaderView(headerView)
		headerView.onServiceClickListener = {
			val dialog = ProductServiceDialogFragment()
			val args = Bundle()
			args.putParcelableArrayList("service", serviceTags)
			dialog.arguments = args
			dialog.show(supportFragmentManager, "service_dialog")
		}
		contactUs.setOnClickListener {
			startActivity(Intent(this, CustomerServiceActivity::class.java))
		}

		promotion.setOnClickListener {
			// Does nothing until the first successful load has set product.
			product?.let{ this.showShareDialog(it) }
		}
	}
	
	/**
	 * Refilled on each successful load and read when the service dialog is opened.
	 */
	val serviceTags: ArrayList<ServiceTag> = ArrayList()
	var product: Product? = null
	
	private fun loadProduct() {
		ApiRepository.loadProductWithDetails(productId)
				.bindUntilDestroy(this)
				.subscribe({ (product, details) ->

					this@ProductActivity.product = product

					headerView.setup(product)
					updateCountdown(product)
					// The delivery region row goes in at index 0, so it shows above every other
					// detail row.
					if (product.ext.delivery_region_id > 0) {
						val deliveryRegion = ProductDetail.parse(product.ext.delivery_region)
						(details as ArrayList<ProductDetail>).add(0, deliveryRegion)
					}
					adapter.setItems(details)

					loadingLayout.showContent()

					// Cleared first so that reloads and retries don't duplicate tags.
					serviceTags.clear()
					product.ext?.service_tag_group?.tags?.forEach {
						serviceTags.add(it)
					}
					// 加载服务
					ApiRepository.loadServiceDetails(product.ext.service_name)
							.bindUntilDestroy(this@ProductActivity)
							.subscribe({ services ->
								adapter.addItems(services)
							}, { throwable ->
								ErrorHandler.handle(this@ProductActivity, throwable)
							})
					
				}, { throwable ->
					ErrorHandler.handle(this, throwable)
					// onRetry leaves this state by showing loading again and rerunning
					// loadProduct.
					loadingLayout.showError()
				})
	}
	
	private var countdownDisposable: Disposable? = null

	/**
	 * Ticks arrive as elapsed seconds turned into milliseconds. With startCountdown 3000, the
	 * header shows 3000, 2000 and 1000; the fourth tick gives 0, which hides the countdown and
	 * reloads the product.
	 */
	private fun updateCountdown(product: Product) {
		if (!product.isStateSoon) {
			headerView.setCountdownVisible(false)
		} else {
			
			headerView.setCountdownVisible(true)
			val startCountdown = product.startCountdown
			
			// Drops any ticker left from an earlier load, so only one ticker drives the header.
			cancelCountdown()
			
			countdownDisposable =
					io.reactivex.Observable.interval(0, 1, TimeUnit.SECONDS)
							.map(ToMillisFunction)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe({ aLong: Long ->
								val countdown = startCountdown - aLong
								if (countdown >= 1) {
									headerView.setCountdown(countdown)
								} else {
									headerView.setCountdownVisible(false)
									// 倒计时结束，重新加载商品信息
									loadProduct()
									cancelCountdown()
								}
							}, IgnoreErrorConsumer)
		}
	}
	
	/**
	 * Disposes the ticker if it is still live and clears the field, so calling this again is
	 * harmless.
	 */
	private fun cancelCountdown() {
		if (countdownDisposable != null) {
			if (countdownDisposable == null || !countdownDisposable!!.isDisposed)
				countdownDisposable?.dispose()
			countdownDisposable = null
		}
	}
	
	override fun onDestroy() {
		super.onDestroy()
		// The ticker is not bound to the activity lifecycle, so it is stopped here.
		cancelCountdown()
	}
	
	override fun onRetry() {
		loadingLayout.showLoading()
		loadProduct()
	}
}
