/*
 * Builds the pop-up menu for one notification row. When the row's settings icon is tapped, it
 * inflates a menu whose only visible entry is Remove, and hands the removal work to
 * RemoveMenuClickListener. RemoveMenuClickListener later reads the adapter, notification and row
 * position captured at bind time through these package-visible fields.
 */
package com.evmero.redgreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.model.PushNotificationData;

class ItemMenuClickListener implements View.OnClickListener {
    final PushNotificationAdapter adapter;
    final PushNotificationData data;
    /**
     * Row index at the time the row was bound. RemoveMenuClickListener removes the adapter's list
     * entry at this index, so it must still be in range when Remove is tapped.
     */
    final int position;

    ItemMenuClickListener(PushNotificationAdapter pushNotificationAdapter, PushNotificationData data, int position) {
        this.adapter = pushNotificationAdapter;
        this.data = data;
        this.position = position;
    }

    /**
     * Reads the notification timestamp from the clicked view's tag, which PushNotificationAdapter
     * sets during binding. A view with no tag throws NullPointerException on toString before any
     * popup is built.
     */
    @Override
    public void onClick(View view) {
        //to get the date from the list item's layout
        String timestamp = view.getTag().toString();

        LayoutInflater layoutInflater = (LayoutInflater) adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_menu_layout, null);
        PopupWindow popupWindow = new PopupWindow(
                popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        TextView firstMenuItem = (TextView) popupView.findViewById(R.id.item_one);
        TextView secondMenuItem = (TextView) popupView.findViewById(R.id.item_two);
        // The menu layout holds two entries; only the first is used, so the second is hidden.
        secondMenuItem.setVisibility(View.GONE);

        firstMenuItem.setText("Remove");
        firstMenuItem.setOnClickListener(new RemoveMenuClickListener(this, popupWindow, timestamp));
        // Anchors the popup below the tapped icon, shifted 100 pixels left of the icon's left
        // edge.
        popupWindow.showAsDropDown(view, -100, 0);


    }
}
