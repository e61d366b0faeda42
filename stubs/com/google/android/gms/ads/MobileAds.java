// Stand-in for the ad SDK's MobileAds: it starts nothing and makes no network call.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
