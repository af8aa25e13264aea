// Stand-in for AdMob's AdSize (not served by any registry here): names the banner size only.
package com.google.android.gms.ads;

public class AdSize
{

    public static final AdSize BANNER = new AdSize();

}
