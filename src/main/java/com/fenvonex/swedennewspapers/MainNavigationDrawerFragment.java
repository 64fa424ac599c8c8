/*
 * Builds the main drawer's category list: a CategoryAdapter over the newspaper type names and icon
 * keys, with no header text and no newspaper list of its own.
 */
package com.fenvonex.swedennewspapers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MainNavigationDrawerFragment extends Fragment {

    private LinearLayout categoriesLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer_main, container, false);


        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_categories);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        String[] categoryNames=getResources().getStringArray(R.array.newspaper_types);
        String[] categoryIcons=getResources().getStringArray(R.array.newspaper_type_icons);
        // headerText and recyclerView are null, so a tap skips the header update and reaches the
        // list through MainActivity, which must host this fragment; categoriesLayout is never
        // assigned and goes in as null.
        CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(), null, categoriesLayout, null, categoryNames, categoryIcons);
        recyclerView.setAdapter(categoryAdapter);

        return rootView;
    }
}
