package com.soltedor.dice.common;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;

/**
 * Base class for activities in this app that allows common stuff like
 * a handler, etc. to be encapsulated.
 */
public class BaseActivity extends Activity
{

    /**
     * Intent extra key that carries the lite flag from the launcher into the activities it starts.
     */
    public static final String IS_LITE = "com.soltedor.dice.common.isLite";

    /**
     * Platform line separator, used to push roller text down inside its multi-line view.
     */
    protected static final String LINE_BREAK = System
            .getProperty("line.separator");
    private Handler handler;
    private boolean isLite;
    private Typeface typeFace;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created here, so getHandler and post only work after onCreate has run.
        handler = new Handler();
    }

    /**
     * @return the handler created for this activity.
     */
    protected Handler getHandler()
    {
        return handler;
    }

    /**
     * Just a wrapper around Handler.post() for convenience.
     */
    protected boolean post(Runnable runnable)
    {
        // Queues the runnable on this activity's handler; the result is whatever Handler.post
        // returns.
        return handler.post(runnable);
    }

    /**
     * @return true if this is the lite version of the app.
     */
    protected boolean isLite()
    {
        return isLite;
    }

    /**
     * Sets whether this is the lite version of the app.
     * 
     * @param isLite pass true if it is, false if it is not.
     */
    protected void setLite(boolean isLite)
    {
        this.isLite = isLite;
    }

    /**
     * Null until a subclass calls setTypeFace.
     */
    protected Typeface getTypeFace()
    {
        return typeFace;
    }

    protected void setTypeFace(Typeface typeFace)
    {
        this.typeFace = typeFace;
    }


}
