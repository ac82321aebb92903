package com.norvano.czyp

import android.content.Context

object ContextAttacher {
    /**
     * Called from App.attachBaseContext, before App.onCreate sets App.appContext.
     */
    fun attachContext(context: Context) {
        // 暂无需要 Context 的初始化
    }
}
