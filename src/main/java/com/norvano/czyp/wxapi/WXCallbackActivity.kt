/*
 * Entry activity for WeChat SDK callbacks. handleIntent dispatches into onReq or onResp. Auth and
 * share responses are turned into broadcasts limited to this app's package, and the activity
 * finishes after every response.
 */
package com.norvano.czyp.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.norvano.czyp.App
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

open class WXCallbackActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Exceptions from the SDK are printed instead of crashing the activity; the
            // onNewIntent path below has no such guard.
            App.wxApi.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        App.wxApi.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
        Log.w("ddd", "BaseReq")
        // Only auth requests close the activity here; other request types leave it open.
        if (baseReq is SendAuth.Req) {
            finish()
        }
    }

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            val bundle = Bundle()
            val intent = Intent("com.norvano.czyp.WEIXIN_AUTH")
            // Limits delivery to receivers inside this app.
            intent.setPackage(packageName)
            // The code extra is added only when present, so receivers must handle its absence;
            // error_code and state are always included.
            if (resp.code != null) {
                bundle.putString("code", resp.code)
            }
            bundle.putInt("error_code", resp.errCode)
            bundle.putString("state", resp.state)
            intent.putExtras(bundle)
            sendBroadcast(intent)
        } else if (resp is SendMessageToWX.Resp) {

            val intent = Intent("com.norvano.czyp.SHARE")
            intent.setPackage(packageName)
            val bundle = Bundle()
            // The share response is serialized with the SDK's own bundle format, so receivers can
            // rebuild it from the extras.
            resp.toBundle(bundle)
            intent.putExtras(bundle)
            sendBroadcast(intent)

        }

        // Runs for every response, including types matched by neither branch.
        finish()
    }
}
