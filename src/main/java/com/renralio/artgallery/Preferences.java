/*
 * Shows the settings screen from the preferences XML and keeps each entry's summary text in step
 * with what is stored. getPreferences reads the default SharedPreferences and turns stored codes
 * into display strings and a lap count. onCreate calls it once before filling the summaries, and
 * onSharedPreferenceChanged calls it again on every change before refreshing just the entry whose
 * key changed. The change listener is registered in onResume and removed in onPause, so updates
 * only arrive while the screen is in front.
 */
package com.renralio.artgallery;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class Preferences extends PreferenceActivity
implements OnSharedPreferenceChangeListener {
	
	private ListPreference pref_playmode;
	private ListPreference pref_laps;
	private ListPreference pref_category;
	private EditTextPreference pref_disptime;
	private ListPreference pref_mode;
	/**
	 * Number of rounds, or of credits in countdown play mode, shown as the rounds summary.
	 */
	private int lap_total;
	private String disptime;
	private String mode_name;
	private String playmode_name;
	private String category_name;
	private String lap_title;
	/**
	 * Labels for the rounds list; getPreferences switches them between rounds and credits wording
	 * by play mode.
	 */
	private String[] lap_values;

	ArrayList<String> cat_entry = new ArrayList<String>();
	ArrayList<String> cat_values = new ArrayList<String>();
	
    @SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

		// Must run before the summaries below are set, because it fills playmode_name, lap_total,
		// lap_title, lap_values, mode_name and disptime.
		getPreferences();

		// These keys must match the preferences XML and the keys read in getPreferences;
		// findPreference returns null for an unknown key and the setSummary calls below would then
		// throw.
		pref_disptime = (EditTextPreference)findPreference("PREF_DISPTIME");
		pref_playmode = (ListPreference)findPreference("PREF_PLAYMODE");
		pref_laps = (ListPreference)findPreference("PREF_ROUNDS");
		pref_category = (ListPreference)findPreference("PREF_CATEGORY");
		pref_mode = (ListPreference)findPreference("PREF_MODE");

		pref_playmode.setSummary(playmode_name);
		pref_laps.setSummary(String.valueOf(lap_total));
		pref_laps.setTitle(lap_title);
		pref_laps.setDialogTitle(lap_title);
		// Only the visible labels are replaced; the entry values stay as set in the XML.
		pref_laps.setEntries(lap_values);
		pref_mode.setSummary(mode_name);
		pref_disptime.setSummary(disptime);        
	}

    @Override
    protected void onPause() {
            super.onPause();
            // Paired with the registration in onResume, so no callbacks arrive after the screen
            // leaves the foreground.
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
            super.onResume();
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    private void getPreferences() {

    	// Index 0 and 1 of each array are the display names for codes "a" and "b"; the mode array
    	// also uses index 2 for "c".
    	String[] playmode_options = getResources().getStringArray(R.array.pref_playmode_options);
    	String[] mode_options = getResources().getStringArray(R.array.pref_mode_options);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Default "a" matches ZQ.PLAYMODE_LAPS; a stored code other than a or b leaves
        // playmode_name as it was.
        String playmode = settings.getString("PREF_PLAYMODE", "a");
        if (playmode.equals("a"))
            playmode_name = playmode_options[0];
        if (playmode.equals("b"))
            playmode_name = playmode_options[1];

        // Codes a to e map to 5, 10, 15, 20 and 25 rounds; the default "b" gives 10.
        String laps = settings.getString("PREF_ROUNDS", "b");
        
        if (laps.equals("a"))
        	lap_total = 5;
        if (laps.equals("b"))
        	lap_total = 10;
        if (laps.equals("c"))
        	lap_total = 15;
        if (laps.equals("d"))
        	lap_total = 20;
        if (laps.equals("e"))
        	lap_total = 25;

        // here we have to adjust the lap names
        lap_title = getString(R.string.pref_rounds);
        lap_values = getResources().getStringArray(R.array.pref_rounds_options);
        // Code "b" is ZQ.PLAYMODE_COUNTDOWN: the count becomes credits, e.g. code "c" gives 15 × 5
        // = 75, and the title and labels switch to credits wording.
        if (playmode.equals("b")) {
            lap_title = getString(R.string.pref_credits);
            lap_total = lap_total * ZQ.COUNTDOWN_FACTOR;
            lap_values = getResources().getStringArray(R.array.pref_credits_options);
        }
        
        // Kept as the stored string and shown as-is, with "9" when nothing is stored.
        disptime = settings.getString("PREF_DISPTIME", "9");
        
        String mode = settings.getString("PREF_MODE", "a");
        if (mode.equals("a"))
            mode_name = mode_options[0];
        if (mode.equals("b"))
            mode_name = mode_options[1];
        if (mode.equals("c"))
            mode_name = mode_options[2];        
    }

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences settings, String prefkey) {

		// Recomputes every display field from the store, including the lap fields that depend on
		// play mode.
		getPreferences();

        // A play mode change also refreshes the rounds entry, since its title, labels and count
        // all depend on play mode.
        if (prefkey.equals("PREF_PLAYMODE")) {
            pref_playmode.setSummary(playmode_name);
            pref_laps.setTitle(lap_title);
            pref_laps.setSummary(String.valueOf(lap_total));
            pref_laps.setDialogTitle(lap_title);
            pref_laps.setEntries(lap_values);
        }
        if (prefkey.equals("PREF_ROUNDS"))
            pref_laps.setSummary(String.valueOf(lap_total));

        if (prefkey.equals("PREF_CATEGORY"))
        	pref_category.setSummary(category_name);
        
        if (prefkey.equals("PREF_MODE"))
        	pref_mode.setSummary(mode_name);
        
        if (prefkey.equals("PREF_DISPTIME"))
        	pref_disptime.setSummary(disptime);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }

}
