/*
 * Holds the per-edition Flurry API keys and two Flurry ad unit names as string constants in a
 * final class.
 */
package com.soltedor.dice.common;

/**
 * Encapsulates constants used throughout the app.
 */
public final class Constants
{

    public static final String FLURRY_API_KEY_LITE = "YOUR_FLURRY_API_KEY_LITE";
    public static final String FLURRY_API_KEY_FULL = "YOUR_FLURRY_API_KEY_FULL";
    
    public static final String FLURRY_AD_UNIT_TOP = "PDLBannerTop";
    public static final String FLURRY_AD_UNIT_BOTTOM = "PDLBannerBottom";

}
