/*
 * Binds newspaper rows from a database cursor into RecyclerView rows and handles taps, long taps
 * and drag reordering on them. bindView turns each cursor row into a NewspaperEntry kept on its
 * ViewHolder. A tap counts the visit, highlights the row and opens the site in an external browser
 * or in NewsBrowserActivity; a long tap in MainActivity opens an action mode to favorite, edit or
 * delete. The static selectedKey lets bindView restore the highlight, and selectedView holds the
 * last highlighted view so its color can be reset. After a drag ends, the new order is written to
 * the database and the list is rebuilt through RecyclerRefresher.
 */
package com.fenvonex.swedennewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonex.swedennewspapers.drag.DragStartListener;
import com.fenvonex.swedennewspapers.drag.DragStateListener;
import com.fenvonex.swedennewspapers.drag.ItemTouchListener;
import com.fenvonex.swedennewspapers.util.RecyclerRefresher;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

/**
 * Adapter class for RecyclerView that contains the newspaper items
 */
public class NewspaperListAdapter extends CursorRecyclerViewAdapter<NewspaperListAdapter.ViewHolder> implements ItemTouchListener {

    /**
     * One row view; newspaper is reassigned on every bind, and the listeners read it at click
     * time, so they act on the row shown at that moment.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements DragStateListener {
        NewspaperEntry newspaper;
        View rowView;
        TextView titleView;
        ImageView iconView;
        ImageView handleView;
        /**
         * Non-null while this row's action mode is open; onDestroyActionMode clears it, which lets
         * a later long tap start a new one.
         */
        ActionMode actionMode;      // long click option menu

        public ViewHolder(View view) {
            super(view);
            rowView = view;
            titleView = view.findViewById(R.id.text);
            iconView = view.findViewById(R.id.icon);
            handleView = view.findViewById(R.id.handle);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(! activity.isFinishing()) {
                        Toast.makeText(activity, newspaper.name, Toast.LENGTH_SHORT).show();
                    }
                    // The visit is counted before any branch below, so it is counted even when the
                    // tap returns early for a missing web address.
                    Newspaper.getDbAdapter().incrementCounter(newspaper.key);        // select newspaper in database
                    // getAdapterPosition gives NO_POSITION (-1) if the holder is not bound at that
                    // moment.
                    Newspaper.lastPosition = getAdapterPosition();                 // get index
                    // The previous row goes back to the list background first, so only one row
                    // looks selected.
                    if (selectedView != null) {
                        selectedView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorListBackground));
                    }
                    selectedView = v;
                    // Only the explicit night modes get a highlight; in any other default mode the
                    // row color is left as it is.
                    switch (AppCompatDelegate.getDefaultNightMode()) {
                        case AppCompatDelegate.MODE_NIGHT_NO:
                            v.setBackgroundColor(Color.parseColor("#CFD8DC"));
                            break;
                        case AppCompatDelegate.MODE_NIGHT_YES:
                            v.setBackgroundColor(Color.parseColor("#5d5d5d"));
                            break;
                        default:
                            break;
                    }

                    // Static, so bindView can highlight this row again after the list is rebuilt
                    // or scrolled.
                    selectedKey = newspaper.key;       // save current selected item key
                    // Inside the browser the list sits in a side drawer, which is closed after a
                    // pick.
                    if (activity instanceof NewsBrowserActivity) {
                        activity.setTitle(newspaper.name);
                        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
                        drawerLayout.closeDrawer(activity.findViewById(R.id.left_drawer));
                    }
                    // External branch: the address is handed to whichever app handles ACTION_VIEW.
                    if (Newspaper.isDefaultIEBrowser) {
                        if (TextUtils.isEmpty(newspaper.webUrl)) {
                            if (! activity.isFinishing()) {
                                Toast.makeText(activity, activity.getString(R.string.no_web_site), Toast.LENGTH_LONG).show();
                            }
                            // Returns before the analytics event below, so this tap is not logged.
                            return;
                        }
                        if (! newspaper.webUrl.startsWith("http://") && ! newspaper.webUrl.startsWith("https://")) {
                            newspaper.webUrl = "http://" + newspaper.webUrl;
                        }
                        if (! newspaper.url.startsWith("http://") && ! newspaper.url.startsWith("https://")) {
                            newspaper.url = "http://" + newspaper.url;
                        }
                        Intent urlIntent;
                        // isNonMobileSiteActive chooses the desktop address over the mobile one.
                        if (Newspaper.isNonMobileSiteActive) {
                            urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newspaper.webUrl));
                        } else {
                            urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newspaper.url));
                        }
                        activity.startActivity(urlIntent);
                    } else {
                        // In-app branch: reuse the open browser activity, or start one and pass
                        // both addresses so it can pick.
                        if (activity instanceof NewsBrowserActivity) {
                            ((NewsBrowserActivity) activity).currentItem = newspaper;
                            ((NewsBrowserActivity) activity).showNewsItem(newspaper);
                        } else {  // create new activity
                            Intent webIntent = new Intent(activity, NewsBrowserActivity.class);
                            webIntent.putExtra("com.fenvonex.swedennewspapers.URL_WEB", newspaper.webUrl);
                            webIntent.putExtra("com.fenvonex.swedennewspapers.URL_MOBILE", newspaper.url);
                            webIntent.putExtra(Intent.EXTRA_TITLE, newspaper.name);
                            activity.startActivity(webIntent);
                        }
                    }
                    // Reached by every tap except the early return for an empty web address.
                    Bundle bundle = new Bundle();  // Firebase analytics
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, newspaper.getType());
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, newspaper.key);
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
            });

            // Long taps exist only on the main list; the action callback casts activity to
            // MainActivity.
            if (activity instanceof MainActivity) {  // long tap selector
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false while a mode is already open leaves the long tap
                        // unconsumed.
                        if (actionMode != null) {
                            return false;
                        }

                        actionMode=( (MainActivity)activity).startSupportActionMode(actionCallback);

                        // The earlier row gets the plain theme color, not the list background used
                        // by taps.
                        if (selectedView != null) {
                            switch (AppCompatDelegate.getDefaultNightMode()) {
                                case AppCompatDelegate.MODE_NIGHT_NO:
                                    selectedView.setBackgroundColor(Color.WHITE);
                                    break;
                                case AppCompatDelegate.MODE_NIGHT_YES:
                                    selectedView.setBackgroundColor(Color.BLACK);
                                    break;
                                default:
                                    break;
                            }
                        }
                        switch (AppCompatDelegate.getDefaultNightMode()) {
                            case AppCompatDelegate.MODE_NIGHT_NO:
                                v.setBackgroundColor(Color.parseColor("#CFD8DC"));
                                break;
                            case AppCompatDelegate.MODE_NIGHT_YES:
                                v.setBackgroundColor(Color.parseColor("#5d5d5d"));
                                break;
                            default:
                                break;
                        }
                        selectedView = v;
                        selectedKey = newspaper.key;       // save current selected item key
                        return true;
                    }
                });
            }
        }
        // ViewHolder methods
        public NewspaperEntry getNewspaper() {
            return newspaper;
        }

        /**
         * Nothing to do when a drag starts.
         */
        @Override
        public void onDragStarted() {
        }
        @Override
        public void onDragEnded() {
            // Prints the row view's description to standard output when a drag ends.
            System.out.println(rowView.toString());
        }

        // Action mode for long tap options
        private ActionMode.Callback actionCallback = new ActionMode.Callback() {

            // called when delete is selected, asks before deleting
            public void showDeleteConfirmation() {
                // One listener serves both buttons; only BUTTON_POSITIVE deletes, so "no" just
                // dismisses the dialog.
                DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Newspaper.getDbAdapter().deleteNewspaper(newspaper.key);
                                // Rebuilds the list from the database so the deleted row
                                // disappears.
                                RecyclerRefresher.refresh(activity, ((MainActivity) activity).listFragment.recyclerView, dragStartListener);
                                if (! activity.isFinishing()) {
                                    Toast.makeText(activity, newspaper.name + " " + activity.getString(R.string.action_msg_deleted), Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                    }
                };    // end of DialogClick
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.action_delete) + " - " + newspaper.name);
                builder.setMessage(R.string.are_you_sure).setPositiveButton(R.string.yes, dialogClick)
                        .setNegativeButton(R.string.no, dialogClick).show();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater(); // get MenuInflater
                boolean isFavorite = newspaper.favorite;
                // Only user-added newspapers get the edit option; the favorite flag picks the
                // favorite or unfavorite form, so there are four menus in all.
                boolean isUser = newspaper.type.equals("user");
                if (isFavorite) {
                    if (isUser)  inflater.inflate(R.menu.menu_context_long_press_unfavorite_edit, menu);
                    else inflater.inflate(R.menu.menu_context_long_press_unfavorite, menu);
                } else {
                    if (isUser) inflater.inflate(R.menu.menu_context_long_press_favorite_edit, menu);
                    else inflater.inflate(R.menu.menu_context_long_press_favorite, menu);
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Cleared here so the next long tap on this row opens a new mode.
                actionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;    // doesn't process any changes
            } // end of method

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_favorite:
                        // Flips the stored flag based on the value bound to this row, then
                        // rebuilds the list so the row shows the new state.
                        if (newspaper.favorite) {
                            Newspaper.getDbAdapter().setFavorite(newspaper.key, false);  // unfavorite
                            RecyclerRefresher.refresh(activity, ((MainActivity) activity).listFragment.recyclerView, dragStartListener);
                            if (! activity.isFinishing()) {
                                Toast.makeText(activity, newspaper.name + " " + activity.getString(R.string.favorites_removed), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Newspaper.getDbAdapter().setFavorite(newspaper.key, true);
                            RecyclerRefresher.refresh(activity, ((MainActivity) activity).listFragment.recyclerView, dragStartListener);
                            if (! activity.isFinishing()) {
                                Toast.makeText(activity, newspaper.name + " " + activity.getString(R.string.favorites_added), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Finishing the mode calls onDestroyActionMode, which clears actionMode.
                        mode.finish();
                        return true;
                    case R.id.menu_edit:
                        // open edit newspaper add dialog
                        final EditNewspaperDialogFragment editNewspaperDialogFragment = new EditNewspaperDialogFragment();
                        Bundle bundle = new Bundle();
                        // The entry goes to the dialog as JSON in its arguments bundle, under the
                        // key "myListItem".
                        bundle.putString("myListItem", new Gson().toJson(newspaper));
                        editNewspaperDialogFragment.setArguments(bundle);
                        if (activity instanceof MainActivity) {
                            editNewspaperDialogFragment.show(((MainActivity) activity).getSupportFragmentManager(), "editNewspaperDialogFragment");
                            // The listener is attached right after show; on update the list is
                            // rebuilt with the fragment as drag listener.
                            editNewspaperDialogFragment.setOnItemUpdatedListener(new EditNewspaperDialogFragment.OnItemUpdatedListener() {
                                @Override
                                public void onItemUpdated() {
                                    RecyclerRefresher.refresh(activity, ((MainActivity) activity).listFragment.recyclerView, ((MainActivity) activity).listFragment);
                                }
                            });
                        }
                        // Unlike favorite and delete, edit leaves the action mode open.
                        return true;
                    case R.id.menu_delete:
                        showDeleteConfirmation();
                        // The mode closes at once while the confirmation dialog stays on screen.
                        mode.finish();
                        return true;
                }
                return false;    // no changes in UI
            } // end of onActionItemClicked

        }; // end of action callback

    } // end of ViewHolder class


    public Activity activity;
    /**
     * Set by taps, long taps and by bindView for the selected key; the next tap resets it to the
     * list background.
     */
    private View selectedView = null;    // drawer view item when selected
    /**
     * Static drawable resource ids, set again by every constructor call.
     */
    private static int techIcon, newsIcon, sportIcon, userIcon, favoriteIcon; // newspaper icons
    /**
     * Static, so every adapter instance shares one selection, e.g. the main list and the drawer
     * list.
     */
    private static String selectedKey;      // to track already selected item
    /**
     * Gets drag starts from row handles and is passed along each time the list is rebuilt.
     */
    private final DragStartListener dragStartListener;
    private FirebaseAnalytics analytics;


    public NewspaperListAdapter(Activity thisActivity, Cursor cursor, DragStartListener dragStartListener) {
        super(cursor);
        activity = thisActivity;
        analytics = FirebaseAnalytics.getInstance(activity);
        this.dragStartListener = dragStartListener;
        techIcon = R.drawable.newspaper_web_icon;
        newsIcon = R.drawable.newspaper_press_icon;
        sportIcon = R.drawable.newspaper_sports_icon;
        userIcon = R.drawable.newspaper_useradded_icon;
        favoriteIcon = R.drawable.newspaper_favorite_icon;
    }

    /**
     * Maps a category type to its icon; an unknown type gives 0, which bindView treats as no icon.
     */
    private int iconFor(String type) {
        if (type.equals("news")) {
            return newsIcon;
        }
        if (type.equals("sport")) {
            return sportIcon;
        }
        if (type.equals("tech")) {
            return techIcon;
        }
        if (type.equals("user")) {
            return userIcon;
        }
        if (type.equals("favorites")) {
            return favoriteIcon;
        }
        return 0;
    }

    @Override
    public void onItemMoveFinished(int fromPosition, int toPosition) {
        // Both positions are shifted by one before reaching the database, e.g. moving the first
        // row to the third passes 1 and 3.
        fromPosition += 1;
        toPosition += 1;
        Log.d("newspaperdebug", "fromPosition:" + fromPosition + ", toPosition:" + toPosition);
        Newspaper.getDbAdapter().reorderNewspaper(activity, fromPosition, toPosition);
        // lastPosition keeps the shifted value, one more than the adapter position.
        Newspaper.lastPosition = toPosition;
        // Casts to MainActivity, the only activity where onCreateViewHolder inflates rows with
        // drag handles.
        RecyclerRefresher.refresh(activity, ((MainActivity)activity).listFragment.recyclerView, dragStartListener);
    }

    @Override
    public void onItemDismissed(int position) {
    }

    @Override
    public void bindView(final ViewHolder holder, Cursor cursor, int position) {
        // A fresh entry per bind, so changes a tap made to the previous entry, such as added URL
        // schemes, are not carried over.
        holder.newspaper = NewspaperEntry.fromCursor(cursor);
        holder.titleView.setText(holder.newspaper.getName());     // set text
        int iconResId = iconFor(holder.newspaper.getType());     // get icon for the type
        // Zero means no icon for the type, so setImageResource is skipped.
        if (iconResId != 0) {
            holder.iconView.setImageResource(iconResId);
        }

        // Matching on key rather than position keeps the highlight on the right row as views are
        // recycled; a null selectedKey never matches.
        if (holder.newspaper.key.equals(selectedKey)) {     // if the item is selected,
            switch (AppCompatDelegate.getDefaultNightMode()) {
                case AppCompatDelegate.MODE_NIGHT_NO:
                    holder.rowView.setBackgroundColor(Color.parseColor("#CFD8DC"));
                    break;
                case AppCompatDelegate.MODE_NIGHT_YES:
                    holder.rowView.setBackgroundColor(Color.parseColor("#5d5d5d"));
                    break;
                default:
                    break;
            }
            // Remembered so the next tap can reset this view's background.
            selectedView = holder.rowView;     // to track previously selected view
        } else {  // if NOT selected, set to default theme
            // Only this branch sets the title color; selected rows keep whatever text color they
            // had.
            switch (AppCompatDelegate.getDefaultNightMode()) {
                case AppCompatDelegate.MODE_NIGHT_NO:
                    holder.rowView.setBackgroundColor(Color.WHITE);
                    holder.titleView.setTextColor(Color.BLACK);
                    break;
                case AppCompatDelegate.MODE_NIGHT_YES:
                    holder.rowView.setBackgroundColor(Color.BLACK);
                    holder.titleView.setTextColor(Color.WHITE);
                    break;
                default:
                    break;
            }
        }
        // handleView is null when the inflated layout has no handle view.
        if (holder.handleView != null) {
            holder.handleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    // Pressing the handle starts the drag at once, with no long press; returning
                    // false lets the touch go on to other handlers.
                    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        dragStartListener.onStartDrag(holder);
                    } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // performClick on release keeps the handle's click reported, e.g. for
                        // accessibility services.
                        v.performClick();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view;
        LayoutInflater inflater;
        // Drag handles appear only in MainActivity with the user sort order and the all category;
        // the static settings are read when a holder is created, so holders made earlier keep
        // their layout.
        if (activity instanceof MainActivity && Newspaper.sortOrder.equals("user")
                && Newspaper.selectedCategory.equals("all")) {     // manage only all category
            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.news_item,     // to show drag icon in main activity
                    parent, false);  // get the user to re-order
        } else {
            inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.news_item_navdrawer,    // no drag icon in drawer
                    parent, false);
        }
        return new ViewHolder(view);
    }

    /**
     * Only moves the row on screen during the drag; the database is written in onItemMoveFinished.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
    // end of adapter methods
} // end of class
