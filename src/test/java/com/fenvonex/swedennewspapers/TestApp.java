package com.fenvonex.swedennewspapers;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        Newspaper.ratingCount = 30;
        Newspaper.lastPosition = -1;
        Newspaper.isSortOrderChanged = false;
        Newspaper.isThemeChanged = false;
    }

    static MainActivity launchMain() {
        // setup runs create, start and resume. idle then runs the posted work so that the rows
        // exist.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs the tasks queued on the main looper up to now, such as posted layout and click
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The holder of the row that shows this name. */
    static NewspaperListAdapter.ViewHolder holder(RecyclerView list, String name) {
        // Searches only the rows laid out as child views, so a row scrolled off screen counts as
        // not shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            NewspaperListAdapter.ViewHolder holder = (NewspaperListAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (holder.getNewspaper().getName().equals(name)) {
                return holder;
            }
        }
        throw new AssertionError(name + " is not shown");
    }

    /** Adds a user's newspaper as the add dialog does, through the content provider. */
    static void addUserNewspaper(String name, String url, String webUrl, int favorite) {
        ContentValues values = new ContentValues();
        // The name doubles as the key, so later calls look the row up by its name.
        values.put("newspaper_key", name);
        values.put("newspaper_name", name);
        values.put("newspaper_url", url);
        values.put("newspaper_web_url", webUrl);
        values.put("newspaper_type", "user");
        values.put("newspaper_addedby", "user");
        values.put("counter", 0);
        values.put("newspaper_is_favorite", favorite);
        values.put("newspaper_is_deleted", 0);
        // Order 1: the provider puts the new row at the top.
        values.put("newspaper_order", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NewspapersDbAdapter.databaseUri, values);
    }

    /** The names in the rows that a list shows, top to bottom. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the laid-out children are read, so a long list gives the rows on screen, not
            // the adapter's full count.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return rows;
    }
}
