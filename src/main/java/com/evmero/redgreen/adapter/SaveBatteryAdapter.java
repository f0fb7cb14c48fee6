/*
 * Shows a list of apps with an icon, a title and a size, drawn from one of two sources picked by
 * the mode passed in. Mode 1004 reads JunkItems and shows a formatted cache size; every other mode
 * reads SaveBatteryModel entries and shows a size in MB. The size view is made visible only in
 * modes 1003 and 1004.
 */
package com.evmero.redgreen.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.model.JunkItems;
import com.evmero.redgreen.model.SaveBatteryModel;

import java.util.List;

public class SaveBatteryAdapter extends RecyclerView.Adapter<SaveBatteryAdapter.SaveBatteryViewHolder> {
    final List<SaveBatteryModel> models;
    final int type;
    Context context;
    BidiFormatter formatter;
    List<JunkItems> junkItems;


    public SaveBatteryAdapter(Context context, List<SaveBatteryModel> models, int mode, List<JunkItems> junkItems) {
        type = mode;
        this.models = models;
        this.context = context;
        formatter = BidiFormatter.getInstance();
        this.junkItems = junkItems;
    }

    @Override
    public int getItemCount() {
        // The count follows models whenever models is non-null. So in mode 1004, models must be
        // null for the count to match junkItems.
        if (models != null)
            return models != null ? models.size() : 0;
        else
            return junkItems != null ? junkItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(SaveBatteryViewHolder holder, int position) {
        String appTitle;
        if (type != 1004) {
            appTitle = models.get(position).getAppTitle();
        } else
            appTitle = junkItems.get(position).getAppName();

        // Line breaks in the title become spaces, so "Big\nApp" is used as "Big App" for the
        // header in modes other than 1004. A null title throws here.
        if (appTitle.contains("\n")) {
            appTitle = appTitle.replace("\n", " ");
        }
        if (type == 1004) {
            holder.headerText.setText(junkItems.get(position).getAppName());
            holder.appIcon.setImageDrawable(junkItems.get(position).getAppIcon());
            // The byte count is shortened into units such as KB or MB. unicodeWrap keeps that text
            // ordered correctly inside right-to-left layouts.
            holder.sizeText.setText(formatter.unicodeWrap(Formatter.formatShortFileSize(context, junkItems.get(position).getCacheSize())));

        } else {
            holder.headerText.setText(appTitle);
            holder.appIcon.setImageDrawable(models.get(position).getAppIcon());
            holder.sizeText.setText(models.get(position).getSize() + " MB");
            // Modes other than 1003 return here, leaving the size view's visibility as the layout
            // or an earlier binding set it.
            if (type != 1003) {
                return;
            }
        }


        holder.sizeText.setVisibility(View.VISIBLE);

    }

    @Override
    public SaveBatteryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View saveBatteryAbilityItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.save_battery_list_item, parent, false);
        return new SaveBatteryViewHolder(saveBatteryAbilityItemView);
    }

    class SaveBatteryViewHolder extends RecyclerView.ViewHolder {
        final TextView headerText;
        final TextView sizeText;
        final ImageView appIcon;

        public SaveBatteryViewHolder(View view) {
            super(view);
            appIcon = (ImageView) view.findViewById(R.id.save_battery_app_icon);
            headerText = (TextView) view.findViewById(R.id.save_battery_list_header);
            sizeText = (TextView) view.findViewById(R.id.speed_booster_inner_list_item_size);
        }
    }


}
