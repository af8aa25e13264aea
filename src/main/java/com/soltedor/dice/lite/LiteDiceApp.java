package com.soltedor.dice.lite;

import com.soltedor.dice.common.BaseDiceApp;
import com.soltedor.dice.common.Constants;

/**
 * The lite build's launcher: the main screen with ads and the Buy button.
 */
public class LiteDiceApp extends BaseDiceApp
{

    @Override
    protected String getFlurryAPIKey()
    {
        return Constants.FLURRY_API_KEY_LITE;
    }

}
