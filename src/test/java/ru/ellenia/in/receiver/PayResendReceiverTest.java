/*
 * Checks the alarm-driven resend of kept payment requests. Setting up LaunchActivity schedules an
 * RTC alarm for PayResendReceiver at least a minute ahead, and firing that alarm schedules the
 * next one. A request kept with addParams is sent when the alarm fires, after which the kept queue
 * reads "{}". Kept requests are read directly from the shared preferences file.
 */
package ru.ellenia.in.receiver;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.ellenia.in.ui.LaunchActivity;
import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.StartTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanvivan.vvvshop.other.NotifyAlarmTest.alarmFor;
import static ru.lanvivan.vvvshop.other.NotifyAlarmTest.fire;

/** D2: the resend of kept payment requests on the alarm that the launcher sets. */
public class PayResendReceiverTest extends AppTest {

    /**
     * Reads the "params" entry of the pay_requests preferences; null means nothing was ever
     * written there.
     */
    private static String keptRequests() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.delivery.test.pay_requests", Context.MODE_PRIVATE).getString("params", null);
    }

    @Test
    public void theResendAlarmRearmsItselfAndFindsTheQueueEmpty() {
        // The start time is taken before setup, so the one-minute bound holds however long setup
        // takes.
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(PayResendReceiver.class);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals("ru.ellenia.in.notification", shadowOf(alarm.operation).getSavedIntent().getAction());
        // 60 * 1000 ms is one minute from the moment the launcher started.
        assertTrue(alarm.getTriggerAtMs() >= start + 60 * 1000);

        // Measured just before firing, so the rearmed alarm must also lie at least a minute later.
        long fired = System.currentTimeMillis();
        fire(alarm);
        ShadowAlarmManager.ScheduledAlarm next = alarmFor(PayResendReceiver.class);
        assertTrue(next.getTriggerAtMs() >= fired + 60 * 1000);
        // Still null: a resend over an empty queue writes nothing to the preferences.
        assertNull(keptRequests());
    }

    @Test
    public void aKeptOrderIsSentWhenTheAlarmGoesOff() {
        StartTest.startApp();
        // The order is a JSON string with two units of 10001 and values for four order fields,
        // stamped with the model's current stamp.
        String order = "{\"sid\":\"pizzaroma\",\"stamp\":\"" + FlipcatModel.getInstance().stamp + "\","
                + "\"items\":[{\"count\":2,\"unit_id\":10001}],"
                + "\"fields\":[{\"id\":2,\"value\":\"Анна\"},{\"id\":3,\"value\":\"+7 900 000-00-00\"},"
                + "{\"id\":5,\"value\":\"Самовывоз\"},{\"id\":6,\"value\":\"Наличными курьеру\"}]}";
        // Kept under the key "orderTask" until the next alarm sends it.
        PayResendReceiver.addParams(RuntimeEnvironment.getApplication(), "orderTask", order);

        fire(alarmFor(PayResendReceiver.class));
        // The send runs asynchronously; "{}" rather than null shows that the queue was written
        // back empty after sending.
        waitFor("the kept order to be sent", () -> "{}".equals(keptRequests()));
    }
}
