/*
 * Robolectric tests of what the user can do on the main screen: tapping a row, the outside-browser
 * setting, the add dialog, the long-press action mode with its favorite, edit and delete items,
 * dragging in the user's order, the rate dialog on back, the first-run showcase and the trip to
 * settings and back. Rows are found by name with TestApp.holder and read in screen order with
 * rows. Entries made with addUserNewspaper get names starting with AAA or AAB, so in name order
 * they sort above the bundled ones. Each test ends with TestApp.reset.
 */
package com.fenvonex.swedennewspapers;

import static com.fenvonex.swedennewspapers.TestApp.addUserNewspaper;
import static com.fenvonex.swedennewspapers.TestApp.holder;
import static com.fenvonex.swedennewspapers.TestApp.idle;
import static com.fenvonex.swedennewspapers.TestApp.launchMain;
import static com.fenvonex.swedennewspapers.TestApp.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * Menu item titles in menu order, so a whole action-mode menu can be compared at once.
     */
    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Presses OK on the newest AlertDialog and runs what that posts.
     */
    private static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void tapOnARowCountsAUseMarksItLogsItAndOpensTheBrowser() {
        MainActivity activity = launchMain();
        View row = holder(activity.listFragment.recyclerView, "Aftonbladet").itemView;

        // One tap does four things checked below: it starts the browser with the mobile address
        // and name, adds one use to the total, tints the row #CFD8DC and logs an analytics event
        // with the row's key.
        row.performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.aftonbladet.se", opened.getStringExtra("com.fenvonex.swedennewspapers.URL_MOBILE"));
        assertEquals("Aftonbladet", opened.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(1, Newspaper.getDbAdapter().getTotalCounter());
        assertEquals(Color.parseColor("#CFD8DC"), ((ColorDrawable) row.getBackground()).getColor());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("item_id=aftonbladet"));
    }

    @Test
    public void withTheOutsideBrowserATapOpensTheSiteWithHttpAddedOrSaysThereIsNone() {
        addUserNewspaper("AAA Mine", "m.mine.se", "www.mine.se", 0);
        addUserNewspaper("AAB None", "m.none.se", "", 0);
        // With the outside browser and the desktop site both on, a tap sends the web address, not
        // the mobile one, to another app as ACTION_VIEW.
        Newspaper.setDefaultIEBrowser(true);
        Newspaper.setNonMobileSiteActive(true);
        MainActivity activity = launchMain();

        holder(activity.listFragment.recyclerView, "AAA Mine").itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.mine.se", opened.getDataString());

        holder(activity.listFragment.recyclerView, "AAB None").itemView.performClick();
        // An empty web address starts nothing and only shows the no_web_site toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_web_site), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addDialogKeepsAnEmptyNameAndPutsANamedOneAtTheTopAsFavorite() {
        MainActivity activity = launchMain();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // OK with the name still empty keeps the dialog open and shows the error text in it.
        clickPositive();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_name_cant_empty),
                ((TextView) dialog.findViewById(R.id.error_message)).getText().toString());

        ((EditText) dialog.findViewById(R.id.newspaper_name_edit)).setText("Mitt Blad");
        clickPositive();

        assertFalse(dialog.isShowing());
        // That is 70 bundled newspapers plus the new one. A user entry is looked up by its name,
        // and getAllByOrder puts it first.
        assertEquals(71, activity.listFragment.recyclerView.getAdapter().getItemCount());
        assertTrue(Newspaper.getDbAdapter().isFavorite("Mitt Blad"));
        Cursor byOrder = Newspaper.getDbAdapter().getAllByOrder();
        byOrder.moveToFirst();
        assertEquals("Mitt Blad", byOrder.getString(byOrder.getColumnIndex("newspaper_name")));
        byOrder.close();
    }

    @Test
    public void longPressMenuFitsTheRow() {
        // The last argument 1 makes this entry a favorite, so its menu offers Unfavorite.
        addUserNewspaper("AAA Mine", "m.mine.se", "www.mine.se", 1);
        addUserNewspaper("AAB Other", "m.other.se", "www.other.se", 0);
        Newspaper.getDbAdapter().setFavorite("affarsvarlden", true);
        RecyclerView list = launchMain().listFragment.recyclerView;

        // Each row's name, then its menu titles. User entries offer Edit and bundled ones do not;
        // the first item is the opposite of the row's favorite state.
        String[][] expected = {
                {"AAA Mine", "Unfavorite", "Edit", "Delete"},
                {"AAB Other", "Favorite", "Edit", "Delete"},
                {"Affärsvärlden", "Unfavorite", "Delete"},
                {"Aftonbladet", "Favorite", "Delete"}};
        for (String[] row : expected) {
            NewspaperListAdapter.ViewHolder holder = holder(list, row[0]);
            holder.itemView.performLongClick();
            assertEquals(asList(row).subList(1, row.length), titles(holder.actionMode.getMenu()));
            holder.actionMode.finish();
        }
    }

    @Test
    public void longPressFavoritesEditsAndDeletes() {
        addUserNewspaper("AAA Mine", "m.mine.se", "www.mine.se", 0);
        MainActivity activity = launchMain();
        RecyclerView list = activity.listFragment.recyclerView;

        NewspaperListAdapter.ViewHolder holder = holder(list, "Aftonbladet");
        holder.itemView.performLongClick();
        // Runs the menu item as if it were tapped in the action mode; bundled entries are looked
        // up by their lowercase key.
        holder.actionMode.getMenu().performIdentifierAction(R.id.menu_favorite, 0);
        assertTrue(Newspaper.getDbAdapter().isFavorite("aftonbladet"));

        holder = holder(list, "AAA Mine");
        holder.itemView.performLongClick();
        holder.actionMode.getMenu().performIdentifierAction(R.id.menu_edit, 0);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.newspaper_name_edit);
        assertEquals("AAA Mine", name.getText().toString());
        name.setText("AAA Renamed");
        clickPositive();
        // The renamed entry still sorts first because it starts with AAA.
        assertEquals("AAA Renamed", rows(list).get(0));

        holder = holder(list, "AAA Renamed");
        holder.itemView.performLongClick();
        holder.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        idle();
        // Delete asks first; OK confirms it, and Affärsvärlden moves up to the top.
        clickPositive();
        assertFalse(Newspaper.getDbAdapter().exists("AAA Renamed"));
        assertEquals("Affärsvärlden", rows(list).get(0));
    }

    /**
     * Sends one single-pointer event of the given action at (x, y) in the view's coordinates, then
     * recycles it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void handleDragsARowInTheUsersOrderAndTheDropIsSaved() {
        // Only the user order shows the drag handle on each row.
        Newspaper.setSortOrder("user");
        MainActivity activity = launchMain();
        RecyclerView list = activity.listFragment.recyclerView;
        View first = list.getChildAt(0);
        // The press lands 10 pixels inside the handle of the first row, halfway down that row.
        float x = first.findViewById(R.id.handle).getLeft() + 10;
        float y = first.getTop() + first.getHeight() / 2f;

        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of a quarter row each, 2.5 rows down in all, with the looper idled after each
        // move so the drag follows.
        for (int step = 1; step <= 10; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.25f);
            idle();
        }
        touch(list, MotionEvent.ACTION_UP, x, y + 10 * first.getHeight() * 0.25f);
        // Two seconds of looper time let the drop settle.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        // The first row, Affärsvärlden, dragged 2.5 rows down, lands third, and the two rows below
        // it move up.
        assertEquals(asList("Aftonbladet", "Alingsås Tidning", "Affärsvärlden"), rows(list).subList(0, 3));
    }

    @Test
    public void backShowsTheRateDialogOnceTheUsesReachTheThreshold() {
        MainActivity activity = launchMain();
        // No uses are counted yet, which is below the threshold, so back leaves at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = launchMain();
        Newspaper.ratingCount = 1;
        // ratingCount 1 and one tapped row give 1 >= 1, so back shows the dialog instead.
        activity.listFragment.recyclerView.getChildAt(0).performClick();
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button moves the threshold from 1 to 81 and lets the screen close.
        assertEquals(81, Newspaper.ratingCount);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogOkMarksTheAppRatedAndOpensTheStore() {
        MainActivity activity = launchMain();
        // A threshold of 0 is met with no uses, so the first back shows the dialog.
        Newspaper.ratingCount = 0;
        activity.onBackPressed();
        idle();
        // Empties the record of started intents so the next read is the one OK starts.
        shadowOf(activity).getNextStartedActivity();
        clickPositive();

        assertTrue(Newspaper.isRated);
        assertEquals("market://details?id=com.fenvonex.swedennewspapers",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With no app store on the device, OK only closes the dialog.
        Newspaper.isRated = false;
        // Makes startActivity resolve intents against installed activities, so the market: intent
        // finds none.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onBackPressed();
        idle();
        clickPositive();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Searches the view tree depth first and returns the first ShowcaseView, or null when there is
     * none.
     */
    private static ShowcaseView showcase(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ShowcaseView) return (ShowcaseView) child;
            if (child instanceof ViewGroup && showcase((ViewGroup) child) != null) return showcase((ViewGroup) child);
        }
        return null;
    }

    @Test
    public void showcaseIsShownUntilItsButtonIsPressed() {
        MainActivity activity = launchMain();
        ShowcaseView showcase = showcase((ViewGroup) activity.getWindow().getDecorView());
        assertTrue(showcase.isShowing());
        for (int i = 0; i < showcase.getChildCount(); i++) {
            if (showcase.getChildAt(i) instanceof Button) showcase.getChildAt(i).performClick();
        }

        // A second start finds the showcase again but not showing, since its single-shot flag was
        // kept.
        activity = launchMain();
        assertFalse(showcase((ViewGroup) activity.getWindow().getDecorView()).isShowing());
    }

    @Test
    public void settingsOrderAndThemeAreFollowedBackOnTheMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Main is paused and stopped as it is when settings covers it. Restarting it later runs
        // onResume, which acts on the flags settings left.
        main.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        // One use of SVT makes it first in usage order.
        Newspaper.getDbAdapter().incrementCounter("svt");
        ((ListPreference) fragment.findPreference("orderBy")).setValue("usage");
        main.restart().start().resume();
        idle();
        assertEquals("SVT", rows(main.get().listFragment.recyclerView).get(0));
        assertFalse(Newspaper.isSortOrderChanged);

        main.pause().stop();
        ((SwitchPreference) fragment.findPreference("isDarkTheme")).setChecked(true);
        idle();
        main.restart().start().resume();
        idle();
        assertFalse(Newspaper.isThemeChanged);
        View row = main.get().listFragment.recyclerView.getChildAt(1);
        assertEquals(Color.BLACK, ((ColorDrawable) row.getBackground()).getColor());
    }
}
