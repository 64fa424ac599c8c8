/*
 * Builds a drawer with a newspaper list and a collapsible category picker. The category adapter
 * receives the header text, the categories layout and the list, so picking a category sets the
 * header, hides the picker, and refills and shows the list. Tapping the header swaps visibility
 * between picker and list, the expand icon toggles only the picker, and the home circle finishes
 * the host activity.
 */
package com.fenvonex.swedennewspapers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonex.swedennewspapers.ui.ListDividerDecoration;
import com.fenvonex.swedennewspapers.util.RecyclerRefresher;

public class NavigationDrawerFragment extends Fragment {

    private LinearLayout categoriesLayout;
    /**
     * Kept as a field so the header click listener can toggle it after onCreateView returns.
     */
    private RecyclerView recyclerView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the main layout for this fragment.
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        // Set up the RecyclerView and its adapters.
        recyclerView = rootView.findViewById(R.id.displayList);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        RecyclerRefresher.refresh(getActivity(), recyclerView, null);

        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity()));

        final TextView categoryText = rootView.findViewById(R.id.select_categories);
        categoriesLayout = rootView.findViewById(R.id.categories_layout);
        RecyclerView categoriesRecyclerView = rootView.findViewById(R.id.recycler_categories);
        categoriesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        String[] categoryNames=getResources().getStringArray(R.array.newspaper_types);
        String[] categoryIcons=getResources().getStringArray(R.array.newspaper_type_icons);
        // Passing categoryText makes CategoryAdapter update the header and hide categoriesLayout
        // on selection; recyclerView is the list it refills when the host is not MainActivity.
        CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(), categoryText, categoriesLayout, recyclerView, categoryNames, categoryIcons);
        categoriesRecyclerView.setAdapter(categoryAdapter);
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picker and list are shown one at a time: opening the picker hides the list, and
                // closing it shows the list again.
                if(categoriesLayout.getVisibility()==View.VISIBLE){
                    categoriesLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }else{
                    categoriesLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });

        ImageView categoryExpand = rootView.findViewById(R.id.expand_categories);
        categoryExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the header, this toggles only the picker, so both can be visible at once
                // or, if the list was hidden, neither is.
                int visibility = categoriesLayout.getVisibility()==View.VISIBLE ? View.GONE : View.VISIBLE;
                categoriesLayout.setVisibility(visibility);
            }
        });
        ImageView circleImage = rootView.findViewById(R.id.home_circle);
        circleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host activity instead of navigating within it.
                getActivity().finish();
            }
        });
        return rootView;
    }
}
