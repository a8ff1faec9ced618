/*
 * Reads the active network's ConnectivityManager type constant from the system connectivity
 * service; for example, TYPE_MOBILE is 0 and TYPE_WIFI is 1.
 */
package com.mintegral.msdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class DeviceUtil {
    /** -1 when there is no active network. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
