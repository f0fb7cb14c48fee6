/*
 * Shows a list of recommended apps, each with a title, a bulleted description, a logo and an icon
 * that shows whether the app is already installed. Tapping the row toggles the expandable
 * description and swaps the arrow icon; tapping the install icon opens the app's store page. One
 * ImageLoader loads the logos for all rows. The holder sets the description's animation once, when
 * the row view is created.
 */
package com.evmero.redgreen.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.global.RecommendUsData;
import com.evmero.redgreen.imageutils.ImageLoader;
import com.evmero.redgreen.utility.Utility;
import com.evmero.redgreen.view.ExpandableTextView;

import java.util.ArrayList;

/**
 * List Adapter used for About us list items
 **/

public class RecommendUsAdapter extends RecyclerView.Adapter<RecommendUsAdapter.RecommendUsAdapterViewHolder> {

    private ArrayList<RecommendUsData> items = new ArrayList<>();
    private Context context;
    private ImageLoader imageLoader;

    /**
     * One ImageLoader serves every row bound by this adapter.
     */
    public RecommendUsAdapter(ArrayList<RecommendUsData> data, Context context) {
        this.items = data;
        this.context = context;
        imageLoader = new ImageLoader(context);
    }

    //To launch the Google play store
    private void openPlayStore(String mPackage) {
        // Tries the market: scheme first. If no app on the device handles it, startActivity throws
        // ActivityNotFoundException and the same package is opened as a web URL instead; a failure
        // of that fallback is not caught.
        try {
            // Opening Google play app
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackage)));
        } catch (ActivityNotFoundException anfe) {
            // Opening Google play via url
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + mPackage)));
        }
    }

    public Bitmap decodeBase64(String input) {
        // Base64.DEFAULT decoding throws IllegalArgumentException on malformed input, and
        // BitmapFactory returns null when the decoded bytes are not an image.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);

    }

    //To get the number of list items
    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    //Binds the app title, description, logo and click handlers
    @Override
    public void onBindViewHolder(final RecommendUsAdapterViewHolder holder, int position) {
        final RecommendUsData appData = items.get(position);
        holder.title.setText(appData.getApptitle());
        // Literal backslash-n pairs are stripped first, then a bullet and a tab are added after
        // every real line break. So "A\nB" becomes A, a line break, a bullet, a tab and then B;
        // the first line gets no bullet.
        String description = appData.getAppDesc().replace("\\n", "");
        holder.desc.setText(description.replace("\n", "\n" + "\u25CF" + "\t"));

        // Both branches set an icon because a recycled row view may still show the icon of an
        // earlier row.
        if (Utility.isPackageExisted(context, appData.getPackageName()))
            holder.recommendUsItemDownloadIV.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_app_existed_icon));
        else
            holder.recommendUsItemDownloadIV.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_about_us_download_app));

        //setting logo image
        imageLoader.DisplayImage(appData.getEncodedLogo(), holder.logo);

        // Listening the item click
        holder.recommendationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow icon follows the description's state: a minus when expanded and a down
                // arrow when collapsed.
                if (!holder.desc.isExpanded()) {
                    holder.desc.expand();
                    holder.recommendUsItemDownArrowIV.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_minus));
                } else {
                    holder.desc.collapse();
                    holder.recommendUsItemDownArrowIV.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_about_us_down_arrow));
                }
            }
        });

        holder.recommendUsItemDownloadIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name comes from the row's data captured at bind time.
                openPlayStore(appData.getPackageName());
            }
        });

    }

    @Override
    public RecommendUsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recommend_us_list_item, parent, false);
        return new RecommendUsAdapterViewHolder(itemView);
    }

    public class RecommendUsAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ExpandableTextView desc;
        public ImageView logo, recommendUsItemDownArrowIV, recommendUsItemDownloadIV;
        public RelativeLayout recommendationLayout;

        public RecommendUsAdapterViewHolder(View view) {
            super(view);
            desc = (ExpandableTextView) view.findViewById(R.id.desc);
            // These animation settings are applied once per created holder, not on each bind: a
            // 1750 ms duration with overshoot easing for both expand and collapse.
            desc.setAnimationDuration(1750L);
            desc.setInterpolator(new OvershootInterpolator());
            desc.setExpandInterpolator(new OvershootInterpolator());
            desc.setCollapseInterpolator(new OvershootInterpolator());

            title = (TextView) view.findViewById(R.id.title);
            logo = (ImageView) view.findViewById(R.id.logo);
            recommendUsItemDownArrowIV = (ImageView) view.findViewById(R.id.appLockDownArrowIV);
            recommendUsItemDownloadIV = (ImageView) view.findViewById(R.id.recommendUsItemDownloadIV);
            recommendationLayout = (RelativeLayout) view.findViewById(R.id.recommendationLayout);
        }
    }
}
