/*
 * Draws a horizontal divider drawable below every child currently laid out in a RecyclerView, over
 * the items, spanning the list width inside its padding.
 */
package com.fenvonex.swedennewspapers.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonex.swedennewspapers.R;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public ListDividerDecoration(Context context) {
        // Loaded once and reused for every child; getDrawable may return null if the resource is
        // missing.
        divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas outCanvas, RecyclerView parent, RecyclerView.State state) {
        // Left and right edges are fixed by the list padding, so the line stretches between them
        // for every child.
        int dividerLeft = parent.getPaddingLeft();
        int dividerRight = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Only attached children are visited, so dividers exist just for visible rows, the last
        // one included.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();

            // E.g. bottom 200, margin 8 and intrinsic height 2 give a divider from y 208 to 210.
            int dividerTop = child.getBottom() + params.bottomMargin;
            int dividerBottom = dividerTop + divider.getIntrinsicHeight();

            divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
            divider.draw(outCanvas);
        }
    }
}
