/*
 * Shows a bottom sheet with cancel, camera and gallery buttons. It reports the chosen Method to
 * callback and then dismisses itself. It starts no camera or gallery on its own, so the caller
 * acts on the choice.
 */
package com.norvano.czyp.ui.common

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.view.View
import com.norvano.czyp.R

class PickImageDialogFragment : BottomSheetDialogFragment() {
    enum class Method {
        CAMERA,
        GALLERY
    }

    /**
     * The callback is a plain field, so a recreated fragment has it null, and the buttons then
     * only dismiss.
     */
    var callback: ((Method) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(context!!)
        dialog.setContentView(R.layout.dialog_pick_image)

        // Each lookup is null-safe, so a button missing from the layout is simply skipped.
        dialog.findViewById<View>(R.id.cancel)?.apply {
            setOnClickListener { this@PickImageDialogFragment.dismiss() }
        }
        dialog.findViewById<View>(R.id.camera)?.apply {
            setOnClickListener {
                callback?.invoke(Method.CAMERA)
                this@PickImageDialogFragment.dismiss()
            }
        }
        dialog.findViewById<View>(R.id.gallery)?.apply {
            setOnClickListener {
                callback?.invoke(Method.GALLERY)
                this@PickImageDialogFragment.dismiss()
            }
        }
        return dialog
    }
}
