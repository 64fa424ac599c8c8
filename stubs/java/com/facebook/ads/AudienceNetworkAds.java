/*
 * Stand-in for Facebook Audience Network, which no package registry here serves. No ads process
 * runs here, so the app's own process is never taken for one.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
