/*
 * Robolectric tests of the main screen at start: the bundled list in name order, filtering by a
 * drawer category, and favorites as the home category, with TestApp.reset after each test.
 */
package com.fenvonex.swedennewspapers;

import static com.fenvonex.swedennewspapers.TestApp.idle;
import static com.fenvonex.swedennewspapers.TestApp.launchMain;
import static com.fenvonex.swedennewspapers.TestApp.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void startShowsTheBundledNewspapersByName() {
        MainActivity activity = launchMain();

        RecyclerView list = activity.listFragment.recyclerView;
        // 70 bundled newspapers, sorted by name at the start.
        assertEquals(70, list.getAdapter().getItemCount());
        assertEquals(asList("Affärsvärlden", "Aftonbladet", "Alingsås Tidning"), rows(list).subList(0, 3));
    }

    @Test
    public void categoryInTheDrawerFiltersTheListAndClosesTheDrawer() {
        MainActivity activity = launchMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the drawer and lets it lay out before its rows are clicked.
        drawer.openDrawer(GravityCompat.START);
        idle();

        RecyclerView categories = activity.findViewById(R.id.left_drawer);
        categories.getChildAt(3).performClick();    // Sport
        idle();

        assertEquals(asList("Fotbollskanalen", "Sport Bible"), rows(activity.listFragment.recyclerView));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void favoritesAreHomeOnlyWhenSetAndSomeExist() {
        Newspaper app = (Newspaper) RuntimeEnvironment.getApplication();
        // Favorites are set as home, but no favorite exists yet, so onCreate falls back to the all
        // category.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isHomeFavorites", true).commit();
        app.onCreate();    // as at the next start
        assertEquals("all", Newspaper.selectedCategory);

        Newspaper.getDbAdapter().setFavorite("svt", true);
        // One favorite now exists, so the next start opens on favorites and the list shows only
        // SVT.
        app.onCreate();

        assertEquals(asList("SVT"), rows(launchMain().listFragment.recyclerView));
    }
}
