/*
 * Runs the main screen as a full build, with a privacy code stored and switched on. The nested
 * subclass of BaseDiceApp reports that it is not lite. The tests check that the Buy button and the
 * banner are absent. They also check that Begin and Settings first ask for the code and open their
 * screens only when it matches, and that a wrong code shows an error instead. enterCode drives the
 * code dialog.
 */
package com.soltedor.dice.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The full build's main screen, which no start ships: tests alone reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class FullBuildTest
{
    public static class FullDiceApp extends BaseDiceApp
    {
        @Override
        protected String getFlurryAPIKey()
        {
            return Constants.FLURRY_API_KEY_FULL;
        }

        /**
         * Returning false is what the tests expect to drop the Buy button and the banner and to
         * send IS_LITE false to Settings.
         */
        @Override
        protected boolean isLiteVersion()
        {
            return false;
        }
    }

    private FullDiceApp app;

    @Before
    public void launchWithPrivacyCode()
    {
        // The preferences are committed before the activity is built, so the screen finds the code
        // switched on when it starts; commit writes them at once.
        UserPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("use_privacy_code", true).putString("privacy_code", "4321").commit();
        app = Robolectric.buildActivity(FullDiceApp.class).setup().get();
        // Runs the work that setup posted to the main looper before any test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullBuildHasNoBuyButtonAndNoBanner()
    {
        assertNull(app.findViewById(R.id.btnBuyFull));
        // The ad container is still in the layout, but the full build leaves it empty.
        assertEquals(0, ((ViewGroup) app.findViewById(R.id.layoutMainAd)).getChildCount());
    }

    @Test
    public void storedCodeOpensBeginAndSettings()
    {
        assertEquals(RollerActivity.class.getName(),
                enterCode(R.id.btnBegin, "4321").getComponent().getClassName());
        Intent settings = enterCode(R.id.btnSettings, "4321");
        assertEquals(UserPreferences.class.getName(), settings.getComponent().getClassName());
        // The default of true means a missing extra fails; only an explicit false passes.
        assertEquals(false, settings.getBooleanExtra(BaseActivity.IS_LITE, true));
    }

    @Test
    public void wrongCodeShowsErrorAndOpensNothing()
    {
        // 1234 differs from the stored 4321, so nothing opens and enterCode returns null.
        assertNull(enterCode(R.id.btnBegin, "1234"));
        ShadowAlertDialog error = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.error_T), error.getTitle().toString());
        assertEquals(app.getString(R.string.invalidPrivacyCode_S), error.getMessage().toString());
    }

    /**
     * Clicks the button, types the code into the masked digits field it asks for and presses OK;
     * returns the screen that opened, if any.
     */
    private Intent enterCode(int buttonId, String code)
    {
        app.findViewById(buttonId).performClick();
        // The click alone must start nothing, because the screen waits for the code.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText editor = (EditText) shadowOf(ask).getView();
        assertTrue(editor.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(editor.getKeyListener() instanceof DigitsKeyListener);
        editor.setText(code);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work posted by the OK handler run before the started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the shadow's queue, so the second call in
        // storedCodeOpensBeginAndSettings sees only the Settings intent.
        return shadowOf(app).getNextStartedActivity();
    }
}
