/*
 * Handles the Remove entry of a notification's pop-up menu. It closes the popup, records an
 * analytics event, and deletes the notification from the system tray, the database and the
 * adapter's list. All of its state comes from the ItemMenuClickListener that built the menu, whose
 * adapter supplies the context and the list.
 */
package com.evmero.redgreen.adapter;

import android.view.View;
import android.widget.PopupWindow;

import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.PushNotificationsActivity;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;
import com.evmero.redgreen.utility.Utility;

class RemoveMenuClickListener implements View.OnClickListener {
    final ItemMenuClickListener itemListener;
    final PopupWindow window;
    final String timestamp;

    RemoveMenuClickListener(ItemMenuClickListener itemMenuClickListener, PopupWindow popupWindow, String timestamp) {
        this.itemListener = itemMenuClickListener;
        this.window = popupWindow;
        this.timestamp = timestamp;
    }

    @Override
    public void onClick(View view) {
        //delete the list item in app db
        window.dismiss();

        //Log the remove notification click to analytics
        FirebaseAnalyticsInstance.sendEvent(itemListener.adapter.context, itemListener.adapter.context.getResources()
                        .getString(R.string.notification_remove_clicked)
                , itemListener.adapter.context.getResources().getString(R.string.te_notification_remove_clicked));

        // The notification id clears the shown system notification, while the timestamp taken from
        // the icon tag is the key for deleting the stored history.
        DatabaseHandler dbHandler = new DatabaseHandler(itemListener.adapter.context);
        Utility.clearSinglePushNotification(itemListener.adapter.context, itemListener.data.getId());
        dbHandler.removeNotificationsHistory(timestamp);
        // The entry is removed from the shared list before the empty check, so the activity sees
        // the shortened list. The stored position must still index a row here.
        itemListener.adapter.notifications.remove(itemListener.position);
        if (itemListener.adapter.context instanceof PushNotificationsActivity){
            PushNotificationsActivity pushNotificationsActivity=(PushNotificationsActivity) itemListener.adapter.context;
            pushNotificationsActivity.dbListEmptyCheck(itemListener.adapter.notifications);
        }
        // Redraws the whole list because the row was removed directly from the list, outside the
        // adapter's own methods.
        itemListener.adapter.notifyDataSetChanged();
    }
}
