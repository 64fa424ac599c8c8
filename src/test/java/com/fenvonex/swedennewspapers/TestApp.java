package com.fenvonex.swedennewspapers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Helpers shared by the tests. */
final class TestApp {

    /**
     * Newspaper's statics outlive a test in Robolectric's sandbox, where a real start has them
     * fresh: put back what a new process has, for the next test's Application.onCreate.
     */
    static void reset() {
        Newspaper.selectedCategory = "all";
        Newspaper.sortOrder = "user";
        Newspaper.ratingCount = 30;
        Newspaper.ratingStart = -1;
        Newspaper.isRated = false;
        Newspaper.isReservedI = false;
        Newspaper.isReservedJ = false;
    }

    static MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names in the rows that a list shows, top to bottom. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return rows;
    }
}
