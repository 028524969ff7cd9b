/*
 * Robolectric tests of TTSService and of the speech and sound that Query triggers. speak() starts
 * the service with its text extra and then reports successful init to the last engine's listener.
 * After that the test checks the spoken text, the language taken from the default locale, the
 * start mode and the shutdown on destroy. The quiz tests run offline. They check that Query hands
 * its question text to the service and stops the service on teardown, and they follow the private
 * sound pool through right, wrong, fifty-fifty and skip.
 */
package com.renralio.artgallery;

import static com.renralio.artgallery.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.media.SoundPool;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpeechAndSoundTest {

    // starts the service as the screens do, with an engine that is ready at once
    private static ServiceController<TTSService> speak(String text) {
        ServiceController<TTSService> service = Robolectric.buildService(TTSService.class,
                new Intent(context(), TTSService.class).putExtra("com.renralio.earthquiz.tts_out", text));
        // Sends flags 0 and start id 1 to onStartCommand.
        service.create().startCommand(0, 1);
        // Calls the engine's init listener with SUCCESS, as a ready engine would.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return service;
    }

    @Test
    public void speaksItsTextInUsEnglishOrGermanAndStopsWhenDestroyed() {
        ServiceController<TTSService> service = speak("Nighthawks, painting by Edward Hopper");
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Nighthawks, painting by Edward Hopper", engine.getLastSpokenText());
        assertEquals(Locale.US, engine.getCurrentLanguage());
        // Calling onStartCommand again directly must give START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(new Intent().putExtra("com.renralio.earthquiz.tts_out", "again"), 0, 1));
        service.destroy();
        // Destroying the service must both stop and shut down the engine.
        assertTrue(engine.isStopped() && engine.isShutdown());

        Locale.setDefault(Locale.GERMANY);
        speak("Sternennacht");
        assertEquals(Locale.GERMANY, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }

    @Test
    public void quizSpeaksTheQuestionAndScreensStopTheSpeech() {
        offline();
        // With PREF_SPACT true, starting a quiz must start TTSService.
        setting("PREF_SPACT", true);
        ActivityController<Query> quiz = screen("a");
        Intent speech = shadowOf(quiz.get()).getNextStartedService();
        assertEquals(text(quiz.get(), R.id.query), speech.getStringExtra("com.renralio.earthquiz.tts_out"));
        quiz.pause().stop().destroy();
        assertEquals(TTSService.class.getName(), shadowOf(quiz.get()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void soundsForRightWrongFiftyFiftyAndSkip() {
        offline();
        Query quiz = query("a");
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(quiz, "soundPool"));
        // Tells the pool's load listener that crowd_yes has loaded, as a real pool does after
        // loading.
        sounds.notifyResourceLoaded(R.raw.crowd_yes, true);
        click(quiz, right(quiz));
        // A sound is checked after bt_resolve follows the option click; the extra bt_resolve press
        // comes before the next option click.
        click(quiz, R.id.bt_resolve);
        assertTrue(sounds.wasResourcePlayed(R.raw.crowd_yes));
        click(quiz, R.id.bt_resolve);
        click(quiz, wrong(quiz));
        click(quiz, R.id.bt_resolve);
        assertTrue(sounds.wasResourcePlayed(R.raw.crowd_no));
        click(quiz, R.id.bt_resolve);
        click(quiz, R.id.bt_fifty);
        assertTrue(sounds.wasResourcePlayed(R.raw.mc2));
        click(quiz, R.id.bt_skip);
        assertTrue(sounds.wasResourcePlayed(R.raw.joker));

        setting("PREF_SOACT", false);
        // With PREF_SOACT false, a newly started quiz leaves its soundPool field null.
        assertNull(ReflectionHelpers.getField(query("a"), "soundPool"));
    }
}
