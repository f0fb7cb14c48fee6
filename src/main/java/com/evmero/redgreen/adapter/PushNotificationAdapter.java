/*
 * Fills each notification row with its description, a date built from the stored timestamp, and a
 * settings icon that opens the per-row menu. The timestamp is kept as the icon's tag so
 * ItemMenuClickListener can pass it on as the key for deleting history rows. The list and context
 * stay package-visible because RemoveMenuClickListener removes entries from the list in place and
 * then calls notifyDataSetChanged on this adapter.
 */
package com.evmero.redgreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmero.redgreen.R;
import com.evmero.redgreen.model.PushNotificationData;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.List;

/**
 * List Adapter for push notification data list
 **/

public class PushNotificationAdapter extends RecyclerView.Adapter<PushNotificationAdapter.NotificationViewHolder> {

    /**
     * Stores the caller's list reference, so removals made through the menu also change the
     * caller's list.
     */
    final List<PushNotificationData> notifications;
    Context context;

    public PushNotificationAdapter(List<PushNotificationData> pushListData, Context context) {
        notifications = pushListData;
        this.context = context;
        new PopupWindow(context);
    }

    /**
     * @param month zero-based month index
     **/
    //To get the month name shown in the date
    String getMonthName(int month) {
        // Month names come from the default locale. An index outside 0 to 11, such as 12 or -1,
        // returns the literal "wrong" instead of throwing.
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] months = symbols.getMonths();
        if (month >= 0 && month <= 11)
            return months[month];
        else return "wrong";

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        int count = 0;
        if (notifications != null) {
            count = notifications.size();
        }
        return count;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {

        final PushNotificationData data = notifications.get(position);
        holder.settingsIcon.setTag(notifications.get(position).getTimestamp());
        //to get the date from the notification object
        PushNotificationData notification = notifications.get(position);
        holder.settingsIcon.setTag(notification.getTimestamp());
        // Timestamps are decimal seconds, so "90" becomes 90000 milliseconds before it reaches
        // Calendar. A non-numeric value throws NumberFormatException.
        long timestamp = Long.parseLong(notification.getTimestamp());
        timestamp *= 1000;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        // Produces the day, month name and year, as in "D, MonthName YYYY", in the device's
        // default time zone.
        String date = cal.get(Calendar.DATE) + ", "
                + (getMonthName(cal.get(Calendar.MONTH))) + " " + cal.get(Calendar.YEAR);
        holder.timeText.setText(date);
        holder.messageText.setText(data.getDesc());

        //shows the item menu when the settings icon is clicked
        holder.settingsIcon.setOnClickListener(new ItemMenuClickListener(this, data, position));
    }

    //To inflate the list item layout
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.push_notific_list_item, parent, false);
        return new NotificationViewHolder(itemView);
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView messageText, timeText;
        public ImageView settingsIcon;

        public NotificationViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(R.id.notificationText);
            timeText = (TextView) view.findViewById(R.id.timeDate);
            settingsIcon = (ImageView) view.findViewById(R.id.settings);
        }
    }
}
