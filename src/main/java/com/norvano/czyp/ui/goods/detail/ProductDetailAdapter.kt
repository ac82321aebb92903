/*
 * Adapts product detail rows to a list and picks each row's layout from the item's type. Text rows
 * show their text in a TextView, and image rows load a URL into an ImageView. Image rows are
 * resized as they bind, so the image spans the list width to the right of the row's left edge and
 * keeps the detail's aspect ratio.
 */
package com.norvano.czyp.ui.goods.detail

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.entity.ProductDetail
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder

class ProductDetailAdapter : BaseRecyclerAdapter<ProductDetail>() {
	
	override fun getItemViewType(position: Int): Int {
		return getItem(position).type
	}
	
	override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		// Any type other than text or image throws, so every detail row must carry one of the two.
		return when (viewType) {
			ProductDetail.TYPE_TEXT -> ProductDetailViewHolder(R.layout.item_product_detail_text, group)
			ProductDetail.TYPE_IMAGE -> ProductDetailViewHolder(R.layout.item_product_detail_image, group)
			else -> throw IllegalArgumentException("wrong type")
		}
	}

	class ProductDetailViewHolder constructor(layoutId: Int, private val parent: ViewGroup?) : BaseViewHolder(layoutId, parent) {
		override fun initViews() = Unit
		
		override fun onRecycled() = Unit
		
		override fun bind(item: Any?, position: Int) {
			bindDetail(item as ProductDetail?, position)
		}
		
		@SuppressLint("NewApi")
		protected fun bindDetail(detail: ProductDetail?, position: Int) {
			if (detail != null && detail.type == ProductDetail.TYPE_TEXT) {
				(itemView as TextView).text = detail.text
			} else if (detail != null && detail.type == ProductDetail.TYPE_IMAGE) {
				// The group handed to onCreateViewHolder is the list itself, so this cast holds.
				val recyclerView = parent as RecyclerView
				val layoutParams = itemView.layoutParams
				
				// 位置
				val location = IntArray(2)
				itemView.getLocationOnScreen(location)
				
				// 设置宽高
				val targetWidth = recyclerView.width - location[0]
				// Height follows the source ratio: a 750 by 1500 image in a 1080-pixel-wide slot
				// becomes 1080 by 2160.
				val targetHeight = (targetWidth * (detail.height.toFloat() / detail.width)).toInt()
				
				layoutParams.width = targetWidth
				layoutParams.height = targetHeight
				
				itemView.layoutParams = layoutParams
				
				ImageLoader(itemView.context)
						.load(detail.url)
						.into(itemView as ImageView)
			}
		}
	}
}
