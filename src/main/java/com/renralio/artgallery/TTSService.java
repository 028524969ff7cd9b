/*
 * Speaks a text passed by Intent using the platform TextToSpeech engine. onStartCommand stores the
 * text and tries to speak it at once. Engine setup finishes later in onInit, which picks the
 * language and speaks the stored text again, so text that arrives before the engine is ready still
 * gets spoken. onDestroy stops the engine and shuts it down.
 */
package com.renralio.artgallery;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class TTSService extends Service implements TextToSpeech.OnInitListener {

    private static final String TAG = "EarthQuiz";
    private TextToSpeech mTextToSpeech;
    private String TextOut;

    @Override
    public void onCreate() {
        Log.e(TAG, "TTS Service Created");
        mTextToSpeech = new TextToSpeech(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "TTS Service Started");

        if (mTextToSpeech==null)
            mTextToSpeech = new TextToSpeech(this, this);
        
        TextOut = intent.getStringExtra("com.renralio.earthquiz.tts_out");
        say(TextOut);

        // The system does not recreate this service after killing it unless new start requests are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mTextToSpeech != null) {
            mTextToSpeech.stop();

            // close TTS engine
            mTextToSpeech.shutdown();
        }
        
        Log.e(TAG, "TTS Service Destroyed");

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public void onInit(int status) {
        Log.e(TAG, "TTS Service TTS Initialized");

        if (status == TextToSpeech.SUCCESS) {
            
        	// DEFAULT US
        	Locale myLocale = Locale.US;
        	
        	// CHECK IF DEVICE LANGUAGE IS GERMAN
        	if (Locale.getDefault().getLanguage().equals("de"))
        		myLocale = Locale.getDefault();
            
            // A device language of de keeps the device locale, and anything else uses US English;
            // missing or unsupported language data skips speaking.
            int result = mTextToSpeech.setLanguage(myLocale);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                Log.e(TAG, "Language is not available.");
            else
                say(TextOut);
        } else {
            Log.e(TAG, "Could not initialize TextToSpeech.");
        }
    }

    private void say(String text) {
        // QUEUE_FLUSH drops anything still queued, so a new text replaces one being spoken.
        if (mTextToSpeech != null)
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }
}
