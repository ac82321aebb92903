package com.norvano.czyp.wxapi

import com.norvano.czyp.App
import com.norvano.czyp.entity.Pay
import com.tencent.mm.opensdk.modelpay.PayReq

class WxPaySender {

    companion object

    /**
     * sign covers these fields, so each is passed through unchanged.
     */
    fun sendPay(temp: Pay) {
        val req = PayReq()
        req.appId = temp.appid
        req.partnerId = temp.partnerid
        req.prepayId = temp.prepayid
        req.packageValue = temp.`package`
        req.nonceStr = temp.noncestr
        req.timeStamp = temp.timestamp
        req.sign = temp.sign

        App.wxApi.sendReq(req)
    }

}
