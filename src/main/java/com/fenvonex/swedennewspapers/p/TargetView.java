package com.fenvonex.swedennewspapers.p;

import android.app.Activity;
import android.view.View;

public class TargetView implements d.a.a.a.h.a {
    /**
     * Replaced by the constructor argument, so this default is never kept.
     */
    private int shape = 2;
    private final View targetView;


    public TargetView(int viewId, Activity context , int shape) {
        // Returns null if the id is not in the activity's current layout.
        this.targetView = context.findViewById(viewId);
        this.shape = shape;
    }
}
