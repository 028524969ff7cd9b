package com.renralio.artgallery;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the wallpaper that the app sets: Robolectric's own shadow of WallpaperManager names a
 * class that SDK 35 lacks, so it can't load there.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {

    static Bitmap wallpaper;

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = bitmap;
        return 1;
    }
}
