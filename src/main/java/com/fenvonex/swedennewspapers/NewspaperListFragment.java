/*
 * Hosts the newspaper RecyclerView: onCreateView inflates the layout, sets a vertical linear
 * layout, fills the list through RecyclerRefresher and attaches an ItemTouchHelper whose callback
 * forwards moves to the list's adapter. The fragment is itself the DragStartListener, so a press
 * on a row's handle calls onStartDrag, which hands that holder to the touch helper.
 */
package com.fenvonex.swedennewspapers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.fenvonex.swedennewspapers.drag.DragStartListener;
import com.fenvonex.swedennewspapers.drag.ItemTouchListener;
import com.fenvonex.swedennewspapers.drag.SwipeDragCallback;
import com.fenvonex.swedennewspapers.ui.ListDividerDecoration;
import com.fenvonex.swedennewspapers.util.RecyclerRefresher;

public class NewspaperListFragment extends Fragment implements DragStartListener {

    /**
     * Public so activities and the list adapter can rebuild this list through RecyclerRefresher.
     */
    public RecyclerView recyclerView;
    /**
     * Created in onCreateView; onStartDrag needs it to exist first.
     */
    private ItemTouchHelper touchHelper;

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newspaper_list_fragment, container, false);
        recyclerView = view.findViewById(R.id.displayList);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layout);
        recyclerView.setHasFixedSize(true);
        // The adapter read below is taken from the recycler after this refresh, so the order
        // matters; the cast requires it to implement ItemTouchListener.
        RecyclerRefresher.refresh(getActivity(), recyclerView, this);
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));

        // startDrag on swipe or touch
        SwipeDragCallback touchCallback = new SwipeDragCallback((ItemTouchListener) recyclerView.getAdapter());
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        return view;
    }
} // end of class
