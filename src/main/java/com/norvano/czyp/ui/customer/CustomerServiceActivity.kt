/*
 * Screen that hosts a web page in a WebView and mirrors its loading progress on a progress bar.
 * onCreate sets the layout and title before setupWebView, whose view lookups need the inflated
 * layout. The inner ChromeClient shows the bar while a page loads and hides it once progress
 * reaches 100.
 */
package com.norvano.czyp.ui.customer

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar

import com.norvano.czyp.R
import com.norvano.czyp.ui.base.activity.BaseActivity

class CustomerServiceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_customer_service)
        setTitle(R.string.customer_service_title)
        setupWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        findViewById<WebView>(R.id.wvView)!!.loadUrl("https://customer-service.example/client?k=YOUR_APP_KEY&wp=1")
        findViewById<WebView>(R.id.wvView)!!.settings.javaScriptEnabled = true
        //图片自适应
        findViewById<WebView>(R.id.wvView)!!.settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.wvView)!!.webChromeClient = ChromeClient()
    }

    private inner class ChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            //设置网页加载的进度条
            if (newProgress == 100) {
                findViewById<ProgressBar>(R.id.pgView)!!.visibility = View.GONE
            } else {
                // Shows the bar again when a new load starts after an earlier one finished, e.g.
                // progress 10 arriving after a previous 100.
                if (findViewById<ProgressBar>(R.id.pgView)!!.visibility == View.GONE)
                    findViewById<ProgressBar>(R.id.pgView)!!.visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pgView)!!.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }

        /**
         * Page titles are ignored, so the screen keeps the title set in onCreate.
         */
        override fun onReceivedTitle(view: WebView, title: String) {
        }
    }

}
