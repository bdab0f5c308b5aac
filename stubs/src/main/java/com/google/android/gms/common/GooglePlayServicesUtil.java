// Stand-in for Google Play services' GooglePlayServicesUtil: the basement library served here
// lacks it, and there is no Google Play services app to repair on these machines.
package com.google.android.gms.common;

import android.content.Context;
import android.util.Log;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {}

    /** Would show a notification asking the user to fix Google Play services; here it only logs. */
    public static void showErrorNotification(int errorCode, Context context) {
        Log.w("GooglePlayServicesUtil", "Google Play services error " + errorCode + " (no notification in this stand-in)");
    }
}
