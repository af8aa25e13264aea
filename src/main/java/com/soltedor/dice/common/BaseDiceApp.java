/*
 * Acts as the app's start menu: onCreate starts a Flurry analytics session builder, records the
 * lite flag, loads the default typeface, inflates the main layout and wires its buttons to one
 * shared click listener. In the lite edition, AdMob is initialised and a banner is posted into the
 * ad layout, while the full edition removes the upgrade button instead. The Begin and Settings
 * buttons go through checkAccessActivity, which asks for the privacy code when that preference is
 * on before launching the roller or settings screen with the lite flag as an extra. Subclasses
 * must supply the Flurry key and may override isLiteVersion.
 */
package com.soltedor.dice.common;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltedor.dice.common.ui.AdmobAdSupport;
import com.soltedor.dice.common.ui.FlurryAdSupport;
import com.soltedor.dice.common.ui.UIUtil;
import com.soltedor.dice.common.ui.WidgetFactory;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.gms.ads.MobileAds;

public abstract class BaseDiceApp extends BaseActivity
{

    /**
     * Passed with every banner request, here and by RollerActivity, which reads this array
     * directly.
     */
    public static final String[] KEYWORDS = { "romantic", "romance", "kiss",
            "love", "tender", "fragrant" };
    private FlurryAdSupport flurryAdSupport;

    /**
     * Shared by every button on the menu, and dispatches on the clicked view's id; an id matching
     * none of the branches is ignored.
     */
    private View.OnClickListener btnListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            final int id = v.getId();

            if (id == R.id.btnBegin)
            {
                checkAccessActivity(RollerActivity.class);
            }
            else if (id == R.id.btnSettings)
            {
                checkAccessActivity(UserPreferences.class);
            }
            else if (id == R.id.btnAbout)
            {
                AlertDialog about = new AlertDialog.Builder(
                        BaseDiceApp.this).create();
                about.setTitle(getString(R.string.app_name));
                // getPackageInfo returns null when the lookup fails, so this line depends on the
                // app's own package being found.
                PackageInfo pinfo = getPackageInfo();
                final String version = pinfo.versionName;

                String sVersion = String.format(
                        getString(R.string.appVersion_v), version);
                // Sections are joined with blank lines so each string resource shows as its own
                // paragraph in the dialog.
                String message = sVersion + "\n\n"
                        + getString(R.string.appCopyright) + "\n\n"
                        + getString(R.string.aboutApp) + "\n\n"
                        + getString(R.string.appSupport) + "\n\n"
                        + getString(R.string.appRevisions) + "\n\n"
                        + getString(R.string.appNotices);

                TextView tv = new TextView(BaseDiceApp.this);
                // Linkify.ALL turns any URLs, e-mail addresses, phone numbers and map addresses in
                // the text into links, and LinkMovementMethod lets taps on them be handled.
                tv.setAutoLinkMask(Linkify.ALL);
                tv.setPadding(8, 8, 8, 8);
                tv.setText(message);
                tv.setMovementMethod(LinkMovementMethod.getInstance());

                // The text sits in a ScrollView so the long message can scroll instead of being
                // cut off by the dialog.
                ScrollView sv = new ScrollView(BaseDiceApp.this);
                sv.addView(tv);

                about.setView(sv);
                about.setIcon(R.drawable.dice_icon);
                about.show();
            }
            else if (id == R.id.btnBuyFull)
            {
                // ACTION_VIEW on a web URI opens the full edition's store page in whichever app
                // handles it.
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri
                        .parse("https://play.google.com/store/apps/details?id=com.soltedor.dice"));
                startActivity(intent);
            }
            else if (id == R.id.btnExit)
            {
                finish();
            }
            
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The analytics agent is built first, with uncaught-exception capture, so any later
        // failure in onCreate is reported.
        new FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(true)
                .withListener(new DiceAgentListener())
                .build(this, getFlurryAPIKey());

        // The lite flag is stored before any UI work, so later getters in this activity see the
        // right edition.
        setLite(isLiteVersion());

        // load our font from assets to override the appearance from the theme
        setTypeFace(UIUtil.getDefaultTypeface(this,
                getString(R.string.AppDefaultFont)));

        // The layout must be set before initUIComponents, which looks up its views by id.
        setContentView(R.layout.main);
        initUIComponents();
        setEnabled(true);

        // add the ads if needed
        if (isLiteVersion())
        {
            // Ads are only initialised in the lite edition; the app id string is passed exactly as
            // it stands.
            MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            final ViewGroup adLayout = getAdLayout();
            // Posting defers adding the banner until after onCreate returns, once the content view
            // is in place.
            getHandler().post(new Runnable()
            {
                public void run()
                {
                    AdmobAdSupport.addAdBanner(BaseDiceApp.this, adLayout, KEYWORDS); 

                }
            });
        }
    }

    @Override
    public void onStart()
    {
        // The session is opened before the superclass call and closed before it in onStop, so each
        // visible period of this activity is one analytics session.
        FlurryAgent.onStartSession(this);
        super.onStart();
    }

    @Override
    public void onStop()
    {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    protected ViewGroup getAdLayout()
    {
        // Kept protected so a subclass with a different layout can point ads at another container.
        return (ViewGroup) findViewById(R.id.layoutMainAd);
    }


    /**
     * Enables/disables the essential buttons in the activity.
     */
    protected void setEnabled(boolean enabled)
    {
        // Only Begin and Settings are toggled; About, Buy Full and Exit stay usable.
        Button btnBegin = (Button) findViewById(R.id.btnBegin);
        btnBegin.setEnabled(enabled);
        Button btnSettings = (Button) findViewById(R.id.btnSettings);
        btnSettings.setEnabled(enabled);
    }

    private void initUIComponents()
    {
        TextView greeting = (TextView) findViewById(R.id.lblWelcome);
        greeting.setTypeface(getTypeFace());
        TextView appName = (TextView) findViewById(R.id.lblAppName);
        appName.setTypeface(getTypeFace());

        initButton(R.id.btnBegin);

        initButton(R.id.btnSettings);

        initButton(R.id.btnAbout);

        // handle the upgrade button
        if (isLiteVersion())
        {
            // In the lite edition the upgrade button gets the same listener and font as the
            // others.
            initButton(R.id.btnBuyFull);
        }
        else
        {
            // The full edition removes the button from layoutMain, so it must be a direct child of
            // that LinearLayout.
            Button btnBuyFull = (Button) findViewById(R.id.btnBuyFull);
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutMain);
            layout.removeView(btnBuyFull);
        }

        initButton(R.id.btnExit);
    }

    private void initButton(int buttonId)
    {
        Button button = (Button) findViewById(buttonId);
        button.setOnClickListener(btnListener);
        button.setTypeface(getTypeFace());
    }

    private void checkAccessActivity(final Class<?> clazz)
    {
        // When the privacy code is on, the target screen opens only after a matching code is
        // entered; otherwise it opens straight away.
        if (UserPreferences.getUsePrivacyCode(this))
        {
            // The editor is digit-only and masked like a password field.
            final EditText editor = new EditText(this);
            WidgetFactory.asDigitEditor(editor);
            editor.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());

            Runnable onOK = new Runnable()
            {
                public void run()
                {
                    // The stored code must equal the typed text exactly, with no trimming; on a
                    // mismatch a warning is shown and the dialog is not reopened.
                    if (UserPreferences.getPrivacyCode(BaseDiceApp.this)
                            .equals(editor.getText().toString()))
                    {
                        startActivity(clazz);
                    }
                    else
                    {
                        WidgetFactory.createMessageDialog(
                                getString(R.string.error_T),
                                getString(R.string.invalidPrivacyCode_S),
                                BaseDiceApp.this, WidgetFactory.WARNING_STYLE,
                                WidgetFactory.OK_OPTIONS, null, null).show();
                    }
                }
            };

            // The cancel action is null, so dismissing the dialog does nothing.
            WidgetFactory.createTextInputDialog(
                    getString(R.string.privacyCode_T), editor, this, onOK, null)
                    .show();
        }
        else
        {
            startActivity(clazz);
        }
    }

    protected PackageInfo getPackageInfo()
    {
        PackageInfo pinfo = null;
        try
        {
            // Looks up this app's own package; on NameNotFoundException the caller gets null.
            pinfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            // the app's own package should always be found
        }
        return pinfo;
    }

    protected void startActivity(Class<?> clazz)
    {
        // Overloads startActivity so every screen opened from here receives the IS_LITE extra that
        // RollerActivity reads.
        Intent intent = new Intent(getBaseContext(), clazz);
        intent.putExtra(BaseActivity.IS_LITE, isLiteVersion());
        startActivity(intent);
    }
    
    /**
     * Handles FlurryAgent event listeners.
     */
    class DiceAgentListener implements FlurryAgentListener
    {

        /**
         * The callback is empty; the listener is only supplied to the agent builder.
         */
        @Override
        public void onSessionStarted()
        {
        }
    }
    
    /**
     * @return the application version's unique Flurry API key.
     */
    protected abstract String getFlurryAPIKey();
    
    /**
     * Determines whether this instance of the application is the lite version.
     */
    protected boolean isLiteVersion()
    {
        // This class always reports the lite edition, which drives the ads, the upgrade button and
        // the extra passed on; a subclass can override it to report the full one.
        return true;
    }

    /**
     * Re-enables the essential buttons in the activity.
     */
    protected void doCheck()
    {
        // Calls setEnabled(true) so Begin and Settings are clickable again.
        setEnabled(true);
    }

}
