package com.norvano.czyp.ui.version

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.KeyEvent

import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.ui.base.activity.BaseActivity

class ApkUpdateActivity: BaseActivity() {

    lateinit var dialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUpdateDialog()
        // Must follow showUpdateDialog, which assigns the lateinit dialog; swapping them throws on
        // first access.
        finishOnBack()
    }

    private fun showUpdateDialog() {

        // Any of these extras may be null if the sender left it out; name is substituted into the
        // upgrade title string.
        val url = intent.getStringExtra("url")
        val name = intent.getStringExtra("name")
        val desc = intent.getStringExtra("desc")


        val builder = AlertDialog.Builder(this)
        dialog = builder.setTitle(App.appContext.getString(R.string.upgrade, name))
                .setMessage(desc)
                .setPositiveButton(R.string.immediately_update, { di, v ->
                    if (!url.isNullOrBlank()) {
                        // A blank or missing url skips the viewer, so the button then just closes
                        // the screen.
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        this@ApkUpdateActivity.startActivity(intent)
                    }
                    this@ApkUpdateActivity.finish()
                })
                .setNegativeButton(R.string.later_update, {_, _ -> this@ApkUpdateActivity.finish() })
                .show()
        // Outside touches cannot close the dialog, so it ends only through the buttons or the back
        // handler below.
        dialog.setCanceledOnTouchOutside(false)
    }

    private fun finishOnBack() {
        // Back is consumed (returns true) and closes both dialog and activity together, so the
        // activity is not left open without its dialog; other keys return false and pass through.
        dialog.setOnKeyListener({ di, keycode, e ->
            if (keycode == KeyEvent.KEYCODE_BACK) {
                di.dismiss()
                this@ApkUpdateActivity.finish()
                true
            } else {
                false
            }
        })
    }
}
