/*
 * Shows the newspaper list fragment inside a pull-to-refresh layout, with the add and settings
 * actions. A pull builds a new NewspaperUpdateChecker and runs its task. The spinner is not
 * stopped here, so other code ends it through setRefreshing. On each resume, static flags that the
 * settings screen leaves on Newspaper are read and cleared: a new sort order refreshes the list
 * and a new theme recreates the activity. Back first offers the rating dialog once enough uses are
 * counted.
 */
package com.fenvonex.swedennewspapers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvonex.swedennewspapers.util.RecyclerRefresher;
import com.fenvonex.swedennewspapers.ui.TargetView;
import com.github.amlcurran.showcaseview.ShowcaseView;

/**
 * Launcher screen: the newspaper list of the selected category, the category drawer, pull to
 * refresh for the update check, and the add and settings menu.
 */
public class MainActivity extends AppCompatActivity {

    public NewspaperListFragment listFragment;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The fragment is declared in activity_main and looked up through the framework fragment
        // manager, not the support one, so the cast needs a framework fragment.
        listFragment = (NewspaperListFragment) getFragmentManager().findFragmentById(R.id.list_fragment);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new NewspaperUpdateChecker(MainActivity.this).updateTask.execute();
            }
        });

        // First run only: ShowcaseView keeps its own single-shot flag.
        new ShowcaseView.Builder(this)
                .setTarget(new TargetView(R.id.list_fragment, this, 0))
                .setContentTitle(R.string.showcase_title)
                .setContentText(R.string.showcase_text)
                .singleShot(1)
                .build();
    }

    /**
     * Called with false to end the spinner that a pull starts; the refresh listener above never
     * clears it itself.
     */
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flags left by SettingsFragment: a new sort order, a new theme.
        if (Newspaper.isSortOrderChanged) {
            // The flag is cleared before the work so the refresh runs once per change, even though
            // the flag is static and outlives this activity.
            Newspaper.isSortOrderChanged = false;
            RecyclerRefresher.refresh(this, listFragment.recyclerView, listFragment);
            // Rows are made anew, with or without the drag handle of the user order.
            listFragment.recyclerView.setAdapter(listFragment.recyclerView.getAdapter());
        }
        if (Newspaper.isThemeChanged) {
            Newspaper.isThemeChanged = false;
            // The flag is cleared before recreate(); if it were left set, the new instance's
            // onResume would recreate again without end.
            recreate();
        }
    }

    @Override
    public void onBackPressed() {
        // Shows the dialog instead of leaving while the app is unrated and the total use count has
        // reached ratingCount. With ratingCount 1 and one tapped row, 1 >= 1, so back shows the
        // dialog instead of finishing.
        if (!Newspaper.isRated && Newspaper.getDbAdapter().getTotalCounter() >= Newspaper.ratingCount) {
            new RateAppDialogFragment().show(getSupportFragmentManager(), "rateAppDialogFragment");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                AddNewspaperDialogFragment addNewspaperDialogFragment = new AddNewspaperDialogFragment();
                addNewspaperDialogFragment.setOnItemAddedListener(new AddNewspaperDialogFragment.OnItemAddedListener() {
                    @Override
                    public void onItemAdded() {
                        // Reloads the list so the new entry shows at once.
                        RecyclerRefresher.refresh(MainActivity.this, listFragment.recyclerView, listFragment);
                    }
                });
                addNewspaperDialogFragment.show(getSupportFragmentManager(), "addNewspaperDialogFragment");
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
