/*
 * Starts the lite build's launcher through Robolectric's full lifecycle before each test, then
 * checks the main screen's jobs. At launch the app's font must be on every label and button, with
 * a banner and an analytics session running. The About dialog must show its text and icon. Begin
 * and Settings must open their screens marked lite, Buy must view the store page, and Exit must
 * finish the activity.
 */
package com.soltedor.dice.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.soltedor.dice.lite.LiteDiceApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen's jobs, started as the host starts the lite build.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
    private LiteDiceApp app;

    @Before
    public void launch()
    {
        app = Robolectric.buildActivity(LiteDiceApp.class).setup().get();
        // Runs work that setup posted, so the banner and font are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsTextsAndButtonsInAppFontWithBannerAndFlurrySession()
    {
        assertNotNull(app.getTypeFace());
        // Without this check, the loop below would also pass if the app held the default typeface
        // and no view had been given a font.
        assertNotSame(Typeface.DEFAULT, app.getTypeFace());
        for (int id : new int[] { R.id.lblWelcome, R.id.lblAppName, R.id.btnBegin,
                R.id.btnSettings, R.id.btnAbout, R.id.btnBuyFull, R.id.btnExit })
        {
            // assertSame needs the very instance the app holds, not just an equal font.
            assertSame(app.getTypeFace(), ((TextView) app.findViewById(id)).getTypeface());
        }
        assertEquals(app.getString(R.string.app_name),
                ((TextView) app.findViewById(R.id.lblAppName)).getText().toString());
        // In the lite build the ad container's first child must be the banner view.
        assertTrue(((ViewGroup) app.findViewById(R.id.layoutMainAd)).getChildAt(0) instanceof AdView);
        assertTrue(FlurryAgent.isSessionActive());
    }

    @Test
    public void aboutShowsVersionTextsAndIcon()
    {
        app.findViewById(R.id.btnAbout).performClick();
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.app_name), about.getTitle().toString());
        // The About dialog's view is a ScrollView whose first child is the one TextView holding
        // all the text.
        String text = ((TextView) ((ScrollView) about.getView()).getChildAt(0)).getText().toString();
        // The text is a version line followed by five string resources, each part separated from
        // the next by a blank line.
        assertEquals("Version 1.0\n\n" + app.getString(R.string.appCopyright) + "\n\n"
                + app.getString(R.string.aboutApp) + "\n\n" + app.getString(R.string.appSupport)
                + "\n\n" + app.getString(R.string.appRevisions) + "\n\n"
                + app.getString(R.string.appNotices), text);
        assertEquals(R.drawable.dice_icon, about.getIconId());
    }

    @Test
    public void beginAndSettingsOpenTheirScreensAsLite()
    {
        assertOpens(R.id.btnBegin, RollerActivity.class);
        assertOpens(R.id.btnSettings, UserPreferences.class);
    }

    /**
     * Clicks the button and checks the class of the next started screen and its IS_LITE extra. The
     * default of false means the extra must be set to true.
     */
    private void assertOpens(int buttonId, Class<?> screen)
    {
        app.findViewById(buttonId).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(BaseActivity.IS_LITE, false));
    }

    @Test
    public void buyFullVersionViewsStorePage()
    {
        app.findViewById(R.id.btnBuyFull).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent views the store's details page for the package com.soltedor.dice rather than
        // starting a screen inside the app.
        assertEquals("https://play.google.com/store/apps/details?id=com.soltedor.dice",
                intent.getDataString());
    }

    @Test
    public void exitFinishes()
    {
        app.findViewById(R.id.btnExit).performClick();
        // isFinishing turning true shows that Exit called finish on the activity.
        assertTrue(app.isFinishing());
    }
}
