/*
 * Compound search bar inflated from common_search_view: a text field, a clear icon and a cancel
 * label. Keyboard search actions, cancel clicks and text changes go to the one registered
 * OnQueryTextListener, and text changes also toggle the clear icon. The searchHint attribute sets
 * the field's hint, and the search setter writes text that feeds the same change stream.
 */
package com.norvano.czyp.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norvano.czyp.R
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import io.reactivex.android.schedulers.AndroidSchedulers

class SearchView constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var queryListener: OnQueryTextListener? = null
    private var hint: CharSequence? = null
        get() {
            return findViewById<EditText>(R.id.etSearch)!!.hint
        }
        set(hint) {
            field = hint
            findViewById<EditText>(R.id.etSearch)!!.hint = hint
        }

    init {
        // Inflation must come first, because the hint setter and initListeners look up child views
        // by id.
        LayoutInflater.from(context).inflate(R.layout.common_search_view, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchView, 0, 0)
        hint = typedArray.getString(R.styleable.SearchView_searchHint)
        typedArray.recycle()
        initListeners()
    }

    fun setOnQueryTextListener(onQueryTextListener: OnQueryTextListener) {
        this.queryListener = onQueryTextListener
    }

    var search: String? = null
        set(searchInfo) {
            field = searchInfo
            findViewById<EditText>(R.id.etSearch)!!.setText(searchInfo)
            // Places the cursor after the new text; a null value clears the field and puts the
            // cursor at 0.
            findViewById<EditText>(R.id.etSearch)!!.setSelection(searchInfo?.length ?: 0)
        }

    interface OnQueryTextListener {

        fun onSubmit(query: String)

        fun onCancel()

        fun onTextChanged(query: String) {
        }
    }

    private fun initListeners() {

        // Only the keyboard's search action submits; returning false for other actions leaves them
        // to default handling.
        findViewById<EditText>(R.id.etSearch)!!.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                queryListener?.onSubmit(findViewById<EditText>(R.id.etSearch)!!.text.toString())
                true
            } else {
                false
            }
        }

        // Clearing the text fires a change event, which hides this icon and notifies the listener
        // with an empty query.
        findViewById<ImageView>(R.id.ivClearSearch)!!.setOnClickListener { findViewById<EditText>(R.id.etSearch)!!.text.clear() }

        findViewById<TextView>(R.id.tvCancelSearch)!!.setOnClickListener { queryListener?.onCancel() }

        // Emits once at subscription with the current text and again after every edit, so the
        // clear icon's initial state is set here.
        findViewById<EditText>(R.id.etSearch)!!.afterTextChangeEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .onTerminateDetach()
            .subscribe { event ->
                updateClearButton(event.editable().toString())
                queryListener?.onTextChanged(event.editable().toString())
            }
    }

    private fun updateClearButton(search: String?) {
        if (search.isNullOrBlank()) {
            findViewById<ImageView>(R.id.ivClearSearch)!!.visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ivClearSearch)!!.visibility = View.VISIBLE
        }
    }
}
