/*
 * Shows a newspaper's site in a WebView, in either its mobile or its desktop form. The two URLs
 * come from the fragment arguments "urlWeb" and "urlMobile", and the static flag
 * Newspaper.isNonMobileSiteActive picks between them. toggleSiteMode only flips that flag and the
 * menu icon, while loadUrlForMode loads the matching URL with a desktop or the default user agent.
 * A chrome client and a page client together drive the progress bar, and the page client sends
 * rtsp links to an outside app. onDestroyView tears the WebView down and clears all web storage,
 * so the methods that use webView only work between onCreateView and onDestroyView.
 */
package com.fenvonex.swedennewspapers;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvonex.swedennewspapers.util.ApiLevel;

public class WebFragment extends Fragment {
   public WebView webView;
   ProgressBar progressBar;
   String webUrl, mobileUrl;
   /**
    * Captured in onCreateView before any override, so loadUrlForMode can restore the device's own
    * agent after the desktop agent was set. Being static, the last created instance sets it for
    * all.
    */
   private static String defaultUserAgent = "";
   /**
    * Set in onPageStarted. Being static, it holds the URL of the page most recently started in any
    * instance.
    */
   static String currentUrl = "";
   RelativeLayout rootLayout;
   /**
    * One intent is reused; each share overwrites its type and extras.
    */
   final Intent shareIntent = new Intent(Intent.ACTION_SEND);
   /**
    * Bound to the main looper, so posted work runs on the UI thread whatever thread posts it.
    */
   public final static Handler mainHandler = new Handler(Looper.getMainLooper());

   /**
    * Only the flag and the icon change here; loading the other form of the site happens in
    * loadUrlForMode. The icon shows the mode the next toggle will switch to: a desktop icon while
    * the mobile site is active. No toast is shown while the activity is finishing.
    */
   public void toggleSiteMode(MenuItem item) {
      if (Newspaper.isNonMobileSiteActive) {
         if (!getActivity().isFinishing())
            Toast.makeText(getActivity(), getString(R.string.mobile_site_opening), Toast.LENGTH_SHORT).show();
         Newspaper.setNonMobileSiteActive(false);
         item.setIcon(R.drawable.ic_desktop_windows_white);
      } else {
         if (!getActivity().isFinishing())
            Toast.makeText(getActivity(), getString(R.string.desktop_site_opening), Toast.LENGTH_SHORT).show();
         Newspaper.setNonMobileSiteActive(true);
         item.setIcon(R.drawable.ic_phone_android_white);
      }
   }

   /**
    * Unlike goBack, this does not check webView for null, so it needs a live view.
    */
   public boolean canGoBack() {
      return this.webView.canGoBack();
   }

   public void goBack() {
      if (webView != null && this.webView.canGoBack()) {
         webView.goBack();
      }
   }

   void shareCurrentPage() {
      shareIntent.setType("text/plain");
      // The title and URL are read from the page now shown, which may differ from the URLs in the
      // arguments after the user follows links.
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
      shareIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
      startActivity(Intent.createChooser(shareIntent, "Share..."));
   }

   /**
    * Any exception, for example from webView being null after onDestroyView, is caught and
    * dropped, so the call then does nothing.
    */
   public void loadUrlForMode() {
      try {
         if (Newspaper.isNonMobileSiteActive) {
            // A desktop browser agent string makes servers that sniff the agent serve their full
            // site.
            this.webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
            this.webView.loadUrl(webUrl);
         } else {
            this.webView.getSettings().setUserAgentString(defaultUserAgent);
            this.webView.loadUrl(mobileUrl);
         }
      } catch (Exception ex) {

      }
   }

   private class PageWebViewClient extends WebViewClient {
      @Override
      public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);
         progressBar.setVisibility(View.GONE);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
         super.onPageStarted(view, url, favicon);
         progressBar.setVisibility(View.VISIBLE);
         // Records every started page, including redirects.
         currentUrl = url;
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
         String url = request.getUrl().toString();

         // The WebView cannot play rtsp streams, so they are handed to an outside app through
         // ACTION_VIEW. Returning true stops the WebView from loading the URL, even when no app
         // was found.
         if (url.startsWith("rtsp")) {
            Intent playerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            try {
               startActivity(playerIntent);
            } catch (ActivityNotFoundException ex) {
               // no installed app plays this stream
            }
            return true;
         }
         // Other URLs keep the default handling, and the WebView loads them itself.
         return super.shouldOverrideUrlLoading(view, request);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflate the layout for this fragment
      rootLayout = (RelativeLayout) inflater.inflate(R.layout.web_fragment, container, false);
      webView = rootLayout.findViewById(R.id.webview1);
      progressBar = rootLayout.findViewById(R.id.progressBar);
      defaultUserAgent = webView.getSettings().getUserAgentString();

      Bundle b = getArguments();
      // The arguments bundle must be set; getArguments() returning null would throw here.
      webUrl = b.getString("urlWeb");
      mobileUrl = b.getString("urlMobile");

      webView.setWebChromeClient(new WebChromeClient() {
         @Override
         public void onProgressChanged(WebView view, final int progress) {
            super.onProgressChanged(view, progress);

            // The update is posted to the main handler so the bar is changed on the UI thread.
            mainHandler.post(new Runnable() {
               @Override
               public void run() {
                  progressBar.setProgress(progress);
                  // At 100 the bar hides; any lower value shows it, e.g. 40 sets the bar to 40 and
                  // keeps it visible.
                  progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
               }
            });
         }
      });

      webView.setWebViewClient(new PageWebViewClient());
      webView.getSettings().setBuiltInZoomControls(true);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setDomStorageEnabled(true);
      webView.getSettings().setLoadWithOverviewMode(true);
      webView.getSettings().setUseWideViewPort(true);

      // The first load picks the URL from the flag but leaves the agent at its default;
      // loadUrlForMode is what sets the agent as well.
      if (Newspaper.isNonMobileSiteActive)
         webView.loadUrl(webUrl);
      else
         webView.loadUrl(mobileUrl);

      return rootLayout;
   }

   @Override
   public void onDestroyView() {
      // Loading stops first, the view is detached from the layout, blank is loaded, storage is
      // cleared, and the view is destroyed. Errors anywhere in this chain are dropped so the
      // superclass call still runs.
      try {
         webView.stopLoading();
         webView.setVisibility(View.GONE);
         rootLayout.removeAllViews();
         webView.loadUrl("about:blank");
         // Clears web storage for every origin used by WebViews in the app, not only this site.
         WebStorage.getInstance().deleteAllData();
         webView.destroy();
         // Nulling the field lets goBack and loadUrlForMode see that the view is gone.
         webView = null;
      } catch (Exception ex) {

      }

      super.onDestroyView();
   }

   @Override
   public void onPause() {
      super.onPause();

      // WebView.onPause and onResume exist only from Honeycomb on, so older platforms skip them.
      if (ApiLevel.isHoneycombOrLater())
         this.webView.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
      // resumeTimers acts on all WebViews in the process, not only this one.
      this.webView.resumeTimers();

      if (ApiLevel.isHoneycombOrLater())
         this.webView.onResume();
   }

   @Override
   public void onStop() {
      super.onStop();
   }
}
