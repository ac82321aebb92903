/*
 * Reports connectivity through the system ConnectivityManager, and judges whether a failed request
 * still implies a working network.
 */
package com.norvano.czyp.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.norvano.czyp.App;

import java.net.UnknownHostException;

/**
 * 网络工具类
 */
public class NetworkUtils {

    //判断网络是否可用
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) App.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            try {
                return connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isAvailable();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * If the network is reported up, an UnknownHostException counts as no network and any other
     * error as network present. If the network is down, or no error is given, the plain
     * availability is returned.
     */
    public static boolean isNetworkAvailableForError(Context context, Throwable error) {
        boolean flag = false;
        try {
            flag = isNetworkAvailable();
            if (flag && error != null) {
                if (error instanceof UnknownHostException) {
                    return false;
                } else {
                    return true;
                }
            }
            return flag;
        } catch (Exception ignored) {}
        return flag;
    }
}
