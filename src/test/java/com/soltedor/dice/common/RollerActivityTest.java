/*
 * Seeds two people's labels in the shared preferences, opens the roller screen as lite, and moves
 * the main looper's virtual clock with idleFor, so countdown seconds pass at once. timer() joins
 * the minute and second fields, roller() reads a TextSwitcher's current value, and plays() counts
 * alarm playbacks in the screen's sound pool. The tests cover the first view, switching person,
 * spinning and respinning, pausing, resuming and stopping the countdown, reading times without a
 * colon, and reloading after the settings screen returns.
 */
package com.soltedor.dice.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The roller screen's jobs, with the countdown driven by Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class RollerActivityTest
{
    private SharedPreferences prefs;
    private ActivityController<RollerActivity> controller;
    private RollerActivity roller;

    @Before
    public void settings()
    {
        // Runs before each test and before open(), so the activity reads these values when it is
        // created; a test may overwrite keys first, as the no-colon test does.
        prefs = UserPreferences.getSharedPreferences(RuntimeEnvironment.getApplication());
        // Person one gets three how values, two where values and three times, with the harp alarm
        // that plays() counts. Person two gets two how values and one time.
        prefs.edit().putString("p1_label", "Ann").putString("p2_label", "Bea")
                .putString("p1_how_labels", "Kiss|Hug|Wink").putString("p1_where_labels", "Lips|Neck")
                .putString("p1_time_labels", "1:01|0:45|2:10").putString("p1_alarm_sound", "harp")
                .putString("p2_how_labels", "Smile|Bow").putString("p2_time_labels", "2:00").commit();
    }

    private void open()
    {
        // IS_LITE true is why the banner is expected on this screen.
        controller = Robolectric.buildActivity(RollerActivity.class,
                new Intent().putExtra(BaseActivity.IS_LITE, true)).setup();
        roller = controller.get();
        // A zero duration runs tasks already due without moving the clock.
        idle(Duration.ZERO);
    }

    private void idle(Duration duration)
    {
        // Advances the virtual clock by the duration and runs every callback that falls due within
        // it, including timer ticks.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void click(int id)
    {
        roller.findViewById(id).performClick();
        // Lets work posted by the click handler run before the test reads the screen.
        idle(Duration.ZERO);
    }

    private String text(int id)
    {
        return ((TextView) roller.findViewById(id)).getText().toString();
    }

    private String timer()
    {
        // For example, a time of 1:01 reads as "01 01".
        return text(R.id.timerMinutes) + " " + text(R.id.timerSeconds);
    }

    /**
     * The roller's value. Robolectric's ViewAnimator shadow keeps a displayed index of its own, so
     * TextSwitcher.setText always writes the second child: the value last set stands there.
     */
    private String roller(int id)
    {
        return ((TextView) ((TextSwitcher) roller.findViewById(id)).getChildAt(1)).getText()
                .toString().trim();
    }

    /** How often the person's alarm played, read from the screen's sound pool. */
    private int plays(int soundResId)
    {
        // Reflection reads the private fields soundManager and soundPool, so renaming either field
        // breaks this helper.
        Object soundManager = ReflectionHelpers.getField(roller, "soundManager");
        SoundPool pool = ReflectionHelpers.getField(soundManager, "soundPool");
        // The shadow keeps a list of playbacks per resource id; its size is the play count.
        return shadowOf(pool).getResourcePlaybacks(soundResId).size();
    }

    @Test
    public void opensOnPersonOneWithFirstValuesAndBanner()
    {
        open();
        assertTrue(((RadioButton) roller.findViewById(R.id.btnPerson1)).isChecked());
        assertEquals("Ann", text(R.id.btnPerson1));
        assertEquals("Bea", text(R.id.btnPerson2));
        assertEquals("Kiss", roller(R.id.spinner1));
        assertEquals("Lips", roller(R.id.spinner2));
        assertEquals("1:01", roller(R.id.spinner3));
        // The first time, 1:01, shows with its minutes padded to two digits.
        assertEquals("01 01", timer());
        assertTrue(((ViewGroup) roller.findViewById(R.id.layoutRollerAd)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void switchingPersonStopsRollAndCountdownAndShowsTheirValues()
    {
        open();
        click(R.id.btnStart);
        idle(Duration.ofSeconds(1));
        // One second after Start, 1:01 has dropped to 1:00.
        assertEquals("01 00", timer());
        click(R.id.btnPerson2);
        assertEquals("Smile", roller(R.id.spinner1));
        // The timer now shows person two's only time, 2:00, and five idle seconds leave it there,
        // so the switch stopped the countdown.
        assertEquals("02 00", timer());
        idle(Duration.ofSeconds(5));
        assertEquals("02 00", timer());

        // Spinning and then switching back still shows person one's first values and a full 1:01
        // after ten seconds, so the switch also ends the roll.
        click(R.id.btnSpin);
        click(R.id.btnPerson1);
        idle(Duration.ofSeconds(10));
        assertEquals("Kiss", roller(R.id.spinner1));
        assertEquals("01 01", timer());
    }

    @Test
    public void spinMovesAllRollersRespinOnlyItsOwnAndTimeBecomesCountdown()
    {
        open();
        click(R.id.btnSpin);
        // After Spin, each roller is expected to show a value other than its first.
        assertNotEquals("Kiss", roller(R.id.spinner1));
        assertNotEquals("Lips", roller(R.id.spinner2));
        assertNotEquals("1:01", roller(R.id.spinner3));
        // After thirty seconds the roll has settled and the timer shows the time the roller
        // picked. The minutes are parsed and padded and the seconds are kept as text, so 0:45
        // gives "00 45" and 2:10 gives "02 10".
        idle(Duration.ofSeconds(30));
        String[] time = roller(R.id.spinner3).split(":");
        assertEquals(String.format("%02d %s", Integer.parseInt(time[0]), time[1]), timer());

        String how = roller(R.id.spinner1);
        String where = roller(R.id.spinner2);
        String duration = timer();
        // Respin for the how roller changes that roller alone; the where roller and the timer are
        // checked to stay the same.
        click(R.id.btnRespin1);
        assertNotEquals(how, roller(R.id.spinner1));
        idle(Duration.ofSeconds(30));
        assertEquals(where, roller(R.id.spinner2));
        assertEquals(duration, timer());
    }

    @Test
    public void countdownPausesResumesStopsAndPlaysAlarmOnceAtTheEnd()
    {
        open();
        click(R.id.btnStart);
        idle(Duration.ofSeconds(1));
        assertEquals("01 00", timer());
        // No alarm plays while the countdown is still running.
        assertEquals(0, plays(R.raw.harp));

        // Pause holds 01 00 through five seconds, and Start resumes from there, reaching 00 59
        // rather than restarting at 1:01.
        click(R.id.btnPause);
        idle(Duration.ofSeconds(5));
        assertEquals("01 00", timer());
        click(R.id.btnStart);
        idle(Duration.ofSeconds(1));
        assertEquals("00 59", timer());

        // Stop clears the timer to 00 00, and the next Start begins again from the full 1:01.
        click(R.id.btnStop);
        assertEquals("00 00", timer());
        click(R.id.btnStart);
        assertEquals("01 01", timer());
        // Sixty-one seconds take 1:01 down to zero, and the alarm has played exactly once.
        idle(Duration.ofSeconds(61));
        assertEquals("00 00", timer());
        assertEquals(1, plays(R.raw.harp));
    }

    @Test
    public void timeWithoutColonCountsSixtySecondsAndNoneStaysSilent()
    {
        // A time of "5" has no colon and is expected to count sixty seconds, shown as 01 00; the
        // alarm "none" should play nothing.
        prefs.edit().putString("p1_time_labels", "5").putString("p1_alarm_sound", "none").commit();
        open();
        assertEquals("01 00", timer());
        click(R.id.btnStart);
        idle(Duration.ofSeconds(60));
        assertEquals("00 00", timer());
        // Ids of 0 are skipped because SoundManager loads nothing for them; every other sound must
        // have played zero times.
        for (int soundId : UserPreferences.SOUND_IDS)
        {
            if (soundId != 0)
            {
                assertEquals(0, plays(soundId));
            }
        }
    }

    @Test
    public void settingsMenuStopsCountdownAndReloadsOnReturn()
    {
        open();
        assertTrue(shadowOf(roller).getOptionsMenu().findItem(R.id.settingsMenuItem) != null);
        click(R.id.btnStart);
        idle(Duration.ofSeconds(1));
        // Choosing Settings stops a running countdown, leaving 00 00.
        shadowOf(roller).clickMenuItem(R.id.settingsMenuItem);
        assertEquals("00 00", timer());
        // The settings screen is started for a result, and that intent is kept to hand back later.
        Intent settings = shadowOf(roller).getNextStartedActivityForResult().intent;
        assertEquals(UserPreferences.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra(BaseActivity.IS_LITE, false));

        // Walks the activity through leaving and returning around new preferences, then delivers
        // RESULT_OK. The screen must then show the new name, the new first value and the time 0:20
        // as "00 20".
        controller.pause().stop();
        prefs.edit().putString("p1_label", "Cleo").putString("p1_how_labels", "Cuddle|Dance")
                .putString("p1_time_labels", "0:20").commit();
        controller.restart().start().resume();
        shadowOf(roller).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("Cleo", text(R.id.btnPerson1));
        assertEquals("Cuddle", roller(R.id.spinner1));
        assertEquals("00 20", timer());
    }
}
