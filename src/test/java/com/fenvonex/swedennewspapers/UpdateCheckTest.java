/*
 * Drives the app's newspaper update check end to end under Robolectric against UpdateServer, a
 * local HTTPS server. The class starts the server once and installs its SSL socket factory as the
 * default for HttpsURLConnection, so the server's certificate is accepted. Each test then points
 * the JVM's https proxy properties at the server's proxy port, or at a closed port, so the app's
 * unchanged URL reaches it. A check is triggered by a simulated pull-to-refresh or by running the
 * checker's task directly, and the test then inspects the dialog, the toast and the database.
 * stopServer restores the saved factory and clears the proxy properties.
 */
package com.fenvonex.swedennewspapers;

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
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvonex.swedennewspapers.util.HttpHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import updateserver.UpdateServer;

/**
 * The app's URL goes to the JVM's own HTTPS client, whose TLS fails to start with Robolectric's
 * Conscrypt put before the JVM's providers; here the JVM's providers run alone.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UpdateCheckTest {

    /**
     * All tests share one server, and the JVM's default factory is saved so that it can be put
     * back.
     */
    private static UpdateServer server;
    private static SSLSocketFactory defaultSslFactory;

    /** The app trusts the stand-in's own certificate, as the real server's is trusted. */
    @BeforeClass
    public static void startServer() throws Exception {
        // These paths are relative, so they resolve against the working directory of the test run.
        server = new UpdateServer("stubs/server/newspapers.properties", "stubs/server/updateserver.p12");
        defaultSslFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The server's context takes its trust managers from the same keystore as its key, so a
        // handshake with the server succeeds.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSslFactory);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Sends the app's requests for any host to this port of this machine. */
    private static void proxyTo(int port) {
        // Every HTTPS request in this JVM now goes through this proxy, which tunnels each CONNECT
        // to the server whatever host it names.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * Builds a single-pointer event at the view's horizontal centre. The event is recycled after
     * dispatch because obtain takes it from a pool.
     */
    private static void touch(SwipeRefreshLayout view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Pulls the main list down as a finger does, then waits until the spinner stops. The layout
     * calls its listener when the spinner's view animation ends, and Robolectric draws no frames
     * to run that animation: the test hands the listener the end of the pull.
     */
    private static SwipeRefreshLayout pullDown(MainActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // The finger goes down at 10 and moves in steps of 20 to 400, far enough for the layout to
        // start refreshing, which the assertion then checks.
        touch(swipe, MotionEvent.ACTION_DOWN, 10);
        for (int y = 30; y <= 400; y += 20) {
            touch(swipe, MotionEvent.ACTION_MOVE, y);
        }
        touch(swipe, MotionEvent.ACTION_UP, 400);
        assertTrue(swipe.isRefreshing());
        // Reads the layout's private listener field by reflection, so the field name must match
        // the androidx library in use.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Polls at most 100 times, 50 ms apart (about 5 s), running the main looper each time. It
        // returns even if the spinner is still going and leaves the outcome to the caller.
        for (int i = 0; i < 100 && swipe.isRefreshing(); i++) {
            Thread.sleep(50);
            idle();
        }
        return swipe;
    }

    @Test
    public void pullDownOffersTheNewOnesAndSavesTheCheckedOnesAtTheTopAsFavorites() throws Exception {
        proxyTo(server.getPort());
        // aftonbladet is in the server's list and is already a bundled row made a favourite here.
        // It is offered unchecked, while the three new papers are checked.
        Newspaper.getDbAdapter().setFavorite("aftonbladet", true);
        Newspaper.setSortOrder("user");
        MainActivity activity = launchMain();

        assertFalse(pullDown(activity).isRefreshing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        List<String> offered = new ArrayList<>();
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            offered.add(items.getItemAtPosition(i).toString());
            checked.add(items.isItemChecked(i));
        }
        // Sportexpressen comes with an empty web url.
        assertEquals(asList("Ystads Allehanda", "Sydöstran", "Aftonbladet", "Sportexpressen"), offered);
        assertEquals(asList(true, true, false, true), checked);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The checked papers lead in the reverse of their offered order, and affarsvarlden follows
        // them, so the unchecked aftonbladet is not moved to the top.
        assertEquals(asList("Sportexpressen", "Sydöstran", "Ystads Allehanda", "Affärsvärlden"),
                rows(activity.listFragment.recyclerView).subList(0, 4));
        assertTrue(Newspaper.getDbAdapter().isFavorite("sydostran"));
    }

    @Test
    public void leavingBeforeTheAnswerShowsNoDialog() throws Exception {
        proxyTo(server.getPort());
        MainActivity activity = launchMain();
        // Runs the checker's task directly and finishes the activity before the main looper
        // delivers the result. The task still finishes, but no dialog appears.
        NewspaperUpdateChecker checker = new NewspaperUpdateChecker(activity);
        checker.updateTask.execute();
        activity.finish();
        for (int i = 0; i < 100 && checker.updateTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(50);
            idle();
        }

        assertEquals(AsyncTask.Status.FINISHED, checker.updateTask.getStatus());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void applyNewspaperUpdatesInsertsUpdatesAndUndeletesAtTheTop() {
        MainActivity activity = launchMain();
        NewspapersDbAdapter db = Newspaper.getDbAdapter();
        // svd is deleted first, so the update has to bring it back.
        db.deleteNewspaper("svd");

        // Each entry is a list of key=value pairs separated by commas.
        String names = db.applyNewspaperUpdates(activity, new ArrayList<>(asList(
                "newspaper_key=ystad,newspaper_name=Ystad,newspaper_url=m.ystad.se,newspaper_web_url=ystad.se,newspaper_type=news",
                "newspaper_key=svt,newspaper_name=SVT Nyheter,newspaper_url=m.svt.se,newspaper_web_url=svt.se,newspaper_type=news",
                "newspaper_key=svd,newspaper_name=SvD,newspaper_url=m.svd.se,newspaper_web_url=svd.se,newspaper_type=news")));

        // Only the new Ystad and the undeleted SvD are named; the merely renamed svt is left out.
        assertEquals("Ystad, SvD", names);
        assertFalse(db.isDeleted("svd"));
        Newspaper.setSortOrder("user");
        Cursor top = db.getNewspapersByType("all");
        top.moveToFirst();
        // Later entries end higher: svd, applied last, is first, and ystad is second.
        assertEquals("svd", top.getString(top.getColumnIndex("newspaper_key")));
        top.moveToNext();
        assertEquals("ystad", top.getString(top.getColumnIndex("newspaper_key")));
        top.close();
        // An entry loaded by key shows svt's new name from the database.
        NewspaperEntry svt = new NewspaperEntry();
        svt.key = "svt";
        svt.update();
        assertEquals("SVT Nyheter", svt.getName());
    }

    @Test
    public void unreachableServerShowsTheNetworkErrorAndStopsTheSpinner() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, so nothing is listening there and the
        // connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        proxyTo(closedPort);
        MainActivity activity = launchMain();

        assertFalse(pullDown(activity).isRefreshing());
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nothingNewShowsTheNoUpdateMessage() throws Exception {
        proxyTo(server.getPort());
        MainActivity activity = launchMain();
        new NewspaperUpdateChecker(activity);
        // Fetches the same offer the check will receive, splits it on '|' as the server joins its
        // entries, and applies it beforehand, so the pull finds nothing new.
        String offer = HttpHelper.getContent(NewspaperUpdateChecker.updateUrl);
        ArrayList<String> entries = new ArrayList<>();
        for (StringTokenizer tokens = new StringTokenizer(offer, "|"); tokens.hasMoreTokens(); ) {
            entries.add(tokens.nextToken());
        }
        Newspaper.getDbAdapter().applyNewspaperUpdates(activity, entries);
        for (String key : asList("ystadsallehanda", "sydostran", "sportexpressen")) {
            Newspaper.getDbAdapter().setFavorite(key, false);
        }

        pullDown(activity);

        assertEquals(activity.getString(R.string.no_update),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
