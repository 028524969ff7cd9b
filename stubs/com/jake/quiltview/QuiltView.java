/*
 * Stand-in for the QuiltView library, which no registry serves: a scrollable grid of image
 * patches, with just the members that Main calls.
 */
package com.jake.quiltview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.util.ArrayList;

public class QuiltView extends ScrollView {

    private static final int COLUMNS = 3;
    private final GridLayout grid;
    private int padding;

    public QuiltView(Context context, AttributeSet attrs) {
        super(context, attrs);
        grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        addView(grid);
    }

    public void setChildPadding(int dp) {
        padding = (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addPatchImages(ArrayList<ImageView> images) {
        int size = getResources().getDisplayMetrics().widthPixels / COLUMNS - 2 * padding;
        for (ImageView image : images) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(padding, padding, padding, padding);
            grid.addView(image, params);
        }
    }
}
