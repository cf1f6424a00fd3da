/*
 * Handles push broadcasts by their action string. Registration and notification-received
 * broadcasts are only logged. A custom message becomes a local notification, and an opened
 * notification starts ArticleWebActivity with the Article field of the push extra JSON as
 * articleUrl. showNotification assigns the shared nm field before newBuilder uses it to create the
 * channel.
 */
package cn.garrotro.sunjk.jpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.garrotro.sunjk.R;
import cn.garrotro.sunjk.activity.ArticleWebActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

	private NotificationManager nm;
	String TAG = MyReceiver.class.getSimpleName();
	/**
	 * Every notification is posted with this same id, so a new custom message replaces the
	 * previous one and FLAG_UPDATE_CURRENT replaces its pending intent extras.
	 */
	private int notifyID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction());
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");

			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {

			Log.d(TAG, "收到了自定义消息。消息内容是："
					+ bundle.getString("cn.jpush.android.MESSAGE"));

			showNotification(context, bundle);

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {

			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID") + 1;

			Log.d(TAG, "收到了通知----" + notifactionId);

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			String result = bundle.getString("cn.jpush.android.EXTRA");

			String url = null;
			try {
				// The extra must be a JSON object with a string Article field; a parse failure or
				// missing field is caught and nothing is opened.
				JSONObject json = new JSONObject(result);
				url = json.getString("Article");
				Intent mIntent = new Intent(context,ArticleWebActivity.class);
				// NEW_TASK is set because the start comes from a receiver Context rather than from
				// an activity.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle1 = new Bundle();
				bundle1.putString("articleUrl", url);
				mIntent.putExtras(bundle1);
				context.startActivity(mIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	private void showNotification(Context context, Bundle bundle) {

		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = bundle.getString("cn.jpush.android.TITLE");
		String content = bundle.getString("cn.jpush.android.MESSAGE");
		Log.d(TAG, "message title:" + title + " content:" + content + "---" + notifyID);

		Notification builder;
		// The title from the message is only logged; the notification always shows the fixed app
		// title with the message body as its text.
		builder = newBuilder(context)
				.setContentTitle("阳光健康")
				.setContentText(content)
				.setSmallIcon(R.drawable.icon)
				.setWhen(System.currentTimeMillis()).build();
		// Auto-cancel removes the notification once the user taps it.
		builder.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intentOnClick = new Intent(context,ArticleWebActivity.class);

		String extras = bundle.getString("cn.jpush.android.EXTRA");
		String url = null;
		// When the extra is not JSON or has no Article field, the exception is caught and the tap
		// intent stays without articleUrl.
		try {
			JSONObject json = new JSONObject(extras);
			url = json.getString("Article");
			intentOnClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle1 = new Bundle();
			bundle1.putString("articleUrl", url);
			intentOnClick.putExtras(bundle1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		builder.contentIntent = PendingIntent.getActivity(context.getApplicationContext(), notifyID, intentOnClick,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		nm.notify(notifyID, builder);
	}

	private Notification.Builder newBuilder(Context context) {
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("push", context.getString(R.string.push_channel_screens1), NotificationManager.IMPORTANCE_DEFAULT));
			return new Notification.Builder(context.getApplicationContext(), "push");
		}
		return new Notification.Builder(context.getApplicationContext());
	}
}
