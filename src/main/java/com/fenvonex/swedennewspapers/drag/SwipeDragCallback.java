/*
 * Translates RecyclerView touch gestures into calls on an ItemTouchListener and on holders that
 * implement DragStateListener. During a drag, onMove reports each single step and also records the
 * first source position and the latest target position. clearView then reports the whole move
 * once, saves the dragged newspaper and resets the record. Grid layouts may drag in four
 * directions and never swipe; lists drag vertically and have swipe directions. Long press and
 * swipe starts are both turned off, so a gesture begins only when code calls the helper's
 * startDrag or startSwipe.
 */
package com.fenvonex.swedennewspapers.drag;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonex.swedennewspapers.NewspaperListAdapter;

public class SwipeDragCallback extends ItemTouchHelper.Callback {
   private final ItemTouchListener listener;
   /**
    * Null means no move has happened in the current gesture yet. Dragging an item 2→3→4→5 leaves
    * fromPosition at 2 and toPosition at 5.
    */
   private Integer fromPosition = null;
   private Integer toPosition = null;

   public SwipeDragCallback(ItemTouchListener itemTouchListener) {
      listener = itemTouchListener;
   }

   @Override
   public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
      //if swiping, then do fade out and slide out animation of the item
      if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
         // Opacity falls as the item slides out, e.g. dX of -100 on a 400 px wide item gives 1 −
         // 100/400 = 0.75.
         final float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
         viewHolder.itemView.setAlpha(alpha);
         viewHolder.itemView.setTranslationX(dX);
      } else {
         //if dragging, then do the default animation
         super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
      }
   }

   @Override
   public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
      // Any non-idle state counts as a start, so a swipe also triggers onDragStarted.
      if(actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragStateListener ){
         ((DragStateListener)viewHolder).onDragStarted();
      }
      super.onSelectedChanged(viewHolder, actionState);
   }

   @Override
   public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      super.clearView(recyclerView, viewHolder);
      // Undoes the fade from onChildDraw, because recycled views would keep their alpha.
      viewHolder.itemView.setAlpha(1.0f);
      //callback for drag-n-drop
      if (viewHolder instanceof DragStateListener) {
         ((DragStateListener) viewHolder).onDragEnded();
      }
      // Every holder is cast to NewspaperListAdapter.ViewHolder, so this callback only works with
      // that adapter.
      NewspaperListAdapter.ViewHolder holder = (NewspaperListAdapter.ViewHolder) viewHolder;
      holder.getNewspaper().update();

      // Both positions are set only when at least one onMove succeeded, so a drag dropped where it
      // started reports nothing.
      if(fromPosition != null && toPosition != null) {
         listener.onItemMoveFinished(fromPosition, toPosition);
      }
      //Reset position fields.
      fromPosition = null;
      toPosition = null;
   }

   @Override
   public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
      // The swipe direction is ignored; only the position is passed on.
      listener.onItemDismissed(viewHolder.getAdapterPosition());
   }

   @Override
   public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
      // Items of different view types may not swap, and returning false keeps the item where it
      // is.
      if (source.getItemViewType() != target.getItemViewType()) {
         return false;
      }
      // Only the first step sets the start, so it stays the original position over many steps.
      if(fromPosition == null){
         fromPosition = source.getAdapterPosition();
      }
      toPosition = target.getAdapterPosition();

      // calling listener to inform item in position have been moved
      listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
      // Returning true tells the helper the move took place so it keeps tracking from the new
      // position.
      return true;
   }

   @Override
   public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
      int dragFlags;
      int swipeFlags;
      if(recyclerView.getLayoutManager() instanceof GridLayoutManager){
         dragFlags= ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT|ItemTouchHelper.UP|ItemTouchHelper.DOWN;
         swipeFlags = 0;
      }else{
         dragFlags = ItemTouchHelper.UP|ItemTouchHelper.DOWN;
         swipeFlags = ItemTouchHelper.START|ItemTouchHelper.END;
      }

      return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
   }

   @Override
   public boolean isLongPressDragEnabled() {
      return false;
   }

   @Override
   public boolean isItemViewSwipeEnabled() {
      return false;
   }
}
