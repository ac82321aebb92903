/*
 * Turns any throwable into a user-facing message, then logs it and reports it to Umeng analytics.
 * handle passes HttpException to handleHttpError and maps everything else itself. Both paths end
 * in showToast, where an optional interceptor may take the message before any toast is shown.
 * Logging and reporting run after the message step for every throwable.
 */
package com.norvano.czyp.error

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.ui.auth.SignInActivity
import com.norvano.czyp.util.NetworkUtils
import com.umeng.analytics.MobclickAgent
import retrofit2.HttpException

object ErrorHandler {

    fun handle(context: Context, throwable: Throwable, withToast: Boolean = false,
               interceptor: ((String?) -> Boolean)? = null) {
        when (throwable) {
            is HttpException -> handleHttpError(context, throwable, withToast, interceptor)
            else -> {
                // Only MyException carries user-facing text; one without it, and any other non-HTTP
                // error, shows the generic message.
                val message = when (throwable) {
                    is MyException -> throwable.message ?: context.getString(R.string.common_error)
                    else ->{
                        context.getString(R.string.common_error)
                    }
                }

                showToast(message, withToast, interceptor)
            }
        }

        Log.e("Error Handler", "error", throwable)

        MobclickAgent.reportError(context, throwable)
    }

    private fun handleHttpError(context: Context, throwable: Throwable, withToast: Boolean,
                                interceptor: ((String?) -> Boolean)?) {
        // An HttpException with code 200 produces no message and no toast, though handle still
        // logs and reports it.
        if (throwable is HttpException && throwable.code() != 200) {
            val message = when {
                // The network check runs first, so an offline device gets the no-network text
                // whatever the status code.
                !NetworkUtils.isNetworkAvailableForError(context, throwable) -> {
                    context.getString(R.string.error_no_network)
                }
                else -> when (throwable.code()) {
                    400 -> {
                        // For 400 the raw error body text becomes the message; reading it consumes
                        // the body, and a missing body gives null.
                        val errorBody = throwable.response()?.errorBody()
                        errorBody?.string()
                    }
                    401 -> {
                        // A 401 shows the unauthorized toast even when withToast is false, opens
                        // sign-in, and passes null on, so showToast adds nothing.
                        Toast.makeText(App.appContext,
                                context.getString(R.string.error_unauthorized),
                                Toast.LENGTH_SHORT).show()

                        val intent = Intent(context, SignInActivity::class.java)
                        context.startActivity(intent)

                        null
                    }
                    else -> {
                        context.getString(R.string.common_error)
                    }
                }
            }

            showToast(message, withToast, interceptor)
        }
    }

    // The interceptor may consume the message; otherwise it is shown as a toast
    private fun showToast(message: String?, withToast: Boolean, interceptor: ((String?) -> Boolean)?) {
        // The interceptor runs before withToast is checked, so it sees every message, null
        // included.
        if (interceptor?.invoke(message) != true
                && withToast) {
            if (!message.isNullOrBlank()) {
                Toast.makeText(App.appContext, message!!, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
