package com.renralio.artgallery;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void startScreenShowsEighteenTilesAndLikesOnlyWithFavorites() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        ViewGroup grid = (ViewGroup) main.quiltView.getChildAt(0);
        assertEquals(18, grid.getChildCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bt_likes).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("PREF_FAVORITES", "Nighthawks").commit();
        main = Robolectric.buildActivity(Main.class, launch).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_likes).getVisibility());
    }
}
