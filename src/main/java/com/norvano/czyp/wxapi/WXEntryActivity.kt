package com.norvano.czyp.wxapi

/**
 * The WeChat SDK delivers auth and share results only to <package>.wxapi.WXEntryActivity; the
 * handling is WXCallbackActivity's.
 */
class WXEntryActivity : WXCallbackActivity()
