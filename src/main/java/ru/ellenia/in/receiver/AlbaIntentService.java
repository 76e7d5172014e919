/*
 * Checks in the background whether an order has been paid. startCheckOrder packs a ResultReceiver
 * and the order number into an intent. onHandleIntent, running on the IntentService worker thread,
 * asks findPaidOrder to fetch the order history over HTTP, then replies with RESULT_ORDER_PAID and
 * a message under EXTRA_SUCCESS, or with RESULT_ORDER_FAIL and a message under EXTRA_ERROR. When
 * FlipcatModel's singleton holds a stamp, the history request carries it. An order counts as paid
 * only when its sys_order_id or id matches and its payid is non-empty, and any request or parsing
 * error is logged and reported as a failure.
 */
package ru.ellenia.in.receiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.evtato.android.commons.log.AppLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;

/**
 * Проверка оплаты заказа после оплаты картой: запрашивает у сервера историю заказов
 * (GET http://shopservice.example/api/history?stamp=...) и ищет в ней заказ с этим номером (sys_order_id
 * или order_id). Заказ есть и в нём записана оплата (payid) - RESULT_ORDER_PAID; иначе или при ошибке
 * сети - RESULT_ORDER_FAIL. Итог уходит в ResultReceiver (PayResendReceiver.AlbaResultReceiver).
 */
public class AlbaIntentService extends IntentService {

    /**
     * Result codes passed to ResultReceiver.send; the receiver tells paid from not paid by these
     * values alone.
     */
    public static final int RESULT_ORDER_FAIL = 1007;
    public static final int RESULT_ORDER_PAID = 1008;

    /**
     * Bundle keys for the message text: EXTRA_SUCCESS is set only with RESULT_ORDER_PAID,
     * EXTRA_ERROR only with RESULT_ORDER_FAIL.
     */
    public static final String EXTRA_SUCCESS = "ru.ellenia.status.order.success";
    public static final String EXTRA_ERROR = "ru.ellenia.status.order.error";

    private static final String ACTION_CHECK_ORDER = "ru.ellenia.in.receiver.action.CHECK_ORDER";
    private static final String EXTRA_RECEIVER = "ru.ellenia.in.receiver.extra.RECEIVER";
    private static final String EXTRA_ORDER_ID = "ru.ellenia.in.receiver.extra.ORDER_ID";

    public AlbaIntentService() {
        super("AlbaIntentService");
    }

    /**
     * Запустить проверку оплаты заказа orderId (sys_order_id или order_id)
     */
    public static void startCheckOrder(Context context, ResultReceiver receiver, String orderId) {
        Intent intent = new Intent(context, AlbaIntentService.class);
        intent.setAction(ACTION_CHECK_ORDER);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        // IntentService handles queued intents one at a time, so several checks started in a row
        // run in order.
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or any other action ends the call without replying to a receiver.
        if (intent == null || !ACTION_CHECK_ORDER.equals(intent.getAction())) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        String orderId = intent.getStringExtra(EXTRA_ORDER_ID);

        Bundle result = new Bundle();
        int resultCode;
        try {
            JsonObject order = findPaidOrder(orderId);
            if (order != null) {
                resultCode = RESULT_ORDER_PAID;
                // sys_order_id is read as a long here, so an order matched only by id that lacks a
                // numeric sys_order_id throws, and the catch below reports a network error.
                result.putString(EXTRA_SUCCESS, getString(R.string.order_d_s,
                        order.get("sys_order_id").getAsLong(), asString(order, "date")));
            } else {
                resultCode = RESULT_ORDER_FAIL;
                result.putString(EXTRA_ERROR, getString(R.string.order_problem));
            }
        } catch (Exception e) {
            AppLog.e("flipcat", "AlbaIntentService: " + e.getMessage());
            resultCode = RESULT_ORDER_FAIL;
            result.putString(EXTRA_ERROR, getString(R.string.network_error));
        }

        // Without a receiver the result is computed and then dropped.
        if (receiver != null) {
            receiver.send(resultCode, result);
        }
    }

    /**
     * Оплаченный заказ с номером orderId (sys_order_id или order_id) из истории заказов, или null
     */
    private JsonObject findPaidOrder(String orderId) throws IOException {
        // A missing or empty number skips the network and counts as not paid.
        if (orderId == null || orderId.isEmpty()) {
            return null;
        }
        String url = "http://shopservice.example/api/history";
        String stamp = FlipcatModel.getInstance().stamp;
        if (stamp != null) {
            // The stamp is URL-encoded so reserved characters stay part of the value; without a
            // stamp the history is requested with no query.
            url += "?stamp=" + URLEncoder.encode(stamp, "UTF-8");
        }
        HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
        int statusCode = response.getStatusLine().getStatusCode();
        // Any status other than 200 throws, so the caller reports a network error rather than "not
        // paid".
        if (statusCode != 200) {
            throw new IOException("Incorrect status code " + statusCode + " for url " + url);
        }
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");

        JsonObject history = new JsonParser().parse(body).getAsJsonObject();
        JsonArray orders = history.getAsJsonArray("orders");
        if (orders == null) {
            return null;
        }
        // Numbers are compared as text, and the first matching order decides. For example, with
        // orderId "42", an entry {"id":"42","payid":""} returns null at once, even if a later
        // entry also matches.
        for (JsonElement element : orders) {
            JsonObject order = element.getAsJsonObject();
            if (orderId.equals(asString(order, "sys_order_id")) || orderId.equals(asString(order, "id"))) {
                String payid = asString(order, "payid");
                return payid != null && !payid.isEmpty() ? order : null;
            }
        }
        return null;
    }

    /**
     * Returns null for a missing key or JSON null. A primitive gives its text, e.g. the number 42
     * becomes "42", while an object or array value throws.
     */
    private static String asString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
