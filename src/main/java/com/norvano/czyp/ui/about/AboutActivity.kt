/*
 * Shows the app version and offers a logout that, once confirmed, drops the session and restarts
 * the task at the sign-in screen. initViews fills the version label and wires the logout row to a
 * confirmation dialog. All logout work happens in the dialog's positive button, and cancelling
 * leaves everything as it was.
 */
package com.norvano.czyp.ui.about

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.Toast
import com.norvano.czyp.R
import com.norvano.czyp.net.http.client.HttpClientManager
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.auth.SignInActivity
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.util.AppInfo
import com.norvano.czyp.util.GrowingTracker
import com.norvano.czyp.util.preference.putPreference
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        initViews()
    }

    private fun initViews() {
        tvVersionName.text = getString(R.string.version_name, AppInfo.getVersionName(this))

        llLogout.setOnClickListener {
            showLogoutDialog()
        }
    }


    private fun showLogoutDialog() {
        AlertDialog.Builder(this)
                .setTitle(R.string.logout)
                .setMessage(getString(R.string.logout_tip))
                .setPositiveButton(R.string.common_ok, { dialog, _ ->
                    HttpClientManager.getInstance().client.dispatcher().cancelAll()
                    // Pending calls are cancelled just above so they are not left running on the
                    // old session once its cookies are removed here. The login flag and tracked
                    // shop info are cleared next.
                    HttpClientManager.getInstance().cookieStore.removeAll()
                    preferences.putPreference(PrefKeys.isLoginPref, false)
                    GrowingTracker.clearShopInfo()

                    // NEW_TASK with CLEAR_TASK empties the back stack, so Back from sign-in cannot
                    // return to screens of the logged-out session.
                    startActivity(Intent(this, SignInActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })

                    Toast.makeText(this, getString(R.string.logout_success), Toast.LENGTH_SHORT).show()
                    finish()
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show()
    }
}
