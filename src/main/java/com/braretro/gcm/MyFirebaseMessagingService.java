/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived passes the
 * JSON under one data key to sendNotification, which parses it into BmbyPushNotificationData and
 * calls generateNotification. That method sets texts, style, vibration, icons and actions on a
 * NotificationCompat.Builder, then posts the result. setActions must run before the actions are
 * attached, since it gives each BmbyAction its PendingIntent and icon id and drops show-message
 * actions.
 */
package com.braretro.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.braretro.MyApp;
import com.braretro.R;
import com.braretro.activities.WebViewActivity;
import com.braretro.dto.BmbyAction;
import com.braretro.dto.BmbyNotificationType;
import com.braretro.dto.BmbyPushNotificationData;
import com.braretro.rest.ServicesUtilty;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Static and read at build time, so a change affects every notification built afterwards.
	 */
	public static boolean setAutoCancel = true;
	/**
	 * The pattern alternates off and on durations in milliseconds: start at once, then vibrate for
	 * 3000 ms.
	 */
	private static long[] vibratePattern = new long[] { 0, 3000 };

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d("com.braretro", "FCM onMessageReceived");

		// Only the data payload produces a notification; a notification payload is merely logged
		// below. A data message without the key passes null on.
		if (remoteMessage.getData().size() > 0) {
			Log.d("com.braretro", "Message data payload: " + remoteMessage.getData().get("bmby_push_notif_data_android"));
			sendNotification(remoteMessage.getData().get("bmby_push_notif_data_android"));

		}

		if (remoteMessage.getNotification() != null) {
			Log.d("com.braretro", "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

	}

	/**
	 * Parse the received push payload and show a notification for it.
	 */
	private void sendNotification(String message) {

		// Gson returns null for a null or empty payload, which the check below turns into no
		// notification at all.
		BmbyPushNotificationData pushNotificationData =  ServicesUtilty.getFullWcfCompatibilityGson()
				.fromJson(message, BmbyPushNotificationData.class);

		if(pushNotificationData ==  null) {
			return;
		}

		generateNotification(MyApp.getSharedInstance(), pushNotificationData);
	}

	public static void generateNotification(Context context, BmbyPushNotificationData pushNotificationData) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder notification = new NotificationCompat.Builder(
				context);
		notification.setWhen(System.currentTimeMillis())
				.setAutoCancel(setAutoCancel)
				.setContentTitle(pushNotificationData.content_title)
				.setContentText(pushNotificationData.content_text);

		// Optional texts are set only when non-blank, so a value of spaces alone counts as absent.
		if (pushNotificationData.content_info != null && pushNotificationData.content_info.trim().length() > 0)
			notification.setContentInfo(pushNotificationData.content_info);

		if(pushNotificationData.sound != null && pushNotificationData.sound.trim().length() > 0)
			notification.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + pushNotificationData.sound));

		if(pushNotificationData.sub_text != null && pushNotificationData.sub_text.trim().length()  > 0)
			notification.setSubText(pushNotificationData.sub_text);

		// Inbox style shows one line per sent entry; without lines, big-text style expands
		// content_text instead.
		if(pushNotificationData.big_content_lines != null
				&& pushNotificationData.big_content_lines.size() > 0)
		{
			NotificationCompat.InboxStyle inboxStyle =  new NotificationCompat.InboxStyle();
			if(pushNotificationData.big_content_title != null
					&& pushNotificationData.big_content_title.trim().length() > 0)
				inboxStyle.setBigContentTitle(pushNotificationData.big_content_title);

			for(String contentLine : pushNotificationData.big_content_lines)
				inboxStyle.addLine(contentLine);

			notification.setStyle(inboxStyle);
		} else {
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(pushNotificationData.content_text);
			notification.setStyle(bigTextStyle);
		}

		if(pushNotificationData.vibrate) {
			notification.setVibrate(vibratePattern);
		}

		if(pushNotificationData.small_icon != null
				&& pushNotificationData.small_icon.trim().length() > 0) {
			// getIdentifier returns 0 when no drawable has that name, so an unknown name falls
			// back to the bundled small icon.
			int iconId = context.getResources().getIdentifier(pushNotificationData.small_icon,
					"drawable",
					context.getPackageName());
			if(iconId != 0)
				notification.setSmallIcon(iconId);
			else
				notification.setSmallIcon(R.drawable.ic_push_notif_small_icon);
		} else {
			notification.setSmallIcon(R.drawable.ic_push_notif_small_icon);
		}

		if(pushNotificationData.large_icon != null
				&& pushNotificationData.large_icon.trim().length() > 0) {
			int iconId = context.getResources().getIdentifier(pushNotificationData.large_icon,
					"drawable",
					context.getPackageName());
			// Same lookup for the large icon, falling back to the launcher icon, which is decoded
			// because setLargeIcon takes a bitmap.
			if(iconId == 0)
                iconId = R.drawable.ic_launcher;

			Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), iconId);
			notification.setLargeIcon(large_icon);
		} else {
			Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			notification.setLargeIcon(large_icon);
		}

		setActions(context, pushNotificationData);

		if(pushNotificationData.actions_array != null) {
			// A single action becomes the tap target instead of a button. With two or more, each
			// becomes a button, and an empty list after setActions adds neither.
			if (pushNotificationData.actions_array.size() == 1) {
				notification.setContentIntent(pushNotificationData.actions_array.get(0).pendingIntent);
			} else {
				for (BmbyAction action : pushNotificationData.actions_array)
					notification.addAction(action.action_icon_id, action.action_title, action.pendingIntent);
			}
		}

		Notification notifObject = notification.build();
		// The cast keeps the low 32 bits of the time, so each notification gets its own id and
		// does not replace earlier ones. Two posted in the same millisecond would share one id.
		notificationManager.notify((int)System.currentTimeMillis(), notifObject);
	}

	/**
	 * Matches each action against the notification types; only open-app, open-screen and open-URL
	 * actions get a PendingIntent. Icon names are resolved for every action, and an unknown name
	 * leaves action_icon_id unchanged.
	 */
	private static void setActions(Context context, BmbyPushNotificationData pushNotificationData) {
		if(pushNotificationData.actions_array == null)
			return;
		// Show-message actions are collected and removed after the loop, because removing them
		// inside the for-each would throw ConcurrentModificationException.
		List<BmbyAction> toDeleteList = new ArrayList<BmbyAction>();
		for(BmbyAction action : pushNotificationData.actions_array) {
			if(BmbyNotificationType.NOTIFICATION_TYPE_OPEN_APP == action.notification_type)
				hendelOpenApp(context, action);
			if(BmbyNotificationType.NOTIFICATION_TYPE_OPEN_SCREEN == action.notification_type)
				hendelOpenScreen(context, action);
			if(BmbyNotificationType.NOTIFICATION_TYPE_OPEN_URL == action.notification_type)
				hendelOpenURL(context, action);
			if(BmbyNotificationType.NOTIFICATION_TYPE_SHOW_MESSAGE == action.notification_type)
				toDeleteList.add(action);
			int iconId = context.getResources().getIdentifier(action.action_icon,
					"drawable",
					context.getPackageName());
			if(iconId != 0)
				action.action_icon_id = iconId;
		}
		pushNotificationData.actions_array.removeAll(toDeleteList);
	}

	private static void hendelOpenURL(Context context, BmbyAction action) {

		// a request code of its own for each action: two actions built in the same millisecond
		// would otherwise share one PendingIntent and both open the first one's extras
		int requestCode = (int) (System.nanoTime() & 0xfffffff);
		// CLEAR_TOP with SINGLE_TOP brings an existing WebViewActivity forward and hands it the
		// intent, instead of stacking a new copy.
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("EXTRA_IN_STRING_PUSH_NOTIF_URL", action.data);
		PendingIntent pendingIntent =  PendingIntent.getActivity(context, requestCode, intent, 0);
		action.pendingIntent = pendingIntent;
	}

	public static void hendelOpenScreen(Context context, BmbyAction action) {

		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("EXTRA_IN_STRING_SCREEN", action.data);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Same scheme as the URL action: a masked nanoTime request code from 0 to 268435455 keeps
		// each screen action's PendingIntent apart.
		PendingIntent pendingIntent =  PendingIntent.getActivity(context, (int) (System.nanoTime() & 0xfffffff), intent, 0);
		action.pendingIntent = pendingIntent;
	}

	private static void hendelOpenApp(Context context, BmbyAction action) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(action.data));

		// Request code 0 is shared by all open-app actions. Intents with different URIs still get
		// separate PendingIntents, because intent equality compares data.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		action.pendingIntent = pendingIntent;
	}

}
