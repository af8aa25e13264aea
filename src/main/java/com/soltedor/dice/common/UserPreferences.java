/*
 * Shows the app's preference screen and gives static readers for per-person settings. Keys are
 * built as "p", then user+1, "_" and a suffix. When a string key has no stored value, its default
 * comes from the string resource at the same position in the parallel arrays ALL_KEYS and ALL_IDS.
 * The activity loads R.xml.preferences, gives the privacy code field a digit editor, and disables
 * the privacy code check box when the launching intent marks lite. Checking that box opens a
 * yes/no warning whose answers either open the code field or uncheck the box.
 */
package com.soltedor.dice.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.soltedor.dice.common.ui.WidgetFactory;
import com.soltedor.dice.common.util.StringUtil;

/**
 * User settable preferences for engine.
 * 
 */
public class UserPreferences extends PreferenceActivity {
	public static final String USER_PREFS = UserPreferences.class.getName();
	
	// Person key prefixes
	public static final String PERSON = "p";
	public static final String PERSON1 = "p1";
	public static final String PERSON2 = "p2";
	
	// relative to 'PERSONx_' generated preferences
	public static final String LABEL     = "label";
	public static final String LABELS    = "labels";
	public static final String FG        = "fg";
	public static final String BG        = "bg";
	public static final String ALARM_SOUND = "alarm_sound";
	public static final String TIMEOUT_SOUND = "timeoutSound";

	public static final String HOW_ROLLER      = "how";
	public static final String WHERE_ROLLER    = "where";
	public static final String DURATION_ROLLER = "time";
	/**
	 * Indexed by rollerIndex in getRollerLabelsKey, so this order decides which key each index
	 * reads.
	 */
	public static final String[] ROLLER_NAMES = { HOW_ROLLER, WHERE_ROLLER, DURATION_ROLLER };
	
	public static final int MAX_LABELS = 10;
	/**
	 * Paired by position with SOUND_IDS, so "none" goes with 0 and "bell" with R.raw.bell; both
	 * arrays have seven entries.
	 */
	public static final String[] SOUND_VALUES = {
		"none", "bell", "doorbell", "harp", "moan", "sigh", "femalesigh" };
	public static final int[] SOUND_IDS = { 0, R.raw.bell, R.raw.doorbell, R.raw.harp, 
		R.raw.moan, R.raw.sigh, R.raw.femalesigh };

	private static final String PRIVACY_CODE = "privacy_code"; // see strings.xml
	private static final String USE_PRIVACY_CODE = "use_privacy_code"; // see strings.xml
	
	private static final String TAG = "UserPreferences";
	private static final String DELIM = "_";
	/**
	 * Parallel to ALL_IDS: the key at position i takes its default from resource ALL_IDS[i], so a
	 * new key needs an entry at the same position in both arrays.
	 */
	private static final String[] ALL_KEYS = { USE_PRIVACY_CODE, PRIVACY_CODE, 
		"p1_label", "p1_how_labels", "p1_where_labels", "p1_time_labels", "p1_alarm_sound", // PERSON1
		"p2_label", "p2_how_labels", "p2_where_labels", "p2_time_labels", "p2_alarm_sound", // PERSON2
		"p1_bg", "p2_bg", // read by getPersonBackground
	};
	private static final int[] ALL_IDS = {	R.string.use_privacy_code, R.string.privacy_code, // privacy code
		R.string.p1_label, R.string.p1_how_labels, R.string.p1_where_labels, // p1_label,how_labels,where_labels
		R.string.p1_time_labels, R.string.p1_alarm_sound, // p1_time_labels, p1_alarm_sound, 
		R.string.p2_label, R.string.p2_how_labels, R.string.p2_where_labels, // p2_label,how_labels,where_labels
		R.string.p2_time_labels, R.string.p2_alarm_sound, // p2_time_labels, p2_alarm_sound
		R.string.p1_bg, R.string.p2_bg, // p1_bg, p2_bg
	};
	
	/**
	 * Used as the "no" answer of the dialog built in warnPrivacyCode.
	 */
	private Runnable unsetPrivacyCode = new Runnable() {
		@Override
		public void run() {
			// turn off 'Use Privacy Code' 
			CheckBoxPreference usePrivacyCode = (CheckBoxPreference)getPreferenceScreen().
				findPreference(USE_PRIVACY_CODE);
			usePrivacyCode.setChecked(false);
		}
	};
	
	/**
	 * Used as the "yes" answer of the dialog built in warnPrivacyCode.
	 */
	private Runnable showPrivacyCode = new Runnable() {
		@Override
		public void run() {
			// click the code text field to show keypad
			EditTextPreference editText = (EditTextPreference)getPreferenceScreen().
				findPreference(PRIVACY_CODE);
			editText.getEditText().performClick();
		}
	};
	
	private static String getRollerLabelsKey(int user, int rollerIndex) {
		// For user 0 and rollerIndex 1 this gives "p1_where_labels"; user is 0-based while the
		// number in the key starts at 1.
		return PERSON+(user+1)+DELIM+ROLLER_NAMES[rollerIndex]+DELIM+LABELS;
	}
	
	private static String getPersonLabelKey(int user) {
		return PERSON+(user+1)+DELIM+LABEL;
	}
	
	private static String getPersonBackgroundKey(int user) {
		return PERSON+(user+1)+DELIM+BG;
	}
	
	private static String getPersonAlarmSoundKey(int user) {
		// For example "p2_alarm_sound" for user 1.
		return PERSON+(user+1)+DELIM+ALARM_SOUND;
	}
	
	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Linear search over ALL_KEYS; returns -1 when the key is not listed.
	 */
	private static int getIDForKey(final String key) {
		for (int i=0; i<ALL_KEYS.length; i++) {
			if (key.equals(ALL_KEYS[i])) {
				return ALL_IDS[i];
			}
		}
		return -1;
	}
	
	private static String getStringPreference(String key, Context context) {
		// A null default marks a missing key, so the resource default can replace it.
		String value = getSharedPreferences(context).getString(key, null);
		if (value==null) {  // set a default
			value = context.getString(getIDForKey(key));
		}
		return value;
	}
	
	public static String[] getRollerLabels(int user, int rollerIndex, Context context) {
		String key = getRollerLabelsKey(user, rollerIndex);
		String s = getStringPreference(key, context);
		// The labels are kept as one string and split by StringUtil.fromString, the format
		// StringListPreference writes.
		return StringUtil.fromString(s);
	}
	
	public static String getPersonLabel(int user, Context context) {
		String key = getPersonLabelKey(user);
		return getStringPreference(key, context);
	}
	
	public static String getPersonBackground(int user, Context context) {
		String key = getPersonBackgroundKey(user);
		return getStringPreference(key, context);
	}
	
	public static String getPersonTimeoutSound(int user, Context context) {
		String key = getPersonAlarmSoundKey(user);
		return getStringPreference(key, context);
	}
	
	public static boolean getUsePrivacyCode(Context context) {
		// Unlike the string getters, this and getPrivacyCode use inline defaults (false and "")
		// rather than resources.
		return getSharedPreferences(context).getBoolean(USE_PRIVACY_CODE, false);
	}
	
	public static String getPrivacyCode(Context context) {
		return getSharedPreferences(context).getString(PRIVACY_CODE, "");
	}
	
	private Preference.OnPreferenceChangeListener checkboxListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// if user wants to use privacy code, show them where to set it
			Boolean isChecked = (Boolean)newValue;
			// Only turning the box on shows the warning; returning true lets every change be
			// saved.
			if (isChecked) {
				warnPrivacyCode();
			}
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// make privacy code text field show a numerical keypad
		EditTextPreference editText = (EditTextPreference)getPreferenceScreen().findPreference(PRIVACY_CODE);
		WidgetFactory.asDigitEditor(editText.getEditText());
		
		CheckBoxPreference usePrivacyCode = (CheckBoxPreference)getPreferenceScreen().
			findPreference(UserPreferences.USE_PRIVACY_CODE);
		// check to see if this is the lite version; if so, disable privacy code 
		boolean isLite = this.getIntent().getBooleanExtra(BaseActivity.IS_LITE, true);
		usePrivacyCode.setEnabled(!isLite);
		// if lite version, set checkbox to false in case it has become set
		if (isLite) {
			// Forces the box off in lite mode, where it is also disabled and so cannot be changed
			// by the user.
			usePrivacyCode.setChecked(false);
		}
		usePrivacyCode.setOnPreferenceChangeListener(checkboxListener);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void warnPrivacyCode() {
		String message = this.getString(R.string.privacyCodeWarning_S);
		// Yes runs showPrivacyCode, which clicks the code field; no runs unsetPrivacyCode, which
		// unchecks the box again.
		WidgetFactory.createMessageDialog(getString(R.string.warning_T), 
				message, this, WidgetFactory.WARNING_STYLE, WidgetFactory.YES_NO_OPTIONS, 
				showPrivacyCode, unsetPrivacyCode).show();
	}
}
