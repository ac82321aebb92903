/*
 * Entry activity for WeChat pay results, fed through the same App.wxApi that WxPaySender uses. For
 * pay-type responses it shows a success, cancel or failure toast, and on success it also
 * broadcasts to this app's package. It finishes after any response.
 */
package com.norvano.czyp.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.util.Logger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var successCode: Int = BaseResp.ErrCode.ERR_OK
    private val cancelCode: Int = BaseResp.ErrCode.ERR_USER_CANCEL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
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

    /**
     * Incoming requests are ignored; only responses matter here.
     */
    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        Logger.debug("BaseResp")
        // Responses of other types skip the toasts but still reach finish below.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == successCode) {
                Toast.makeText(this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show()
                val intent = Intent("com.norvano.czyp.WEIXIN_PAY")
                intent.setPackage(packageName)
                // The success broadcast carries no extras; receivers learn only that payment
                // succeeded.
                sendBroadcast(intent)
            } else if (resp.errCode == cancelCode) {
                Toast.makeText(this, getString(R.string.pay_cancel), Toast.LENGTH_SHORT).show()
            } else {
                // errCode and errStr are appended with no separator; for example, code -1 with a
                // null errStr appends "-1null".
                Toast.makeText(this, getString(R.string.pay_fail) + resp.errCode + resp.errStr, Toast.LENGTH_SHORT).show()
            }
        }
        finish()
    }
}
