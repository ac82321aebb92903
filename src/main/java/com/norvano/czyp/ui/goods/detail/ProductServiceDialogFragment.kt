/*
 * Bottom sheet that lists a product's service tags, each shown as a name row and a text row. The
 * tags come from the "service" parcelable list in the fragment arguments, which the caller must
 * set before show. onCreateDialog builds the list and hands the tags to the adapter.
 */
package com.norvano.czyp.ui.goods.detail

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvano.czyp.R
import com.norvano.czyp.entity.ServiceTag
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder

class ProductServiceDialogFragment : BottomSheetDialogFragment() {

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = BottomSheetDialog(context!!)
		dialog.setContentView(R.layout.dialog_product_service)
		// The dialog layout must contain a RecyclerView with the platform list id, or this cast
		// fails.
		val list = dialog.findViewById<View>(android.R.id.list) as RecyclerView
		list.layoutManager = LinearLayoutManager(context)
		val adapter = ServiceAdapter()
		list.setAdapter(adapter)
		adapter.setItems(services)
		return dialog
	}

	/**
	 * Read from the arguments only once; null when no arguments or key were set.
	 */
	private val services: List<ServiceTag>? by lazy {
		this.arguments?.getParcelableArrayList<ServiceTag>("service")
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
	
	class ServiceViewHolder(group: ViewGroup): BaseViewHolder(R.layout.item_dialog_product_service, group) {
		override fun initViews() = Unit
		
		override fun onRecycled() = Unit
		
		override fun bind(item: Any?, position: Int) {
			bindService(item as ServiceTag?, position)
		}

		protected fun bindService(tag: ServiceTag?, position: Int) {
			// A null tag leaves both text views empty.
			itemView.findViewById<TextView>(R.id.serviceName)!!.text = tag?.name
			itemView.findViewById<TextView>(R.id.serviceText)!!.text = tag?.txt
		}
	}
	
	class ServiceAdapter : BaseRecyclerAdapter<ServiceTag>() {
		override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
			return ServiceViewHolder(group)
		}
	}
	
}
