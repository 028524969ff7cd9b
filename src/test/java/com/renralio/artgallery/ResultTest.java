/*
 * Opens the Result screen from a list of ResultData, one painting per score, passed under the
 * "com.renralio.earthquiz.resultList" extra. It checks the per-painting row colours, the total and
 * grade in the result text in English and German, text-to-speech when enabled, when the rate
 * button shows and what it stores, and that a row, restart and share each do their job.
 */
package com.renralio.artgallery;

import static com.renralio.artgallery.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    // the result screen for one painting a score
    private static Result result(int... points) {
        ArrayList<ResultData> results = new ArrayList<>();
        String[] uris = {"Nighthawks", "Mona_Lisa", "The_Kiss_(Klimt)"};
        for (int i = 0; i < points.length; i++) {
            ResultData data = new ResultData();
            // Scores cycle through three paintings, so the second score always belongs to
            // Mona_Lisa.
            data.setUri(uris[i % 3]);
            data.setAnswer(uris[i % 3] + ", artist");
            data.setPointsP1(points[i]);
            results.add(data);
        }
        // Result reads its list from this extra key, so the key must match exactly.
        Intent intent = new Intent(context(), Result.class).putParcelableArrayListExtra("com.renralio.earthquiz.resultList", results);
        return Robolectric.buildActivity(Result.class, intent).setup().get();
    }

    // the bottom bar: restart, rate, share
    private static void press(Result screen, int button) {
        ((ViewGroup) screen.findViewById(R.id.bt_rateApp).getParent()).getChildAt(button).performClick();
    }

    private static int colour(Result screen, int row) {
        // Painting n sits at child 2n of the table, and its third cell carries the score colour.
        TableRow cells = (TableRow) ((TableLayout) screen.findViewById(R.id.tableLayout1)).getChildAt(2 * row);
        return ((ColorDrawable) cells.getChildAt(2).getBackground()).getColor();
    }

    @Test
    public void showsScoresInColouredRowsTotalAndGradeAndSpeaksThem() {
        setting("PREF_SPACT", true);
        Result screen = result(10, 5, 3);
        // Scores of 10, 5 and 3 give green, yellow and red rows.
        assertEquals(Color.GREEN, colour(screen, 0));
        assertEquals(Color.YELLOW, colour(screen, 1));
        assertEquals(Color.RED, colour(screen, 2));
        String text = text(screen, R.id.t_result);
        // Total 18 out of 30 earns "cute".
        assertTrue(text, text.contains(" 18 ") && text.contains(" 30 ") && text.endsWith(" cute!\n"));
        Intent speech = shadowOf(screen).getNextStartedService();
        assertEquals(TTSService.class.getName(), speech.getComponent().getClassName());
        // With PREF_SPACT on, the same text is handed to TTSService.
        assertEquals(text, speech.getStringExtra("com.renralio.earthquiz.tts_out"));
    }

    @Test
    public void gradesInEnglishAndGerman() {
        String[][] grades = {{"really lousy", "of first-class quality", "unsurpassable"},
                {"unter aller Sau", "von au\u00dferordentlicher Qualit\u00e4t", "un\u00fcbertrefflich"}};
        for (String[] language : grades) {
            Locale.setDefault(language == grades[0] ? Locale.US : Locale.GERMANY);
            // Grades by share of the maximum: 0 of 20, 16 of 20 and 29 of 30 give the lowest, the
            // 80 percent and the top grade.
            assertTrue(text(result(0, 0), R.id.t_result).endsWith(" " + language[0] + "!\n"));
            assertTrue(text(result(8, 8), R.id.t_result).endsWith(" " + language[1] + "!\n"));
            assertTrue(text(result(10, 10, 9), R.id.t_result).endsWith(" " + language[2] + "!\n"));
        }
    }

    @Test
    public void rateButtonAboveEightyPercentUntilRated() {
        // Totals of 97 and 98 out of 120 sit on either side of the cut-off for the rate button.
        assertEquals(View.GONE, shown(result(9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8), R.id.bt_rateApp));
        Result screen = result(10, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8);
        assertEquals(View.VISIBLE, shown(screen, R.id.bt_rateApp));

        click(screen, R.id.bt_rateApp);
        assertEquals("market://details?id=com.renralio.artgallery", started(screen).getDataString());
        assertTrue(screen.isFinishing());
        // Rating opens the store, closes the screen and stores PREF_AppRated, so even a perfect
        // score no longer shows the button.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("PREF_AppRated", false));
        assertEquals(View.GONE, shown(result(10, 10, 10, 10), R.id.bt_rateApp));
    }

    @Test
    public void rowOpensItsPaintingRestartClosesAndShareSendsTheScores() {
        Result screen = result(10, 5);
        ((TableLayout) screen.findViewById(R.id.tableLayout1)).getChildAt(2).performClick();
        Intent painting = started(screen);
        assertEquals(Query.class.getName(), painting.getComponent().getClassName());
        assertEquals("Mona_Lisa", painting.getStringExtra(MODE));

        press(screen, 2);
        String shared = started(screen).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.contains("Nighthawks, artist\n\nMona_Lisa, artist\n\n"));
        // The shared text lists each answer and ends with 15 out of 20 and the grade.
        assertTrue(shared.endsWith(" 15 " + screen.getString(R.string.result2) + " 20 " + screen.getString(R.string.result3) + " super!"));

        press(screen, 0);
        assertTrue(screen.isFinishing());
        // Restart just finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
