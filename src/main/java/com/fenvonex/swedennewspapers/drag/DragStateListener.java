/*
 * Callbacks a view holder gets when a drag starts and ends.
 */
package com.fenvonex.swedennewspapers.drag;

public interface DragStateListener {
   void onDragEnded();
   void onDragStarted();
}
