/*
 * Checks the start screen, Main, which the launcher intent must open. It shows eighteen painting
 * tiles inside the first child of quiltView, and a bar whose buttons start the quiz or the
 * slideshow in Query, refresh the tiles from the network, or show only the favourites. The tests
 * also cover the tiles themselves, the promotion tile and the options menu, reading the activities
 * started through Screens.started.
 */
package com.renralio.artgallery;

import static com.renralio.artgallery.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Fails early if the package's launch intent does not name Main, then builds Main from that
     * same intent.
     */
    private Main start() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Main.class, launch).setup().get();
    }

    // the start screen's buttons: quiz, slideshow, refresh, likes
    private static void press(Main main, int button) {
        ((ViewGroup) main.findViewById(R.id.bt_likes).getParent()).getChildAt(button).performClick();
    }

    private static ViewGroup tiles(Main main) {
        // The tiles sit in the first child of quiltView, not in quiltView itself.
        return (ViewGroup) main.quiltView.getChildAt(0);
    }

    @Test
    public void startScreenShowsEighteenTilesAndLikesOnlyWithFavorites() {
        Main main = start();
        assertEquals(18, tiles(main).getChildCount());
        // Likes stays invisible while there are no favourites.
        assertEquals(View.INVISIBLE, shown(main, R.id.bt_likes));

        setting("PREF_FAVORITES", "Nighthawks");
        // Favourites are read when the screen is built, so a new Main is started to see Likes
        // appear.
        assertEquals(View.VISIBLE, shown(start(), R.id.bt_likes));
    }

    @Test
    public void tileOpensItsPaintingAndPromotionTileShowsGplus() {
        Main main = start();
        for (int i = 0; i < 18; i++) {
            ImageView tile = (ImageView) tiles(main).getChildAt(i);
            tile.performClick();
            Intent intent = started(main);
            // A tile whose picture is "x" is the promotion tile: it starts nothing, shows the
            // gplus drawable and a toast instead.
            if (main.queryList.get(i).getPic().equals("x")) {
                assertEquals(null, intent);
                assertEquals(R.drawable.gplus, shadowOf(tile.getDrawable()).getCreatedFromResId());
                assertEquals(main.getString(R.string.promote), ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(Query.class.getName(), intent.getComponent().getClassName());
                String uri = main.queryList.get(i).getUri();
                // Every other tile opens Query with the painting's URI as its MODE extra, and that
                // screen must show the same painting.
                assertEquals(uri, intent.getStringExtra(MODE));
                assertEquals(uri, query(intent).query.getUri());
            }
        }
    }

    @Test
    public void quizAndSlideshowButtonsStartQuery() {
        Main main = start();
        press(main, 0);
        // The quiz starts Query with mode "a" and the slideshow with "z".
        assertEquals("a", started(main).getStringExtra(MODE));
        press(main, 1);
        assertEquals("z", started(main).getStringExtra(MODE));
    }

    @Test
    public void refreshLoadsEighteenPicturesFromTheNetwork() throws Exception {
        Main main = start();
        press(main, 2);
        assertEquals(18, tiles(main).getChildCount());
        for (int i = 0; i < 18; i++) {
            ImageView tile = (ImageView) tiles(main).getChildAt(i);
            // Refreshed tiles load in the background, so each is polled until it holds a bitmap
            // 300 pixels wide.
            waitFor(() -> tile.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth() == 300);
        }
    }

    @Test
    public void likesShowsOnlyTheFavorites() {
        offline();
        setting("PREF_FAVORITES", "Nighthawks/Mona_Lisa");
        Main main = start();
        click(main, R.id.bt_likes);
        // With two favourites, Likes replaces the tiles with exactly those two paintings.
        assertEquals(2, tiles(main).getChildCount());
        assertTrue(main.queryList.stream().allMatch(q -> q.getUri().equals("Nighthawks") || q.getUri().equals("Mona_Lisa")));
    }

    @Test
    public void optionsMenuOpensSettingsMailInfoAndStore() {
        Main main = start();
        // Menu items by position: 0 settings, 1 info dialog, 2 mail, 3 store.
        shadowOf(main).clickMenuItem(0);
        assertEquals(Preferences.class.getName(), started(main).getComponent().getClassName());

        shadowOf(main).clickMenuItem(2);
        // Mail goes through a chooser, so the e-mail intent is read from its EXTRA_INTENT.
        Intent mail = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(main.getString(R.string.mail_to), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        shadowOf(main).clickMenuItem(1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        shadowOf(main).clickMenuItem(3);
        assertEquals("market://details?id=com.renralio.artgalleryplus", started(main).getDataString());
    }
}
