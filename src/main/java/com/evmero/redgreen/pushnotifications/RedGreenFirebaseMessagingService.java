package com.evmero.redgreen.pushnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evmero.redgreen.R;
import com.evmero.redgreen.activity.RunBackGround;
import com.evmero.redgreen.activity.Splash;
import com.evmero.redgreen.awsexceptionbuildfactory.AWSExceptionDataBuild;
import com.evmero.redgreen.constants.Constants;
import com.evmero.redgreen.db.DatabaseHandler;
import com.evmero.redgreen.model.PushNotificationData;
import com.evmero.redgreen.receiver.NotificationDismissedReceiver;
import com.evmero.redgreen.utility.FirebaseAnalyticsInstance;

import java.util.Random;

/**
 *
 * This class extends the FirebaseMessagingService for handling the FCM push message.
 * In onMessageReceived method, pushes the message and then call the showNotification
 * method to show push notification to user via notification tray, then finally
 * saving the received push message to database table.
 */

public class RedGreenFirebaseMessagingService extends FirebaseMessagingService {

	DatabaseHandler databaseHandler;
	public static final String PUSH_RESULT = "REQUEST_PROCESSED";
	public static final String PUSH_MESSAGE = "PUSH_MSG";
	NotificationManager notificationManager;
	LocalBroadcastManager broadcastManager;
	String pushMessage;
	/**
	 * Random per message. It serves as the notification id and as the request code of both
	 * PendingIntents, so each notification keeps its own intents.
	 */
	int notificationId;

	/**
	 * Method to create instance to DeleteIntent receiver for updating the
	 * Notification status to Firebase Analytics after dismissed the
	 * push notification.
	 * @param context context of Service.
	 * @param notificationId notification ID given for particular currently dismissed
	 *                       push notification
	 *
	 */
	private PendingIntent createDeleteIntent(Context context, int notificationId) {
		Intent intent = new Intent(context, NotificationDismissedReceiver.class);
		intent.putExtra("notificationId", notificationId);
		// PendingIntent matching ignores extras, so the request code keeps dismiss intents of
		// different notifications apart. With flags 0, an existing match is reused with its old
		// extras.
		return PendingIntent.getBroadcast(context.getApplicationContext(), notificationId, intent, 0);
	}

	/**
	 * Checks and send the app icon or notification icon based on API level.
	 */
	private int getNotificationIcon() {
		// From Lollipop the small icon is drawn as a single-colour silhouette, so a separate
		// notification icon is used there.
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.app_notification_icon : R.drawable.app_icon;
	}

	/**
	 * This method shows the push message to user via notification tray.
	 *
	 * @param pushMessage Push notification message to show to user.
	 */
	private void showNotification(String pushMessage) {
		Intent intent;
		PendingIntent resultPendingIntent;
		NotificationCompat.Builder mBuilder;

		try {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

//			Creates an explicit intent for an Activity
			intent = new Intent(this, Splash.class);
			intent.putExtra("pushId", notificationId);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Concatenation turns a null message into the text "null".
			intent.putExtra(Constants.push_notification, pushMessage + "");
			resultPendingIntent = PendingIntent.getActivity(this, notificationId, intent, 0);

			// No notification is shown for a null message, but the caller still stores and
			// broadcasts it.
			if (pushMessage != null) {
				// From Android 8 a notification shows only in a channel: the app's one channel.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					notificationManager.createNotificationChannel(new NotificationChannel(RunBackGround.NOTIFICATION_CHANNEL_ID,
							RunBackGround.CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
				}

				mBuilder = new NotificationCompat.Builder(this, RunBackGround.NOTIFICATION_CHANNEL_ID).setSmallIcon(getNotificationIcon())
						.setContentTitle("RedGreen").setAutoCancel(true)
						.setContentText(pushMessage)
						.setColor(ContextCompat.getColor(getApplicationContext(), R.color.app_lock_green))
						.setStyle(new NotificationCompat.BigTextStyle().bigText(pushMessage))
						.setAutoCancel(true)
						.setDeleteIntent(createDeleteIntent(this, notificationId))
				;

				mBuilder.setContentIntent(resultPendingIntent);
				notificationManager.notify(notificationId, mBuilder.build());
			}
		} catch (Exception e) {
			// Failures here are reported and not rethrown, so onMessageReceived still stores and
			// broadcasts the message.
			AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
//		Gets instance of local broadcastManager for Broadcast receiver.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		String timestamp;

		try {
			Random random = new Random();
			// nextInt() may return negative values or repeat. A repeat replaces the earlier
			// notification with the same id.
			notificationId = random.nextInt();
			databaseHandler = new DatabaseHandler(this);
			pushMessage = remoteMessage.getData().get("msg");
			Intent intent = new Intent(PUSH_RESULT);
			showNotification(pushMessage);
			// Seconds since the epoch as text, e.g. 1234567 ms becomes "1234".
			timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
			databaseHandler.addData(new PushNotificationData(pushMessage, timestamp, notificationId));

			// PUSH_MESSAGE is attached only when a message exists. PUSH_RESULT receivers must
			// handle its absence.
			if (pushMessage != null)
				intent.putExtra(PUSH_MESSAGE, pushMessage);

			// broadcastManager is set in onCreate, which runs before any message is delivered.
			broadcastManager.sendBroadcast(intent);
			FirebaseAnalyticsInstance.sendEvent(RedGreenFirebaseMessagingService.this,
					getResources().getString(R.string.push_notifification_received),
					getResources().getString(R.string.push_notifification_received));
		}catch (Exception e){
			AWSExceptionDataBuild.exceptionDesc(Log.getStackTraceString(e));
		}
	}
}
