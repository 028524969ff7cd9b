/*
 * Plays the quiz (Query opened with "a") offline or online through the Screens helpers, which find
 * and click the right or a wrong option. It covers scoring per round and the hand-off to Result,
 * the three quiz modes, the fifty-fifty and skip jokers, the sixty-second timer, the credits play
 * mode and the Wikipedia button and description shown after resolving. Each test sets the
 * preferences it needs before building the screen.
 */
package com.renralio.artgallery;

import static com.renralio.artgallery.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Test
    public void textQuizOfflineScoresRoundsAndHandsResultsOn() {
        offline();
        // Rounds option "a" gives a game of five questions.
        setting("PREF_ROUNDS", "a");
        Query quiz = query("a");
        for (int round = 1; round <= 5; round++) {
            assertEquals(round + " / 5", text(quiz, R.id.laps));
            assertTrue(text(quiz, R.id.query).endsWith("?"));
            // Every round is answered right except round 3.
            click(quiz, round == 3 ? wrong(quiz) : right(quiz));
            // The first press of resolve scores the answer and turns the button into Next; the
            // second press moves on.
            click(quiz, R.id.bt_resolve);
            // A right answer is worth 10 and the wrong one 0, so the score runs 10, 20, 20, 30,
            // 40.
            assertEquals(String.valueOf(round < 3 ? round * 10 : (round - 1) * 10), text(quiz, R.id.points));
            assertEquals(quiz.getString(R.string.bt_next), text(quiz, R.id.bt_resolve));
            click(quiz, R.id.bt_resolve);
        }
        Intent results = started(quiz);
        assertEquals(Result.class.getName(), results.getComponent().getClassName());

        // Android parcels the intent on its way to the result screen
        Parcel parcel = Parcel.obtain();
        results.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Result result = Robolectric.buildActivity(Result.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // The score of 40 must survive the parcelling and appear in the result text.
        assertTrue(text(result, R.id.t_result).contains(" 40 "));
    }

    @Test
    public void pictureQuizShowsOnePictureAndFourNames() {
        setting("PREF_MODE", "b");
        Query quiz = query("a");
        assertNotNull(((ImageView) quiz.findViewById(R.id.ImageView)).getDrawable());
        click(quiz, right(quiz));
        click(quiz, R.id.bt_resolve);
        // In picture mode a right answer also scores 10.
        assertEquals("10", text(quiz, R.id.points));
    }

    @Test
    public void picturesQuizLoadsFourPicturesAndNamesThemAfterResolving() {
        setting("PREF_MODE", "c");
        Query quiz = query("a");
        for (int id : new int[] {R.id.IV1, R.id.IV2, R.id.IV3, R.id.IV4}) {
            assertNotNull(((ImageView) quiz.findViewById(id)).getDrawable());
        }
        assertEquals("1", text(quiz, R.id.bt_option1));
        // Tapping the timer resolves the question here, after which the four options must no
        // longer be labelled 1 to 4.
        click(quiz, R.id.timer);
        right(quiz);
        for (int i = 0; i < 4; i++) {
            assertNotEquals(String.valueOf(i + 1), text(quiz, OPTIONS[i]));
        }
    }

    @Test
    public void fiftyFiftyHidesTwoWrongOptionsAfterThreeSecondsForOnePoint() {
        offline();
        // The right option lands in a random place, so ten games check the joker against different
        // positions.
        for (int game = 0; game < 10; game++) {
            Query quiz = query("a");
            int right = right(quiz);
            click(quiz, R.id.bt_fifty);
            pass(2);
            // After two seconds no wrong option is hidden yet; after the third, exactly two of the
            // four are hidden.
            assertEquals(View.VISIBLE, shown(quiz, wrong(quiz)));
            pass(1);
            int hidden = 0;
            for (int id : OPTIONS) {
                hidden += shown(quiz, id) == View.INVISIBLE ? 1 : 0;
            }
            assertEquals(2, hidden);
            assertEquals(View.VISIBLE, shown(quiz, right));
            // The joker costs one point, taking the score from 0 to -1.
            assertEquals("-1", text(quiz, R.id.points));
        }
    }

    @Test
    public void skipJokerShowsOtherQuestionsThreeTimes() {
        offline();
        Query quiz = query("a");
        List<String> asked = new ArrayList<>();
        for (int skip = 3; skip > 0; skip--) {
            // The skip button shows how many skips remain, counting down from 3.
            assertEquals(quiz.getString(R.string.bt_skip) + "(" + skip + ")", text(quiz, R.id.bt_skip));
            asked.add(quiz.query.getUri());
            click(quiz, R.id.bt_skip);
            // A skip replaces the question without using up a round, and never brings back one
            // already shown.
            assertEquals("1 / 10", text(quiz, R.id.laps));
            assertTrue(!asked.contains(quiz.query.getUri()));
        }
        assertEquals(View.INVISIBLE, shown(quiz, R.id.bt_skip));
    }

    @Test
    public void timerResolvesThePictureQuestionAfterSixtySeconds() {
        setting("PREF_MODE", "b");
        Query quiz = query("a");
        pass(31);
        // After 31 of the 60 seconds the timer reads 00:29.
        assertTrue(text(quiz, R.id.timer).startsWith(quiz.getString(R.string.timer) + " 00:2"));
        pass(30);
        // At 61 seconds the question has resolved itself with no points and the timer is hidden.
        assertEquals(quiz.getString(R.string.bt_next), text(quiz, R.id.bt_resolve));
        assertEquals(View.INVISIBLE, shown(quiz, R.id.timer));
        assertEquals("0", text(quiz, R.id.points));
    }

    @Test
    public void creditsStartAtFivePerRoundAndTheGameEndsAtZero() {
        offline();
        setting("PREF_PLAYMODE", "b");
        Query quiz = query("a");
        // Credits start at 50, which are lost 10 per wrong answer.
        assertEquals("50", text(quiz, R.id.points));
        assertEquals(quiz.getString(R.string.pref_credits), text(quiz, R.id.title_points));
        for (int miss = 1; miss <= 5; miss++) {
            // No Result screen may start while credits remain.
            assertEquals(null, started(quiz));
            click(quiz, wrong(quiz));
            click(quiz, R.id.bt_resolve);
            assertEquals(String.valueOf(50 - miss * 10), text(quiz, R.id.points));
            click(quiz, R.id.bt_resolve);
        }
        // The fifth miss brings credits to 0, which ends the game.
        assertEquals(Result.class.getName(), started(quiz).getComponent().getClassName());
    }

    @Test
    public void creditsGameEndsWhenSkipsRunPastTheList() {
        offline();
        setting("PREF_PLAYMODE", "b");
        Query quiz = query("a");
        // Answering right until lap size - 3 leaves few paintings unused, so the third skip below
        // runs past the end of the list and ends the game.
        for (int lap = 1; lap < quiz.queryList.size() - 2; lap++) {
            click(quiz, right(quiz));
            click(quiz, R.id.bt_resolve);
            click(quiz, R.id.bt_resolve);
        }
        click(quiz, R.id.bt_skip);
        click(quiz, R.id.bt_skip);
        assertEquals(null, started(quiz));
        click(quiz, R.id.bt_skip);
        assertEquals(Result.class.getName(), started(quiz).getComponent().getClassName());
    }

    @Test
    public void pictureQuestionWithoutPictureIsAskedAsText() {
        setting("PREF_MODE", "b");
        Query quiz = query("a");
        // Painting 1 gets an empty picture; the skip moves the quiz onto it.
        picture(quiz, 1, "");
        click(quiz, R.id.bt_skip);
        // A picture question with no picture falls back to a text question ending in "?".
        assertEquals(View.VISIBLE, shown(quiz, R.id.query));
        assertTrue(text(quiz, R.id.query).endsWith("?"));
    }

    @Test
    public void wikiButtonAndDescriptionAfterResolving() throws Exception {
        // Each line of the stub file holds a URI, a language and the description, separated by
        // tabs.
        List<String> abstracts = Files.readAllLines(Paths.get("stubs/abstracts.tsv"));
        setting("PREF_MODE", "b");
        // Rounds option "e" gives enough questions to reach a painting with an English
        // description.
        setting("PREF_ROUNDS", "e");
        Query quiz = query("a");
        String description = null;
        while (description == null) {
            String uri = quiz.query.getUri();
            // The Wikipedia button stays hidden until the question is resolved.
            assertEquals(View.INVISIBLE, shown(quiz, R.id.bt_wiki));
            click(quiz, R.id.timer);
            click(quiz, R.id.bt_wiki);
            // The article address is the wiki_url prefix plus the painting's wiki name with spaces
            // turned into underscores.
            assertEquals(quiz.getString(R.string.wiki_url) + quiz.query.getWiki().replace(' ', '_'), started(quiz).getDataString());
            for (String line : abstracts) {
                if (line.startsWith(uri + "\ten\t")) {
                    description = line.split("\t")[2];
                }
            }
            if (description == null) {
                // Without an English description the quiz moves to the next question and tries
                // again.
                click(quiz, R.id.bt_resolve);
            }
        }
        assertEquals(View.VISIBLE, shown(quiz, R.id.query));
        // Once resolved, the text line shows the painting's English description.
        assertEquals(description, text(quiz, R.id.query));
    }
}
