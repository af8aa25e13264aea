// Stand-in for AdMob's MobileAds (not served by any registry here): initialisation does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{

    public static void initialize(Context context, String applicationCode)
    {
    }

}
