/*
 * Shows an app list in a RecyclerView with a lock toggle on each row, backed by SharedPreferences.
 * The constructor reads the locked package set and two stored lists, normalises them, and starts a
 * background task that splits the given apps into locked and unlocked. When that task ends, the
 * shown list holds locked apps first. Row taps go to LockToggleListener and then
 * LockAnimationListener, which change lockedPackages, lockedTitles and lockedPackageNames in place
 * here and persist them. Two filters narrow the shown list by title.
 */
package com.evmero.redgreen.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.listeners.AppLockSearchListener;
import com.evmero.redgreen.listeners.AppsCount;
import com.evmero.redgreen.listeners.CheckedtextViewClickListener;
import com.evmero.redgreen.model.AppLockAllAppsModel;
import com.evmero.redgreen.model.LockedAppsCount;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewAppLockAdapter extends RecyclerView.Adapter<NewAppLockAdapter.MainVH> implements CheckedtextViewClickListener, AppLockSearchListener {


    /**
     * The caller's list itself, not a copy. getFilter and LoadAppsTask both read it.
     */
    List<AppLockAllAppsModel> allApps = new ArrayList<>();

    /**
     * Filled only by LoadAppsTask's split of allApps. Row toggles do not move apps between these
     * two lists.
     */
    List<AppLockAllAppsModel> lockedApps = new ArrayList<>();
    List<AppLockAllAppsModel> unlockedApps = new ArrayList<>();

    /**
     * The list the RecyclerView shows; every position handed to listeners indexes it. getFilter
     * replaces the object, while CustomFilter refills it in place.
     */
    List<AppLockAllAppsModel> visibleApps = new ArrayList<>();

    /**
     * A copy of the shown list taken after loading; it is the source that CustomFilter searches.
     */
    List<AppLockAllAppsModel> unfilteredApps = new ArrayList<>();

    Context context;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Packages that are locked, stored under APPLOCK_KEY.
     */
    Set<String> lockedPackages = null;

    AppsCount appsCount;

    LockedAppsCount lockedAppsCount;
    String paddedPassword;
    /**
     * Locked titles, kept beside lockedPackageNames and stored under "LockedApps" and
     * "LockedPackageApps".
     */
    ArrayList<String> lockedTitles = null;
    String lockType;
    ArrayList<String> lockedPackageNames = null;

    public NewAppLockAdapter(Context context, List<AppLockAllAppsModel> applicationInfoList, int appListType, boolean flag) {

        this.appListType = appListType;

        lockedAppsCount = new LockedAppsCount();

        this.context = context;

        appsCount = (AppsCount) context;

        prefs = context.getSharedPreferences(Constants.REDGREEN_PREFS,
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        lockedPackages = prefs.getStringSet(Constants.APPLOCK_KEY, null);
        lockedTitles = Constants.getArrayList("LockedApps", prefs);
        lockType = prefs.getString(Constants.LOCKTYPE,"");

        lockedPackageNames = Constants.getArrayList("LockedPackageApps", prefs);

        // No stored set means a first run, so all three collections start empty. The stored lists
        // are discarded too.
        if(lockedPackages==null){
            lockedPackages = new HashSet<String>();
            lockedTitles = new ArrayList<>();
            lockedPackageNames = new ArrayList<>();
        }
        // The toggles change a copy: the set getStringSet returns must not be changed, or
        // SharedPreferences sees no change in the set put back.
        lockedPackages = new HashSet<String>(lockedPackages);
        // An empty set resets both lists as well and writes all three back, so the stored lists
        // can't hold entries the set lacks.
        if(lockedPackages.size()==0){
            lockedPackages = new HashSet<String>();
            lockedTitles = new ArrayList<>();
            lockedPackageNames = new ArrayList<>();
            prefsEditor.putStringSet(Constants.APPLOCK_KEY, lockedPackages);
            prefsEditor.apply();
            Constants.saveArrayList(prefs, lockedTitles, "LockedApps");
            Constants.saveArrayList(prefs, lockedPackageNames, "LockedPackageApps");
        }
        Log.e("========", "Gup --3=====" + lockedPackages.size());
        this.allApps = applicationInfoList;
        // The split lists are cleared before the task refills them, so any rows already in these
        // lists don't stay.
        this.lockedApps.clear();
        this.unlockedApps.clear();
        this.visibleApps.clear();

        // Runs on the thread pool and returns at once. visibleApps stays empty, and getItemCount
        // returns 0, until onPostExecute fills it.
        new LoadAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // Seeded with every app, though CustomFilter clears it before each fill.
        filteredApps = new ArrayList<>();
        filteredApps.addAll(applicationInfoList);

        CustomFilter filter = new CustomFilter(this);
        // The PIN is stored as an int, so leading zeros are lost and restored below. Without a
        // stored PIN the default 999999 is used.
        String storedPin  = String.valueOf(prefs.getInt
                (Constants.passwordFinal, 999999));

        // Left-pad the stored PIN with zeros
        if(storedPin.length()==Constants.ONE){
           storedPin = context.getResources().getString(R.string.zero_zero_zero)+storedPin;
        }else if(storedPin.length()==Constants.TWO){
            storedPin = context.getResources().getString(R.string.zero_zero)+storedPin;
        }else if(storedPin.length()==Constants.THREE){
            storedPin = context.getResources().getString(R.string.zero)+storedPin;
        }
        paddedPassword= storedPin;

        Log.e("------","===============>"+prefs.getString(Constants.LOCKTYPE,""));
        // With no lock type stored, the in-memory set and lists are emptied. Commit writes only
        // edits already pending on prefsEditor.
        if(prefs.getString(Constants.LOCKTYPE,"").equalsIgnoreCase("")){
            if(lockedPackages!=null) {
                lockedPackages.clear();
                lockedPackageNames.clear();
                lockedTitles.clear();
                prefsEditor.commit();
            }
        }
        toast = new Toast(context);
    }

    Toast toast;

    List<AppLockAllAppsModel> filteredApps ;

    @Override
    public void headerClick(int position) {

    }

    int appListType;

    /**
     * Lock state on each row comes from lockedPackages, not from the lockedApps split. An
     * exception while binding is printed, and the click listener is still attached.
     */
    @Override
    public void onBindViewHolder(final MainVH holder, final int position) {

        try {

            holder.checkedTitle.setText(visibleApps.get(position).getItemTitle());
            holder.icon.setImageBitmap(visibleApps.get(position).getAppIcon());

            if(lockedPackages.contains
                    (visibleApps.get(position).getItemPackageName())) {
                holder.lockIcon.setImageResource(R.drawable.locked);
            } else {
                holder.lockIcon.setImageResource(R.drawable.unlocked);
            }


        }catch (Exception e){
            e.printStackTrace();
        }

        lockedAppsCount.setLockedAppsCount(unlockedApps.size());

        // A new listener per bind captures this bind's position, so a later filter or reorder
        // needs a rebind before a tap maps to the right app.
        holder.layout.setOnClickListener( new LockToggleListener(this,holder,position));

    }

    @Override
    public MainVH onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.applock_list_item, parent, false);
        return new MainVH(v);
    }


    /**
     * Encodes the bitmap as JPEG at quality 100 and then Base64, giving a string used to compare
     * icons by content. A drawable that is not a BitmapDrawable yields null.
     */
    String encodeDrawable(Drawable d) {

        String iconString = null;
        try {
            BitmapDrawable icon = (BitmapDrawable) d;
            Bitmap bitmap = icon.getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] imageByteArray = stream.toByteArray();
            iconString = Base64.encodeToString(imageByteArray, Base64.DEFAULT);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return iconString;
    }


    /**
     * Cancels the previous toast first, so quick taps replace the message rather than queue
     * several.
     */
    void showToast(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    public int getItemCount() {
        return visibleApps.size();
    }

    @Override
    public void onViewDetachedFromWindow(MainVH holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    /**
     * Case-insensitive substring match over allApps. performFiltering runs off the main thread and
     * publishResults on it.
     */
    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces visibleApps with the result list rather than copying into it.
                visibleApps = (ArrayList<AppLockAllAppsModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                List<AppLockAllAppsModel> searchedList = new ArrayList<>();
                // For example, query "ca" keeps "Camera" and also "Podcast". Apps with a null
                // title are skipped.
                for (AppLockAllAppsModel appInfo : allApps) {
                    if (appInfo.getItemTitle() != null) {
                        if (appInfo.getItemTitle().toLowerCase().contains(query.toLowerCase())) {
                            searchedList.add(appInfo);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = searchedList;
                return filterResults;
            }
        };
    }

    /**
     * Prefix match over unfilteredApps, reusing the shared filteredApps list for its results.
     */
    public class CustomFilter extends Filter {
        private NewAppLockAdapter adapter;

        private CustomFilter(NewAppLockAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filteredApps.clear();
            final FilterResults results = new FilterResults();
            // An empty query restores every app. A query of only spaces trims to "", which every
            // title starts with, so it also matches all.
            if (constraint.length() == 0) {
                filteredApps.addAll(unfilteredApps);
            } else {
                final String filterPattern = constraint.toString().toLowerCase().trim();

                for (AppLockAllAppsModel app : unfilteredApps) {
                    if (app.getItemTitle().toLowerCase().startsWith(filterPattern)) {
                        filteredApps.add(app);
                    }
                }
            }
            results.values = filteredApps;
            results.count = filteredApps.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {


            // Copies the results into the existing visibleApps list, so holders and listeners keep
            // the same list object.
            visibleApps.clear();
            for (int i = 0; i < ((List<AppLockAllAppsModel>) results.values).size(); i++) {
                visibleApps.add(((List<AppLockAllAppsModel>) results.values).get(i));
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits allApps into locked and unlocked lists off the main thread, behind a progress dialog.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {

		List<AppLockAllAppsModel> applicationInfoList = allApps;

            if (applicationInfoList != null && !applicationInfoList.isEmpty()) {
                for (AppLockAllAppsModel r : allApps) {
                    List<AppLockAllAppsModel> addApps;
                    // Membership in lockedPackages decides the list. With an empty set, every app
                    // goes to unlockedApps.
                    if(!lockedPackages.isEmpty() && lockedPackages.contains
                            (r.getItemPackageName()))
                        addApps = lockedApps;
                    else
                        addApps = unlockedApps;
                    addApps.add(r);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The shown lists change on the main thread, where the list reads them.
            visibleApps.addAll(lockedApps);
            visibleApps.addAll(unlockedApps);
            unfilteredApps.addAll(visibleApps);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Load-time counts go through the LockedAppsCount singleton, choosing installed or
            // system by appListType.
            if(appListType == 0)
            LockedAppsCount.getInstance().setLockedAppsCountInstalled(lockedApps.size());
            else
                LockedAppsCount.getInstance().setLockedAppsCountSystem(lockedApps.size());
            notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the main thread before the background split starts, and dismissed in
            // onPostExecute once the lists are filled.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading.....");
            progressDialog.show();

        }
    }

    /**
     * Looks up the row's views once per inflated item, so binding doesn't search the view tree
     * again.
     */
    public static class MainVH extends RecyclerView.ViewHolder {

        CheckedTextView checkedTitle;
        CheckedTextView allCheckedTextView;
        ImageView icon;
        ImageView lockIcon;
        TextView title;

        RelativeLayout layout;
        RelativeLayout headerLayout;

        public MainVH(View itemView) {
            super(itemView);
            checkedTitle = (CheckedTextView) itemView.findViewById(R.id.checked_title);
            allCheckedTextView = (CheckedTextView) itemView.findViewById(R.id.allCheckedTextView);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
            lockIcon = (ImageView) itemView.findViewById(R.id.lockUnLockImageView);
            title = (TextView) itemView.findViewById(R.id.title);
            layout = (RelativeLayout) itemView.findViewById(R.id.linearLayoutAppLockItem);
            headerLayout = (RelativeLayout) itemView.findViewById(R.id.appLockHeadeLayout);
        }
    }

}
