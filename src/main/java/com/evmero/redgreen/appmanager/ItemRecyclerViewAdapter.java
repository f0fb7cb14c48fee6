/*
 * Binds app records to card rows in a RecyclerView. Each row shows the installed app's label, icon
 * and formatted size, plus a frame and star that reflect whether the package is in
 * Constants.Favourite_Apps_List. Taps move a card between plain, selected (shrunk, with delete and
 * star icons showing) and favourite looks, and the icons' visibility serves as the card's state.
 * The star reports adding or removing a favourite through ItemListener.onItemClick, the delete
 * icon reports through deleteItem, and a long press starts a drag and notifies the AnimListener.
 * setFavStatus and setDeleteStatus let callers restyle a holder from outside, and a completed drop
 * sets the checked flag on every item.
 */
package com.evmero.redgreen.appmanager;

import android.content.ClipData;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.applog.RedGreenLog;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.model.CleanAppDB;
import com.evmero.redgreen.utility.Utility;

import java.util.List;

public class ItemRecyclerViewAdapter extends RecyclerView.Adapter<ItemRecyclerViewAdapter.ItemViewHolder> implements View.OnDragListener, ItemDroppedListener {

    /**
     * Held by reference: getItemCount and every bind read it directly, and the setChecked and
     * setFavorite calls below write into its records.
     */
    List<CleanAppDB> items;
    /**
     * Scale a card shrinks to while selected; scaling back to 1 restores full size.
     */
    float selectedScale = 0.85f;
    PackageManager packageManager;
    /**
     * Duration in milliseconds of every card and icon animation in this adapter.
     */
    int animDuration = 200;
    /**
     * Set on every row's layout during binding, so row drag events go to this listener and not to
     * this adapter's own onDrag.
     */
    final View.OnDragListener dragListener;
    Context context;
    ItemListener listener;
    /**
     * Scratch value shared across binds, meaningful only inside the try block that assigns it.
     */
    String appLabel;
    ItemDroppedListener droppedListener;
    private boolean showDelete;
    final AnimListener longClickCallback;
    /**
     * Shared by all instances; it decelerates hard, reaching about 89% of the change at half the
     * duration.
     */
    public static final LogDecelerateInterpolator interpolator = new LogDecelerateInterpolator(60, 0);

    /**
     * Takes the list by reference and caches the PackageManager that every bind uses for label and
     * icon lookups.
     */
    public ItemRecyclerViewAdapter(Context context, List<CleanAppDB> items, AnimListener callback, ItemListener listener, int excludeIndex, View.OnDragListener dragListener, ItemDroppedListener droppedListener, boolean showDelete) {
        this.context = context;
        this.droppedListener = droppedListener;
        this.items = items;
        this.listener = listener;
        this.dragListener = dragListener;
        packageManager = context.getPackageManager();
        this.showDelete = showDelete;
        longClickCallback = callback;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_manager_item_custom_row_layout, parent, false);
        return new ItemViewHolder(view);
    }



    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final String packageName = items.get(position).getPackageName();

        // A null size leaves the size text unchanged. A non-numeric string makes Long.parseLong
        // throw NumberFormatException, which nothing here catches.
        if (items.get(position).getApp_size() != null) {
            String packageTxtSize = Utility.readableFileSize(Long.parseLong(items.get(position).getApp_size()));
            holder.size.setText(packageTxtSize);
        }
        holder.size.setTextColor(ContextCompat.getColor(context,R.color.app_manager_unselected_tab_text_color));
        holder.label.setTextColor(ContextCompat.getColor(context,R.color.app_manager_unselected_tab_text_color));
        // The selected frame marks favourites; the same membership test sets the star and the
        // checked flag below.
        if(Constants.Favourite_Apps_List.contains(packageName)){
            holder.cardViewItem.setBackgroundResource(R.drawable.gallery_frame_selected);
        }else {
            holder.cardViewItem.setBackgroundResource(R.drawable.gallery_frame);
        }
        // Any failure here, such as a package that is no longer installed, is logged, and the card
        // shows the stored title with the default icon instead of the holder's previous values.
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            appLabel = (String) packageManager.getApplicationLabel(applicationInfo);
            Drawable appIcon = packageManager.getApplicationIcon(packageName);

            // Flattens a multi-line label to one line of text, e.g. "Red\nGreen" becomes "Red
            // Green".
            if (appLabel.contains("\n")) {
                appLabel = appLabel.replace("\n", " ");
            }


            holder.label.setText(appLabel);
            holder.icon.setImageDrawable(appIcon);
        } catch (Exception e) {
            e.printStackTrace();
            holder.label.setText(items.get(position).getAppTitle());
            holder.icon.setImageDrawable(packageManager.getDefaultActivityIcon());
        }

        // Keeps each record's checked flag in step with favourite membership; the long-press
        // callback later passes this flag on.
        if (Constants.Favourite_Apps_List.contains(items.get(position).getPackageName())) {

            holder.favorite.setVisibility(View.VISIBLE);
            items.get(position).setChecked(true);

        } else {
            holder.favorite.setVisibility(View.INVISIBLE);
            items.get(position).setChecked(false);

        }
        holder.favorite.setPadding(10, 10, 10, 10);

        // GONE here, unlike the INVISIBLE set by the click handlers, matches neither of the item
        // click's first two branches.
        if (showDelete) {
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.delete.setVisibility(View.GONE);
        }

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.delete.getVisibility() == View.VISIBLE) {
                    listener.deleteItem(packageName, holder);
                }
            }
        });


        holder.favorite.setVisibility(View.GONE);

        // Toggles favourite membership, but only while the card is selected (delete icon VISIBLE);
        // otherwise it just shows an "already in Favorite" toast. The list is not edited here:
        // onItemClick gets 0 to remove the package or 1 to add it, and the card ends unselected at
        // full scale with the delete icon hidden.
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (holder.delete.getVisibility() == View.VISIBLE) {

                    if (Constants.Favourite_Apps_List.contains(items.get(position).getPackageName())) {
                        Toast.makeText(context, holder.label.getText().toString().replace("\n", " ") + " is Moved to Un Favorite", Toast.LENGTH_SHORT).show();
                        listener.onItemClick(packageName, 0);
                        holder.cardViewItem.setBackgroundResource(R.drawable.gallery_frame);
                        holder.itemLayout.animate().setInterpolator(interpolator)
                                .scaleY(1).scaleX(1).setDuration(animDuration)
                                .start();

                        holder.favorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_border_black_24dp));
                        holder.delete.setVisibility(View.INVISIBLE);
                        holder.favorite.setVisibility(View.INVISIBLE);
                        items.get(position).setChecked(false);
                    } else {

                        RedGreenLog.d("----------", "----adapter----> " + holder.label.getText());
                        Toast.makeText(context, holder.label.getText().toString().replace("\n", " ") + " is Moved to Favorite", Toast.LENGTH_SHORT).show();
                        listener.onItemClick(packageName, 1);
                        holder.cardViewItem.setBackgroundResource(R.drawable.gallery_frame_selected);
                        holder.favorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_border_black_24dp));
                        holder.itemLayout.animate().setInterpolator(interpolator)
                                .scaleY(1).scaleX(1).setDuration(animDuration)
                                .start();

                        holder.delete.setVisibility(View.INVISIBLE);
                        holder.favorite.setVisibility(View.VISIBLE);
                        items.get(position).setChecked(true);
                        items.get(position).setFavorite(false);

                    }

                } else {
                    Toast.makeText(context, holder.label.getText().toString().replace("\n", " ") + " is already in Favorite", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Uses the star and delete icons' visibility as the card's state, giving three cases: star
        // visible with delete INVISIBLE, both visible, or anything else.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Star showing and delete hidden: a favourite card becomes selected, shrinking to
                // selectedScale and showing delete and an unfavourite star, while a non-favourite
                // card only gets the border star.
                if (holder.favorite.getVisibility() == View.VISIBLE && holder.delete.getVisibility() == View.INVISIBLE) {
                    if (Constants.Favourite_Apps_List.contains(items.get(position).getPackageName())) {
                        holder.itemLayout.animate().setInterpolator(interpolator)
                                .scaleY(selectedScale).scaleX(selectedScale).setDuration(animDuration)
                                .start();

                        holder.favorite.animate().scaleX(1).scaleY(1).setInterpolator(interpolator).setDuration(animDuration).translationY(1).translationX(1).start();
                        holder.delete.animate().scaleX(1).scaleY(1).setInterpolator(interpolator).setDuration(animDuration).translationY(1).translationX(1).start();
                        holder.delete.setVisibility(View.VISIBLE);
                        holder.favorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_unfav));
                        holder.delete.setPadding(10, 10, 10, 10);
                        holder.favorite.setPadding(10, 10, 10, 10);
                        items.get(position).setFavorite(true);

                    } else {
                        holder.favorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_border_black_24dp));
                        holder.delete.setVisibility(View.INVISIBLE);
                        holder.favorite.setPadding(10, 10, 10, 10);
                        items.get(position).setFavorite(false);

                    }

                } else if (holder.favorite.getVisibility() == View.VISIBLE && holder.delete.getVisibility() == View.VISIBLE) {
                    if (Constants.Favourite_Apps_List.contains(items.get(position).getPackageName())) {
                        holder.favorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_border_black_24dp));
                        holder.itemLayout.animate().setInterpolator(interpolator)
                                .scaleY(1).scaleX(1).setDuration(animDuration)
                                .start();

                        holder.delete.animate().scaleX(0).scaleY(0).setInterpolator(interpolator).setDuration(animDuration).translationY(-50).translationX(-50).start();
                        holder.delete.setVisibility(View.INVISIBLE);
                        holder.favorite.setVisibility(View.VISIBLE);
                        holder.cardViewItem.setBackgroundResource(R.drawable.gallery_frame_selected);

                    } else {
                        holder.itemLayout.animate().setInterpolator(interpolator)
                                .scaleY(1).scaleX(1).setDuration(animDuration)
                                .start();
                        holder.delete.setVisibility(View.INVISIBLE);
                        holder.favorite.setVisibility(View.INVISIBLE);
                        holder.cardViewItem.setBackgroundResource(R.drawable.gallery_frame);
                    }

                } else {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete.setPadding(10, 10, 10, 10);
                    holder.favorite.setVisibility(View.VISIBLE);
                    holder.favorite.setPadding(10, 10, 10, 10);
                    holder.itemLayout.animate().setInterpolator(interpolator)
                            .scaleY(selectedScale).scaleX(selectedScale).setDuration(animDuration)
                            .start();

                    // Resets the scale and offset left by an earlier deselect, which took the
                    // delete icon to scale 0 at -50 px.
                    holder.favorite.animate().scaleX(1).scaleY(1).setInterpolator(interpolator).setDuration(animDuration).translationY(1).translationX(1).start();
                    holder.delete.animate().scaleX(1).scaleY(1).setInterpolator(interpolator).setDuration(animDuration).translationY(1).translationX(1).start();
                }
            }
        });
        holder.itemLayout.setOnDragListener(dragListener);

        // Starts a system drag whose local state is the pressed view, so the drop target can reach
        // it through DragEvent.getLocalState(); the clip data is empty. Returning true consumes
        // the long press, so no click follows it.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);

                v.startDrag(data, shadowBuilder, v, 0);
                // Passes the checked flag set during binding, which records whether the package
                // was a favourite at that time.
                longClickCallback.longClickEnabled(items.get(position).isChecked(), holder, items.get(position).getPackageName());
                return true;

            }
        });


    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Looks up the row's views once per inflated layout; onBindViewHolder restyles them on every
     * bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        final ImageView icon;
        TextView label;
        final TextView size;
        public ImageView delete, favorite;
        public final CardView cardViewItem;

        public ItemViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.item_label);
            icon = view.findViewById(R.id.item_icon);
            size = view.findViewById(R.id.item_size);
            itemLayout = view.findViewById(R.id.item_lyt);

            RelativeLayout uninstall = view.findViewById(R.id.uninstall_item);
            delete = view.findViewById(R.id.del);
            favorite = view.findViewById(R.id.fav);
            cardViewItem = view.findViewById(R.id.item_cardview_layout);
        }
    }

    /**
     * Shows the look a card takes after its favourite state flips, matching the favourite click
     * handler's two branches without the toast or listener call. A current favourite gets the
     * plain frame and hidden icons; any other package gets the selected frame and a visible star.
     */
    public void setFavStatus(boolean isSelected, ItemViewHolder holder, String packageName) {


        if (Constants.Favourite_Apps_List.contains(packageName)) {

            holder.cardViewItem.setBackgroundResource(R.drawable.gallery_frame);
            holder.itemLayout.animate().setInterpolator(interpolator)
                    .scaleY(1).scaleX(1).setDuration(animDuration)
                    .start();

            holder.favorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_border_black_24dp));
            holder.delete.setVisibility(View.INVISIBLE);
            holder.favorite.setVisibility(View.INVISIBLE);
        } else {
            holder.cardViewItem.setBackgroundResource(R.drawable.gallery_frame_selected);
            holder.favorite.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_border_black_24dp));
            holder.itemLayout.animate().setInterpolator(interpolator)
                    .scaleY(1).scaleX(1).setDuration(animDuration)
                    .start();

            holder.delete.setVisibility(View.INVISIBLE);
            holder.favorite.setVisibility(View.VISIBLE);

        }


    }

    /**
     * Changes only the frame, using the selected frame when isSelected is true; icons and scale
     * are left as they are.
     */
    public void setDeleteStatus(boolean isSelected, ItemViewHolder holder, String packageName) {

        if (isSelected) {

            holder.cardViewItem.setBackgroundResource(R.drawable.gallery_frame_selected);

        } else {

            holder.cardViewItem.setBackgroundResource(R.drawable.gallery_frame);

        }


    }

    /**
     * Row events sent to the owner. In onItemClick, the int is 1 when the star adds the package to
     * favourites and 0 when it removes it.
     */
    public interface ItemListener {
        void onItemClick(String packageName, int isFavorite);

        void deleteItem(String name, ItemViewHolder holder);
    }


    @Override
    public void itemDropCompleted(boolean isFav, String packageName) {
        setAppStatusChecked(items, isFav);

    }

    /**
     * Works on whichever list is passed in; an empty list changes nothing, and no rows are
     * refreshed here.
     */
    public void setAppStatusChecked(List<CleanAppDB> items, boolean isFav) {
        for (CleanAppDB item : items) {
            item.setChecked(isFav);
        }
    }
}
