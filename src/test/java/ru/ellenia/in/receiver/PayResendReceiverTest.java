package ru.ellenia.in.receiver;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import ru.lanvivan.vvvshop.AppTest;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.ui.FlipcatActivity;
import ru.lanvivan.vvvshop.ui.StartTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** C3/D2: a pay request kept for resending is sent again when the alarm set at the app's start goes off. */
public class PayResendReceiverTest extends AppTest {

    @Test
    public void keptOrderIsResentOnTheAlarmSetAtStart() {
        FlipcatActivity home = StartTest.startApp();
        Context app = home.getApplicationContext();
        Intent alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (scheduled.operation == null) continue;
            Intent intent = shadowOf(scheduled.operation).getSavedIntent();
            if (PayResendReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                alarm = intent;
            }
        }
        assertNotNull("the resend alarm", alarm);

        String order = "{\"sid\":\"pizzaroma\",\"stamp\":\"" + FlipcatModel.getInstance().stamp + "\","
                + "\"items\":[{\"count\":2,\"unit_id\":10001}],"
                + "\"fields\":[{\"id\":1,\"value\":\"Анна\"},{\"id\":3,\"value\":\"+7 900 000-00-00\"},"
                + "{\"id\":5,\"value\":\"Самовывоз\"},{\"id\":6,\"value\":\"Наличными курьеру\"}]}";
        PayResendReceiver.addParams(app, "orderTask", order);

        new PayResendReceiver().onReceive(app, alarm);
        waitFor("the kept order to be sent", () -> "{}".equals(app.getSharedPreferences(
                "com.delivery.test.pay_requests", Context.MODE_PRIVATE).getString("params", null)));
    }
}
