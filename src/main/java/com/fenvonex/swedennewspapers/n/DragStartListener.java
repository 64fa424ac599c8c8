package com.fenvonex.swedennewspapers.n;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks the owner to begin a drag for the given holder.
 */
public interface DragStartListener {
      void onStartDrag(RecyclerView.ViewHolder viewHolder);
   }
