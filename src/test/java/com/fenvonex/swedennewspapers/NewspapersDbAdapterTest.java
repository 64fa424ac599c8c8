/*
 * Checks the newspaper database adapter under Robolectric: the bundled list and its first
 * numbering, the three sort orders, upgrading an older database file, moving, deleting and
 * favouriting rows, and the content-provider entry points. Each test works on the adapter that
 * Newspaper hands out and reads results through the helpers keys and order. After each test,
 * TestApp.reset puts Newspaper's static fields back, so the next test's application start begins
 * fresh. The upgrade test builds its old database by hand with raw SQL and then starts the app
 * again.
 */
package com.fenvonex.swedennewspapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewspapersDbAdapterTest {

    /**
     * JUnit makes a new instance for each test, so this is read once per test.
     */
    private final NewspapersDbAdapter db = Newspaper.getDbAdapter();

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * Reads from the cursor's current position to its end and then closes it, so a fresh query
     * cursor yields all its keys in row order and can't be used again afterwards.
     */
    private static List<String> keys(Cursor cursor) {
        List<String> keys = new ArrayList<>();
        while (cursor.moveToNext()) {
            keys.add(cursor.getString(cursor.getColumnIndex("newspaper_key")));
        }
        cursor.close();
        return keys;
    }

    /**
     * The key must exist, since the result of moveToFirst is not checked before the value is read.
     */
    private int order(String key) {
        Cursor cursor = db.getNewspaperByKey(key);
        cursor.moveToFirst();
        int order = cursor.getInt(cursor.getColumnIndex("newspaper_order"));
        cursor.close();
        return order;
    }

    private static void insert(SQLiteDatabase old, Object... row) {
        // The values bind by position, so each row must give key, name, url, web url, type,
        // addedby, counter, order, favourite and deleted, in that order.
        old.execSQL("INSERT INTO newspapers (newspaper_key, newspaper_name, newspaper_url, newspaper_web_url,"
                + " newspaper_type, newspaper_addedby, counter, newspaper_order, newspaper_is_favorite,"
                + " newspaper_is_deleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", row);
    }

    @Test
    public void firstRunNumbersTheBundledNewspapersByName() {
        List<String> byName = keys(db.getAllByName());

        // On first run there are 70 bundled rows, and sorting by name gives the same list as
        // sorting by order.
        assertEquals(70, byName.size());
        assertEquals(byName, keys(db.getAllByOrder()));
        // The alphabetically first key has order 1 and the 70th has order 70.
        assertEquals(1, order(byName.get(0)));
        assertEquals(70, order(byName.get(69)));
    }

    @Test
    public void sortOrderPicksByNameByUsageOrByTheUsersOrder() {
        // vk is used once and svt twice, and then svd is moved from its current order to order 1.
        db.incrementCounter("vk");
        db.incrementCounter("svt");
        db.incrementCounter("svt");
        db.reorderNewspaper(null, order("svd"), 1);

        Newspaper.setSortOrder("az");
        // Name order ignores the move of svd, so affarsvarlden stays first.
        assertEquals("affarsvarlden", keys(db.getNewspapersByType("all")).get(0));
        Newspaper.setSortOrder("usage");
        // svt, with a count of 2, comes before vk, with a count of 1.
        assertEquals(List.of("svt", "vk"), keys(db.getNewspapersByType("news")).subList(0, 2));
        Newspaper.setSortOrder("user");
        // svd now leads, and affarsvarlden, which was first, is pushed down to order 2.
        assertEquals(List.of("svd", "affarsvarlden"), keys(db.getNewspapersByType("all")).subList(0, 2));
    }

    @Test
    public void oldDatabaseFileIsRenamedAndUpgradeKeepsTheAppRowsState() {
        Application app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("newspapersdata.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("newspapersdata"), null);
        old.execSQL("create table newspapers (_id integer primary key autoincrement, newspaper_key text not null, newspaper_name text not null, newspaper_url text not null, newspaper_web_url text not null, newspaper_type text not null, newspaper_is_favorite integer, newspaper_is_deleted integer, newspaper_order integer, newspaper_addedby text not null, counter INTEGER);");
        // svt is a favourite with a count of 7 at order 1, aftonbladet is flagged deleted at order
        // 2, and the user's row mine is a favourite at order 3.
        insert(old, "svt", "SVT", "u", "w", "news", "app", 7, 1, 1, 0);
        insert(old, "aftonbladet", "Aftonbladet", "u", "w", "news", "app", 2, 2, 0, 1);
        insert(old, "mine", "Mine", "u", "w", "user", "user", 3, 3, 1, 0);
        // Version 57 makes the app's helper treat this file as older and upgrade it.
        old.setVersion(57);
        old.close();

        app.onCreate();    // as at the next start
        NewspapersDbAdapter upgraded = Newspaper.getDbAdapter();

        // The file under the old name must be gone after the start, because it was renamed to
        // newspapersdata.db.
        assertFalse(app.getDatabasePath("newspapersdata").exists());
        Cursor all = upgraded.getAllByOrder();
        // The kept rows svt and mine lead in their old relative order, and the bundled rows the
        // old file lacked follow from affarsvarlden on.
        assertEquals(List.of("svt", "mine", "affarsvarlden"), keys(all).subList(0, 3));
        assertTrue(upgraded.isFavorite("svt"));
        assertTrue(upgraded.isDeleted("aftonbladet"));
        assertFalse(upgraded.isFavorite("aftonbladet"));
        assertFalse(upgraded.isDeleted("alingsastidning"));    // new, after the deleted Aftonbladet
        assertFalse(upgraded.isFavorite("sydsvenskan"));       // new, after the favourite SVT
        Cursor svt = upgraded.getNewspaperByKey("svt");
        svt.moveToFirst();
        // svt's usage count of 7 survives the upgrade.
        assertEquals(7, svt.getInt(svt.getColumnIndex("counter")));
        svt.close();
    }

    /**
     * The sort order is switched to user as a side effect, and it stays that way for the rest of
     * the test.
     */
    private List<String> usersOrder() {
        Newspaper.setSortOrder("user");
        return keys(db.getNewspapersByType("all"));
    }

    @Test
    public void reorderMovesARowUpDownToTheBottomAndFromItToTheTop() {
        List<String> before = usersOrder();

        // Moving order 5 to order 2 is the same as taking index 4 out of the list and inserting it
        // at index 1. The rows at orders 2 to 4 each shift down by one.
        db.reorderNewspaper(null, 5, 2);
        List<String> expected = new ArrayList<>(before);
        expected.add(1, expected.remove(4));
        assertEquals(expected, usersOrder());

        db.reorderNewspaper(null, 2, 5);
        assertEquals(before, usersOrder());

        // Moving to the bottom puts the first row last and gives it order 70.
        db.reorderNewspaper(null, 1, 70);
        expected = new ArrayList<>(before);
        expected.add(expected.remove(0));
        assertEquals(expected, usersOrder());
        assertEquals(70, order(before.get(0)));

        // The move reports true when it succeeds.
        assertTrue(db.reorderNewspaper(null, 70, 1));
        assertEquals(before, usersOrder());
    }

    @Test
    public void deleteRemovesAUsersRowFlagsAnAppRowAndClosesUpTheOrders() {
        // The provider puts the new row at order 1, which pushes affarsvarlden to 2.
        TestApp.addUserNewspaper("Mine", "m.mine.se", "www.mine.se", 0);

        // A user's row is removed outright, and affarsvarlden returning to order 1 shows the
        // orders closing up.
        db.deleteNewspaper("Mine");
        assertFalse(db.exists("Mine"));
        assertEquals(1, order("affarsvarlden"));

        // A bundled row is only flagged. aftonbladet moves up to order 1, and the user order lists
        // 69 of the 70 rows.
        db.deleteNewspaper("affarsvarlden");
        assertTrue(db.isDeleted("affarsvarlden"));
        assertEquals(1, order("aftonbladet"));
        assertEquals(69, usersOrder().size());
    }

    @Test
    public void setFavoriteAddsToAndTakesFromTheFavoritesCategory() {
        db.setFavorite("svt", true);
        db.setFavorite("vk", true);
        // svt is set and then unset, so only vk remains among the favourites.
        db.setFavorite("svt", false);

        assertEquals(List.of("vk"), keys(db.getNewspapersByType("favorites")));
    }

    @Test
    public void providerInsertsAtTheTopAndUpdatesWithAction3() {
        TestApp.addUserNewspaper("Mine", "m.mine.se", "www.mine.se", 1);
        assertEquals(1, order("Mine"));
        assertEquals(2, order("affarsvarlden"));

        ContentValues values = new ContentValues();
        // Action 3 makes the provider's update change the row matched by the where clause, without
        // moving it.
        values.put("action", 3);
        values.put("newspaper_name", "Renamed");
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(NewspapersDbAdapter.databaseUri, values, "newspaper_key='Mine'", null);

        Cursor mine = db.getNewspaperByKey("Mine");
        mine.moveToFirst();
        assertEquals("Renamed", mine.getString(mine.getColumnIndex("newspaper_name")));
        mine.close();
        assertEquals(1, order("Mine"));
    }

    @Test
    public void providerMovesAndDeletesAsItsFirstCall() {
        ContentValues values = new ContentValues();
        // With action 1, the row is named by its key in _id and given order 2. aftonbladet, which
        // the first numbering put at 2, ends first and affarsvarlden second.
        values.put("action", 1);
        values.put("newspaper_order", 2);
        values.put("_id", "aftonbladet");
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(NewspapersDbAdapter.databaseUri, values, null, null);
        assertEquals(1, order("aftonbladet"));
        assertEquals(2, order("affarsvarlden"));

        // A new provider instance from Robolectric receives the key as the selection. The delete
        // flags the bundled row and closes up the orders.
        Robolectric.setupContentProvider(NewspapersDbAdapter.class)
                .delete(NewspapersDbAdapter.databaseUri, "aftonbladet", null);
        assertTrue(db.isDeleted("aftonbladet"));
        assertEquals(1, order("affarsvarlden"));
    }
}
