/*
 * Binds the drawer's category list from two parallel string arrays: names to display, and type
 * keys that pick an icon and filter newspapers. Tapping a row stores the type in
 * Newspaper.selectedCategory, loads the matching newspapers from the shared database adapter and
 * hands the cursor to a NewspaperListAdapter. When the host is MainActivity, that adapter is the
 * one in MainActivity's list fragment; otherwise it belongs to the RecyclerView given to the
 * constructor. headerText, categoriesLayout and recyclerView may be null, depending on which
 * drawer fragment builds the adapter.
 */
package com.fenvonex.swedennewspapers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private String[] categoryNames;
    private String[] categoryIcons;
    private Activity activity;
    private TextView headerText;
    private LinearLayout categoriesLayout;
    private RecyclerView recyclerView;

    /**
     * These are static but reassigned on every construction; they only cache drawable ids for
     * getIconForType.
     */
    private static int pressIconRes;
    private static int webIconRes;
    private static int sportsIconRes;
    private static int userIconRes;
    private static int favoriteIconRes;
    public CategoryAdapter(Activity activity,
                           TextView headerText,
                           LinearLayout categoriesLayout,
                           RecyclerView recyclerView,
                           String[] categoryNames,
                           String[] categoryIcons) {
        this.activity = activity;
        this.categoryNames=categoryNames;
        this.categoryIcons=categoryIcons;
        this.headerText=headerText;
        this.categoriesLayout=categoriesLayout;
        this.recyclerView=recyclerView;

        webIconRes= R.drawable.newspaper_web_icon;
        pressIconRes= R.drawable.newspaper_press_icon;
        sportsIconRes= R.drawable.newspaper_sports_icon;
        userIconRes= R.drawable.newspaper_useradded_icon;
        favoriteIconRes= R.drawable.newspaper_favorite_icon;
    }
    /**
     * Maps a type key to its drawable, so sport gives the sports icon; any key other than the five
     * listed gives 0, meaning no icon.
     */
    private int getIconForType(String type){
        if(type.equals("news")){
            return pressIconRes;
        }else if(type.equals("sport")){
            return sportsIconRes;
        }else if(type.equals("tech")){
            return webIconRes;
        }else if(type.equals("user")){
            return userIconRes;
        }else if(type.equals("favorites")){
            return favoriteIconRes;
        }
        return 0;
    }
    @Override
    public int getItemCount() {
        // The count comes from categoryNames, so categoryIcons needs at least as many entries or
        // binding throws ArrayIndexOutOfBoundsException.
        return categoryNames.length;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.titleText.setText(categoryNames[position]);
        holder.categoryType=categoryIcons[position];
        int iconInt = getIconForType(categoryIcons[position]);
        // A 0 id skips setImageResource, so the icon view keeps the image it already has.
        if(iconInt!=0)
            holder.iconView.setImageResource(iconInt);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(view);
    }
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView iconView;
        /**
         * Set on each bind so that the click listener, created once per holder, filters by the row
         * the holder currently shows.
         */
        public String categoryType;
        public CategoryViewHolder(View view) {
            super(view);
            this.titleText = view
                    .findViewById(R.id.category_text);
            this.iconView=view
                    .findViewById(R.id.category_icon);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Newspaper.selectedCategory = categoryType;
                    // A null headerText marks the variant without a header, and in that case
                    // categoriesLayout is not touched either.
                    if(headerText!=null){
                        headerText.setText(titleText.getText());
                        categoriesLayout.setVisibility(View.GONE);
                    }
                    // The cursor goes to changeCursor, which closes the list's previous cursor, so
                    // it is not closed here.
                    Cursor cursor = Newspaper.getDbAdapter().getNewspapersByType(categoryType);
                    // In MainActivity the list fragment is refilled and the drawer closed. Any
                    // other host uses the constructor's recyclerView, which must then be non-null
                    // and hold a NewspaperListAdapter; that list is made visible again because
                    // opening the categories hides it.
                    if(activity instanceof MainActivity){
                        RecyclerView recyclerView = ((MainActivity) activity).listFragment.recyclerView;
                        ((NewspaperListAdapter) recyclerView.getAdapter()).changeCursor(cursor);
                        recyclerView.setAdapter(recyclerView.getAdapter());
                        recyclerView.getAdapter().notifyDataSetChanged();

                        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(activity.findViewById(R.id.left_drawer));

                    }else{
                        ((NewspaperListAdapter)recyclerView.getAdapter()).changeCursor(cursor);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }

                }
            });
        }
    }
}
