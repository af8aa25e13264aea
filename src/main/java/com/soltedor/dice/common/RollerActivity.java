/*
 * Runs the roller screen: three animated text wheels shared by two people, plus a minutes:seconds
 * countdown. Wheel texts are read from user preferences into spinnerValues, indexed by person,
 * then wheel, then entry, while spinnerCurrentValue holds each wheel's shown entry. A spin draws
 * random step counts and a CountDownTimer advances the wheels every 200 ms until every count is
 * used; when the roll stops, the clock is loaded from the third wheel's text. The clock counts
 * down each second and plays the current person's sound at zero. A roll and the countdown never
 * run together, and changing person, opening settings or destroying the screen stops both.
 */
package com.soltedor.dice.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.soltedor.dice.common.ui.AdmobAdSupport;
import com.soltedor.dice.common.ui.FlurryAdSupport;
import com.soltedor.dice.common.ui.UIUtil;
import com.soltedor.dice.common.util.CountDownTimer;
import com.soltedor.dice.common.util.SoundManager;

import java.util.Random;

public class RollerActivity extends BaseActivity implements ViewSwitcher.ViewFactory
{

    private static final String TAG = "RollerActivity";

    private static final Random RANDOM = new Random();
    private static final String TIME_DELIM = "\\:";

    /**
     * Milliseconds between two wheel steps.
     */
    private static final int ROLLER_INTERVAL = 200;
    private static final int ROLLER_COUNT = 3;
    private static final int PERSON_COUNT = 2;
    /**
     * Lines shown by each wheel's TextView; each value starts with a line break, so its text
     * begins on the second line.
     */
    private static final int LINES = 3;
    private static final int MILLIS = 1000;
    /**
     * Request code used to recognise the settings screen's result in onActivityResult.
     */
    private static final int USER_PREFS = 1;
    /**
     * Index of the wheel whose current text is parsed as the countdown time.
     */
    private static final int TIME_ROLLER = 2;

    private FlurryAdSupport flurryAdSupport;
    private SoundManager soundManager;
    private TextView minutesView;
    private TextView secondsView;

    private CountDownTimer rollerTimer;

    private CountDownTimer clockTimer;

    private TextSwitcher[] spinner = new TextSwitcher[ROLLER_COUNT];
    /**
     * Rebuilt on every preference load as [person][wheel][entry]; each wheel needs at least one
     * entry, or the spin and the current-value lookup fail.
     */
    private String[][][] spinnerValues;
    /**
     * The shown entry of each wheel for each person, reset to 0 whenever preferences are reloaded.
     */
    private int[][] spinnerCurrentValue = new int[PERSON_COUNT][ROLLER_COUNT];
    /**
     * Timeout sound per person; an entry keeps its old value when the preference is null.
     */
    private String[] soundValues = new String[PERSON_COUNT];

    

    private int currentPerson = 0;
    /**
     * Seconds left on the clock; 0 means startTimer must reload the time from the third wheel.
     */
    private int secondsRemaining = 0;

    private View.OnClickListener btnListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            final int id = v.getId();

            if (id == R.id.btnPerson1)
            {
                setCurrentPerson(0);
            }
            else if (id == R.id.btnPerson2)
            {
                setCurrentPerson(1);
            }
            else if (id == R.id.btnSpin)
            {
                // Spin moves all three wheels, and each Respin button moves only its own wheel;
                // all of them use the current person's values.
                startRollers(getCurrentPerson(), new int[]
                { 0, 1, 2 });
            }
            else if (id == R.id.btnRespin1)
            {
                startRollers(getCurrentPerson(), new int[]
                { 0 });
            }
            else if (id == R.id.btnRespin2)
            {
                startRollers(getCurrentPerson(), new int[]
                { 1 });
            }
            else if (id == R.id.btnRespin3)
            {
                startRollers(getCurrentPerson(), new int[]
                { 2 });
            }
            else if (id == R.id.btnStart)
            {
                startTimer();
            }
            else if (id == R.id.btnPause)
            {
                pauseTimer();
            }
            else if (id == R.id.btnStop)
            {
                stopTimer(true, false);
            }
        }
    };

    /**
     * Held in a field so the same instance can be unregistered; any preference change reloads all
     * wheel texts, names and sounds.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key)
        {
            initFromPreferences();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without the extra, the screen defaults to the lite edition.
        setLite(getIntent().getBooleanExtra(IS_LITE, true));

        // load our font from assets to override the appearance from the theme
        setTypeFace(UIUtil.getDefaultTypeface(this,
                getString(R.string.AppDefaultFont)));

        setContentView(R.layout.rollers);

        // The volume keys adjust the notification stream, which the timeout sound uses.
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        soundManager = new SoundManager(this);
        soundManager.loadSounds(UserPreferences.SOUND_VALUES,
                UserPreferences.SOUND_IDS);

        // Views must be looked up before the preferences are applied, because the preference load
        // sets the person button labels.
        initUIComponents();
        initFromPreferences();
        RadioButton person1 = (RadioButton) findViewById(R.id.btnPerson1);
        person1.setChecked(true);
        // Needs spinnerValues filled by initFromPreferences, because it shows the wheels and sets
        // the clock for person 0.
        setCurrentPerson(0);

        addAsPreferenceListener();

        // add the ads if needed
        if (isLite())
        {
            final ViewGroup adLayout = getAdLayout();
            getHandler().post(new Runnable()
            {
                public void run()
                {
                    AdmobAdSupport.addAdBanner(RollerActivity.this, adLayout, BaseDiceApp.KEYWORDS); 
                }
            });
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered again on resume because onPause removes the listener.
        addAsPreferenceListener();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        removeAsPreferenceListener();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels a running roll or countdown, so no timer outlives the screen.
        stopActivities();
        removeAsPreferenceListener();
        soundManager.cleanup();
        soundManager = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        if (item.getItemId() == R.id.settingsMenuItem)
        {
            // The roll and countdown are stopped before settings open, since returning reloads and
            // resets every wheel.
            stopActivities();

            Intent intent = new Intent(this, UserPreferences.class);
            intent.putExtra(BaseActivity.IS_LITE, isLite());
            startActivityForResult(intent, USER_PREFS);

            handled = true;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == USER_PREFS)
        {
            // regardless of whether the user hit OK or cancel, update the
            // preferences
            initFromPreferences();
            // initFromPreferences resets the indexes but does not redraw, so the wheels and clock
            // are refreshed here.
            initValuesForCurrentPerson();
        }
    }
    
    protected void addAsPreferenceListener()
    {
        UserPreferences.getSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(prefsListener);
    }
    
    protected void removeAsPreferenceListener()
    {
        UserPreferences.getSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(
                        prefsListener);        
    }


    protected ViewGroup getAdLayout()
    {
        return (ViewGroup) findViewById(R.id.layoutRollerAd);
    }

    private void initUIComponents()
    {
        minutesView = (TextView) findViewById(R.id.timerMinutes);
        secondsView = (TextView) findViewById(R.id.timerSeconds);

        Animation in = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
        Animation out = AnimationUtils
                .loadAnimation(this, R.anim.push_down_out);

        // The same pair of animations is shared by all three wheels.
        spinner[0] = initSpinner(R.id.spinner1, in, out);
        spinner[1] = initSpinner(R.id.spinner2, in, out);
        spinner[2] = initSpinner(R.id.spinner3, in, out);

        initButton(R.id.btnPerson1);
        initButton(R.id.btnPerson2);
        initButton(R.id.btnSpin);

        initButton(R.id.btnRespin1);
        initButton(R.id.btnRespin2);
        initButton(R.id.btnRespin3);

        initButton(R.id.btnStart);
        initButton(R.id.btnPause);
        initButton(R.id.btnStop);
    }

    private void initFromPreferences()
    {
        Context context = getBaseContext();

        // initialize user names
        Button btnPerson1 = (Button) findViewById(R.id.btnPerson1);
        btnPerson1.setText(UserPreferences.getPersonLabel(0, context));
        Button btnPerson2 = (Button) findViewById(R.id.btnPerson2);
        btnPerson2.setText(UserPreferences.getPersonLabel(1, context));

        // A fresh array replaces the old one, so any view of the old values is dropped.
        spinnerValues = new String[PERSON_COUNT][][];

        // now read the values for each roller wheel for each person and run
        // them through the transformer
        for (int personIdx = 0; personIdx < PERSON_COUNT; personIdx++)
        {
            String soundVal = UserPreferences.getPersonTimeoutSound(personIdx,
                    context);
            if (soundVal != null)
            {
                soundValues[personIdx] = soundVal;
            }
            else
            {
                Log.w(TAG,
                        "initFromPreferences: person " + personIdx
                                + " had null sound pref");
            }

            spinnerValues[personIdx] = new String[ROLLER_COUNT][];

            for (int rollerIdx = 0; rollerIdx < ROLLER_COUNT; rollerIdx++)
            {
                String[] values = UserPreferences.getRollerLabels(personIdx,
                        rollerIdx, context);
                // Each label gets a leading line break before it is stored.
                spinnerValues[personIdx][rollerIdx] = initStringValues(values);

                spinnerCurrentValue[personIdx][rollerIdx] = 0;
            }

        }
    }

    private void initRollersForPerson(int personIdx)
    {
        for (int rollerIdx = 0; rollerIdx < ROLLER_COUNT; rollerIdx++)
        {
            spinner[rollerIdx]
                    .setText(getCurrentRollerValue(personIdx, rollerIdx));
        }
    }

    private void initValuesForCurrentPerson()
    {
        final int currentPersonIdx = getCurrentPerson();
        initRollersForPerson(currentPersonIdx);
        // After redrawing the wheels, the clock is reloaded from the third wheel's current text.
        setTimer();
    }

    private String[] initStringValues(String[] values)
    {
        // Returns a new array of the same length with each value prefixed; an empty input gives an
        // empty array.
        String[] results = new String[values.length];
        for (int x = 0; x < values.length; x++)
        {
            results[x] = convertToLines(values[x]);
        }
        return results;
    }

    private void initButton(int buttonId)
    {
        Button button = (Button) findViewById(buttonId);
        button.setOnClickListener(btnListener);
        button.setTypeface(getTypeFace());
    }

    private TextSwitcher initSpinner(int spinnerId, Animation spinAnimationIn,
            Animation spinAnimationOut)
    {
        TextSwitcher spinner = (TextSwitcher) findViewById(spinnerId);
        spinner.setFactory(this);
        spinner.setInAnimation(spinAnimationIn);
        spinner.setOutAnimation(spinAnimationOut);
        return spinner;
    }

    private void stopActivities()
    {
        // Each part is stopped only if it is active; the countdown is reset to zero without a
        // sound.
        if (isRolling())
        {
            stopRollers();
        }

        if (isTimerRunning())
        {
            stopTimer(true, false);
        }
    }

    private void setCurrentPerson(int personIdx)
    {
        // Anything running for the old person is stopped before the index changes, so no timer
        // keeps moving the wrong person's wheels.
        stopActivities();
        currentPerson = personIdx;
        initValuesForCurrentPerson();
    }

    private int getCurrentPerson()
    {
        return currentPerson;
    }

    private boolean isRolling()
    {
        // A non-null rollerTimer means a roll is in progress; stopRollers sets it back to null.
        return rollerTimer != null;
    }

    private void startRollers(final int personIdx, final int[] rollersToMove)
    {
        // do nothing if already going
        if (isRolling())
        {
            return;
        }

        // Rolling always stops the countdown and resets it to zero.
        if (isTimerRunning())
        {
            stopTimer(true, false);
        }

        int totalRolls = 0;
        int maxCount = 0;
        final int[] rolls = new int[rollersToMove.length];
        // Steps are cumulative, so each listed wheel moves at least as far as the one before and
        // they stop in order. For example, with counts 5, 4 and 6 and draws 3, 2 and 4, rolls
        // becomes 3, 5 and 9, and maxCount is 6.
        for (int idx = 0; idx < rollersToMove.length; idx++)
        {
            final int rollerIdx = rollersToMove[idx];
            final int count = getRollerValueCount(personIdx, rollerIdx);
            maxCount = Math.max(count, maxCount);
            // nextInt needs a positive bound, so a wheel with no values throws here.
            totalRolls += RANDOM.nextInt(count);
            rolls[idx] = totalRolls;
        }

        // make the individual counts relative to the maximum count (i.e. reach
        // the maximum value at the maximum count)
        for (int idx = 0; idx < rolls.length; idx++)
        {
            // Adding maxCount gives every wheel at least one full turn: in the example, 9, 11 and
            // 15 steps.
            rolls[idx] += maxCount;
        }

        // start a timer
        rollerTimer = new CountDownTimer(2 * (totalRolls + maxCount) * ROLLER_INTERVAL,
                ROLLER_INTERVAL)
        {

            @Override
            public void onTick(long millisUntilFinished)
            {
                // Every listed wheel with steps left moves one entry per 200 ms tick; once all
                // counts reach zero, the roll stops early.
                if (!moveRollers(personIdx, rollersToMove, rolls))
                {
                    stopRollers();
                }
            }

            @Override
            public void onFinish()
            {
                stopRollers();
            }
        };

        // start the roller
        rollerTimer.start();
    }

    private boolean moveRollers(final int personIdx, int[] rollersToMove,
            int[] rolls)
    {
        boolean moving = false;
        for (int idx = 0; idx < rollersToMove.length; idx++)
        {
            // Decrements the shared rolls array in place, so the counts persist across ticks.
            if (rolls[idx] > 0)
            {
                spin(personIdx, rollersToMove[idx]);
                rolls[idx]--;
                moving = true;
            }
        }
        return moving;
    }

    private void stopRollers()
    {
        if (isRolling())
        {
            // Cancels the timer, clears it so isRolling turns false, and loads the clock from the
            // time wheel's new value.
            rollerTimer.cancel();
            rollerTimer = null;
            setTimer();
        }
    }

    private void setTimer()
    {
        // the last roller holds the time value
        final String timeStr = getCurrentRollerValue(getCurrentPerson(),
                TIME_ROLLER);
        // Trim drops the leading line break, and the value splits on ':'. For example, "2:30"
        // gives 2 × 60 + 30 = 150 seconds.
        String[] values = timeStr.trim().split(TIME_DELIM);
        try
        {
            secondsRemaining = Integer.parseInt(values[0]) * 60
                    + Integer.parseInt(values[1]);
        }
        catch (Exception ex)
        {
            // Any parse failure, including a value with no ':', falls back to 60 seconds.
            secondsRemaining = 60;
        }
        setTimerRemaining(secondsRemaining, false);
    }

    private String[] getRollerValues(int personIdx, int rollerIdx)
    {
        return spinnerValues[personIdx][rollerIdx];
    }

    private int getRollerValueCount(int personIdx, int rollerIdx)
    {
        final String[] values = getRollerValues(personIdx, rollerIdx);
        return values.length;
    }

    private String getCurrentRollerValue(int personIdx, int rollerIdx)
    {
        final String[] values = getRollerValues(personIdx, rollerIdx);
        // Relies on the stored index being within the current array; initFromPreferences resets it
        // to 0 each time.
        return values[spinnerCurrentValue[personIdx][rollerIdx]];
    }

    private void spin(final int personIdx, final int rollerIdx)
    {
        // Only wheel indexes 0 to 2 have a branch; any other index leaves the wheels untouched.
        switch (rollerIdx)
        {
            case 0:
                spinner[0].setText(nextValue(personIdx, rollerIdx));
                break;
            case 1:
                spinner[1].setText(nextValue(personIdx, rollerIdx));
                break;
            case 2:
                spinner[2].setText(nextValue(personIdx, rollerIdx));
                break;
        }
    }

    private String convertToLines(String text)
    {
        return LINE_BREAK + text;
    }

    private String nextValue(int personIdx, int rollerIdx)
    {
        // Wraps around the list: with 4 values, index 3 advances to 0.
        spinnerCurrentValue[personIdx][rollerIdx] = (spinnerCurrentValue[personIdx][rollerIdx] + 1)
                % getRollerValueCount(personIdx, rollerIdx);
        return spinnerValues[personIdx][rollerIdx][spinnerCurrentValue[personIdx][rollerIdx]];
    }

    private boolean isTimerRunning()
    {
        return clockTimer != null;
    }

    private void startTimer()
    {
        // The clock will not start while a roll runs or while it is already counting.
        if (!isTimerRunning() && !isRolling())
        {
            // After a stop or a finished countdown the time is reloaded from the third wheel,
            // while a pause keeps the remaining seconds so the countdown resumes from them.
            if (secondsRemaining <= 0)
            {
                setTimer();
            }
            setTimerRemaining(secondsRemaining, false);

            clockTimer = new CountDownTimer(MILLIS * secondsRemaining, MILLIS)
            {

                @Override
                public void onTick(long millisUntilFinished)
                {
                    // Whole seconds are truncated: 149800 ms left shows as 149.
                    secondsRemaining = (int) (millisUntilFinished / MILLIS);
                    setTimerRemaining(secondsRemaining, false);
                }

                @Override
                public void onFinish()
                {
                    // The finished countdown resets to zero, and this is the only call that asks
                    // for the sound.
                    stopTimer(true, true);
                }
            };

            // start the timer
            clockTimer.start();
        }
    }

    private void pauseTimer()
    {
        // Cancels the clock but keeps secondsRemaining, so the next start resumes from it.
        stopTimer(false, false);
    }

    private void stopTimer(boolean resetToZero, boolean playSound)
    {
        // only do this if the timer is actually running
        if (isTimerRunning() && clockTimer != null)
        {
            clockTimer.cancel();
            clockTimer = null;
        }

        if (resetToZero)
        {
            secondsRemaining = 0;
            setTimerRemaining(secondsRemaining, playSound);
        }
    }

    public void setTimerRemaining(final int sec, boolean playSound)
    {
        // Splits the seconds for display: 150 shows as 02:30, and negatives clamp to 0.
        final int minutes = Math.max(0, sec / 60);
        final int seconds = Math.max(0, sec % 60);

        // set the new values on the ui
        minutesView.setText(getTimeText(minutes));
        secondsView.setText(getTimeText(seconds));

        // play the timer sound
        if (seconds <= 0 && playSound)
        {
            int personIdx = getCurrentPerson();
            String sound = soundValues[personIdx];

            if (sound != null)
            {
                if (soundManager != null)
                {
                    soundManager.playSound(sound, 1.0f);
                }
                else
                {
                    Log.w(TAG, "setTimerRemaining: SoundManager is null");
                }
            }
            else
            {
                Log.w(TAG,
                        "setTimerRemaining: person " + personIdx
                                + " had null sound pref");
            }
        }
    }

    private String getTimeText(int time)
    {
        // Pads single digits to two places, so 7 becomes "07" and 12 stays "12".
        return (time < 10 ? "0" : "") + time;
    }

    /**
     * Called by each TextSwitcher through setFactory to build its child views: black 16-unit text,
     * top-centred, with a fixed three lines and wrapping enabled.
     */
    public View makeView()
    {
        TextView currentSpinnerValue = new TextView(this);
        currentSpinnerValue.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        currentSpinnerValue.setTextSize(16.0f);
        currentSpinnerValue.setTextColor(Color.BLACK);
        currentSpinnerValue.setLines(LINES);
        currentSpinnerValue.setHorizontallyScrolling(false);
        return currentSpinnerValue;
    }

}
