/*
 * Animates a list of scan steps one at a time and then opens the scan-success screen. Binding the
 * row at position 0 starts a timer that fills that row's bar in steps of 5 every 100 ms. When the
 * bar is full, the first item is removed on the main thread. The rows are then rebound, so the new
 * row 0 starts its own animation, and this chain runs until the list is empty. The progress
 * counter and the running timer are adapter fields shared by every step. Each row's icon is picked
 * by matching its text.
 */
package com.evmero.redgreen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.AntivirusScanSuccessActivity;
import com.evmero.redgreen.model.Antivirusscan_model;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AntiVirusAnimAdapter extends RecyclerView.Adapter<AntiVirusAnimAdapter.ViewHolder> {

    /**
     * The pending steps; this is the caller's own list, so removals here also shrink the list the
     * caller holds.
     */
    ArrayList<Antivirusscan_model> items;
    Context context;
    /**
     * Progress of the step now animating; reset to 0 when a step finishes, so the next step starts
     * from an empty bar.
     */
    int progress = 0;


    public AntiVirusAnimAdapter(Context context, ArrayList<Antivirusscan_model> items) {
        new Handler();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {

        return items.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon,iconok;
        public ProgressBar loading;
        public TextView text;
        RelativeLayout parentView;
        ProgressBar progressBar;



        public ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.img_browser_history);
            text = (TextView) v.findViewById(R.id.tv_browser_history);
            loading=(ProgressBar)v.findViewById(R.id.img_browser_history_loading);
            iconok=(ImageView)v.findViewById(R.id.img_browser_history_tick);
            progressBar=v.findViewById(R.id.horizontal_progressBar);
            parentView=v.findViewById(R.id.parent);
        }

    }

    /**
     * Kept so that binding row 0 again can cancel the timer it replaces.
     */
    private Timer runningTimer;

    private void startProgressAnimation(ViewHolder holder,int position) {
        // SRC_IN keeps the drawable's shape but paints it solid white.
        holder.progressBar.getProgressDrawable().setColorFilter(
                Color.WHITE, PorterDuff.Mode.SRC_IN);



        // One step animates at a time: binding the first row again replaces the running timer.
        if (runningTimer != null) runningTimer.cancel();
        final Timer timer = runningTimer = new Timer();
        // No delay and a period of 100 ms: 20 ticks of 5 reach 100, so each step takes about 2
        // seconds.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                if (progress < 100)
                    progress += 5;
                holder.progressBar.setProgress(progress);
                // 100 is a multiple of 5, so this equality is hit exactly. The timer is cancelled
                // so it stops ticking before the posted removal runs.
                if (progress == 100) {
                    holder.progressBar.setProgress(progress);
                    progress = 0;
                    timer.cancel();
                    // The list may only change on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() {
                    if(items.size()>0) {
                        items.remove(0);
                        notifyItemRemoved(0);
                        // Rebinding the remaining rows binds the new position 0, which starts the
                        // next step's animation.
                        notifyItemRangeChanged(0, items.size());
                    }
                   if(items.size()==0){

                       // Reached only after the last step is removed.
                       context.startActivity(new Intent(context,AntivirusScanSuccessActivity.class));
                   }
                    }});


                }
            }
        }, 0, 100);



    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_animation, parent, false);

        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        if (items.size()>0) {
            // Only the top row animates; the other rows just show their text and icon.
            if (position==0)
            startProgressAnimation(holder,position);
            holder.text.setText(items.get(position).getAntivirustext());

            // Case-insensitive match against four known labels; any other text keeps whatever icon
            // the row view already shows.
            if(items.get(position).getAntivirustext().equalsIgnoreCase("App Privacy")){
                holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_app_privacy));

            }else if(items.get(position).getAntivirustext().equalsIgnoreCase("Clip Board Privacy")){
                holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_clip_board_privacy));

            }else if(items.get(position).getAntivirustext().equalsIgnoreCase("Browser History")){
                holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_browser_history_anti_virus));

            }else if(items.get(position).getAntivirustext().equalsIgnoreCase("Virus Scan")){
                holder.icon.setImageDrawable(context.getDrawable(R.drawable.ic_virus_scan));

            }

        }
    }
}
