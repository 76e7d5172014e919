/*
 * Handles each broadcast by setting up logging and the app database, re-arming a repeating alarm
 * on a boot broadcast, then starting a notify network task. The task gets a NotifyReceiver that
 * wraps this instance. sendNotification turns one notify record into a system notification whose
 * tap opens a screen chosen from the record's ids. setAlarmManager schedules broadcasts back into
 * this class, so each alarm tick runs onReceive again.
 */
package ru.lanvivan.vvvshop.other;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.db.AppDatabase;
import com.evtato.android.commons.db.RawResourceSchemeLoader;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.settings.PreferenceSettings;

import ru.ellenia.in.ui.LaunchActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.net.notify.NotifyReceiver;
import ru.lanvivan.vvvshop.net.notify.NotifyResponse;
import ru.lanvivan.vvvshop.net.notify.NotifyTask;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

public class NotifyBroadcastReceiver extends BroadcastReceiver implements NetConstants {

    /**
     * Set on each onReceive. startNotifyTask and sendNotification read it, so they rely on
     * onReceive having run first on this instance.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;

        AppLog.setDebug(false);
        AppDatabase.init(context, "flipcat.sql", new RawResourceSchemeLoader(R.raw.flipcat));
        AppLog.d("flipcat", "NotifyBroadcastReceiver, onReceive: intent.toString =  " + intent.toString());

        // The system clears AlarmManager alarms on reboot, so the boot broadcast re-arms the
        // schedule. Alarm ticks come from an intent with no action and skip this branch.
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            AppLog.d("NotifyBroadcastReceiver", "setAlarmManager");
            setAlarmManager(context);
        }

        // Runs for boot and alarm broadcasts alike.
        startNotifyTask();
    }

    public void startNotifyTask() {
        // The NotifyReceiver is given this instance, which ties the task's result handling back to
        // this receiver.
        NotifyTask notifyTask = new NotifyTask(context, new NotifyReceiver<>(context, this), R.string.loading);
        // An empty params array is passed, so the task gets no request parameters.
        notifyTask.execute(new Params[0]);
    }


    /**
     * Chooses the target in order. Non-empty, non-"0" news id and sid open FlipcatActivity with
     * news id, sid, text and the consultant flag. Failing that, a usable shop id or sid opens
     * FlipcatActivity without the news id. Otherwise LaunchActivity opens with no extras.
     */
    @TargetApi(11)
    public void sendNotification(NotifyResponse.Notify notify) {

        Intent intent;
        String newsId = notify.getNews_id();
        String shopId = notify.getShop_id();
        String sid = notify.getSid();

        if (newsId != null && !newsId.isEmpty() && !newsId.equals("0")
                && sid != null && !sid.isEmpty() && !sid.equals("0")) {
            intent = new Intent(context, FlipcatActivity.class);
            intent.putExtra("NEWS_ID", newsId);
            intent.putExtra("SID", sid);
            intent.putExtra("NOTIFY_TEXT", notify.getText());
            // The flag is true only when getConsultant() is exactly 1.
            intent.putExtra("NOTIFY_IS_CONSULTANT", (notify.getConsultant() == 1));

        } else if (shopId != null && !shopId.isEmpty() && !shopId.equals("0") ||
                sid != null && !sid.isEmpty() && !sid.equals("0")) {
            // The condition reads as (shop usable) or (sid usable), because && binds tighter than
            // ||. When only the shop id is usable, the SID extra may be null, empty or "0".
            intent = new Intent(context, FlipcatActivity.class);
            intent.putExtra("SID", sid);
            intent.putExtra("NOTIFY_TEXT", notify.getText());
            intent.putExtra("NOTIFY_IS_CONSULTANT", (notify.getConsultant() == 1));

        } else {
            intent = new Intent(context, LaunchActivity.class);
        }

        // If the target activity is already in the task, the activities above it are closed and
        // the intent is delivered to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // the shop id, when numeric, keeps pending intents of different shops apart
        int requestId = 0;
        // For example, shop id "42" gives request code 42. "abc" throws NumberFormatException,
        // which is printed and leaves 0, as does a null or empty id.
        if (shopId != null && !shopId.isEmpty()) {
            try {
                requestId = Integer.parseInt(shopId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent. FLAG_ONE_SHOT lets
        // it be sent only once.
        PendingIntent pIntent = PendingIntent.getActivity(
                context, requestId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notify.getText()))
                        .setContentTitle(context.getString(R.string.application_name))
                        .setContentText(notify.getText())
                        .setContentIntent(pIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            // The id is always 0, so a new notification replaces the one still shown instead of
            // stacking.
            mNotificationManager.notify(0, mBuilder.build());
        }
    }

    /**
     * Because the pending intent always uses request code 0 with FLAG_UPDATE_CURRENT, calling this
     * again replaces the earlier schedule rather than adding a second one.
     */
    public static void setAlarmManager(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NotifyBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int second = 1000;
        int minute = 60 * second;
        int interval = 10;
        int pref_interval = new PreferenceSettings(context).getInt("interval", -1);

        // The stored interval is in minutes, and a missing (-1) or zero value keeps 10. For
        // example, a stored 30 gives 30 * 60000 = 1800000 ms between broadcasts.
        if (pref_interval != -1 && pref_interval != 0)
            interval = pref_interval;

        AppLog.d("flipcat", "setAlarmManager: interval = " + interval);

        if (alarmManager != null) {
            // ELAPSED_REALTIME does not wake a sleeping device. The first broadcast comes 2
            // seconds from now.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 2 * second,
                    interval * minute, pendingIntent);
        }
    }
}
