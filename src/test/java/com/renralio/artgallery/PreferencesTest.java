/*
 * Opens the Preferences screen and checks that each list's summary shows its chosen value.
 * Switching the play mode to credits ("b") retitles the rounds list and swaps its options for the
 * credit amounts, and a newly built screen keeps that change.
 */
package com.renralio.artgallery;

import static com.renralio.artgallery.Screens.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @SuppressWarnings("deprecation")
    @Test
    public void summariesShowValuesAndCreditsModeTurnsRoundsIntoCredits() {
        Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
        ListPreference playmode = (ListPreference) screen.findPreference("PREF_PLAYMODE");
        ListPreference rounds = (ListPreference) screen.findPreference("PREF_ROUNDS");
        // Defaults as the summaries show them: rounds, ten rounds, random mode, nine seconds of
        // display time.
        assertEquals("Rounds", playmode.getSummary());
        assertEquals("10", rounds.getSummary());
        assertEquals("Random", screen.findPreference("PREF_MODE").getSummary());
        assertEquals("9", screen.findPreference("PREF_DISPTIME").getSummary());

        playmode.setValue("b");
        // idle lets the change listener run before the summaries are read.
        idle();
        assertEquals("Credits", playmode.getSummary());
        assertEquals("Credits", rounds.getTitle());
        assertEquals("50", rounds.getSummary());
        // In credits mode the rounds list offers the credit options, and its default summary
        // becomes 50.
        assertArrayEquals(screen.getResources().getStringArray(R.array.pref_credits_options), rounds.getEntries());

        rounds.setValue("d");
        idle();
        assertEquals("100", rounds.getSummary());
        ((ListPreference) screen.findPreference("PREF_MODE")).setValue("c");
        idle();
        assertEquals("Four pictures, four names", screen.findPreference("PREF_MODE").getSummary());

        // A newly built screen, reading the saved play mode, must start out with the credits title
        // and options.
        rounds = (ListPreference) Robolectric.buildActivity(Preferences.class).setup().get().findPreference("PREF_ROUNDS");
        assertEquals("Credits", rounds.getTitle());
        assertArrayEquals(screen.getResources().getStringArray(R.array.pref_credits_options), rounds.getEntries());
    }
}
