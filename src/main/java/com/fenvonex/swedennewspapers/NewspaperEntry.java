/*
 * Holds one newspaper row read from the database. fromCursor copies each column of the cursor's
 * current row into a new entry, and update queries the row again by key and copies the new values
 * over every field except key. The fields are package-visible, so the list adapter reads and
 * writes them directly.
 */
package com.fenvonex.swedennewspapers;

import android.database.Cursor;

/**
 * Model class for newspaper list items
 */
public class NewspaperEntry {
    /**
     * Lookup value for update, which never changes it.
     */
    String key;
    String name;
    String url;
    String counter;
    String order;
    String type;
    String webUrl;
    /**
     * True when the stored favorite column holds any non-zero integer.
     */
    boolean favorite;

    // parse DB cursor to get list item info
    public static NewspaperEntry fromCursor(Cursor cursor) {
        // Reads the row the cursor is on now, so the caller must move it to a row first; columns
        // are looked up by name, so the query must select all eight of them.
        NewspaperEntry entry = new NewspaperEntry();
        int keyIndex = cursor.getColumnIndex("newspaper_key");
        entry.key = cursor.getString(keyIndex);
        int nameIndex = cursor.getColumnIndex("newspaper_name");
        entry.name = cursor.getString(nameIndex);
        int counterIndex = cursor.getColumnIndex("counter");
        entry.counter = cursor.getString(counterIndex);
        int orderIndex = cursor.getColumnIndex("newspaper_order");
        entry.order = cursor.getString(orderIndex);
        int typeIndex = cursor.getColumnIndex("newspaper_type");
        entry.type = cursor.getString(typeIndex);
        int webIndex = cursor.getColumnIndex("newspaper_web_url");
        entry.webUrl = cursor.getString(webIndex);
        int urlIndex = cursor.getColumnIndex("newspaper_url");
        entry.url = cursor.getString(urlIndex);
        int favoriteIndex = cursor.getColumnIndex("newspaper_is_favorite");
        entry.favorite = cursor.getInt(favoriteIndex) != 0;
        return entry;
    }

    // re-read the values of this entry's row, found by key, after the database changed it
    public void update() {
        // Looks up a fresh copy through the shared database adapter.
        Cursor cursor = Newspaper.getDbAdapter().getNewspaperByKey(key);
        // If no row has this key, every field keeps its earlier value.
        if (cursor.moveToFirst()) {
            NewspaperEntry entry = fromCursor(cursor);
            name = entry.name;
            url = entry.url;
            counter = entry.counter;
            order = entry.order;
            type = entry.type;
            webUrl = entry.webUrl;
            favorite = entry.favorite;
        }
        // Closed whether or not a row was found.
        cursor.close();
    }

    // Accessor methods

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

} // end of class
