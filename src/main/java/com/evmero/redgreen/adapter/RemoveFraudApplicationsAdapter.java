/*
 * Lists apps flagged for removal, showing each app's name and the icon the package manager reports
 * for its package. Tapping the delete icon passes that row's item to the hosting context, which
 * must implement OnremoveAppData. updateAdapter can swap in a whole new list, after which every
 * row is redrawn.
 */
package com.evmero.redgreen.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.OnremoveAppData;
import com.evmero.redgreen.R;
import com.evmero.redgreen.model.Response_New;

import java.util.ArrayList;

public class RemoveFraudApplicationsAdapter extends RecyclerView.Adapter<RemoveFraudApplicationsAdapter.FraudAppViewHolder> {
    Context context;
    ArrayList<Response_New> apps;
    OnremoveAppData listener;


    public RemoveFraudApplicationsAdapter(Context context, ArrayList<Response_New> list) {
        this.context = context;
        this.apps = list;
        // The cast throws ClassCastException at construction if the context does not implement
        // OnremoveAppData.
        listener = (OnremoveAppData) context;
    }

    @Override
    public int getItemCount() {
        // apps must be non-null, since its size is read directly.
        return apps.size();
    }

    @Override
    public void onBindViewHolder(final FraudAppViewHolder holder, final int position) {

        // Row data is read from apps by position, both here and later when delete is tapped.
        holder.appNameText.setText(apps.get(position).appName);
        PackageManager manager = context.getPackageManager();

        try {

            // getApplicationIcon throws NameNotFoundException when the package is not installed.
            // The stack trace is printed and the icon view is left unchanged.
            holder.appIcon.setImageDrawable(manager.getApplicationIcon(apps.get(position).packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener starts the one uninstall request for this row's item.
                listener.removeAppData(apps.get(position));

            }
        });
    }

    @Override
    public FraudAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fraudapps_list_item, parent, false);
        return new FraudAppViewHolder(itemView);
    }

    /**
     * Replaces the list reference rather than its contents, then notifyDataSetChanged rebinds all
     * visible rows.
     */
    public void updateAdapter(ArrayList<Response_New> appdata) {
        this.apps = appdata;
        notifyDataSetChanged();

    }

    class FraudAppViewHolder extends RecyclerView.ViewHolder {
        public TextView appNameText;
        public ImageView deleteIcon, appIcon;

        public FraudAppViewHolder(View view) {
            super(view);
            appNameText = (TextView) view.findViewById(R.id.fraudapp_name);
            appIcon = view.findViewById(R.id.fraudapp_icon);
            TextView appSizeText = (TextView) view.findViewById(R.id.fraudapp_size);
            deleteIcon = (ImageView) view.findViewById(R.id.fraudapps_delete);

        }
    }
}
