/*
 * Handles incoming Firebase Cloud Messaging messages. Only messages that carry a notification
 * payload produce a system notification; messages with data only are just logged. The message's
 * data map decides which extras the Home screen receives when the notification is tapped.
 * sendNotification catches and logs its own failures, so a bad payload never escapes the service.
 */
package com.taltator.liberty.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltator.liberty.R;
import com.taltator.liberty.activity.Home;

import org.json.JSONObject;

public class FCMPushReceiverService extends FirebaseMessagingService {
	private static final String TAG = FCMPushReceiverService.class.getSimpleName();
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.e(TAG, "GET_DATA: "+remoteMessage.getData());
		if (remoteMessage != null) {
			if (remoteMessage.getNotification() != null) {
				Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
				try{
					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
					// The data map is wrapped in a JSONObject so that the opt lookups in
					// sendNotification return defaults for missing keys instead of throwing.
					sendNotification(notificationBuilder, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), new JSONObject(remoteMessage.getData()));
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	private void sendNotification(NotificationCompat.Builder notificationBuilder,String notificationTitle, String notificationBody, JSONObject notificationData) {
		Log.e(TAG, "DATA: "+notificationData.toString());
		try {
			Intent intent;
			// A missing or false "isadmin" selects the "S" branch with only visitarea_id. A true
			// value selects "A" and passes the salesman name and coordinates.
			if(notificationData.optBoolean("isadmin")) {
				intent = new Intent(this, Home.class).putExtra("IS_PUSH", "A").putExtra("NAME",notificationData.optString("salesmanName")).putExtra("LATITUDE",notificationData.optString("latitude")).putExtra("LONGITUDE",notificationData.optString("longitude"));
			}else{
				intent = new Intent(this, Home.class).putExtra("IS_PUSH", "S").putExtra("visitarea_id",notificationData.optString("visitarea_id"));
			}
			// CLEAR_TOP reuses an existing Home in the task and clears the activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The request code comes from the clock, so each notification gets its own
			// PendingIntent. Without it, FLAG_UPDATE_CURRENT would overwrite the extras of an
			// earlier notification. The int cast truncates the millisecond value.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.addLine(notificationBody);
			Notification notification = notificationBuilder
					.setSmallIcon(R.drawable.logo).setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.logo))
					.setContentTitle(notificationTitle)
					.setContentText(notificationBody)
					.setAutoCancel(true)
					.setSound(defaultSoundUri)
					.setStyle(inboxStyle)
					.setContentIntent(pendingIntent)
					.build();
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The time-based id makes each message post as a separate notification rather than
			// replacing the last one.
			notificationManager.notify((int) System.currentTimeMillis(), notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
