/*
 * Opens the settings activity as lite or full and works its PreferenceScreen, checking that every
 * option is listed and that the privacy code follows each build's rules. The list editor, a
 * StringListPreference dialog, is driven through openList, rows and check to add, remove, renumber
 * and save values. Other tests read the getters' defaults for unset keys and round-trip a list
 * through StringUtil. Robolectric gives each test fresh shared preferences, so a test sees only
 * what it stores itself.
 */
package com.soltedor.dice.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.soltedor.dice.common.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen's jobs and the rules its getters rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private PreferenceScreen screen;

    /**
     * The IS_LITE extra picks the build whose rules the screen applies.
     */
    private void open(boolean isLite)
    {
        screen = Robolectric.buildActivity(UserPreferences.class,
                new Intent().putExtra(BaseActivity.IS_LITE, isLite)).setup().get()
                .getPreferenceScreen();
    }

    private void click(AlertDialog dialog, int button)
    {
        // Idles after the click so work posted by the dialog's handler has run before the checks.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenListsEveryOptionAndLiteForcesPrivacyCodeOff()
    {
        // The code is stored as on before the screen opens, so the lite screen must override a
        // stored true.
        UserPreferences.getSharedPreferences(context).edit().putBoolean("use_privacy_code", true).commit();
        open(true);
        for (String key : new String[] { "privacy_code", "p1_label", "p1_how_labels",
                "p1_where_labels", "p1_time_labels", "p2_label", "p2_how_labels",
                "p2_where_labels", "p2_time_labels" })
        {
            // The key is passed as the failure message, naming whichever preference is missing.
            assertNotNull(key, screen.findPreference(key));
        }
        assertArrayEquals(UserPreferences.SOUND_VALUES,
                ((ListPreference) screen.findPreference("p2_alarm_sound")).getEntryValues());
        CheckBoxPreference usePrivacyCode = (CheckBoxPreference) screen.findPreference("use_privacy_code");
        // In lite the box is disabled and unchecked, and the getter reads false even though true
        // was stored.
        assertFalse(usePrivacyCode.isEnabled());
        assertFalse(usePrivacyCode.isChecked());
        assertFalse(UserPreferences.getUsePrivacyCode(context));
    }

    @Test
    public void fullBuildWarnsOnPrivacyCodeAndNoUnchecksIt()
    {
        open(false);
        CheckBoxPreference usePrivacyCode = (CheckBoxPreference) screen.findPreference("use_privacy_code");
        // In the full build, a click checks the box and raises a warning whose positive button
        // reads Yes. Answering with the negative button unchecks it again and the getter reads
        // false.
        usePrivacyCode.performClick(screen);
        assertTrue(usePrivacyCode.isChecked());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.warning_T), shadowOf(warning).getTitle().toString());
        assertEquals("Yes", warning.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(warning, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(usePrivacyCode.isChecked());
        assertFalse(UserPreferences.getUsePrivacyCode(context));
    }

    private TableLayout openList(String key)
    {
        ((StringListPreference) screen.findPreference(key)).performClick(screen);
        return (TableLayout) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.layoutStringTable);
    }

    /** Each row's index label and value, as "1 Kiss". */
    private String[] rows(TableLayout table)
    {
        // One entry per table row. Each row holds the index label, the value editor and the
        // checkbox, as children 0, 1 and 2.
        String[] rows = new String[table.getChildCount()];
        for (int i = 0; i < rows.length; i++)
        {
            TableRow row = (TableRow) table.getChildAt(i);
            rows[i] = ((TextView) row.getChildAt(0)).getText() + " " + ((EditText) row.getChildAt(1)).getText();
        }
        return rows;
    }

    private void check(TableLayout table, int row)
    {
        ((CheckBox) ((TableRow) table.getChildAt(row)).getChildAt(2)).setChecked(true);
    }

    @Test
    public void listEditorAddsRemovesCheckedRowsRenumbersAndSaves()
    {
        open(true);
        TableLayout table = openList("p1_how_labels");
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing stored, person one's how list opens with its four default values, numbered
        // from 1.
        assertArrayEquals(new String[] { "1 Kiss", "2 Hug", "3 Massage", "4 Tickle" }, rows(table));

        // Add asks for the new value in a dialog titled newValue_T, and OK appends it as row 5.
        list.findViewById(R.id.btnAddString).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.newValue_T), shadowOf(ask).getTitle().toString());
        ((EditText) shadowOf(ask).getView()).setText("Wink");
        click(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals("5 Wink", rows(table)[4]);

        // Remove stays disabled until a row is checked. Checking rows 0 and 2 (Kiss and Massage)
        // and removing leaves Hug, Tickle and Wink, renumbered 1 to 3.
        assertFalse(list.findViewById(R.id.btnRemoveString).isEnabled());
        check(table, 0);
        check(table, 2);
        assertTrue(list.findViewById(R.id.btnRemoveString).isEnabled());
        list.findViewById(R.id.btnRemoveString).performClick();
        assertArrayEquals(new String[] { "1 Hug", "2 Tickle", "3 Wink" }, rows(table));

        // Only OK on the list dialog saves. getRollerLabels(0, 0) reads person one's how list,
        // with the person index first and the roller index second.
        click(list, AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[] { "Hug", "Tickle", "Wink" },
                UserPreferences.getRollerLabels(0, 0, context));
    }

    @Test
    public void removeKeepsTheLastRowAndCancelKeepsTheOldList()
    {
        open(true);
        TableLayout table = openList("p2_where_labels");
        // Every where row is checked, yet removal leaves the first row, "1 Lips", so the list
        // never empties.
        for (int i = 0; i < table.getChildCount(); i++)
        {
            check(table, i);
        }
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnRemoveString).performClick();
        assertArrayEquals(new String[] { "1 Lips" }, rows(table));

        // Cancel drops the edits, so person two's where list (1, 1) still holds its four defaults.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertArrayEquals(new String[] { "Lips", "Neck", "Back", "Hands" },
                UserPreferences.getRollerLabels(1, 1, context));
    }

    @Test
    public void unsetKeysFallBackToTheirDefaults()
    {
        // Index 1 is person two and index 0 is person one; roller index 2 is the time list.
        assertEquals("Person 2", UserPreferences.getPersonLabel(1, context));
        assertEquals("#FFFFFF", UserPreferences.getPersonBackground(0, context));
        assertEquals("harp", UserPreferences.getPersonTimeoutSound(1, context));
        assertArrayEquals(new String[] { "0:30", "1:00", "1:30", "2:00" },
                UserPreferences.getRollerLabels(0, 2, context));
        assertEquals("", UserPreferences.getPrivacyCode(context));
        assertFalse(UserPreferences.getUsePrivacyCode(context));
    }

    @Test
    public void listStringRoundTripKeepsEmptyValues()
    {
        String[] values = { "", "Kiss", "", "" };
        // Joining gives "|Kiss||", and splitting with limit -1 keeps the leading and trailing
        // empty values that a plain split would drop.
        assertArrayEquals(values, StringUtil.fromString(StringUtil.toString(values)));
    }
}
