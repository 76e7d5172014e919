/*
 * Deletes an order draft on the server in the background. The constructor puts the session stamp
 * and the order id into the connection's params. doInBackground runs doTask, which calls open on
 * the connection, POSTs those params as one JSON object to /api/remove_draft and parses the reply
 * with DelDraftReader. onPostExecute caches a parsed response in draft.json. When doTask gave
 * null, it instead rebuilds the last cached response, flags it as an error and attaches the stored
 * error text before passing it to LoadingTask.
 */
package ru.ellenia.in.net.card_payment;

import android.content.Context;

import com.google.gson.JsonObject;
import com.evtato.android.commons.async.LoadingTask;
import com.evtato.android.commons.log.AppLog;
import com.evtato.android.commons.net.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jetbrains.annotations.Nullable;

import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.net.NetConstants;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class DelDraftTask extends LoadingTask<DelDraftResponse> implements NetConstants {

    public final DelDraftReceiver receiver;
    public final int messageId;
    private final Context context;
    private final DelDraftConnection connection;

    String message = null;
    String sys_order_id;


    public DelDraftTask(Context context, DelDraftReceiver receiver, int messageId, String sys_order_id) {
        super(new WeakReference<>(context), receiver, messageId);
        this.receiver = receiver;
        this.messageId = messageId;
        this.context = context;
        this.connection = new DelDraftConnection();
        this.sys_order_id = sys_order_id;
        // The stamp is read once, when the task is built, so a stamp that changes later is not
        // sent by this task.
        connection.setParam("stamp", FlipcatModel.getInstance().stamp);
        connection.setParam("sys_order_id", this.sys_order_id);
    }

    /*  переопределение метода onPreExecute вызываемого перед запуском фонового процесса */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /* переопределение метода onPostExecute вызываемого при завершении выполнения фонова процесса*/
    @Override
    protected void onPostExecute(DelDraftResponse response) {
        // doTask returns null after any caught exception, and also when connection is null; in the
        // exception cases getErrorMsg holds the text set there.
        if (response == null) {
            response = DelDraftResponse.load(context); // Считываем сохранённый ответ из файла
            response.setError(true);
            response.setMessage(getErrorMsg());
        } else {
            // Only non-null responses are written, so draft.json keeps the last parsed reply and
            // is what the null branch above reads back.
            FlipcatUtils.writeToFile(response.getJsonString(), "draft.json", context); // Записываем ответ в файл "draft.json"
        }
        super.onPostExecute(response);
    }

    /* метод возвращает полученный результат запроса в фоновом потоке */
    @Override
    protected DelDraftResponse doInBackground(com.evtato.android.commons.auth.Params... params) {
        return doTask(new DelDraftReader(), connection, new DelDraftResponse());
    }

    /* метод который отпраляет и загружает запрос на сервер */
    protected DelDraftResponse doTask(DelDraftReader reader, DelDraftConnection connection, DelDraftResponse response) {

        if (connection != null) {
            try {

                connection.open(reader,"api.orders.example","POST",false);
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(connection.getURI("/api/remove_draft"));
                // The body comes from the params filled in the constructor; fillPost returns a
                // null entity when params is null or encoding hits a non-encoding exception.
                StringEntity stringEntity = fillPost(connection.params);
                httpPost.setEntity(stringEntity); // добавление данных в POST запрос

                HttpResponse httpResponse = httpClient.execute(httpPost);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Any code other than exactly 200, including other 2xx codes, throws here and is
                // caught below, so a 500 becomes the error text "Incorrect status code 500 for url
                // ..." with the request URI.
                if (statusCode != 200) {
                    throw new IOException("Incorrect status code " + statusCode + " for url "
                            + httpPost.getURI());
                }

                InputStream inputStream = httpResponse.getEntity().getContent();
                DelDraftResponse res = reader.read(inputStream,DelDraftResponse.class);

                return res;


            } catch (NetworkException e) {
                // A NetworkException, such as the one fillPost throws on an encoding failure,
                // shows the localized network error instead of the exception's own text.
                setErrorMsg(context.getResources().getString(R.string.network_error));
                AppLog.e("flipcat", e.getMessage());
            } catch (Exception e) {
                setErrorMsg( e.getMessage());
                AppLog.e("flipcat", e.getMessage());
            }
        }
        return null;
    }

    /* метод заполняющий POST запрос параметрами
        @param params - входящие параметры
    */

    private StringEntity fillPost(@Nullable com.evtato.android.commons.auth.Params params) throws NetworkException {

        StringEntity stringEntity = null;
        if (params != null) {

            JsonObject jo = new JsonObject();
            Map<String, String> paramsMap = params.asMap();

            // Each param becomes a string property of one flat object, so order id 42 is sent as
            // "sys_order_id":"42" next to the stamp.
            for(Map.Entry<String, String> entry : paramsMap.entrySet()) {
                jo.addProperty(entry.getKey(), entry.getValue());
            }

            try {
                String j = jo.toString();
                // The charset name is "UTF8"; if it is not supported, the resulting exception is
                // rethrown as a NetworkException for doTask to report.
                stringEntity = new StringEntity(j, "UTF8");

            } catch (UnsupportedEncodingException e) {

                throw new NetworkException("Failed to encode data", e);

            } catch (Exception e) {
                // Any other failure is only logged, and the method goes on to return a null
                // entity.
                AppLog.d("flicat", e.getMessage());
            }
        }
        return stringEntity;
    }

}
