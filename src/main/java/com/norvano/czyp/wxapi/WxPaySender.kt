/*
 * Copies the signed payment fields from a Pay into a PayReq and sends it through App.wxApi; the
 * outcome arrives later in WXPayEntryActivity.onResp.
 */
package com.norvano.czyp.wxapi

import com.norvano.czyp.App
import com.norvano.czyp.entity.Pay
import com.tencent.mm.opensdk.modelpay.PayReq

class WxPaySender {

    fun sendPay(pay: Pay) {
        val req = PayReq()
        req.appId = pay.appid
        req.partnerId = pay.partnerid
        req.prepayId = pay.prepayid
        req.packageValue = pay.`package`
        req.nonceStr = pay.noncestr
        req.timeStamp = pay.timestamp
        req.sign = pay.sign

        App.wxApi.sendReq(req)
    }

}
