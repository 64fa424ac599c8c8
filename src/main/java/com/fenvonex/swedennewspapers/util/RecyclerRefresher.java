/*
 * Queries the newspapers of the selected category, hands the cursor to the list's adapter or
 * creates one, then scrolls near the last saved position.
 */
package com.fenvonex.swedennewspapers.util;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonex.swedennewspapers.Newspaper;
import com.fenvonex.swedennewspapers.NewspaperListAdapter;
import com.fenvonex.swedennewspapers.drag.DragStartListener;

public class RecyclerRefresher {

   public static void refresh(Activity context, RecyclerView newspaperList, DragStartListener listener) {
      Cursor cursor = Newspaper.getDbAdapter().getNewspapersByType(Newspaper.selectedCategory);
      Log.d("GAZETELER_DEBUG", "refreshRecyclerView, cursor:" + cursor.getCount());

      // Reusing the adapter swaps only its cursor, so scroll state and the drag listener stay in
      // place.
      if (newspaperList.getAdapter() != null) {
         ((NewspaperListAdapter) newspaperList.getAdapter()).changeCursor(cursor);
      } else {
         newspaperList.setAdapter(new NewspaperListAdapter(context, cursor, listener));
      }

      newspaperList.getAdapter().notifyDataSetChanged();
      int previousPosition = Newspaper.lastPosition;
      // The list scrolls to one row above the saved one, e.g. 5 gives 4 and 1 gives 0, while 0
      // stays 0.
      if (previousPosition >= 1)
         previousPosition = previousPosition - 1;
      newspaperList.scrollToPosition(previousPosition);
   }
}
