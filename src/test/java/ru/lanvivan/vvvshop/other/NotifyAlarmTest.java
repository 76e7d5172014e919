/*
 * Checks the notification polling alarm end to end under Robolectric. Starting LaunchActivity or
 * delivering a boot broadcast must schedule repeating alarms for NotifyBroadcastReceiver and
 * PayResendReceiver. Firing the first alarm must turn news of favourited shops into a single
 * notification and record it so it is not shown again. The static helpers share the work: alarmFor
 * finds a scheduled alarm by the receiver its PendingIntent targets, fire sends that PendingIntent
 * and drains the main looper and background work, and favourite marks a shop on the catalog
 * backend under the app's stamp. Tests that favourite a shop first wait for FlipcatModel to
 * publish the stamp.
 */
package ru.lanvivan.vvvshop.other;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import ru.ellenia.in.receiver.PayResendReceiver;
import ru.ellenia.in.ui.LaunchActivity;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.db.NotifyDBFacade;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1: the notification alarm (set at start and on boot; when it fires, new notifies are shown once). */
public class NotifyAlarmTest extends AppTest {

    /**
     * Application context used for system services and broadcasts; JUnit builds a fresh test
     * instance for each test method, so this field is set again for every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theAlarmIsSetAtTheAppsStart() {
        // setup() runs the launcher through create, start and resume; the alarms must be scheduled
        // by this start-up alone, with no broadcast sent.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(NotifyBroadcastReceiver.class);
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // The starting poll interval is 10 * 60 * 1000 = 600000 ms; after a notify is shown it
        // becomes 3600000 ms.
        assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
        assertNotNull(alarmFor(PayResendReceiver.class));
    }

    @Test
    public void theAlarmIsSetAgainOnBoot() {
        // Nothing is scheduled beforehand, so the alarms found below can only come from the boot
        // broadcast.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues delivery on the main looper; idling it runs the boot receiver
        // before the alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10 * 60 * 1000, alarmFor(NotifyBroadcastReceiver.class).getIntervalMs());
        assertNotNull(alarmFor(PayResendReceiver.class));
        // Lets background work started by the boot receiver finish before the test ends.
        waitForBackgroundTasks();
    }

    @Test
    public void aNewNotifyIsShownOnceAndOpensItsShop() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The launcher obtains the stamp asynchronously, and URLEncoder.encode in favourite would
        // throw on a null stamp.
        waitFor("the stamp", () -> FlipcatModel.getInstance().stamp != null);
        // Favourites the shop under this device's stamp, so the next poll has news to notify
        // about.
        favourite(FlipcatModel.getInstance().stamp, "flora");

        // Sending the alarm's PendingIntent runs the poll as when the alarm goes off, without
        // moving the clock.
        fire(alarmFor(NotifyBroadcastReceiver.class));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Пионы уже в продаже", shadowOf(shown.get(0)).getContentText().toString());
        // The shown news is recorded, and that record is what keeps the second poll below from
        // showing it again.
        assertEquals(1, new NotifyDBFacade().getCount(null, null));
        // After a notify the interval setting becomes 60. The next assertion shows this as 60 * 60
        // * 1000 = 3600000 ms, and -1 is the default that would expose a missing key.
        assertEquals(60, new com.evtato.android.commons.settings.PreferenceSettings(context).getInt("interval", -1));
        assertEquals(60 * 60 * 1000, alarmFor(NotifyBroadcastReceiver.class).getIntervalMs());

        // getSavedIntent reads the Intent wrapped in the notification's PendingIntent, which is
        // what a tap would start.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(FlipcatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("701", open.getStringExtra("NEWS_ID"));
        assertEquals("Пионы уже в продаже", open.getStringExtra("NOTIFY_TEXT"));
        // Starts FlipcatActivity with the tap's intent to check that it forwards to the screen of
        // the favourited shop.
        FlipcatActivity app = Robolectric.buildActivity(FlipcatActivity.class, open).setup().get();
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("flora", shop.getStringExtra("SID"));

        // With the shown notifications cleared, any notification after the next poll would have to
        // be a new one.
        notifications.cancelAll();
        fire(alarmFor(NotifyBroadcastReceiver.class));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Still one stored entry, so the repeated news is neither shown nor stored a second time.
        assertEquals(1, new NotifyDBFacade().getCount(null, null));
    }

    @Test
    public void twoNewsOfOneShopInOnePollOpenTheNewsShown() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        waitFor("the stamp", () -> FlipcatModel.getInstance().stamp != null);
        favourite(FlipcatModel.getInstance().stamp, "pizzaroma");

        fire(alarmFor(NotifyBroadcastReceiver.class));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Открылась пиццерия на Арбате", shadowOf(shown.get(0)).getContentText().toString());
        // the second news replaces the first one's notification, and its tap opens the second news
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("502", open.getStringExtra("NEWS_ID"));
        assertEquals("Открылась пиццерия на Арбате", open.getStringExtra("NOTIFY_TEXT"));
    }

    @Test
    public void anAlarmWithNothingNewShowsNothing() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // No shop is favourited in this test, so the poll has nothing to notify about.
        waitFor("the stamp", () -> FlipcatModel.getInstance().stamp != null);

        fire(alarmFor(NotifyBroadcastReceiver.class));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(0, new NotifyDBFacade().getCount(null, null));
    }

    // ---------------------------------------------------------------- helpers

    public static ShadowAlarmManager alarms() {
        // Robolectric shadow of the application's AlarmManager; its list of scheduled alarms is
        // what the tests inspect.
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm whose broadcast goes to the receiver. */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        // Every alarm is checked and the last match is kept, so if a receiver has several
        // scheduled alarms, the one latest in the list is returned.
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Implicit intents have no component and are skipped; matching uses the fully
            // qualified class name.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                found = alarm;
            }
        }
        // Fails the test with the receiver's simple name instead of returning null.
        assertNotNull("no alarm for " + receiver.getSimpleName(), found);
        return found;
    }

    /** The alarm goes off: its broadcast is delivered and the tasks it starts run to their end. */
    public static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        try {
            // send() delivers the wrapped broadcast just as AlarmManager would when the alarm goes
            // off.
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent can no longer fire, so it is reported as a test failure.
            throw new AssertionError(e);
        }
        // Idling runs the receiver's onReceive, and only then does the work it hands off exist to
        // be waited for, hence this order.
        shadowOf(Looper.getMainLooper()).idle();
        waitForBackgroundTasks();
    }

    /** The user has made the shop a favourite (its news come as notifies). */
    private static void favourite(String stamp, String sid) throws Exception {
        // The stamp is URL-encoded because it goes into the query string; the sid is inserted as
        // given.
        URL url = new URL("http://api.catalog.example/api/favorite?action=add&sid=" + sid + "&stamp="
                + java.net.URLEncoder.encode(stamp, "UTF-8"));
        try (InputStream in = url.openStream()) {
            // Reading the whole body makes sure the request has completed before the test goes on;
            // the reply itself is not checked.
            in.readAllBytes();
        }
    }
}
