/*
 * Keeps a list of newspapers in a SQLite table named newspapers, each row holding a key, name, two
 * URLs, a type, favourite and deleted flags, a usage counter and a display order. Direct callers
 * construct it with a Context and call open(), after which the list, move, favourite and counter
 * methods use the shared db field. Resolver calls reach insert, query, update and delete, which
 * take a database from the helper, reassign db and notify observers. Many writes shift ranges of
 * newspaper_order so the remaining rows keep consecutive numbers, and the nested helper creates,
 * seeds and rebuilds the table.
 */
package com.fenvonex.swedennewspapers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Works in two modes: the framework creates it through the no-argument constructor and onCreate,
 * while app code builds it with a Context and must call open() before any method that reads db.
 */
@SuppressLint("ParserError")
public class NewspapersDbAdapter extends ContentProvider {

    /**
     * Authority URI; databaseUri below, with the database file name as its path, is the URI that
     * applyNewspaperUpdates and reorderNewspaper pass to the resolver.
     */
    public static final Uri contentUri = Uri.parse("content://com.fenvonex.swedennewspapers.NewspaperProvider");
    public static final Uri databaseUri = Uri.withAppendedPath(contentUri,"newspapersdata.db");
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Created by open() or by the provider's onCreate; the provider methods ask it for a database
     * on each call.
     */
    private DatabaseHelper dbHelper;
    /**
     * Shared handle read by the direct-access methods. open() sets it, and insert, query, update
     * and delete overwrite it with the helper's database, so the direct methods that update() and
     * delete() call find it set.
     */
    private SQLiteDatabase db;
    /**
     * Set only by the one-argument constructor and used by open(); it stays null for the instance
     * the framework creates, which uses getContext() instead.
     */
    private Context context;

    static {
        uriMatcher.addURI("com.fenvonex.swedennewspapers.NewspaperProvider", "newspapersdata.db", 1);
        uriMatcher.addURI("com.fenvonex.swedennewspapers.NewspaperProvider", "newspapersdata.db", 2);
        uriMatcher.addURI("com.fenvonex.swedennewspapers.NewspaperProvider", "newspapersdata.db", 3);
    }

    /**
     * For direct use; call open() next, as every query method here reads db.
     */
    public NewspapersDbAdapter(Context cxt) {
        this.context = cxt;
    }

    /**
     * Used when the class runs as a provider; dbHelper is then set in onCreate and db in each
     * provider call.
     */
    public NewspapersDbAdapter() {
    }

    /**
     * Narrows a long to int and throws instead of wrapping. Example: 3000000000 casts to
     * -1294967296, which differs from the input, so IllegalArgumentException is thrown; 42 comes
     * back as 42.
     */
    public static int toIntChecked(long value) {
        int result = (int)value;
        if (result != value)
            throw new IllegalArgumentException(value +
                    " cannot be cast to int without changing its value.");
        return result;
    }

    /**
     * Highest newspaper_order over every row, soft-deleted rows included, since the query has no
     * filter; moveNewspaper and reorderNewspaper use it as the bottom position.
     */
    private int getMaxOrder() {
        // Build & execute query
        SQLiteStatement stmt = db.compileStatement("SELECT max(newspaper_order) FROM newspapers");
        return toIntChecked(stmt.simpleQueryForLong());
    }

    /**
     * Sums the usage counters of all rows, deleted ones included.
     */
    public int getTotalCounter () {
        // Build & execute query
        SQLiteStatement stmt = db.compileStatement("select sum(counter) from newspapers");
        return (int) stmt.simpleQueryForLong();
    }

    /**
     * Applies records given as comma-separated key=value pairs, e.g.
     * "newspaper_key=k1,newspaper_name=Name1,newspaper_type=news". Each record is matched on its
     * newspaper_key: a live row gets action 3 (overwrite columns), a soft-deleted row gets action
     * 4 (restored to the top) and an unknown key is inserted at the top through the resolver.
     * Values cannot hold a comma, since the tokenizer splits on every one. Requires open() first,
     * because exists and isDeleted read db. Returns the collected names joined by ", ".
     */
    public final String applyNewspaperUpdates(Activity activity, ArrayList<String> arrToProcess) {

        String newspaper = "";
        String newspaper_name = "";
        String whereClause = "";
        String[] whereArgs = null;
        String alterQuery;
        ContentValues vals;

        //Update all newspapers in the list
        for(int i = 0; i < arrToProcess.size();i++)  {

            // A fresh ContentValues per record, so columns from one record never reach the next;
            // the two flags below are also reset per record, while whereClause and whereArgs carry
            // over from earlier records.
            vals = new ContentValues();
            newspaper = arrToProcess.get(i);

            StringTokenizer attrs = new StringTokenizer(newspaper, ",");
            String[] elem; //kv pair

            boolean existsOnDb, isDeletedByDb;
            String newspaper_values = "";
            alterQuery = "";

            String prefixQuery = "UPDATE newspapers SET ";

            existsOnDb = false;
            isDeletedByDb = false;
            int processAction;

            while (attrs.hasMoreTokens()){

                // The limit of 2 keeps any further '=' inside the value. A token with no '=' gives
                // a one-element array and is skipped.
                elem = attrs.nextToken().split("=",2); //max 2 tokens, (can have = inside)
                if (elem.length < 2) continue;

                //Add newspaper key=value pair to the update/insert query...
                vals.put(elem[0], elem[1]);

                // If we have key check if it exists or exists and is deleted.
                if (elem[0].equals("newspaper_key")) {
                    // Both lookups happen when the key pair is read, so pairs after it see the
                    // row's real state while pairs before it are handled as if the key were
                    // absent.
                    existsOnDb = exists(elem[1]);
                    isDeletedByDb = isDeleted(elem[1]);
                    // Points the update at the end of the loop at this record's row.
                    whereClause = "newspaper_key=?";
                    whereArgs = new String[] { elem[1] };
                }

                if ((!isDeletedByDb) && (existsOnDb)) //exists & not deleted -> UPDATE
                    prefixQuery = prefixQuery +elem[0]+"="+"'"+elem[1]+"',";
                else { //!existsOnDB or deleted -> Insert
                    alterQuery = alterQuery + elem[0]+",";
                    newspaper_values = newspaper_values + "'"+elem[1]+"',";

                    //Collect the names of the newspapers that are not plainly updated.
                    if (elem[0].equals("newspaper_name")) {
                        // Which names are gathered depends on pair order: with newspaper_key
                        // first, only inserted and restored records contribute, while a name
                        // placed before the key is always gathered.
                        newspaper_name = newspaper_name + elem[1] + ", ";
                    }
                }
            }

            //Update or delete a previously added newspaper.
            if ((!isDeletedByDb) && (existsOnDb)) {
                // The row is live: the record's pairs overwrite its columns and the deleted flag
                // is cleared; its order stays as is unless the record sets one.
                vals.put("newspaper_is_deleted", 0);
                // Action 3 makes update() drop the action entry and write the rest to the row
                // matched by whereClause.
                processAction = 3; //full update
            } else if ((existsOnDb) && (isDeletedByDb)) {
                // The row exists but is soft-deleted: it is restored with order 1, and action 4
                // makes update() first raise every positive order by one so slot 1 is free.
                vals.put("newspaper_is_deleted", 0);
                //We add the newspaper to the top of the list.
                vals.put("newspaper_order", 1);
                processAction = 4; //undelete
            } else { //Insert a new newspaper
                alterQuery = alterQuery+"newspaper_addedby,";
                newspaper_values = newspaper_values+"'app',";
                alterQuery = alterQuery+"newspaper_is_favorite,";
                newspaper_values = newspaper_values+"1,";
                alterQuery = alterQuery+"newspaper_is_deleted";
                newspaper_values = newspaper_values+"0";

                String insertQuery = "INSERT INTO newspapers (" + alterQuery + ") VALUES (" + newspaper_values + ")";

                // These puts come after the record's own pairs, so they override any same columns
                // in the record: the new row is app-added, unused, favourite, not deleted and
                // first in order.
                vals.put("newspaper_addedby", "app");
                vals.put("counter", 0);
                vals.put("newspaper_is_favorite", 1);
                vals.put("newspaper_is_deleted", 0);
                vals.put("newspaper_order", 1);

                // insert() raises every positive order by one before inserting, so order 1 puts
                // the new row on top; it throws SQLException if the row cannot be added.
                activity.getContentResolver().insert(NewspapersDbAdapter.databaseUri, vals);
                // Skips the action and update step, which applies only to existing rows.
                continue; //we don't need to do update inside.
            }

            //Pass the action code and update the cursor.
            vals.put("action", processAction);
            // Sends the record to update() with its action code; whereArgs holds this record's
            // key.
            activity.getContentResolver().update(NewspapersDbAdapter.databaseUri, vals, whereClause, whereArgs);
        }

        // Names arrive as "A, B, ": trim gives "A, B," and the substring below drops the final
        // comma, giving "A, B"; with no names an empty string is returned.
        newspaper_name = newspaper_name.trim();

        // Remove the trailing comma.
        if (newspaper_name.length() > 0)
            return newspaper_name.substring(0, newspaper_name.length()-1);
        else
            return newspaper_name;
    }

    /**
     * Removes a newspaper from the visible list and closes the gap it leaves in the order numbers.
     */
    public void deleteNewspaper (String key) {
        key = escapeKey(key);

        // User-added rows are deleted outright, while app rows are only flagged, so a later update
        // can restore them. For a user row, compaction runs first because it reads the row's own
        // order and would find no row after the delete. A key with no row makes isUserAdded throw.
        if (isUserAdded(key)) {
            //First fix the order numbers
            compactOrdersAfterKey(key);
            //Then delete the newspaper.
            db.delete("newspapers", "newspaper_key=?", new String[] { key });
        }
        else {
            //map it as deleted
            db.execSQL("UPDATE newspapers SET newspaper_is_deleted=1 WHERE newspaper_key=?", new Object[] { key });
            // then compact
            compactOrdersAfterKey(key);
        }
    }

    /**
     * Swaps the row at newspaperOrder with its neighbour: action 1 moves it up, action 2 down;
     * other actions, moving the first row up or moving the last row down change nothing.
     * newspaperOrder must be the row's current order, since the neighbour is found by order alone.
     */
    public void moveNewspaper (String key, int newspaperOrder, int action) {
        // Bottom position, read before any update; it counts soft-deleted rows.
        int maxId = getMaxOrder();
        key = escapeKey(key);

        // The neighbour moves first: if the keyed row moved first, two rows would share the target
        // order and the neighbour's update would shift both. Example up from 3: the row at 2
        // becomes 3, then the keyed row becomes 2; down from 3 mirrors this with the row at 4.
        if (action == 1 && newspaperOrder > 1) {
            //1. Move the newspaper above it down
            db.execSQL("UPDATE newspapers SET newspaper_order=" + newspaperOrder + " WHERE newspaper_order=" + (newspaperOrder - 1) + " ");
            //2. Move the newspaper itself up
            db.execSQL("UPDATE newspapers SET newspaper_order=" + (newspaperOrder - 1) + " WHERE newspaper_key=?", new Object[] { key });
        }
        else if (action == 2 && newspaperOrder < maxId) {
            //1. Move the newspaper below it up
            db.execSQL("UPDATE newspapers SET newspaper_order=" + newspaperOrder + " WHERE newspaper_order=" + (newspaperOrder + 1) + " ");
            //2. Move the newspaper itself down
            db.execSQL("UPDATE newspapers SET newspaper_order=" + (newspaperOrder + 1) + " WHERE newspaper_key=?", new Object[] { key });
        }
    }

    /**
     * Stores 1 or 0 in the keyed row's favourite flag; the deleted flag is left alone.
     */
    public final void setFavorite (String key, boolean isFavorite) {
        key = escapeKey(key);
        int favNumber;

        if (isFavorite) favNumber = 1;
        else favNumber = 0;

        // Build & execute query
        db.execSQL("UPDATE newspapers SET newspaper_is_favorite=" + favNumber + " WHERE newspaper_key=?", new Object[] { key });
    }

    // Moves the row at fromPos to toPos in three shifts. Returns false as soon as a step changes
    // no row, leaving any earlier shifts in place; a move up from the bottom row leaves no row for
    // its last shift, and that is no failure. Observers are notified only on success.
    public boolean reorderNewspaper(Context context, int fromPos, int toPos) {
        // Row count of the latest step; a step that changes nothing aborts the move.
        int result = 0; //if we change db
        // Bottom position before the move, counting soft-deleted rows.
        int maxPos = getMaxOrder();

        // Moving up. Example with orders 1 to 5, moving 4 to 2: step 1 turns 2..5 into 3..6, so
        // the moving row is now at 5 (fromPos+1); step 2 sets it to 2; step 3 lowers 6 to 5.
        // Result: moved row at 2, old 2 and 3 at 3 and 4, old 5 back at 5.
        if (fromPos > toPos) {
            //place from pos to toPos
            //1 -> Increase newspaper_order of desired and below objects by 1
            result = db.compileStatement("UPDATE newspapers SET newspaper_order=(newspaper_order+1) WHERE newspaper_order>=" + toPos).executeUpdateDelete();
            if (result < 1) return false;
            //2 -> Place desired element to toPos.
            result = db.compileStatement("UPDATE newspapers SET newspaper_order=" +
                    toPos + " WHERE newspaper_order=" + (fromPos + 1) + " ").executeUpdateDelete();
            if (result < 1) return false;
            //3 -> Fix the remaining element's orders
            result = db.compileStatement("UPDATE newspapers SET newspaper_order=newspaper_order-1" +
                    " WHERE newspaper_order>=" + (fromPos + 1)).executeUpdateDelete();
            // Step 3 finds nothing only when fromPos was the bottom row, e.g. moving 5 to 2 leaves
            // no row at 6 or above after step 2, so zero rows is then accepted.
            if (result < 1 && fromPos < maxPos) return false;

        } else {
            //place from pos to toPos
            if (maxPos==toPos) {
                // Moving down to the bottom: the row goes to one past the end, then every row from
                // fromPos up drops by one. Example with max 5, moving 2 to 5: row 2 becomes 6,
                // then 3..6 become 2..5, leaving it at 5.
                result = db.compileStatement("UPDATE newspapers SET newspaper_order=" + (toPos + 1) + " WHERE newspaper_order=" + fromPos).executeUpdateDelete();
                if (result < 1) return false;
                result = db.compileStatement("UPDATE newspapers SET newspaper_order=newspaper_order-1 WHERE newspaper_order>=" + fromPos + " ").executeUpdateDelete();
            } else {
                // Moving down elsewhere: open slot toPos+1, put the row there, then close the gap
                // at fromPos. Example with max 5, moving 2 to 4: 5 becomes 6, row 2 becomes 5,
                // then 3..6 drop to 2..5, leaving it at 4.
                result = db.compileStatement("UPDATE newspapers SET newspaper_order=newspaper_order+1 WHERE newspaper_order>" + toPos).executeUpdateDelete();
                if (result < 1) return false;
                result = db.compileStatement("UPDATE newspapers SET newspaper_order=" + (toPos + 1) + " WHERE newspaper_order=" + fromPos + " ").executeUpdateDelete();
                if (result < 1) return false;
                result = db.compileStatement("UPDATE newspapers SET newspaper_order=newspaper_order-1 WHERE newspaper_order>=" + fromPos).executeUpdateDelete();
            }
            // Checks the last step of whichever branch ran.
            if (result < 1) return false;
        }

        //Notify the change
        if (context != null) {
            // Observers of databaseUri, such as cursors from query(), are told to reload; a null
            // context skips this.
            context.getContentResolver().notifyChange(NewspapersDbAdapter.databaseUri, null);
        }

        return true;
    }

    /**
     * Favourites that are not soft-deleted, sorted by name ignoring case, with the same nine
     * columns as the other list queries.
     */
    public Cursor getFavoritesByName() {

        return db.query("newspapers", new String[] { "_id", "newspaper_key", "newspaper_name",
                        "newspaper_url", "newspaper_web_url", "newspaper_type", "counter", "newspaper_is_favorite", "newspaper_order" },
                "newspaper_is_favorite=? AND newspaper_is_deleted!=?", new String[] {"1", "1"} , null, null, "newspaper_name COLLATE NOCASE");
    }

    /**
     * Chooses the list for a tab: "all" and "favorites" delegate to the fixed queries, and any
     * other value is matched against newspaper_type. The sort follows Newspaper.sortOrder: "az" by
     * name, "usage" by counter descending, anything else by newspaper_order.
     */
    public Cursor getNewspapersByType(String type) {
        Cursor newspapersCursor;
        String sortBy;

        Log.d("GAZETELER_DEBUG", "fetchAllNewspapersWithType: "+type);

        if (type.equals("all")) {

            if (Newspaper.sortOrder.equals("az")) {
                return this.getAllByName();
            }
            else if (Newspaper.sortOrder.equals("usage"))
                return this.getAllByUsage();
            else //default
                return this.getAllByOrder();

        } else if (type.equals("favorites")) {
            if (Newspaper.sortOrder.equals("az")) {
                return this.getFavoritesByName();
            }
            else if (Newspaper.sortOrder.equals("usage"))
                return this.getFavoritesByUsage();
            else //default order
                return this.getFavoritesByOrder();
        } else {
            if (Newspaper.sortOrder.equals("az"))
                sortBy = "newspaper_name COLLATE NOCASE";
            else if (Newspaper.sortOrder.equals("usage"))
                sortBy = "counter DESC, newspaper_name COLLATE NOCASE";
            else
                sortBy = "newspaper_order, newspaper_name COLLATE NOCASE";

            // Per-type list; here ties in the usage and order sorts fall back to a
            // case-insensitive name.
            newspapersCursor = db.query("newspapers", new String[] { "_id", "newspaper_key", "newspaper_name",
                    "newspaper_url", "newspaper_web_url", "newspaper_type", "counter", "newspaper_is_favorite", "newspaper_order" },
                    "newspaper_is_deleted!=? AND newspaper_type=?", new String[] {"1", type},
                    null, null, sortBy);

        }

        // Only the per-type branch reaches here; the other branches return earlier.
        return newspapersCursor;
    }

    /**
     * Favourites by counter, highest first; equal counters are ordered by name with the default,
     * case-sensitive collation.
     */
    public Cursor getFavoritesByUsage() {
        return db.query("newspapers", new String[] { "_id", "newspaper_key", "newspaper_name",
                        "newspaper_url", "newspaper_web_url", "newspaper_type", "counter", "newspaper_is_favorite", "newspaper_order" },
                "newspaper_is_favorite=? AND newspaper_is_deleted!=?", new String[] {"1", "1"} , null, null, "counter DESC, newspaper_name");
    }

    /**
     * Adds one to the keyed row's counter, which the usage sorts read.
     */
    public final void incrementCounter(String key) {
        key = escapeKey(key);
        db.execSQL("UPDATE newspapers SET counter=counter+1 WHERE newspaper_key=?", new Object[] { key });
    }

    /**
     * Favourites that are not deleted, in display order.
     */
    public Cursor getFavoritesByOrder() {
        return db.query("newspapers", new String[] { "_id", "newspaper_key", "newspaper_name",
                        "newspaper_url", "newspaper_web_url", "newspaper_type", "counter", "newspaper_is_favorite", "newspaper_order" },
                "newspaper_is_favorite=? AND newspaper_is_deleted!=?", new String[] {"1", "1"} , null, null, "newspaper_order COLLATE NOCASE");
    }

    /**
     * Reads newspaper_addedby for the first row with the key and reports whether it is "user";
     * rows seeded by the helper carry "app". With no matching row, moveToFirst fails and reading
     * the column throws.
     */
    public boolean isUserAdded(String key) {
        Cursor c = db.query("newspapers", new String[] { "newspaper_key", "newspaper_addedby" },
                "newspaper_key=?",  new String[]{key}, null, null, null);

        c.moveToFirst();
        String resultStr = c.getString(c.getColumnIndex("newspaper_addedby"));
        c.close();

        return resultStr.equals("user");
    }

    /**
     * Takes the key itself in selection, not a WHERE clause, and ignores selectionArgs; e.g.
     * delete(databaseUri, "k1", null).
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        db = sqlDB;     // isUserAdded reads the db field
        selection = escapeKey(selection);
        String where = "newspaper_key=?";
        // Orders above the row are lowered before the row goes, because the lookup needs the row
        // to exist; it throws if no row has the key. User rows are then deleted and app rows
        // flagged as deleted.
        String[] whereArgs = new String[] { selection };
        //update the orders before deleting.
        dbHelper.decrementOrdersAfterKey(sqlDB, selection);

        //Remove or delete the newspaper depending whether its added by user or app
        if (isUserAdded(selection))
            sqlDB.delete("newspapers", where, whereArgs);
        else
            sqlDB.execSQL("UPDATE newspapers SET newspaper_is_deleted=1 WHERE " + where, whereArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        // Reports one row whatever happened.
        return 1;
    }

    /**
     * Every row that is not soft-deleted, by name ignoring case.
     */
    public Cursor getAllByName() {
        return db.query("newspapers", new String[] {
                        "_id", "newspaper_key", "newspaper_name",
                        "newspaper_url", "newspaper_web_url", "newspaper_type",
                        "counter", "newspaper_is_favorite", "newspaper_order"
                }, "newspaper_is_deleted!=?", new String[]{"1"}, null, null,
                "newspaper_name COLLATE NOCASE"
        );
    }

    /**
     * True when a row with the key carries the deleted flag.
     */
    public boolean isDeleted (String key) {
        Cursor c = db.query("newspapers", new String[] { "newspaper_key", "newspaper_name" }, "newspaper_key=? AND newspaper_is_deleted=?",  new String[]{key,"1"}, null, null, null);
        int count = c.getCount();
        c.close();

        return count > 0;
    }

    // True only when the key exists and is flagged favourite, deleted or not.
    public boolean isFavorite (String key) {
        Cursor c = db.query("newspapers", new String[] { "newspaper_key", "newspaper_name" }, "newspaper_key=? AND newspaper_is_favorite=?",  new String[]{key,"1"}, null, null, null);
        int count = c.getCount();
        c.close();

        return count > 0;
    }

    // The row of one key, deleted or not, with the columns that NewspaperEntry reads.
    public Cursor getNewspaperByKey(String key) {
        return db.query("newspapers", new String[] { "_id", "newspaper_key", "newspaper_name",
                        "newspaper_url", "newspaper_web_url", "newspaper_type", "counter", "newspaper_is_favorite", "newspaper_order" },
                "newspaper_key=?", new String[] { key }, null, null, null);
    }

    /**
     * Rows that are not deleted, by counter highest first, ties by name.
     */
    public Cursor getAllByUsage() {
        return db.query("newspapers", new String[] { "_id", "newspaper_key", "newspaper_name",
                        "newspaper_url", "newspaper_web_url", "newspaper_type", "counter", "newspaper_is_favorite", "newspaper_order" },
                "newspaper_is_deleted!=?", new String[] {"1"} , null, null, "counter DESC, newspaper_name");
    }

    /**
     * True when any row has the key, deleted or not; applyNewspaperUpdates pairs it with isDeleted
     * to pick update, restore or insert.
     */
    public boolean exists (String key) {
        Cursor c = db.query("newspapers", new String[] { "newspaper_key", "newspaper_name" }, "newspaper_key=?",  new String[]{key}, null, null, null);
        int count = c.getCount();
        c.close();

        return count > 0;
    }

    /**
     * Rows that are not deleted, in display order; getNewspapersByType falls back to this list.
     */
    public Cursor getAllByOrder() {
        return db.query("newspapers", new String[] { "_id", "newspaper_key", "newspaper_name",
                        "newspaper_url", "newspaper_web_url", "newspaper_type", "counter", "newspaper_is_favorite", "newspaper_order" },
                "newspaper_is_deleted!=?",  new String[]{"1"}, null, null, "newspaper_order COLLATE NOCASE");
    }

    public String escapeKey (String key) {
        return key.replace("\'", "'");
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Lowers by one every order above the keyed row's order, closing the gap it leaves. Example:
     * max 5 and the key at 3, rows 4 and 5 become 3 and 4. When the key holds the maximum there is
     * nothing above it and no update runs. simpleQueryForLong throws if no row has the key.
     */
    public void compactOrdersAfterKey (String key) {
        int maxOrder = getMaxOrder();
        String sql = "SELECT newspaper_order FROM newspapers WHERE newspaper_key=?";
        SQLiteStatement stmt = db.compileStatement(sql);
        stmt.bindString(1, key);
        long orderId = stmt.simpleQueryForLong();

        if (orderId < maxOrder) {
            // 1 -> Fix order numbers
            db.execSQL("UPDATE newspapers SET newspaper_order=newspaper_order-1"
                    + " WHERE newspaper_order>" + orderId + " ");
        }
    }

    /**
     * True when at least one row is a favourite; soft-deleted favourites count too, as the query
     * has no deleted filter.
     */
    public boolean hasFavorites() {
        Cursor c = db.query("newspapers", new String[] { "newspaper_key" }, "newspaper_is_favorite = 1",  null, null, null, null);
        int result = c.getCount();
        c.close();

        return result >= 1;
    }

    /**
     * Builds the helper from the constructor's Context and opens the database for writing, which
     * runs the helper's onCreate or onUpgrade when the file is new or its version is older.
     * Returns this so creation and opening chain.
     */
    public NewspapersDbAdapter open() {
        dbHelper = new DatabaseHelper(context);

        //Get the writable database via dbHelper
        db = dbHelper.getWritableDatabase();

        return this;
    }

    //*** Content Provider Methods & Overrides

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Every positive order is raised by one before the insert, making room at order 1, the
        // value applyNewspaperUpdates passes. Values are written as given.
        db = dbHelper.getWritableDatabase();

        //update the db Order numbers before inserting.
        //key order > 0 -> key order +1
        dbHelper.incrementOrdersAfter(db, 0);

        //insert the new newspaper
        long row = db.insert("newspapers",null,values);

        // If record is added successfully
        if (row > 0) {
            // Returns the URI that was passed in, not one naming the new row.
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        // SQLiteDatabase.insert returns -1 on failure, which lands here.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Only builds the helper; databases are opened per call, so onCreate does no disk work.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Passes projection, selection and sort straight to the newspapers table whatever the URI, and
     * registers the cursor for change notices on that URI, so notifyChange from the writes here
     * refreshes it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        db = dbHelper.getReadableDatabase();
        Cursor c = db.query("newspapers", projection, selection,
                selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Action codes: 1 move up, 2 move down, 3 full update, 4 undelete.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        // The action entry is required: a missing one fails when unboxed. For actions 1 and 2,
        // newspaper_order holds the row's current order and the _id entry, a String, is passed to
        // moveNewspaper as the key; selection is unused there.
        int actionCode = (Integer) values.get("action");
        db = dbHelper.getWritableDatabase();   // moveNewspaper uses the db field

        if (actionCode == 1) {
            int order = (Integer) values.get("newspaper_order");
            String key = (String) values.get("_id");
            moveNewspaper(key, order, 1);
        } else if (actionCode == 2) {
            int order = (Integer) values.get("newspaper_order");
            String key = (String) values.get("_id");
            moveNewspaper(key, order, 2);
        } else if (actionCode == 3) {
            db = dbHelper.getReadableDatabase();
            // Removed so it is not written as a column.
            values.remove("action");
            db.update("newspapers", values, selection,
                    selectionArgs);
        } else if (actionCode == 4) {
            // Action 4 raises every positive order by one before writing, so the restored row's
            // order 1 is free.
            db = dbHelper.getReadableDatabase();
            values.remove("action");

            //update the db Order numbers before updating.
            //key order > 0 -> key order +1
            dbHelper.incrementOrdersAfter(db, 0);

            db.update("newspapers", values, selection,
                    selectionArgs);
        }

        // Observers are notified and 1 is returned for every action code, including unknown ones
        // that change nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;

    }

    /**
     * Opens the newspapers database file, creates and seeds the table on first use, and rebuilds
     * the app-added rows on a version change.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Built-in list, one entry per newspaper in the order key, name, url, web url, type;
         * seedNewspapers inserts these as app rows on creation and after every upgrade.
         */
        public final String[][] newspaperData = {{"affarsvarlden","Affärsvärlden","https://www.affarsvarlden.se","https://www.affarsvarlden.se","news"},{"aftonbladet","Aftonbladet","https://www.aftonbladet.se","https://www.aftonbladet.se","news"},{"alingsastidning","Alingsås Tidning","https://www.alingsastidning.se","https://www.alingsastidning.se","news"},{"allehanda","Allehanda","https://www.allehanda.se","https://www.allehanda.se","news"},{"arbetarbladet","Arbetarbladet","https://www.arbetarbladet.se","https://www.arbetarbladet.se","news"},{"barometern","Barometern","http://www.barometern.se","http://www.barometern.se","news"},{"blt","Blekinge Läns Tidning","http://www.blt.se","http://www.blt.se","news"},{"bt","Borås Tidning","http://www.bt.se","http://www.bt.se","news"},{"computersweden","Computer Sweden","https://computersweden.idg.se", "https://computersweden.idg.se","tech"},{"cnet","CNET","https://www.cnet.com", "https://www.cnet.com","tech"},{"dagen","Dagen","https://www.dagen.se","https://www.dagen.se","news"},{"di","Dagens Industri","https://www.di.se","https://www.di.se","news"},{"dagensmedia","Dagens Media","https://www.dagensmedia.se","https://www.dagensmedia.se","news"},{"dn","Dagens Nyheter","https://www.dn.se","https://www.dn.se","news"},{"dalademokraten","Dalademokraten","https://www.dalademokraten.se","https://www.dalademokraten.se","news"},{"dt","Dt","https://www.dt.se","https://www.dt.se","news"},{"ekuriren","Eskilstuna-Kuriren","https://www.ekuriren.se","https://www.ekuriren.se","news"},{"expressen","Expressen","https://www.expressen.se","https://www.expressen.se","news"},{"folkbladet","Folkbladet","https://www.folkbladet.se","https://www.folkbladet.se","news"},{"fotbollskanalen","Fotbollskanalen","https://www.fotbollskanalen.se","https://www.fotbollskanalen.se","sport"},{"friatider","Friatider","https://www.friatider.se","https://www.friatider.se","news"},{"gd","Gefle Dagblads","https://www.gd.se","https://www.gd.se","news"},{"gns","Google News Sweden","https://news.google.se", "https://news.google.se","news"},{"gp","Göteborgs-Posten","https://www.gp.se","https://www.gp.se","news"},{"helahalsingland","Helahalsingland","https://www.helahalsingland.se","https://www.helahalsingland.se","news"},{"hd","Helsingborgs Dagblad","https://www.hd.se","https://www.hd.se","news"},{"hn","Hallands Nyheter","https://www.hn.se","https://www.hn.se","news"},{"idg","IDG","https://www.idg.se", "https://www.idg.se","tech"},{"jnytt","Jnytt","https://www.jnytt.se","https://www.jnytt.se","news"},{"klart","Klart","https://www.klart.se","https://www.klart.se","news"},{"kristianstadsb","Kristianstadsbladet","http://www.kristianstadsbladet.se","http://www.kristianstadsbladet.se","news"},{"lerumstidning","Lerums Tidning","https://www.lerumstidning.se","https://www.lerumstidning.se","news"},{"linkopingnews","Linkopingnews","https://linkopingnews.se","https://linkopingnews.se","news"},{"local","cLocal","https://www.thelocal.se","https://www.thelocal.se","news"},{"lt","LT","https://www.lt.se","https://www.lt.se","news"},{"metro","Metro","https://www.metro.se/","https://www.metro.se","news"},{"mobil","Mobil","https://www.mobil.se", "https://www.mobil.se","tech"},{"na","Nerikes Allehanda","https://www.na.se","https://www.na.se","news"},{"newsnow","NewsNow Sweden","https://www.newsnow.co.uk/h/World+News/Europe/Northern/Sweden","https://www.newsnow.co.uk/h/World+News/Europe/Northern/Sweden","news"},{"norran","Norran","https://www.norran.se","https://www.norran.se","news"},{"nt","Norrköpings Tidningar","https://www.nt.se","https://www.nt.se","news"},{"nsd","Norrländska","https://www.nsd.se","https://www.nsd.se","news"},{"nsk","Norra Skåne","https://www.nsk.se","https://www.nsk.se","news"},{"nwt","Nya Wermlands-Tidningen","https://www.nwt.se","https://www.nwt.se","news"},{"nyheter24","Nyheter24","https://nyheter24.se", "https://nyheter24.se","news"},{"nyteknik","NyTeknik","https://www.nyteknik.se", "https://www.nyteknik.se","tech"},{"op","Östersunds-Posten","https://www.op.se","https://www.op.se","news"},{"corren","Östgöta Correspondenten","https://www.corren.se","https://www.corren.se","news"},{"pitea","Piteå Tidningen","https://www.pt.se","https://www.pt.se","news"},{"privataaffarer","Privata Affärer","https://www.privataaffarer.se","https://www.privataaffarer.se","news"},{"slase","Skaraborgs Allehanda","https://www.sla.se","https://www.sla.se","news"},{"smhi","SMHI","https://www.smhi.se","https://www.smhi.se","news"},{"thesportbible","Sport Bible", "https://www.sportbible.com", "https://www.sportbible.com","sport"},{"skovdenyheter","Skövde Nyheter","https://www.skovdenyheter.se","https://www.skovdenyheter.se","news"},{"snse","Södermanlands Nyheter","https://www.sn.se","https://www.sn.se","news"},{"stockholmdirekt","Stockholm Direkt","https://www.stockholmdirekt.se", "https://www.stockholmdirekt.se","news"},{"st","Sundsvalls Tidning","https://www.st.nu","https://www.st.nu","news"},{"svd","Svenska Dagbladet","https://www.svd.se","https://www.svd.se","news"},{"svenskafans","SvenskaFans", "https://m.svenskafans.com","https://www.svenskafans.com","news"},{"svt","SVT","https://www.svt.se","https://www.svt.se","news"},{"sydsvenskan","Sydsvenska Dagbladet","https://www.sydsvenskan.se","https://www.sydsvenskan.se","news"},{"sweclockers","Sweclockers","https://m.sweclockers.com","https://www.sweclockers.com","tech"},{"swedroid","Swedroid","https://www.swedroid.se","https://www.swedroid.se","tech"},{"trelle","Trelleborgs Allehanda","http://www.trelleborgsallehanda.se","http://www.trelleborgsallehanda.se","news"},{"ttela","Ttela","https://www.ttela.se","https://www.ttela.se","news"},{"unt","Upsala Nya Tidning","https://www.unt.se","https://www.unt.se","news"},{"vf","Värmlands Folkblad","https://www.vf.se","https://www.vf.se","news"},{"vk","Västerbottens-Kuriren", "https://www.vk.se", "https://www.vk.se","news"},{"vt","Västerviks-Tidningen", "https://www.vt.se", "https://www.vt.se","news"},{"vlt3","VLT", "https://www.vlt.se", "https://www.vlt.se","news"}};

        DatabaseHelper(Context context) {
            // Version 58; SQLiteOpenHelper calls onUpgrade when an existing file has a lower
            // version, so raising it is how changes to newspaperData reach installed databases.
            super(context, "newspapersdata.db", null, 58);
        }

        /**
         * Writes one row with every column given and returns the new row id, or -1 if the insert
         * fails.
         */
        public static long insertNewspaper (SQLiteDatabase db, String key, String name, String url, String webUrl, String type, String addedBy, int counter, int order, int isFavorite, int isDeleted) {
            key = escapeKey(key);

            ContentValues values = new ContentValues();
            values.put("newspaper_key", key);
            values.put("newspaper_name", name);
            values.put("newspaper_url", url);
            values.put("newspaper_web_url", webUrl);
            values.put("newspaper_type", type);
            values.put("newspaper_addedby", addedBy);
            values.put("counter", counter);
            values.put("newspaper_order", order);
            values.put("newspaper_is_favorite", isFavorite);
            values.put("newspaper_is_deleted", isDeleted);

            return db.insert("newspapers", null, values);
        }

        public static String escapeKey (String key) {
            return key.replace("\'", "'");
        }

        /**
         * Order of the keyed row; throws when no row matches or when the value does not fit an
         * int.
         */
        private int getOrderByKey (SQLiteDatabase db2, String key) {
            SQLiteStatement stmt = db2.compileStatement("SELECT newspaper_order FROM newspapers WHERE newspaper_key = ?");
            stmt.bindString(1, key);
            return toIntChecked(stmt.simpleQueryForLong());
        }

        /**
         * Numbers every row 1..n by name ignoring case, deleted and user rows included. Example:
         * names b, A, c get 2, 1, 3. Each update is made by key, read from column 1 of the cursor.
         */
        public void renumberByName(SQLiteDatabase db2) {
            // Build & execute query
            Cursor allRowsCursor = db2.query("newspapers", new String[] { "_id", "newspaper_key", "newspaper_order" }, null , null,
                    null, null, "newspaper_name COLLATE NOCASE");

            if (allRowsCursor.moveToFirst()) {
                int i = 1;
                do {
                    db2.execSQL("UPDATE newspapers SET newspaper_order=" + i + " WHERE newspaper_key=?", new Object[] { allRowsCursor.getString(1) });
                    i++;
                } while (allRowsCursor.moveToNext());
            }
            allRowsCursor.close();
        }

        /**
         * Raises each order above the given one; with 0 every positive order moves, opening slot
         * 1. Rows whose order is NULL are untouched, since the comparison is not true for them.
         */
        public void incrementOrdersAfter(SQLiteDatabase db2, int order) {
            //key order > order -> key order +1
            db2.execSQL("UPDATE newspapers SET newspaper_order=newspaper_order+1 WHERE newspaper_order>" + order);
        }

        /**
         * Lowers every order above the keyed row's order by one; getOrderByKey throws if the key
         * has no row. The keyed row keeps its own order.
         */
        public void decrementOrdersAfterKey(SQLiteDatabase db2, String key) {
            // Get key order
            int orderId = getOrderByKey(db2, key);

            // 1 -> Fix order numbers
            db2.execSQL("UPDATE newspapers SET newspaper_order=newspaper_order-1"
                    + " WHERE newspaper_order>" + orderId);
        }

        /**
         * Inserts each newspaperData entry as an app row. With null maps, as on first creation, or
         * a key missing from counterMap, the entry starts fresh; otherwise the four maps supply
         * its saved counter, order and flags.
         */
        public void seedNewspapers(SQLiteDatabase db, Map <String, Integer> counterMap,
            Map <String, Integer> orderMap, Map <String, Integer> isDeletedMap,
            Map <String, Integer> isFavoriteMap) {
            int counter = 0, order = 0, isFavorite = 0, isDeleted = 0;

            // Any exception stops the loop and is only printed, so the entries after it are not
            // inserted and the caller carries on.
            try {
                for (int i = 0; i < newspaperData.length; i++) {

                    String key = newspaperData[i][0];
                    String name = newspaperData[i][1];
                    String url = newspaperData[i][2];
                    String webUrl = newspaperData[i][3];
                    String type = newspaperData[i][4];

                    // A key new to this list has no saved state. It gets counter 0, order 9999 (so
                    // renumbering puts it after the existing rows) and neither flag set.
                    if ((counterMap == null) || (counterMap.get(key) == null)) {
                        counter = 0;
                        order = 9999;
                        isFavorite = 0;
                        isDeleted = 0;
                    } else {
                        // The other maps are read only when counterMap has the key; onUpgrade
                        // fills all four for the same keys, and a missing value would fail on
                        // unboxing and end the loop through the catch.
                        counter = counterMap.get(key);
                        order = orderMap.get(key);
                        isFavorite = isFavoriteMap.get(key);
                        isDeleted = isDeletedMap.get(key);
                    }

                    Log.d("NewspapersDbAdapter", "bulkInsert: " + key + "|" + name + "|" + url + "|"+ webUrl + "|" + type + "|" + "app" + "|" + counter + "|" + isFavorite + "|" + isDeleted);

                    // Skip sondakika on Android 4.2.1.
                    if (Build.VERSION.RELEASE.equals("4.2.1") && key.equals("sondakika")) continue;

                    // addedBy is always "app", which onUpgrade uses to find and replace these
                    // rows.
                    insertNewspaper(db, key, name, url, webUrl ,type , "app" , counter, order, isFavorite, isDeleted);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Renumbers every row 1..n keeping the current order, with ties broken by name. Example:
         * orders 1, 3, 9999, 9999 become 1, 2, 3, 4, the two new rows ordered by name. SQLite
         * sorts NULL first, so rows with no order come before the rest.
         */
        public void renumberByOrder(SQLiteDatabase db2) {
            // Build & execute query
            Cursor allRowsCursor = db2.query("newspapers", new String[] { "_id", "newspaper_key", "newspaper_order" }, null , null,
                    null, null, "newspaper_order, newspaper_name COLLATE NOCASE");

            if (allRowsCursor.moveToFirst()) {
                int i = 1;
                do {
                    db2.execSQL("UPDATE newspapers SET newspaper_order=" + i + " WHERE newspaper_key=?", new Object[] { allRowsCursor.getString(1) });
                    i++;
                } while (allRowsCursor.moveToNext());
            }
            allRowsCursor.close();
        }

        /**
         * Runs on first open of a new file: creates the table, seeds every built-in entry with
         * order 9999, then renumbers by name so the starting list is alphabetical.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("NewspapersDbAdapter", "onCreate: create table newspapers (_id integer primary key autoincrement, newspaper_key text not null, newspaper_name text not null, newspaper_url text not null, newspaper_web_url text not null, newspaper_type text not null, newspaper_is_favorite integer, newspaper_is_deleted integer, newspaper_order integer, newspaper_addedby text not null, counter INTEGER);, version:"+db.getVersion());
            // Orders, flags and counter are nullable integers and the text columns are not null;
            // _id autoincrements and newspaper_key carries no unique constraint.
            db.execSQL("create table newspapers (_id integer primary key autoincrement, newspaper_key text not null, newspaper_name text not null, newspaper_url text not null, newspaper_web_url text not null, newspaper_type text not null, newspaper_is_favorite integer, newspaper_is_deleted integer, newspaper_order integer, newspaper_addedby text not null, counter INTEGER);");

            // Insert the newspapersData
            seedNewspapers(db,null, null, null, null);

            //Reorder newspapers
            renumberByName(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        /**
         * Migrates older schemas step by step, then rebuilds the app rows: their counters, orders
         * and flags are saved in maps keyed by newspaper_key, every app row is deleted,
         * newspaperData is seeded again with the saved state, and all rows are renumbered by
         * order. User rows stay in place throughout.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.d("NewspapersDbAdapter", "Upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            // Files at version 7 or lower gain the favourite, web URL and deleted columns; the web
            // URL starts as a copy of the URL and user rows become favourites.
            if (oldVersion <= 7) {
                db.execSQL("ALTER TABLE newspapers ADD newspaper_is_favorite integer");

                //add webUrl
                db.execSQL("ALTER TABLE newspapers ADD newspaper_web_url text");

                //add is_deleted
                db.execSQL("ALTER TABLE newspapers ADD newspaper_is_deleted integer");

                //copy web_url <- url
                db.execSQL("UPDATE newspapers SET newspaper_web_url = newspaper_url");
                //mark newspapers added by user as favorite & not deleted
                db.execSQL("UPDATE newspapers SET newspaper_is_favorite=1, newspaper_is_deleted=0 WHERE newspaper_addedby='user'");
            }

            // Adds the order column, which starts NULL for every row.
            if (oldVersion <= 8) {
                //add order column
                db.execSQL("ALTER TABLE newspapers ADD newspaper_order integer");
            }

            //Replace single quotes with backticks
            if (oldVersion <= 9) {
                db.execSQL("UPDATE newspapers SET newspaper_key = REPLACE(newspaper_key,\"'\",'`')");

                db.execSQL("UPDATE newspapers SET newspaper_name = REPLACE(newspaper_name,\"'\",'`')");
            }

            // Read newspaper counters
            Map <String, Integer> counterMap = new HashMap<String, Integer>();
            Map <String, Integer> orderMap = new HashMap<String, Integer>();
            Map <String, Integer> isDeletedMap = new HashMap<String, Integer>();
            Map <String, Integer> isFavoriteMap = new HashMap<String, Integer>();
            // Reads only app rows; in this column list the indices used below are 1 key, 5
            // favourite, 7 counter, 8 deleted and 9 order.
            Cursor c = db.query("newspapers",
                    new String[]{"_id", "newspaper_key",
                            "newspaper_name", "newspaper_url", "newspaper_type", "newspaper_is_favorite",
                            "newspaper_addedby", "counter", "newspaper_is_deleted",
                            "newspaper_order"},
                    "newspaper_addedby='app'", null, null, null, null);

            if (c.moveToFirst()) {
                do {
                    String key = c.getString(1);
                    int counter = c.getInt(7);
                    int order = c.getInt(9);
                    int isDeleted = c.getInt(8);
                    // Together with the check below, files from version 19 or older keep counters,
                    // orders and deleted flags but lose every favourite.
                    int isFavorite = c.getInt(5);

                    //reset favorites when upgrading from version 19 or older
                    if (oldVersion <= 19)
                        isFavorite = 0;

                    // Keyed by newspaper_key, so if two app rows share a key, the values of the
                    // one read later win.
                    counterMap.put(key, counter);
                    orderMap.put(key, order);
                    isDeletedMap.put(key, isDeleted);
                    isFavoriteMap.put(key, isFavorite);
                } while (c.moveToNext());
            }
            // After this the app rows are deleted and re-seeded, so an entry dropped from
            // newspaperData loses its saved state, and a new entry gets order 9999 and lands after
            // the others once renumberByOrder runs.
            c.close();

            //Delete all newspapers added by the app
            db.execSQL("DELETE FROM newspapers WHERE newspaper_addedby='app'");

            //Add all newspapers with previous data
            seedNewspapers(db, counterMap, orderMap, isDeletedMap, isFavoriteMap);

            //Renumber newspapers by their order
            renumberByOrder(db);
        }
    }
}
