/*
 * Receives the view holder whose drag should begin.
 */
package com.fenvonex.swedennewspapers.drag;

import androidx.recyclerview.widget.RecyclerView;

public interface DragStartListener {
      void onStartDrag(RecyclerView.ViewHolder viewHolder);
   }
