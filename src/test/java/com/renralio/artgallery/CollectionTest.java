/*
 * Drives the Query activity in browsing mode, opened with "z" or with one painting's URI, through
 * the static Screens helpers. It covers the bottom bar and its wrapping counter, the timed
 * slideshow, search, the three category filters, the favourite star, the tap that toggles the
 * text, drag and pinch on the picture, and the options menu. Most tests call offline() first, and
 * several change settings that the screen reads when it is built.
 */
package com.renralio.artgallery;

import static com.renralio.artgallery.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    // the bottom bar: previous, play, search, next
    private static void press(Query view, int button) {
        ((ViewGroup) view.findViewById(R.id.bt_play).getParent()).getChildAt(button).performClick();
        // idle lets the work the click posted run before the caller asserts on the new painting.
        idle();
    }

    /**
     * The category dialog lists favourites, artist and period as items 0, 1 and 2, as the filter
     * test below relies on.
     */
    private static void filterBy(Query view, int item) {
        click(view, R.id.category);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /**
     * A single-finger event whose down time and event time are both now, with no meta keys, enough
     * for the picture's tap and drag handling.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void browsesWithWrappingCounterPictureTitleAndArtist() {
        offline();
        Query view = query("z");
        assertEquals("1 / 32", text(view, R.id.laps));
        QueryData first = view.queryList.get(0);
        // The category line shows the artist (getAnswer) above the title (getQuestion).
        assertEquals(first.getAnswer() + "\n" + first.getQuestion(), text(view, R.id.category));
        assertNotNull(((ImageView) view.findViewById(R.id.ImageView)).getDrawable());
        // Trace of the wrap: 1 goes to 2; back twice from 2 goes to 1 and then to 32; forward from
        // 32 returns to 1.
        press(view, 3);
        assertEquals("2 / 32", text(view, R.id.laps));
        press(view, 0);
        press(view, 0);
        assertEquals("32 / 32", text(view, R.id.laps));
        press(view, 3);
        assertEquals("1 / 32", text(view, R.id.laps));
    }

    @Test
    public void slideshowAdvancesAfterTheDisplayTimeUntilPaused() {
        setting("PREF_DISPTIME", "4");
        Query view = query("z");
        click(view, R.id.bt_play);
        // Pressing play advances one painting at once and hides search while the show runs.
        assertEquals("2 / 32", text(view, R.id.laps));
        assertEquals(View.INVISIBLE, shown(view, R.id.bt_search));
        // With PREF_DISPTIME at 4, four seconds bring the next painting; after the second tap
        // pauses, twenty seconds change nothing.
        pass(4);
        assertEquals("3 / 32", text(view, R.id.laps));
        click(view, R.id.bt_play);
        pass(20);
        assertEquals("3 / 32", text(view, R.id.laps));
    }

    @Test
    public void searchSuggestsAfterTwoLettersAndJumpsToThePainting() throws Exception {
        offline();
        Query view = query("z");
        click(view, R.id.bt_search);
        AutoCompleteTextView search = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.search);
        // Suggestions start only after two typed letters.
        assertEquals(2, search.getThreshold());
        search.setText("Nighth");
        // waitFor polls because the adapter's filtering finishes after setText returns; "Nighth"
        // must narrow the list to one title.
        waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        idle();
        // Committing a completion picks the first suggestion in the shown drop-down.
        search.onCommitCompletion(new CompletionInfo(0, 0, null));
        idle();
        assertEquals("Nighthawks", view.query.getUri());
        // The counter shows the painting's position in the full list, counting from 1.
        assertEquals((view.queryList.indexOf(view.query) + 1) + " / 32", text(view, R.id.laps));
    }

    @Test
    public void filtersByFavoritesArtistAndPeriodAndClearOnSecondTap() {
        offline();
        // Favourites are stored as URIs joined by "/".
        setting("PREF_FAVORITES", "Nighthawks/Mona_Lisa");
        Query view = query("Praying_Hands_(D%C3%BCrer)");
        String counter = text(view, R.id.laps);
        // Expected list sizes for the three filters, starting from the Dürer painting: two
        // favourites, two works by Dürer, three from the same decade.
        int[] sizes = {2, 2, 3};
        for (int item = 0; item < 3; item++) {
            filterBy(view, item);
            assertEquals("1 / " + sizes[item], text(view, R.id.laps));
            // Index 2 of the compound drawables is the right-hand one, where the filter icon
            // switches to its full form while a filter is on.
            assertEquals(R.drawable.filter_full, shadowOf(((TextView) view.findViewById(R.id.category)).getCompoundDrawables()[2]).getCreatedFromResId());
            for (QueryData painting : view.filterList) {
                assertTrue(item != 1 || painting.getAnswer().equals("Albrecht D\u00fcrer"));
                // The period filter keeps titles ending in a year from 1500 to 1509, with or
                // without "c. ", such as "(1508)" or "(c. 1500)".
                assertTrue(item != 2 || painting.getQuestion().matches(".*\\((c\\. )?150\\d\\)"));
            }
            // A second tap on the category clears the filter and must restore both the counter and
            // the painting shown before it.
            click(view, R.id.category);
            assertEquals(counter, text(view, R.id.laps));
            assertEquals("Praying_Hands_(D%C3%BCrer)", view.query.getUri());
        }
    }

    /**
     * The star is the right-hand drawable of the counter, so its resource id tells whether the
     * painting is a favourite.
     */
    private static int star(Query view) {
        return shadowOf(((TextView) view.findViewById(R.id.laps)).getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void favoriteStarIsSavedOnCloseAndShownByLikes() {
        offline();
        ActivityController<Query> controller = screen("Nighthawks");
        assertEquals(android.R.drawable.btn_star_big_off, star(controller.get()));
        click(controller.get(), R.id.laps);
        assertEquals(android.R.drawable.btn_star_big_on, star(controller.get()));
        // Starring changes only what is shown; the setting is written when the screen closes.
        assertEquals(null, setting("PREF_FAVORITES"));
        controller.pause().stop().destroy();
        assertEquals("Nighthawks", setting("PREF_FAVORITES"));

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        click(main, R.id.bt_likes);
        // The likes button on the start screen lists exactly the saved favourites.
        assertEquals(1, main.queryList.size());
        assertEquals("Nighthawks", main.queryList.get(0).getUri());

        controller = screen("Nighthawks");
        assertEquals(android.R.drawable.btn_star_big_on, star(controller.get()));
        click(controller.get(), R.id.laps);
        controller.pause().stop().destroy();
        // Unstarring the only favourite and closing leaves the setting unset again.
        assertEquals(null, setting("PREF_FAVORITES"));
    }

    @Test
    public void tapTogglesTheTextAndLoadsTheDescriptionInTheDevicesLanguage() {
        // Descriptions are loaded in the device language, so the locale is switched before the
        // screen opens.
        Locale.setDefault(Locale.GERMANY);
        Query view = query("Nighthawks");
        ImageView picture = view.findViewById(R.id.ImageView);
        touch(picture, MotionEvent.ACTION_DOWN, 10, 10);
        touch(picture, MotionEvent.ACTION_UP, 10, 10);
        idle();
        // The first tap hides the text line.
        assertEquals(View.GONE, shown(view, R.id.query));
        press(view, 3);
        press(view, 0);
        // Moving away and back shows the title again in the text line.
        assertEquals(view.query.getQuestion(), text(view, R.id.query));
        touch(picture, MotionEvent.ACTION_DOWN, 10, 10);
        touch(picture, MotionEvent.ACTION_UP, 10, 10);
        idle();
        assertEquals(View.VISIBLE, shown(view, R.id.query));
        // The second tap shows the text line again, now holding the German description.
        assertTrue(text(view, R.id.query).startsWith("Nighthawks ist ein Gem\u00e4lde"));

        view = query("The_Starry_Night");
        // With the German locale still in force, this painting's description is expected in
        // English.
        assertTrue(text(view, R.id.query).startsWith("The Starry Night is an 1889 oil painting"));
    }

    @Config(shadows = WallpaperShadow.class)
    @Test
    public void paintingWhosePictureFailsCanBeTappedSharedAndSetWithoutCrashing() {
        // The wallpaper captured by the shadow is static, so it is cleared so that an earlier
        // test's wallpaper cannot pass the final check.
        WallpaperShadow.wallpaper = null;
        Query view = query("z");
        // an invalid escape that the picture server rejects
        picture(view, 1, "%zz.jpg");
        // Moving on to painting 1 must leave image null because its picture fails to load.
        press(view, 3);
        assertEquals(null, view.image);
        ImageView picture = view.findViewById(R.id.ImageView);
        touch(picture, MotionEvent.ACTION_DOWN, 10, 10);
        touch(picture, MotionEvent.ACTION_UP, 10, 10);
        // Running the pre-draw listeners makes any work the tap waits on for the next frame run as
        // well.
        picture.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(View.GONE, shown(view, R.id.query));
        shadowOf(view).clickMenuItem(R.id.action_share);
        shadowOf(view).clickMenuItem(R.id.action_setwallpaper);
        // Without a picture, neither share nor set wallpaper may start an activity or set a
        // wallpaper.
        assertEquals(null, started(view));
        assertEquals(null, WallpaperShadow.wallpaper);
    }

    /**
     * Two fingers on the line y = 100: finger 0 at x = 100 and finger 1, with id 1, spread pixels
     * to its right.
     */
    private static void pinch(View view, int action, float spread) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[0].y = 100;
        at[1].x = 100 + spread;
        at[1].y = 100;
        long now = SystemClock.uptimeMillis();
        // Pointer count 2, no meta or button state, precision 1 on both axes, and zero for the
        // device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Returns the nine values of the picture's matrix, read by the Matrix index constants.
     */
    private static float[] matrix(ImageView picture) {
        float[] values = new float[9];
        picture.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void dragMovesAndPinchZoomsThePicture() {
        Query view = query("Nighthawks");
        ImageView picture = view.findViewById(R.id.ImageView);
        touch(picture, MotionEvent.ACTION_DOWN, 100, 100);
        float[] before = matrix(picture);
        // Dragging from (100, 100) to (150, 130) must shift the translation by exactly 50 and 30.
        touch(picture, MotionEvent.ACTION_MOVE, 150, 130);
        assertEquals(before[Matrix.MTRANS_X] + 50, matrix(picture)[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 30, matrix(picture)[Matrix.MTRANS_Y], 0.01);

        // The pointer index goes in the action's index bits, so this reports finger 1 going down
        // while finger 0 is held.
        pinch(picture, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        before = matrix(picture);
        // Widening the spread from 100 to 200 doubles the finger distance, so the horizontal scale
        // must double.
        pinch(picture, MotionEvent.ACTION_MOVE, 200);
        assertEquals(before[Matrix.MSCALE_X] * 2, matrix(picture)[Matrix.MSCALE_X], 0.01);
    }

    @Config(shadows = WallpaperShadow.class)
    @Test
    public void menuOpensWikipediaAndSourceSharesThePictureAndSetsTheWallpaper() throws Exception {
        Query view = query("Nighthawks");
        shadowOf(view).clickMenuItem(R.id.action_showwiki);
        assertEquals("http://en.wikipedia.org/wiki/Nighthawks", started(view).getDataString());
        shadowOf(view).clickMenuItem(R.id.action_showsource);
        assertEquals("http://commons.wikimedia.org/wiki/File:Nighthawks.jpg", started(view).getDataString());

        shadowOf(view).clickMenuItem(R.id.action_share);
        // Share goes through a chooser, so the actual send intent is the chooser's EXTRA_INTENT.
        Intent share = started(view).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        // The picture is written to the app's files directory under its 300px name and handed out
        // by a content URI, which must be readable.
        assertTrue(new File(view.getFilesDir(), "300px-Nighthawks.jpg").length() > 0);
        assertTrue(view.getContentResolver().openInputStream(picture).read() >= 0);

        shadowOf(view).clickMenuItem(R.id.action_setwallpaper);
        assertNotNull(WallpaperShadow.wallpaper);
        // Setting the wallpaper is confirmed by a toast ending in the wallpaper string.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(view.getString(R.string.wallpaper)));
    }
}
