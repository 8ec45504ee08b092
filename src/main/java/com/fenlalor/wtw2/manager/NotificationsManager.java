/*
 * Shows a reminder notification 24 hours after the last run recorded by UserPreferences.
 * scheduleNextNotification sets an RTC_WAKEUP alarm that targets this receiver. When the alarm
 * fires, onReceive either reschedules, if the due time has moved later in the meantime, or posts a
 * notification that opens MainMenuActivity. clearNotification removes all of the app's
 * notifications.
 */
package com.fenlalor.wtw2.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.activity.MainMenuActivity;

public class NotificationsManager extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A fresh instance reads the last-run time stored in preferences at the moment of receipt.
        UserPreferences prefs = new UserPreferences(context);
        long nextTime = prefs.getNextNotificationTime();

        // Zero means no run has been recorded, so nothing is shown or rescheduled.
        if (nextTime == 0) {
            return;
        }

        // The 10 ms slack lets an alarm that is exactly on time show the notification. If the game
        // ran again after the alarm was set, the due time lies in the future and the alarm is
        // moved there.
        if (nextTime > System.currentTimeMillis() + 10) {
            scheduleNextNotification(context);
        } else {
            showNotification(context);
        }

    }


    public static void scheduleNextNotification(Context context) {
        long scheduleTo = UserPreferences.getInstance(context).getNextNotificationTime();
        // Nothing is scheduled when no run is recorded or the due time has already passed.
        if (scheduleTo == 0 || scheduleTo < System.currentTimeMillis()) {
            return;
        }

        scheduleNextNotification(context, scheduleTo);
    }

    static void scheduleNextNotification(Context context, long time) {
        Intent intent = new Intent(context, NotificationsManager.class);
        // The same intent and request code 0 are used every time, so setting the alarm again
        // replaces the earlier alarm for this PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }


    void showNotification(Context context) {
        Resources resources = context.getResources();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence contentTitle = resources.getString(R.string.app_name);   // expanded message title
        // The message from the loaded Settings takes precedence, and the string resource is used
        // only when Settings has none.
        CharSequence contentText = UserPreferences.getInstance(context).getSettings().getNotifyMessage();                     // expanded message text
        if (contentText == null) {
            contentText = resources.getString(R.string.notification_message);    // expanded message text
        }

        Intent notificationIntent = new Intent(context, MainMenuActivity.class);
        // Tapping the notification replaces any existing task and starts fresh at the main menu.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification n = new Notification(R.drawable.ic_launcher, contentTitle, System.currentTimeMillis());
        n.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // A fixed ID makes each new reminder replace the previous one instead of stacking.
        notificationManager.notify(NOTIFICATION_ID, n);
    }


    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This cancels every notification this app has posted, not only the reminder.
        manager.cancelAll();
    }

}
