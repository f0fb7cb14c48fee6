/*
 * Shows a list of app sections, each as a header over a three-column grid of apps that its own
 * child adapter handles, and filters the sections by app title. The constructor stores the full
 * list, which the filter searches, and shows it unfiltered; getFilter and updateList swap the
 * shown list and redraw. Each bind builds a fresh child adapter and keeps it in the adapter field,
 * and setDeleteStatus forwards to that adapter. Clicks and deletes from child adapters pass
 * through this class to the supplied item listener, and this class is also the drag listener
 * handed to every child adapter, telling the anim listener when a drag ends.
 */
package com.evmero.redgreen.appmanager;

import android.content.Context;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.listeners.AppLockSearchListener;
import com.evmero.redgreen.model.CleanAppDB;

import java.util.ArrayList;
import java.util.List;

public class SectionRecyclerViewAdapter extends RecyclerView.Adapter<SectionRecyclerViewAdapter.SectionViewHolder>
implements ItemRecyclerViewAdapter.ItemListener, AppLockSearchListener, View.OnDragListener {

    private Context context;
    /**
     * The filter always searches this list; publishResults and updateList replace only
     * displayedSections, never this one.
     */
    private ArrayList<SectionModel> sections; // Original full list
    private ArrayList<SectionModel> displayedSections; // Filtered list
    /**
     * Replaced on every bind, so it holds the child adapter of the most recently bound section,
     * which is the one setDeleteStatus reaches.
     */
    public ItemRecyclerViewAdapter adapter;
    private final ItemRecyclerViewAdapter.ItemListener itemListener;
    private final ItemDroppedListener itemDroppedListener;
    private AnimListener animListener ;
    private View.OnDragListener dragListener;
    private boolean isEditable;

    public SectionRecyclerViewAdapter(Context context, AnimListener animListener, ArrayList<SectionModel> sections,
                                      ItemRecyclerViewAdapter.ItemListener itemListener, ItemDroppedListener itemDroppedListener,
                                      boolean isEditable) {
        this.context = context;
        this.sections = sections;
        // Starts as the same list object as sections, so changes to one show in the other until a
        // filter result or updateList replaces it.
        this.displayedSections = sections; // Initially, display all items
        this.itemListener = itemListener;
        this.itemDroppedListener = itemDroppedListener;
        this.animListener = animListener;
        // Handed to each child adapter at bind, so drag events from every section's grid arrive at
        // onDrag here.
        dragListener = this;
        this.isEditable = isEditable;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread, and constraint must not be null because
                // toString is called on it.
                String query = constraint.toString();
                ArrayList<SectionModel> filteredList = new ArrayList<>();

                // An empty query reuses the full list object itself rather than a copy.
                if (query.isEmpty()) {
                    filteredList = sections; // Show all items if no query
                } else {
                    // Every section is kept even when none of its apps match, so the number and
                    // order of sections stay the same; query "ma" keeps "Maps" and "Gmail" and
                    // drops "Chrome".
                    for (SectionModel section : sections) {
                        List<CleanAppDB> filteredItems = new ArrayList<>();
                        for (CleanAppDB item : section.getItemArrayList()) {
                            // Matching is a case-insensitive substring test on the title, and an
                            // app with no title never matches a non-empty query.
                            if (item.getAppTitle() != null && item.getAppTitle().toLowerCase().contains(query.toLowerCase())) {
                                filteredItems.add(item);
                            }
                        }
                        filteredList.add(new SectionModel(section.getSectionLabel(), filteredItems));
                    }
                }

                // The shown list is replaced in publishResults, on the UI thread, not here.
                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of sections.
                displayedSections = (ArrayList<SectionModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.section_custom_row_layout, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, final int position) {
        //Get data from model class
        SectionModel section = displayedSections.get(position);
        // Label "0" hides the header and sets no label text.
        if (displayedSections.get(position).getSectionLabel().equalsIgnoreCase("0")) {
            holder.header.setVisibility(View.GONE);
        }

        // Labels "1" to "4" each set a title with an app count and hide the header when that count
        // is zero; the count comes from the section at the index equal to the label, so label "3"
        // reads index 3, and 12 apps there show "(12)".
        if (displayedSections.get(position).getSectionLabel().equalsIgnoreCase("1")) {
            int count = displayedSections.get(1).getItemArrayList().size();
            holder.sectionLabel.setText("Apps Recently used (" + count+")");
            if (count == 0)
                holder.header.setVisibility(View.GONE);
            else
                holder.header.setVisibility(View.VISIBLE);


        }
        if (displayedSections.get(position).getSectionLabel().equalsIgnoreCase("2")) {
            int count = displayedSections.get(2).getItemArrayList().size();
            holder.sectionLabel.setText("Apps not used since 7 days (" + count+")");
            if (count == 0)
                holder.header.setVisibility(View.GONE);
            else
                holder.header.setVisibility(View.VISIBLE);
        }

        if (displayedSections.get(position).getSectionLabel().equalsIgnoreCase("3")) {
            int count = displayedSections.get(3).getItemArrayList().size();
            holder.sectionLabel.setText("Apps not used since 15 days (" + count+")");
            if (count == 0)
                holder.header.setVisibility(View.GONE);
            else
                holder.header.setVisibility(View.VISIBLE);
        }
        if (displayedSections.get(position).getSectionLabel().equalsIgnoreCase("4")) {
            int count = displayedSections.get(4).getItemArrayList().size();
            holder.sectionLabel.setText("Apps not used since 30 days (" + count+")");
            if (count == 0)
                holder.header.setVisibility(View.GONE);
            else
                holder.header.setVisibility(View.VISIBLE);
        }


        //Create adapter object for child recycler view and pass all the values
        holder.itemRecyclerView.setHasFixedSize(true);
        // With nested scrolling off, the grid scrolls along with the outer list instead of on its
        // own.
        holder.itemRecyclerView.setNestedScrollingEnabled(false);

        GridLayoutManager layoutManager = new GridLayoutManager(context,3);
        holder.itemRecyclerView.setLayoutManager(layoutManager);
        // A new child adapter is made on each bind with the section's apps and position; passing
        // this class as its item listener routes its clicks and deletes back through onItemClick
        // and deleteItem.
        adapter = new ItemRecyclerViewAdapter(context, section.getItemArrayList(), animListener,
                this,position, dragListener, itemDroppedListener,isEditable);
        holder.itemRecyclerView.setAdapter(adapter);

    }

    @Override
    public int getItemCount() {
        return displayedSections.size();
    }


    public void setDeleteStatus(boolean isDeleting, ItemRecyclerViewAdapter.ItemViewHolder dragViewHolder,
                                String packageName){
        // Does nothing until at least one section has been bound.
        if (adapter != null) {

            adapter.setDeleteStatus(isDeleting, dragViewHolder, packageName);
        }

    }

    //Override itemListener methods
    @Override
    public void onItemClick(String packageName, int isFavorite) {
        // Forwards unchanged to the listener given at construction.
        itemListener.onItemClick(packageName, isFavorite);
    }
    @Override
    public void deleteItem(String packageName, ItemRecyclerViewAdapter.ItemViewHolder dragViewHolder) {
        itemListener.deleteItem(packageName, dragViewHolder);
    }


    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Only the end of a drag is acted on; returning true for every event keeps this view
        // receiving the rest of the drag's events.
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_ENDED:
                animListener.itemDrop();
                break;
        }
        return true;
    }

    //View Holder Class holding the header, label and child recycler view of a section
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView sectionLabel;
        private RecyclerView itemRecyclerView;
        private final LinearLayout header;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionLabel = itemView.findViewById(R.id.section_label);
            itemRecyclerView = itemView.findViewById(R.id.item_recycler_view);
            header = itemView.findViewById(R.id.header);

        }
    }

    /**
     * Replaces only the shown list; later filtering still searches the original sections.
     */
    public void updateList(ArrayList<SectionModel> newList) {
        displayedSections = newList;
        notifyDataSetChanged();
    }
}
