// Stand-in for AdMob's AdRequest (not served by any registry here): its builder takes keywords
// and asks for no ad.
package com.google.android.gms.ads;

public class AdRequest
{

    public static class Builder
    {

        public Builder addKeyword(String keyword)
        {
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest();
        }
    }

}
