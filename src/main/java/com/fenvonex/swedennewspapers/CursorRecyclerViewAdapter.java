/*
 * Keeps a RecyclerView in step with a Cursor: the item count and stable ids come from the cursor,
 * and onBindViewHolder moves the cursor to the row before calling the subclass's bindView. A
 * private DataSetObserver on the current cursor flips dataValid when the cursor changes or is
 * invalidated, so the count drops to 0 while the data is invalid. changeCursor is the public way
 * to replace the cursor, and it closes the cursor it replaces.
 */
package com.fenvonex.swedennewspapers;

import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link RecyclerView.Adapter} that is used to bind data from a {@linkplain Cursor}.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Cursor cursor;
    private boolean dataValid;
    private int rowIdColumn;
    private DataSetObserver observer;

    CursorRecyclerViewAdapter(Cursor cursor) {
        this.cursor = cursor;
        this.dataValid = (cursor != null);
        // getColumnIndex yields -1 when there is no _id column, whereas swapCursor uses
        // getColumnIndexOrThrow and fails on such a cursor.
        this.rowIdColumn = (dataValid) ? this.cursor.getColumnIndex("_id") : -1;

        this.observer = new CursorObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(observer);
        }
    }

    /**
     * Binds a new Cursor to the RecyclerView
     *
     * @param newCursor The Cursor to swap to
     * @return The old Cursor
     */
    private Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same cursor stops changeCursor from closing the cursor that is
        // still bound.
        if (newCursor == cursor) {
            return null;
        }

        Cursor oldCursor = this.cursor;
        // The observer moves from the old cursor to the new one, so only the bound cursor can
        // toggle dataValid.
        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }


        this.cursor = newCursor;

        if (newCursor != null) {
            if (observer != null) {
                newCursor.registerDataSetObserver(observer);
            }
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");

            dataValid = true;
        } else {
            rowIdColumn = -1;
            dataValid = false;
        }

        //notify the observers about the new cursor
        notifyDataSetChanged();

        return oldCursor;
    }

    /**
     * @return The number of items in the cursor
     */
    @Override
    public int getItemCount() {
        if (dataValid && cursor != null)
            return cursor.getCount();
        else
            return 0;
    }

    /**
     * With c1 bound, changeCursor(c2) rebinds to c2, refreshes the list and closes c1;
     * changeCursor(null) empties the list and closes c1.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * This method should be implemented to bind the item's data to the ViewHolder's views
     */
    protected abstract void bindView(VH viewHolder, Cursor cursor, int position);

    @Override
    public long getItemId(int position) {
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        }

        // 0 is returned when no id can be read: the data is invalid, there is no cursor, or the
        // position lies outside its rows.
        return 0;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        bindView(holder, cursor, position);
    }


    private class CursorObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
