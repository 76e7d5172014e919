package ru.ellenia.in.receiver;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.ellenia.in.ui.LaunchActivity;
import ru.lanvivan.vvvshop.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.lanvivan.vvvshop.other.NotifyAlarmTest.alarmFor;
import static ru.lanvivan.vvvshop.other.NotifyAlarmTest.fire;

/** D2: the resend of queued payments (nothing in the app queues one: addParams is never called). */
public class PayResendReceiverTest extends AppTest {

    @Test
    public void theResendAlarmRearmsItselfAndFindsTheQueueEmpty() {
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(PayResendReceiver.class);
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals("ru.ellenia.in.notification", shadowOf(alarm.operation).getSavedIntent().getAction());
        assertTrue(alarm.getTriggerAtMs() >= start + 60 * 1000);

        long fired = System.currentTimeMillis();
        fire(alarm);
        ShadowAlarmManager.ScheduledAlarm next = alarmFor(PayResendReceiver.class);
        assertTrue(next.getTriggerAtMs() >= fired + 60 * 1000);
        assertNull(RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.delivery.test.pay_requests", Context.MODE_PRIVATE).getString("params", null));
    }
}
