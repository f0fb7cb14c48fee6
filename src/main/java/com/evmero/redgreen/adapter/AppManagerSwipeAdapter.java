/*
 * Binds app rows in a swipeable list. Each row resolves its package name through the
 * PackageManager to get a label and icon, shows the stored size in readable form, and shows a
 * marker when the package is in the database's don't-delete list. That list is read once in the
 * constructor, so later database changes are not seen by this adapter. Searching goes through
 * CustomFilter, which the adapter returns from getFilter. It matches title prefixes against the
 * search list, and publishResults copies the matches into the displayed list. A swipe handler can
 * call setImageAccordingToSwipe to reveal a row and its marker.
 */
package com.evmero.redgreen.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.listeners.AppLockSearchListener;
import com.evmero.redgreen.model.CleanAppDB;
import com.evmero.redgreen.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists apps with icon, label, size and last-used time. The displayed list starts as favouriteApps
 * followed by appList. Searching filters searchList and replaces the displayed list.
 */
public class AppManagerSwipeAdapter extends RecyclerView.Adapter<AppManagerSwipeAdapter.MainVH> implements AppLockSearchListener {


    List<CleanAppDB> dbApps;
    Context context;
    CustomFilter filter;
    PackageManager packageManager;
    List<CleanAppDB> displayedApps = new ArrayList<>();
    /**
     * Used only to decide which rows show the marker icon.
     */
    List<CleanAppDB> dontDeleteApps = new ArrayList<>();
    /**
     * Reused by every filter pass: cleared at the start, then handed out as the results.
     */
    List<CleanAppDB> filteredApps = new ArrayList<>();
    /**
     * Kept apart from displayedApps, so one search never narrows what a later search can find.
     */
    List<CleanAppDB> searchableApps = new ArrayList<>();

    /**
     * The elements of the passed lists are copied into the adapter's own lists, so adding to or
     * removing from the caller's lists later has no effect here.
     */
    public AppManagerSwipeAdapter(Context context, List<CleanAppDB> appList, int row_index,
                                  List<CleanAppDB> favouriteApps, List<CleanAppDB> searchList, DatabaseHandler db) {
        this.context = context;
        packageManager = context.getPackageManager();
        filter = new CustomFilter(this);
        dbApps = db.getAllApps(context.getPackageManager());
        dontDeleteApps = db.getDontDeleteApps(context.getPackageManager());
        // Favourites are added first, so they are listed above the other apps.
        displayedApps.addAll(favouriteApps);
        displayedApps.addAll(appList);
        searchableApps.addAll(searchList);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return displayedApps == null ? 0 : displayedApps.size();
    }

    @Override
    public void onBindViewHolder(MainVH holder, int position) {

        String packageName = displayedApps.get(position).getPackageName();

        holder.footer.setText(context.getResources().getString(R.string.last_used) + String.format(displayedApps.get(position).getDateTime()));

        if (displayedApps.get(position).getApp_size() != null) {
            // The stored size is parsed as a decimal long before formatting; when it is null, the
            // size text is not set.
            long size = Long.parseLong(displayedApps.get(position).getApp_size());
            String appSize = Utility.readableFileSize(size);
            holder.checkedTextView.setText(appSize);
        }

        try {
            // Throws when the package is not installed. The catch then leaves the title, icon and
            // swipe hint unset for this row.
            ApplicationInfo ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String title = (String) packageManager.getApplicationLabel(ai);
            Drawable actIcon = packageManager.getApplicationIcon(packageName);

            // Flattens multi-line labels, for example "My\nApp" becomes "My App".
            if (title.contains("\n")) {
                title = title.replace("\n", " ");
            }


            holder.title.setText(title);
            holder.appIcon.setImageDrawable(actIcon);
            holder.handSwipeIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_swipe_grey));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Package names are compared ignoring case. The icon shows only for the apps in that
        // list; a recycled row loses the one it showed.
        holder.allMoveIcon.setVisibility(View.GONE);
        for (int i = 0; i < dontDeleteApps.size(); i++) {
            if (dontDeleteApps.get(i).getPackageName().equalsIgnoreCase(packageName))
                holder.allMoveIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_manager_list_item, parent, false);

        return new MainVH(view);
    }

    /**
     * Only "MoveToFavourite", in any case, has an effect: it makes the row and its marker visible.
     * Any other direction does nothing.
     */
    public void setImageAccordingToSwipe(RecyclerView.ViewHolder viewHolder, String swipeDirection) {

        if (swipeDirection.equalsIgnoreCase("MoveToFavourite")) {
            MainVH myHolder = (MainVH) viewHolder;
            myHolder.parentView.setVisibility(View.VISIBLE);
            myHolder.allMoveIcon.setVisibility(View.VISIBLE);
        }

    }

    public class MainVH extends RecyclerView.ViewHolder {
        public ImageView appIcon;
        public ImageView allMoveIcon;
        public ImageView moveicon,handSwipeIv,allMoveIcon1;
        public TextView title;
        public TextView footer;
        public TextView checkedTextView;
        public RelativeLayout parentView,viewbackground;
        public RelativeLayout moveiconlayout;


        public MainVH(View v) {
            super(v);
            allMoveIcon1 = (ImageView) v.findViewById(R.id.allMoveIcon1);
            checkedTextView = (TextView) v.findViewById(R.id.app_manager_checked_title);
            allMoveIcon = (ImageView) v.findViewById(R.id.allMoveIcon);
            handSwipeIv = (ImageView) v.findViewById(R.id.handSwipeIv);
            appIcon = (ImageView) v.findViewById(R.id.app_manager_app_icon);
            moveicon = (ImageView) v.findViewById(R.id.move_icon);
            title = (TextView) v.findViewById(R.id.app_manager_list_header);
            footer = (TextView) v.findViewById(R.id.app_manager_list_footer);
            parentView = (RelativeLayout) v.findViewById(R.id.parentView);
            viewbackground = (RelativeLayout) v.findViewById(R.id.view_background);
            moveiconlayout = (RelativeLayout) v.findViewById(R.id.move_icon_layout);
        }

    }

    public class CustomFilter extends Filter {
        private AppManagerSwipeAdapter adapter;

        /**
         * Private, so only the enclosing adapter creates it, in its constructor.
         */
        private CustomFilter(AppManagerSwipeAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filteredApps.clear();

            final FilterResults results = new FilterResults();

            // An empty query returns the whole search list.
            if (constraint.length() == 0) {
                filteredApps.addAll(searchableApps);
            } else {
                // The query is lowercased and trimmed, and titles are lowercased too, so matching
                // ignores case. For example, " Ca" becomes "ca" and matches "Calendar" and
                // "Camera" but not "Notes Cal".
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (final CleanAppDB cleanAppDB : searchableApps) {
                    if (cleanAppDB.getAppTitle().toLowerCase().startsWith(filterPattern)) {
                        filteredApps.add(cleanAppDB);
                    }
                }
            }

            results.values = filteredApps;
            results.count = filteredApps.size();

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Copies the matches element by element, so displayedApps stays a separate list from
            // filteredApps, which the next filter pass clears.
            displayedApps.clear();
            for (int i = 0; i < ((List<CleanAppDB>) results.values).size(); i++) {
                displayedApps.add(((List<CleanAppDB>) results.values).get(i));
            }
            // A full refresh, because a search can replace any or all of the rows.
            adapter.notifyDataSetChanged();
        }
    }

}
