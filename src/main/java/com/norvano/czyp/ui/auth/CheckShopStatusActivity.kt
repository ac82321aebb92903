/*
 * Resolves a shop status code and routes on it. checkStatus prefers the value passed in the intent
 * and otherwise calls fetchStatus, whose result feeds navigateByStatus. When the request fails,
 * the base class's loading layout shows its error state, and onRetry repeats the request.
 */
package com.norvano.czyp.ui.auth

import android.content.Intent
import android.os.Bundle
import com.norvano.czyp.R
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseLoadingLayoutActivity
import com.norvano.czyp.ui.home.HomeActivity
import com.norvano.czyp.util.GrowingTracker
import com.norvano.czyp.util.bindUntilDestroy

/**
 * Sends the user to the invitation-code screen or to home, based on a shop status code. The code
 * comes from the "status" extra, or from the server when that extra is missing.
 */
class CheckShopStatusActivity : BaseLoadingLayoutActivity() {

    /**
     * Zero marks the extra as absent, so a status of 0 passed in the intent also triggers a server
     * fetch.
     */
    private var defaultCode: Int = 0
    private val inviteStatus = 1
    private val homeStatus = 2

    private val pendingStatus = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_shop_status)

        checkStatus()
    }

    fun checkStatus() {
        val status = intent.getIntExtra("status", defaultCode)
        if (status != defaultCode) {
            navigateByStatus(status)
        } else {
            fetchStatus()
        }
    }

    fun fetchStatus() {
        ApiRepository.loadShopStatus()
                .bindUntilDestroy(this)
                .subscribe({ status ->
                    navigateByStatus(status)
                }, {
                    // On failure the activity stays open and shows the error state instead of
                    // navigating.
                    ErrorHandler.handle(this, it)
                    loadingLayout.showError()
                })
    }

    fun navigateByStatus(status: Int) {
        // Both flags clear the task, so the destination becomes the only screen and Back cannot
        // reach this one.
        val intent = Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        }
        // Only 1 and 2 navigate; any other value, for example 3, starts nothing and leaves this
        // screen showing.
        when (status) {
            inviteStatus -> {
                GrowingTracker.clearShopInfo()
                intent.setClass(this, InvitationCodeActivity::class.java)
                startActivity(intent)
                finish()
            }
            homeStatus -> {
                intent.setClass(this, HomeActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onRetry() {
        fetchStatus()
    }
}
