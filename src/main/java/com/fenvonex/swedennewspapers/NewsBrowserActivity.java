/*
 * Shows one newspaper at a time in a WebFragment, starting from the title and the web and mobile
 * addresses in the launching intent. The first newspaper and each one picked in the drawer get a
 * new WebFragment, which replaces the previous one in content_frame. The field webFragment keeps
 * the latest one, so share, the site-mode switch and back act on the page on screen. Back walks
 * the page history before leaving.
 */
package com.fenvonex.swedennewspapers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one newspaper in WebFragment; its drawer (NavigationDrawerFragment) lists the others.
 */
public class NewsBrowserActivity extends AppCompatActivity {

    public NewspaperEntry currentItem;
    private WebFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_browser);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra(Intent.EXTRA_TITLE));
        // These extra keys must match the ones the main list puts in its intent.
        showWebFragment(intent.getStringExtra("com.fenvonex.swedennewspapers.URL_WEB"),
                intent.getStringExtra("com.fenvonex.swedennewspapers.URL_MOBILE"));
    }

    // Shows the newspaper chosen in the drawer (which sets the title) in place of the current one.
    public void showNewsItem(NewspaperEntry entry) {
        // The web address goes first, and entry.url is passed as the mobile one.
        showWebFragment(entry.webUrl, entry.url);
    }

    private void showWebFragment(String webUrl, String mobileUrl) {
        Bundle arguments = new Bundle();
        arguments.putString("urlWeb", webUrl);
        arguments.putString("urlMobile", mobileUrl);
        webFragment = new WebFragment();
        webFragment.setArguments(arguments);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, webFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        // The icon names the mode that a tap switches to.
        menu.findItem(R.id.action_site_mode).setIcon(Newspaper.isNonMobileSiteActive
                ? R.drawable.ic_phone_android_white : R.drawable.ic_desktop_windows_white);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                webFragment.shareCurrentPage();
                return true;
            case R.id.action_site_mode:
                // The mode is switched before the reload so loadUrlForMode picks the address of
                // the new mode; in the other order it would reload the old one.
                webFragment.toggleSiteMode(item);
                webFragment.loadUrlForMode();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only when the page has no earlier history.
        if (webFragment.canGoBack()) {
            webFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
