/*
 * Keeps a persisted set of pending pay requests and retries them each time a one-minute alarm
 * fires. Each request string is a key in a static map whose value names which task sends it. The
 * map is loaded lazily from shared preferences and rewritten there as JSON after every change.
 * When the alarm fires, onReceive first schedules the next alarm, then sends every stored request,
 * except on a boot broadcast. A successful order response removes that entry. The nested
 * ResultReceiver only forwards results to a listener.
 */
package ru.ellenia.in.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.ellenia.in.net.order.OrderReceiver;
import ru.ellenia.in.net.order.OrderResponse;
import ru.ellenia.in.net.order.OrderTask;
import ru.ellenia.in.net.order_proxy.OrderProxyReceiver;
import ru.ellenia.in.net.order_proxy.OrderProxyResponse;
import ru.ellenia.in.net.order_proxy.OrderProxyTask;

public class PayResendReceiver extends BroadcastReceiver {

    /**
     * Schedules one alarm 60 000 ms from now; it repeats only because onReceive calls this again
     * each time it fires.
     */
    public static void startResend(Context context) {
        setRemindful(context, Calendar.getInstance().getTimeInMillis() + 60 * 1000);
    }

    private static void setRemindful(Context context, long time) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PayResendReceiver.class);
        intent.setAction("ru.ellenia.in.notification");
        // Request code 0 and the same explicit intent are used on every call, so the pending
        // intent matches the earlier one and setting it replaces the previous alarm rather than
        // adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC uses wall-clock time without waking the device, so the broadcast may arrive later
        // than the set time.
        am.set(AlarmManager.RTC, time, pendingIntent);
        Log.d(PayResendReceiver.class.getSimpleName(), "resend setted on time " + new Date(time));
    }

    /**
     * The request string is the key and its type the value, so adding the same params twice keeps
     * one entry holding the latest type. The whole map is serialized and committed synchronously
     * inside the lock.
     */
    public static void addParams(Context context, String type, String params) {
        synchronized (getOrderTaskParams(context)) {
            getOrderTaskParams(context).put(params, type);
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("com.delivery.test.pay_requests", Context.MODE_PRIVATE);
            pref.edit().putString("params", mapToString(getOrderTaskParams(context))).commit();
        }
    }

    /**
     * Called from the order success callbacks in resendPayRequests; unlike removeParamsSync it
     * takes no lock on the map.
     */
    public static void removeParams(Context context, String params) {
        getOrderTaskParams(context).remove(params);
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("com.delivery.test.pay_requests", Context.MODE_PRIVATE);
        pref.edit().putString("params", mapToString(getOrderTaskParams(context))).commit();
    }

    public static void removeParamsSync(Context context, String params){
        synchronized (getOrderTaskParams(context)) {
            getOrderTaskParams(context).remove(params);
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("com.delivery.test.pay_requests", Context.MODE_PRIVATE);
            pref.edit().putString("params", mapToString(getOrderTaskParams(context))).commit();
        }
    }

    /**
     * In-memory copy shared by every method and used as the lock object; once loaded it stays the
     * same instance, so all synchronized blocks lock the same object.
     */
    private static Map<String, String> orderTaskParams;

    private static Map<String, String> getOrderTaskParams(Context context) {
        if (orderTaskParams == null) {
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("com.delivery.test.pay_requests", Context.MODE_PRIVATE);
            orderTaskParams = convertToHashMap(pref.getString("params", null));
            // nothing stored yet
            if (orderTaskParams == null) {
                orderTaskParams = new HashMap<String, String>();
            }
        }
        return orderTaskParams;
    }

    /**
     * Deserializes through raw HashMap.class, so a JSON object of string values gives string
     * entries. On malformed JSON the exception is printed and the empty map created below is
     * returned instead.
     */
    private static HashMap<String, String> convertToHashMap(String jsonString) {
        Gson gson = new Gson();
        HashMap<String, String> myHashMap = new HashMap<String, String>();
        try {
            myHashMap = gson.fromJson(jsonString, HashMap.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return myHashMap;
    }

    /**
     * Gives a JSON object such as {"x":"orderTask"}, the form convertToHashMap reads back.
     */
    private static String mapToString(Map<String, String> data) {
        Gson gson = new Gson();
        String result = gson.toJson(data);
        return result;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // The next alarm is set before sending, so an exception during the resend, caught
            // below, still leaves the cycle running.
            startResend(context);
            // After boot only the alarm is restored; the first resend happens when that alarm
            // fires a minute later.
            if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                resendPayRequests(context);
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Ошибка обработки напоминаний", e);
        }
    }

    private void resendPayRequests(final Context context) {
        synchronized (getOrderTaskParams(context)) {
            // An entry whose type is neither of the two strings below is kept in the map but never
            // sent.
            for (final String params : getOrderTaskParams(context).keySet()) {
                String type = getOrderTaskParams(context).get(params);
                if ("orderTask".equals(type)) {
                    // An empty onFailure leaves the entry stored, so the next alarm retries it;
                    // only onSuccess deletes it.
                    OrderReceiver receiver = new OrderReceiver(context) {
                        @Override
                        public void onSuccess(OrderResponse result) {
                            removeParams(context, params);
                        }
                        @Override
                        public void onFailure(String message) {
                        }
                    };

                    OrderTask orderTask = new OrderTask(context, receiver, 0) {
                        protected void onPreExecute() {
                        }
                    };

                    orderTask.setOrderData(params);
                    orderTask.execute();
                } else if ("orderTaskProxy".equals(type)) {
                    // Proxy requests take two steps: the proxy task runs first, and the order task
                    // starts only from its success callback.
                    OrderProxyReceiver receiver = new OrderProxyReceiver(context, null) {

                        @Override
                        public void onSuccess(OrderProxyResponse result) {
                            // The same params string goes through the order task, and only that
                            // second success removes the entry, so a failure at either step keeps
                            // the entry for the next alarm.
                            OrderReceiver receiver = new OrderReceiver(context) {
                                @Override
                                public void onSuccess(OrderResponse result) {
                                    removeParams(context, params);
                                }
                                @Override
                                public void onFailure(String message) {
                                }
                            };

                            OrderTask orderTask = new OrderTask(context, receiver, 0) {
                                protected void onPreExecute() {
                                }
                            };

                            orderTask.setOrderData(params);
                            orderTask.execute();
                        }

                        @Override
                        public void onFailure(String message) {
                        }
                    };
                    OrderProxyTask orderTask = new OrderProxyTask(context, receiver, 0) {
                        protected void onPreExecute() {
                        }
                    };
                    orderTask.setOrderData(params);
                    orderTask.execute();
                }
            }
        }
    }

    /**
     * Results delivered before setReceiver is called are dropped, because onReceiveResult forwards
     * only when a listener is present.
     */
    @SuppressLint("ParcelCreator")
    public static class AlbaResultReceiver extends ResultReceiver {
        private Receiver mReceiver;

        public AlbaResultReceiver(Handler handler) {
            super(handler);
        }

        public void setReceiver(Receiver receiver) {
            mReceiver = receiver;
        }

        public interface Receiver {
            void onReceiveResult(int resultCode, Bundle resultData);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (mReceiver != null) {
                mReceiver.onReceiveResult(resultCode, resultData);
            }
        }
    }

}
