/*
 * Receives item moves, finished moves and dismissals from touch gestures.
 */
package com.fenvonex.swedennewspapers.drag;

public interface ItemTouchListener {

   boolean onItemMove(int startPosition, int endPosition);
   void onItemDismissed(int position);
   void onItemMoveFinished(int startPosition, int endPosition);
}
