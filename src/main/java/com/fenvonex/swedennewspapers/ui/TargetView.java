/*
 * Lets the showcase library point at a view found by id in an activity, using that view's
 * on-screen centre.
 */
package com.fenvonex.swedennewspapers.ui;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.github.amlcurran.showcaseview.targets.Target;

public class TargetView implements Target {
    private int shape = 2;
    private final View targetView;


    public TargetView(int viewId, Activity context , int shape) {
        // findViewById returns null if the id is not in the activity's layout, and getPoint would
        // then throw.
        this.targetView = context.findViewById(viewId);
        this.shape = shape;
    }

    // The centre of the target view on screen, where the showcase is drawn.
    @Override
    public Point getPoint() {
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        // E.g. screen location (10, 50), width 100, height 40 gives the point (60, 70).
        return new Point(location[0] + targetView.getWidth() / 2, location[1] + targetView.getHeight() / 2);
    }
}
