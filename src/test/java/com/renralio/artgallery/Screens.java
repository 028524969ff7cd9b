/*
 * Static helpers that tests use to set the app's state under Robolectric and drive Query screens
 * the way a user would. Settings go to the default SharedPreferences, and network loss is modelled
 * by clearing the active network. Time moves only when a helper idles or advances the paused main
 * looper. screen() makes AsyncTasks run on the calling thread, sets up a Query activity and idles,
 * so the test reads views after that work is done. right() and wrong() choose option buttons by
 * comparing each button's text with the current query.
 */
package com.renralio.artgallery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens under Robolectric as a user does: settings, network, clicks, time.
 */
final class Screens {

    /**
     * Intent extra key under which screen(String) passes the quiz mode to Query.
     */
    static final String MODE = "com.renralio.artgallery.mode";

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void offline() {
        // Clearing the active network info makes ConnectivityManager report no active network.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static void setting(String key, Object value) {
        // Only Boolean goes through putBoolean; any other value is cast to String, so an Integer
        // here throws ClassCastException. commit writes synchronously, so a screen started next
        // reads the new value.
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context()).edit().putString(key, (String) value).commit();
        }
    }

    static String setting(String key) {
        // Gives null for an unset key; a key stored as a boolean makes getString throw
        // ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context()).getString(key, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pass(int seconds) {
        // Advances the main looper's clock, for example by 3 seconds, and runs every task that
        // falls due in that time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // for work on the app's own threads
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds in all, and idles the main
        // looper each time so that results posted back from background threads are delivered. If
        // the work is still not done, the test fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // starts Query as Main and Result do; its AsyncTasks run at once
    static ActivityController<Query> screen(String mode) {
        return screen(new Intent(context(), Query.class).putExtra(MODE, mode));
    }

    static ActivityController<Query> screen(Intent intent) {
        // With Runnable::run as the executor, execute() does its background work on the calling
        // thread before returning.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs create, start, postCreate, resume and visible in order.
        ActivityController<Query> screen = Robolectric.buildActivity(Query.class, intent).setup();
        // Runs what those lifecycle steps posted to the main looper before the test reads the
        // screen.
        idle();
        return screen;
    }

    static Query query(String mode) {
        return screen(mode).get();
    }

    static Query query(Intent intent) {
        return screen(intent).get();
    }

    // gives the painting at index another picture path, as the data file could
    static void picture(Query screen, int index, String pic) {
        // Rebuilds QueryData with every field copied except the last, then swaps the list entry; a
        // field that already holds the old object keeps it.
        QueryData painting = screen.queryList.get(index);
        screen.queryList.set(index, new QueryData(painting.getSort(), painting.getQuestion(), painting.getAnswer(),
                painting.getWiki(), painting.getUri(), painting.getAffiliate(), pic));
    }

    static void click(Activity activity, int id) {
        // performClick runs the listener synchronously, and idle then delivers whatever the
        // listener posted.
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int shown(Activity activity, int id) {
        // Gives View.VISIBLE, INVISIBLE or GONE.
        return activity.findViewById(id).getVisibility();
    }

    static final int[] OPTIONS = {R.id.bt_option1, R.id.bt_option2, R.id.bt_option3, R.id.bt_option4};

    // the option that names the painting asked for, by title or by artist
    static int right(Query quiz) {
        // Scans the four buttons in order and returns the first one whose text equals the question
        // or the answer of quiz.query; if none matches, it throws an AssertionError that names the
        // query's uri.
        for (int id : OPTIONS) {
            String text = text(quiz, id);
            if (text.equals(quiz.query.getQuestion()) || text.equals(quiz.query.getAnswer())) {
                return id;
            }
        }
        throw new AssertionError("no option names " + quiz.query.getUri());
    }

    static int wrong(Query quiz) {
        // If the right option is the first button this returns the second, otherwise the first, so
        // it always differs from right(quiz).
        return right(quiz) == OPTIONS[0] ? OPTIONS[1] : OPTIONS[0];
    }

    static Intent started(Activity activity) {
        // The shadow hands out each started intent once, so a second call gives the next intent or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }
}
