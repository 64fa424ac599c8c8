/*
 * Robolectric tests of the newspaper browser screen. Each test reaches it the way a user does:
 * openFromMainList launches the main screen through TestApp, taps a named row and builds
 * NewsBrowserActivity from the intent that tap recorded, so the browser gets the same extras the
 * app sends. Results are read from the WebView's shadow (last loaded address, history, client),
 * the title, the drawer views and the intents the activity starts. tearDown calls TestApp.reset
 * after every test, since tests change shared static state such as Newspaper.selectedCategory and
 * the site-mode flag.
 */
package com.fenvonex.swedennewspapers;

import static com.fenvonex.swedennewspapers.TestApp.holder;
import static com.fenvonex.swedennewspapers.TestApp.idle;
import static com.fenvonex.swedennewspapers.TestApp.launchMain;
import static com.fenvonex.swedennewspapers.TestApp.rows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /** Taps the named row of the main list and opens the browser with what the tap started. */
    private static NewsBrowserActivity openFromMainList(String name) {
        MainActivity main = launchMain();
        holder(main.listFragment.recyclerView, name).itemView.performClick();
        // Robolectric does not start the activity; it records the intent, which
        // getNextStartedActivity hands back.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() runs create, start and resume; idle() then runs the posted work, such as the
        // fragment transaction that loads the page.
        NewsBrowserActivity browser = Robolectric.buildActivity(NewsBrowserActivity.class, intent).setup().get();
        idle();
        return browser;
    }

    private static WebView webView(NewsBrowserActivity browser) {
        return browser.findViewById(R.id.webview1);
    }

    @Test
    public void tapOnTheMainListLoadsTheMobileSiteTitledWithTheName() {
        NewsBrowserActivity browser = openFromMainList("Aftonbladet");

        assertEquals("Aftonbladet", browser.getTitle().toString());
        assertEquals("https://www.aftonbladet.se", shadowOf(webView(browser)).getLastLoadedUrl());
    }

    @Test
    public void tapInTheDrawerShowsThatNewspaperInPlace() {
        NewsBrowserActivity browser = openFromMainList("Aftonbladet");
        DrawerLayout drawer = browser.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Lets the drawer finish opening so its list has laid out its rows.
        idle();

        RecyclerView list = browser.findViewById(R.id.displayList);
        holder(list, "Barometern").itemView.performClick();
        idle();

        assertEquals("Barometern", browser.getTitle().toString());
        // The drawer tap also sets currentItem; bundled entries have lowercase keys such as
        // barometern.
        assertEquals("barometern", browser.currentItem.getKey());
        assertEquals("http://www.barometern.se", shadowOf(webView(browser)).getLastLoadedUrl());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerHeaderTogglesTheCategoriesWhichFilterTheListAndHomeCloses() {
        NewsBrowserActivity browser = openFromMainList("Aftonbladet");
        View categories = browser.findViewById(R.id.categories_layout);
        RecyclerView list = browser.findViewById(R.id.displayList);

        // The header button swaps the drawer from the newspaper list to the category list;
        // expand_categories then hides the categories and shows them again.
        browser.findViewById(R.id.select_categories).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        browser.findViewById(R.id.expand_categories).performClick();
        assertEquals(View.GONE, categories.getVisibility());
        browser.findViewById(R.id.expand_categories).performClick();
        idle();

        RecyclerView categoryList = browser.findViewById(R.id.recycler_categories);
        categoryList.getChildAt(3).performClick();    // Sport
        idle();
        // Picking a category hides the categories, shows the list again and filters it to that
        // category's two newspapers.
        assertEquals(View.GONE, categories.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(asList("Fotbollskanalen", "Sport Bible"), rows(list));

        // home_circle ends the browser activity.
        browser.findViewById(R.id.home_circle).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void shareSendsThePageAddress() {
        NewsBrowserActivity browser = openFromMainList("Aftonbladet");

        // Goes through the options menu as a tap would; share wraps an ACTION_SEND carrying the
        // page address in a chooser.
        shadowOf(browser).clickMenuItem(R.id.action_share);

        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.aftonbladet.se", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void modeSwitchLoadsTheDesktopSiteWithADesktopAgentAndBack() {
        Newspaper.getDbAdapter().setFavorite("svenskafans", true);
        Newspaper.selectedCategory = "favorites";
        NewsBrowserActivity browser = openFromMainList("SvenskaFans");
        WebView webView = webView(browser);
        // Saved so the test can check that switching back restores the original agent.
        String mobileAgent = webView.getSettings().getUserAgentString();
        RoboMenuItem item = new RoboMenuItem(R.id.action_site_mode);

        // First tap: desktop mode is on, the www address is loaded with a desktop agent (it
        // contains X11), and the icon now shows a phone for the way back.
        browser.onOptionsItemSelected(item);
        assertTrue(Newspaper.isNonMobileSiteActive);
        assertEquals("https://www.svenskafans.com", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().contains("X11"));
        assertEquals(R.drawable.ic_phone_android_white, shadowOf(item.getIcon()).getCreatedFromResId());

        // The second tap undoes each of these.
        browser.onOptionsItemSelected(item);
        assertFalse(Newspaper.isNonMobileSiteActive);
        assertEquals("https://m.svenskafans.com", shadowOf(webView).getLastLoadedUrl());
        assertEquals(mobileAgent, webView.getSettings().getUserAgentString());
    }

    @Test
    public void backGoesBackInThePageThenClosesTheScreen() {
        NewsBrowserActivity browser = openFromMainList("Aftonbladet");
        WebView webView = webView(browser);
        // The pages that the web view went through.
        shadowOf(webView).pushEntryToHistory("https://www.aftonbladet.se");
        shadowOf(webView).pushEntryToHistory("https://www.aftonbladet.se/sport");

        // With two history entries there is an earlier page, so back steps the web view back once
        // and the screen stays.
        browser.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        // After that step no earlier page is left, so back now finishes the activity.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void rtspLinkGoesToAnOutsidePlayer() {
        NewsBrowserActivity browser = openFromMainList("Aftonbladet");
        WebView webView = webView(browser);
        // A hand-built main-frame request with a user gesture, carrying an rtsp address.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("rtsp://media.example/live"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };

        // The client answers true, which keeps the WebView from loading the address, and starts an
        // ACTION_VIEW with the same address for an outside player.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
        Intent player = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("rtsp://media.example/live", player.getDataString());
    }
}
